/*
 * Downloads one URL into a cache file on whatever thread runs it, and reports the result to the
 * subscribed listeners. While the download is under way, further listeners can be attached with
 * addListener or detached with cancel. Both methods lock the task, and so does the step in run
 * that copies the listeners after the download, so each listener either gets a result or only the
 * done signal. run notifies in two passes: first webWorkIsDone to every listener, cancelled ones
 * included, then imageLoaded or imageLoadError to those still subscribed.
 */
package valreria.libs.imageloader.thread;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Downloads one URL into its cache file and tells every listener subscribed by then.
 */
public class ImageLoadTask implements Runnable {
    private final String url;
    private final String filePath;
    private final OkHttpClient client;
    private final List<ImageLoadListener> listeners = new ArrayList<ImageLoadListener>();
    private final List<ImageLoadListener> cancelled = new ArrayList<ImageLoadListener>();

    public ImageLoadTask(String url, String filePath, ImageLoadListener listener, int connectionTimeOut,
                         OkHttpClient httpClient) {
        this.url = url;
        this.filePath = filePath;
        // The shared client is cloned, so the timeouts set below apply to this task only.
        this.client = httpClient.clone();
        client.setConnectTimeout(connectionTimeOut, TimeUnit.MILLISECONDS);
        client.setReadTimeout(connectionTimeOut, TimeUnit.MILLISECONDS);
        listeners.add(listener);
    }

    public synchronized void addListener(ImageLoadListener listener) {
        listeners.add(listener);
    }

    /**
     * The listener gets no result, but still hears webWorkIsDone, so the task is dropped from the
     * loader's table even when every subscriber cancelled.
     */
    public synchronized void cancel(ImageLoadListener listener) {
        // Only a listener that is still subscribed moves to cancelled; any other is ignored.
        if (listeners.remove(listener)) {
            cancelled.add(listener);
        }
    }

    @Override
    public void run() {
        // 0 means success; otherwise this holds the HTTP status, or -1 for a network, file or
        // rename failure.
        int error = 0;
        try {
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            if (response.isSuccessful()) {
                // Written to a temporary file first, so a half-written file is never seen as cached.
                File tmp = new File(filePath + ".tmp");
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(tmp);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // If the rename fails, the download is reported as error -1 and the temporary file
                // is left in place.
                if (!tmp.renameTo(new File(filePath))) {
                    error = -1;
                }
            } else {
                error = response.code();
                response.body().close();
            }
        } catch (IOException e) {
            error = -1;
        }
        List<ImageLoadListener> toNotify;
        // The copy is taken under the lock, so a listener added after this point is never
        // notified; the done callbacks to cancelled listeners run while the lock is held.
        synchronized (this) {
            toNotify = new ArrayList<ImageLoadListener>(listeners);
            for (ImageLoadListener listener : cancelled) {
                listener.webWorkIsDone();
            }
        }
        for (ImageLoadListener listener : toNotify) {
            listener.webWorkIsDone();
        }
        // This is a separate loop, so every listener hears webWorkIsDone before any listener gets
        // a result.
        for (ImageLoadListener listener : toNotify) {
            if (error == 0) {
                listener.imageLoaded(filePath);
            } else {
                listener.imageLoadError(error, url);
            }
        }
    }
}
