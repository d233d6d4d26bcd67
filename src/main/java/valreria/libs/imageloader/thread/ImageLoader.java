/*
 * Loads photos and video previews into ImageView instances off the main thread, keeping decoded
 * bitmaps in a static memory cache and downloaded files in a disk cache directory. Instances come
 * from init, and load first checks the memory cache; on a miss it tags the view with a PhotoLoader
 * and runs it on a one-thread executor. For paths starting with "http" the loader joins or starts
 * an ImageLoadTask on a two-thread web executor, keyed by URL in webTasks. Decoding runs on a
 * static one-thread executor, fills the memory cache, and is posted to the main thread, where
 * verify drops results for views since reused for another path.
 */
package valreria.libs.imageloader.thread;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Thumbnails;
import android.provider.MediaStore.Video.VideoColumns;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import valreria.libs.imageloader.common.BitmapLoadListener;
import valreria.libs.imageloader.common.CacheController;
import valreria.libs.imageloader.common.ViewLoadListener;
import valreria.libs.imageloader.config.LoaderConfiguration;
import valreria.libs.imageloader.photo.ImageCache;
import valreria.libs.imageloader.photo.ImageWrapper;
import valreria.libs.imageloader.photo.PhotoLoadListener;

import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Он читает фото и видео в другом потоке, что бы избавиться от лагов
 * Все фото кешируются в памяти
 * Для кеширования фоток используется класс ImageCache
 *
 *
 *         Создание
 *         Поднимаем настройки кэшироания в LoaderConfiguration
 *
 *         cacheDirPath - путь до каталога кэша загруженных из web файлов
 *
 */
public class ImageLoader {

    /**
     * Decoded at init from config.loadingImageResource; shown while a load runs, and optionally
     * passed to Utils.setImageBitmap as the start of the transition.
     */
    private Bitmap mLoadingBitmap;
    /**
     * Decoded at init from config.couldnotloadImageResource; when it is null, a failed load shows
     * no image and only the view listener hears of the error.
     */
    private Bitmap couldNotLoadBitmap;
    private final static String TAG = "ImageLoader";
    /**
     * Stays false here, so none of the Log.v calls run.
     */
    private static boolean DEBUG = false;
    /**
     * Static, so decoding from every ImageLoader instance queues on this one thread and files are
     * decoded one at a time.
     */
    private static ExecutorService uiloader = Executors.newFixedThreadPool(1);
    /**
     * Downloads for this instance, at most two at once.
     */
    private ExecutorService webloadworker = Executors.newFixedThreadPool(2);
    /**
     * Runs PhotoLoader.run, which only dispatches: a disk-cache check, joining a running download
     * or starting one, or queueing a decode.
     */
    private ExecutorService service = Executors.newFixedThreadPool(1);
    /**
     * Static and created only by the first init, so all instances share one memory cache sized by
     * the first configuration's memoryCacheSize.
     */
    private static ImageCache imageCache;
    public static final int TAG_KEY = 1111111115;
    /**
     * Key of the view tag slot that holds the view's current PhotoLoader; load and loadWebOnly
     * write it, getPhotoLoader reads it.
     */
    private static final int LOADER_TAG = 1235123512;


    private Context context;
    private Handler uiHandler;
    private Resources resources;
    private CacheController cache;

    private OkHttpClient httpClient;

    /**
     * Private, so instances come only from init, which fills the remaining fields.
     */
    private ImageLoader() {
        webTasks = new Hashtable<String, ImageLoadTask>();
        this.httpClient = new OkHttpClient();
    }

    private LoaderConfiguration config;

    public void dispose() {
    }

    /**
     * The context must supply resources and a main looper; the Handler is bound to the main looper
     * so loaded bitmaps are applied on the UI thread.
     */
    public static ImageLoader init(Context context, LoaderConfiguration config) {

        ImageLoader res = new ImageLoader();
        res.context = context;
        res.config = config;
        if (imageCache == null) {
            imageCache = new ImageCache(config.memoryCacheSize);
        }
        res.resources = context.getResources();

        res.mLoadingBitmap = BitmapFactory.decodeResource(res.resources,
                config.loadingImageResource);
        res.couldNotLoadBitmap = BitmapFactory.decodeResource(res.resources,
                config.couldnotloadImageResource);
        res.uiHandler = new Handler(context.getMainLooper());
        res.cache = new CacheController(config.cacheDirPath);

        return res;
    }

