package valreria.libs.imageloader.photo;

import android.util.LruCache;

/**
 * Memory cache of decoded images, sized in kilobytes of bitmap memory; the least recently used
 * ones are dropped first.
 */
public class ImageCache {
    private final LruCache<String, ImageWrapper> memoryCache;

    public ImageCache(int memoryCacheSize) {
        memoryCache = new LruCache<String, ImageWrapper>(memoryCacheSize) {
            @Override
            protected int sizeOf(String key, ImageWrapper value) {
                return value.bitmap.getByteCount() / 1024;
            }
        };
    }

    public void addBitmapToMemoryCache(String key, ImageWrapper wrapper) {
        memoryCache.put(key, wrapper);
    }

    public ImageWrapper getFromMemCache(String key) {
        return memoryCache.get(key);
    }
}