    /**
     * @param path     путь
     * @param imageView ImageVeiw
     * @return true - можно грузить, false - нет, не надо
     */
    private static boolean cancelPotentialWork(String path, ImageView imageView) {
        // Returns true when a new load for path should start.
        PhotoLoader loader = getPhotoLoader(imageView);
        if (loader != null) {
            final String loaderPath = loader.getPath();
            // A loader for a different path is cancelled so its result never lands in the reused
            // view. A live loader for the same path that decodes returns false, so no duplicate
            // load is started; a web-only one never shows the image, so a new load may start.
            if (!loaderPath.equals(path)) {
                if (DEBUG) {
                    Log.v(TAG, "cancelPotentialWork: cancel loader " + path);
                }
                loader.cancel();
            } else {
                // work stays true until the loader finishes, fails or is cancelled, so a finished
                // loader for the same path lets the load run again and hit the memory cache.
                if (loader.isWorked() && !loader.fromwebonly) {
                    if (DEBUG) {
                        Log.v(TAG, "cancelPotentialWork: return false");
                    }
                    return false;
                }
            }
        }
        if (DEBUG) {
            Log.v(TAG, "cancelPotentialWork: return true");
        }
        return true;
    }

    /**
     * The cast relies on LOADER_TAG only ever holding PhotoLoader objects, which holds because
     * only load and loadWebOnly set that slot.
     */
    private static PhotoLoader getPhotoLoader(ImageView imageView) {
        if (imageView != null) {
            Object tag = imageView.getTag(LOADER_TAG);
            if (tag != null) {
                return (PhotoLoader) tag;
            }
        }
        return null;
    }

    /**
     * Отмена загрузки
     *
     * @param view
     */
    public void cancelForce(ImageView view) {
        // An empty path differs from any non-empty loader path, so a loader on this view is
        // cancelled; the tag stays on the view.
        synchronized (view) {
            cancelPotentialWork("", view);
        }
    }

    /**
     * отмена загрузки
     *
     * @param path
     * @param imageView
     * @return всегда false
     */
    public boolean cancel(String path, ImageView imageView) {
        // Only a loader for the same path is cancelled; a loader for another path keeps running.
        // Locking on the view keeps this check from interleaving with load or verify on another
        // thread.
        synchronized (imageView) {
            PhotoLoader loader = getPhotoLoader(imageView);
            if (loader != null) {
                final String loaderPath = loader.getPath();
                if (loaderPath.equals(path)) {
                    loader.cancel();
                    if (DEBUG) {
                        Log.v(TAG, "cancel: cancel load " + path);
                    }
                }
            } else {
                if (DEBUG) {
                    Log.v(TAG, "cancel: loader is null");
                }
            }
        }
        return false;
    }

    /**
     * Загружаем фото/видео в ImageView и играем анимацию перехода (если она включена в конфигурации)
     * <p>При удачной загрузке вызывается {@link ViewLoadListener#onLoadSuccess()},
     * при ошибке - {@link ViewLoadListener#onLoadError(int, String)}
     *
     * @param path           путь
     * @param imageView      ImageView
     * @param viewLoadListener лисенер чтения изображения из файла
     */
    public void load(String path, ImageView imageView,
                     ViewLoadListener viewLoadListener) {
        load(path, imageView, viewLoadListener, null);
    }

    /**
     * @param path
     * @param imageView
     * @param bitmapLoadListener
     */
    public void loadBitmapOnly(String path, ImageView imageView,
                               BitmapLoadListener bitmapLoadListener) {
        load(path, imageView, null, bitmapLoadListener);
    }

    /**
     * @param overrideKey - данные, по которым переопределяем путь
     * @return значение тега для вьюшки
     */
    public String getTagValue(String overrideKey) {
        // Returns the key unchanged, so the value given to Utils.setImageBitmap is the path
        // itself.
        return overrideKey;
    }

    /**
     * Общий загрузчик
     *
     * @param path
     * @param imageView
     * @param viewLoadListener
     * @param bitmapLoadListener
     */
    private void load(final String path, final ImageView imageView,
                      final ViewLoadListener viewLoadListener, final BitmapLoadListener bitmapLoadListener) {
        // A null path is ignored: no listener is called and the view keeps its current image.
        if (path != null) {
            // Every view-level operation locks the view, so reading, cancelling and replacing its
            // loader tag is one step relative to verify and cancel.
            synchronized (imageView) {
                if (cancelPotentialWork(path, imageView)) {
                    // The key adds the thumbnail size, e.g. "a.jpg" with 200 by 100 gives
                    // "a.jpg200100", so a bitmap decoded for another size is not reused.
                    ImageWrapper b = imageCache
                            .getFromMemCache(getKeyByPath(path));
                    if (b != null) {
                        // With a bitmap listener the view is left untouched and viewLoadListener
                        // is not called; loadBitmapOnly passes it as null anyway.
                        if (bitmapLoadListener != null) {
                            bitmapLoadListener.bitmapLoaded(b.bitmap);
                        } else {
                            // A cache hit passes true where a fresh load passes
                            // !config.useTransition, a fixed time of 250 and no loading bitmap.
                            Utils.setImageBitmap(imageView,
                                    b,
                                    true,
                                    resources,
                                    null,
                                    250, getTagValue(path));
                            if (viewLoadListener != null) {
                                viewLoadListener.onLoadSuccess();
                            }
                        }

                        if (DEBUG) {
                            Log.v(TAG, "load: loaded from cache " + path);
                        }
                    } else {
                        // Weak, so a queued load does not keep a discarded view alive; if it was
                        // collected, the result is dropped.
                        final WeakReference<ImageView> reference = new WeakReference<ImageView>(
                                imageView);
                        final PhotoLoader loader = new PhotoLoader(new PhotoLoadListener() {
                            @Override
                            public void photoLoaded(final ImageWrapper wrapper, boolean instantntly) {
                                // photoLoaded is called on a decode or web thread, so the view
                                // update is posted to the main thread.
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        final ImageView imageView = reference
                                                .get();
                                        if (imageView != null) {
                                            // By now the view may have been reused; the result is
                                            // applied only if the view's tag still holds a loader
                                            // for this path. The memory cache was already filled,
                                            // so a later load of the path is a hit.
                                            if (verify(imageView, path)) {
                                                if (bitmapLoadListener != null) {
                                                    bitmapLoadListener.bitmapLoaded(wrapper.bitmap);
                                                } else {
                                                    Utils
                                                            .setImageBitmap(
                                                                    imageView,
                                                                    wrapper,
                                                                    !config.useTransition,
                                                                    resources,
                                                                    config.useLoadBitmapForTransition ? mLoadingBitmap : null,
                                                                    config.transitionTime, getTagValue(path));
                                                }

                                                if (DEBUG) {
                                                    Log.v(TAG, "load: loaded " + path);
                                                }
                                            }
                                        } else {
                                            if (DEBUG) {
                                                Log.v(TAG,
                                                        "load: reference get null");
                                            }
                                        }
                                    }
                                });
                            }
                        }, path, viewLoadListener, false);
                        // The placeholder is shown only when the result is meant for the view.
                        if (bitmapLoadListener == null) {
                            BitmapDrawable asyncDrawable = new BitmapDrawable(
                                    resources, mLoadingBitmap);
                            imageView.setImageDrawable(asyncDrawable);
                        }
                        // The tag is set before execute, so a cancel or another load on this view
                        // already sees the new loader.
                        imageView.setTag(LOADER_TAG, loader);
                        service.execute(loader);
                    }
                }
            }
        }
    }

    /**
     * Загружает файл без отображения во вьюшке
     *
     * @param path       Путь до файла
     * @param imageView       вьюшка
     * @param viewLoadListener слушалка, сюда придет результат загрузки
     */
    public void loadWebOnly(final String path, final ImageView imageView,
                            final ViewLoadListener viewLoadListener) {
        // Web-only: the loader downloads an http file if needed but never decodes it;
        // viewLoadListener.onLoadSuccess is called once the file is on disk, or right away on this
        // thread when the memory cache already holds the path.
        synchronized (imageView) {
            if (cancelPotentialWork(path, imageView)) {
                ImageWrapper b = imageCache.getFromMemCache(getKeyByPath(path));
                if (b != null) {
                    viewLoadListener.onLoadSuccess();
                } else {
                    PhotoLoader loader = new PhotoLoader(null, path, viewLoadListener, true);
                    imageView.setTag(LOADER_TAG, loader);
                    service.execute(loader);
                }
            }
        }
    }

    /**
     * Downloads in progress keyed by URL; a second request for the same URL adds its listener to
     * the running task instead of starting another download.
     */
    private Hashtable<String, ImageLoadTask> webTasks;

    /**
     * Загрузка файла с web
     *
     * @param path     путь до файл
     * @param listener сюда придет путь до загруженного файла или ошибка
     */
    public synchronized void loadFileFromWebOnly(final String path, final ImageLoadListener listener) {
        ImageLoadTask t = webTasks.get(path);
        if (t == null) {

            if (cache.isCached(path)) {
                listener.imageLoaded(cache.getPath(path));
            } else {
                // The wrapping listener removes the entry when the task reports it is done, so a
                // later call checks the disk cache again.
                ImageLoadTask webTask = new ImageLoadTask(path, this.cache.getPath(path), new ImageLoadListener() {
                    @Override
                    public void webWorkIsDone() {
                        webTasks.remove(path);
                    }

                    @Override
                    public void imageLoaded(String path) {
                        listener.imageLoaded(path);

                    }

                    @Override
                    public void imageLoadError(int errorCode, String description) {
                        listener.imageLoadError(errorCode, description);

                    }
                }, config.connectionTimeOut, httpClient
                );
                webTasks.put(path, webTask);
                webloadworker.execute(webTask);
            }
        } else {
            t.addListener(listener);
        }
    }

    /**
     * Проверка соответсвия данного пути тому, что на вьюшке
     *
     * @param imageView
     * @param path
     * @return
     */
    private static boolean verify(ImageView imageView, String path) {
        // Returns false when the view has no loader or its loader is for another path.
        synchronized (imageView) {
            PhotoLoader loader = getPhotoLoader(imageView);
            if (loader != null) {
                final String loaderPath = loader.getPath();
                if (loaderPath.equals(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Задача загрузки для одной вьюшки: из web через ImageLoadTask или из локального файла
     */
    private class PhotoLoader implements Runnable, ImageLoadListener {
        private final PhotoLoadListener listener;
        private final String path;
        private final ViewLoadListener viewLoadListener;
        /**
         * Volatile because cancel runs on the caller's thread while run and the decode read it on
         * worker threads.
         */
        private volatile boolean work = true;
        /**
         * True for loadWebOnly: the file is fetched but neither decoded nor put in the memory
         * cache.
         */
        private final boolean fromwebonly;
        private UILoadTask uitask;

        public PhotoLoader(PhotoLoadListener listener, String path,
                           ViewLoadListener viewLoadListener, boolean fromwebonly) {
            this.listener = listener;
            this.path = path;
            this.viewLoadListener = viewLoadListener;
            this.fromwebonly = fromwebonly;

        }

        /**
         * After this, a decode still queued for a view load returns at its first work check.
         */
        public void cancel() {
            work = false;
            ImageLoadTask webTask = webTasks.get(path);
            if (webTask != null) {
                webTask.cancel(this);
            }
        }

        public boolean isWorked() {
            return work;
        }

        /**
         * Получаем путь
         *
         * @return
         */
        public String getPath() {
            return path;
        }

        /**
         * path is the file to decode, for web loads the disk-cache file; requestedPath is the
         * original path or URL and becomes the memory-cache key and the error description. work is
         * checked before and after the slow decode, so a cancel during decoding stops caching and
         * callbacks.
         */
        private void loadLocalPath(String path, final String requestedPath) {
            if (work) {
                final ImageWrapper wrapper;
                final String mime = Utils.getMimeTypeFromPath(path);
                // A MIME type containing "video" selects the preview route; an empty or unknown
                // type falls through to decoding a photo.
                if (!TextUtils.isEmpty(mime) && mime.toLowerCase().contains("video")) {
                    Bitmap res = loadVideoPreview(path);
                    wrapper = new ImageWrapper(res, null);
                } else {
                    wrapper = loadPhoto(path);
                }
                if (work) {
                    // A null bitmap, from a failed decode or a missing preview, is reported as
                    // error -1 with the requested path.
                    if (wrapper.bitmap != null && path != null) {
                        imageCache.addBitmapToMemoryCache(
                                getKeyByPath(requestedPath), wrapper);
                        if (work) {
                            if (listener != null) {
                                listener.photoLoaded(wrapper, false);
                            }
                            if (viewLoadListener != null) {
                                viewLoadListener.onLoadSuccess();
                            }
                        }
                    } else {
                        imageLoadError(-1, requestedPath);
                    }
                }
                // Marks the loader finished, so cancelPotentialWork lets a new load of the same
                // path start.
                work = false;
            }
        }

        /**
         * Decoding is handed to the static uiloader; this runs on the service thread for local or
         * disk-cached files and on a web thread after a download.
         */
        private void loadLocal(final String path, final String requestedPath) {
            uitask = new UILoadTask(path, requestedPath);
            uiloader.execute(uitask);

        }

        private class UILoadTask implements Runnable {

            private final String originalPath;
            private final String localPath;

            private UILoadTask(String localPath, String originalPath) {
                this.localPath = localPath;
                this.originalPath = originalPath;


            }

            @Override
            public void run() {
                // In web-only mode the file only has to be on disk, so success is reported with no
                // decode and regardless of work.
                if (!fromwebonly) {
                    loadLocalPath(localPath, originalPath);
                } else {
                    viewLoadListener.onLoadSuccess();
                }
                // Also clears the flag on the web-only branch, where loadLocalPath is not called.
                work = false;
            }

        }

        @Override
        public void webWorkIsDone() {
            // Removing the entry lets the next request for this URL check the disk cache instead
            // of joining a finished task.
            webTasks.remove(path);
        }

        @Override
        public void imageLoaded(String path) {
            // The argument is the downloaded file; the loader's own path is passed as the
            // requested path so the URL is the memory-cache key.
            loadLocal(path, this.path);
        }

        @Override
        public void imageLoadError(int errorCode, String description) {
            // The error image is shown only when it was decoded at init; the view listener hears
            // the error either way.
            if (couldNotLoadBitmap != null) {
                if (listener != null) {
                    listener.photoLoaded(new ImageWrapper(couldNotLoadBitmap, null), false);
                }
            }
            if (viewLoadListener != null) {
                viewLoadListener.onLoadError(errorCode, description);
            }
            // Finished, so a later load of the same path may retry.
            work = false;
        }

        @Override
        public void run() {
            if (work) {
                // Any path starting with "http", including https, is fetched; every other path is
                // read as a local file.
                if (path.startsWith("http")) {
                    // Locked like loadFileFromWebOnly, so this loader never downloads one URL twice at once.
                    synchronized (ImageLoader.this) {
                        // если этот url уже грузится - подписываемся на его загрузку
                        ImageLoadTask t = webTasks.get(path);
                        if (t == null) {
                            // A disk-cache hit skips the download and goes straight to decoding.
                            if (cache.isCached(path)) {
                                loadLocal(cache.getPath(path), path);
                            } else {
                                // The loader is the task's listener, so imageLoaded,
                                // imageLoadError and webWorkIsDone come back to it.
                                ImageLoadTask webTask = new ImageLoadTask(path, cache.getPath(path), PhotoLoader.this, config.connectionTimeOut, httpClient);
                                webTasks.put(path, webTask);
                                webloadworker.execute(webTask);
                            }
                        } else {
                            // The URL is already downloading; the loader is added to that task's
                            // listeners.
                            t.addListener(this);
                        }
                    }
                } else {
                    loadLocal(path, path);
                }
            }
        }

    }

    /**
     * Читаем файл из данных
     *
     * @param path Путь
     */
    public synchronized ImageWrapper loadPhoto(String path) {

        ExifInterface exif = null;
        try {
            // On IOException exif stays null and Utils.getMatrix receives null; the orientation
            // read here is discarded.
            exif = new ExifInterface(path);
            exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Matrix matrix = Utils.getMatrix(exif);
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // This pass reads only the image size into outWidth and outHeight.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bmOptions);
        // A thumbnailWidth of -1 skips subsampling and the file decodes at full size.
        if (config.thumbnailWidth != -1) {
            int targetW = config.thumbnailWidth;
            int targetH = config.thumbnailHeight;
            int photoW = bmOptions.outWidth;
            int photoH = bmOptions.outHeight;
            // The larger ratio is rounded to a power of two: 4000x3000 to 500x500 gives max(8, 6)
            // = 8, exponent 3, factor 8 and 500x375; 1500 to 500 gives ratio 3, log2 about 1.58,
            // exponent 2, factor 4 and 375.
            float scale = (float) photoW / targetW;
            scale = Math.max(scale, (float) photoH / targetH);
            double log = Math.log(scale) / Math.log(2);
            double exponent = Math.round(log);
            int scaleFactor = (int) Math.pow(2, exponent);
            // A ratio under about 1.41 gives exponent 0 or less; pow(2, -1) is 0.5 and casts to 0,
            // so the clamp keeps a factor of 1 and images are never enlarged.
            if (scaleFactor <= 1) {
                scaleFactor = 1;
            }
            bmOptions.inSampleSize = scaleFactor;
        }
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inPreferredConfig = config.config;
        Bitmap b = BitmapFactory.decodeFile(path, bmOptions);
        // A file in the download cache that cannot be decoded is deleted, so it is fetched again;
        // other files are kept. A wrapper with a null bitmap is returned instead of null, so
        // callers must check the bitmap itself.
        if (b == null) {
            // A file that fails to decode is deleted only when its parent directory is the
            // download cache, so it is fetched again next time.
            if (new File(config.cacheDirPath).equals(new File(path).getParentFile())) {
                new File(path).delete();
            }
            return new ImageWrapper(null, null);
        }
        if (matrix != null) {
            // A rotated copy per the EXIF matrix; the unrotated bitmap is recycled at once to free
            // its memory.
            Bitmap res = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
                    b.getHeight(), matrix, false);
            b.recycle();

            return new ImageWrapper(res, exif);

        } else {
            return new ImageWrapper(b, exif);
        }

    }

    /**
     * Same instance lock as loadPhoto; getVideoThumbnail calls loadPhoto, and the lock is
     * reentrant.
     */
    public synchronized Bitmap loadVideoPreview(String path) {
        return getVideoThumbnail(context, path);
    }

    /**
     * Prefers a MediaStore thumbnail for the video; with no row it builds a micro thumbnail from
     * the file itself.
     */
    private Bitmap getVideoThumbnail(Context context, String path) {
        long videoId = getVideoIdByPath(context, path);
        Bitmap bitmap = null;
        String[] projection = {Thumbnails.DATA};
        String where = Thumbnails.VIDEO_ID + " = ? ";
        String[] whereArgs = {String.valueOf(videoId)};
        Cursor cursor = context.getContentResolver().query(
                Thumbnails.EXTERNAL_CONTENT_URI, projection, where, whereArgs,
                null);
        if (cursor != null && cursor.moveToFirst()) {
            final int dataColumn = cursor.getColumnIndex(Thumbnails.DATA);
            String thumbPath = cursor.getString(dataColumn);
            // The thumbnail file goes through loadPhoto, so the same subsampling and EXIF rotation
            // apply; if it fails to decode the result is null with no fallback.
            bitmap = loadPhoto(thumbPath).bitmap;
        } else {
            // Can return null, which loadLocalPath reports as error -1.
            bitmap = ThumbnailUtils.createVideoThumbnail(path,
                    Thumbnails.MICRO_KIND);
        }
        if (cursor != null) {
            cursor.close();
        }
        return bitmap;
    }

    /**
     * Looks up the video's _ID by its DATA path and returns 0 when no row matches.
     */
    private long getVideoIdByPath(Context context, String path) {
        long videoId = 0;
        String[] projectionVideo = {VideoColumns._ID};
        String whereVideo = VideoColumns.DATA + "=?";
        String[] whereArgsVideo = {path};// filePath
        Cursor cursorVideo = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projectionVideo, whereVideo,
                whereArgsVideo, null);
        if (cursorVideo != null && cursorVideo.moveToFirst()) {
            int idColumn = cursorVideo
                    .getColumnIndex(VideoColumns._ID);
            videoId = cursorVideo.getLong(idColumn);
        }
        if (cursorVideo != null) {
            cursorVideo.close();
        }
        return videoId;
    }

    /**
     * Получить ключ, по которому ложатся тамбы
     *
     * @param originalPath - путь
     * @return строка
     */
    private String getKeyByPath(String originalPath) {
        return originalPath + config.thumbnailWidth + config.thumbnailHeight;
    }

}
