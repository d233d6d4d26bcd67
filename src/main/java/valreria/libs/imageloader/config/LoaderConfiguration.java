/*
 * Immutable settings of the image loader: the cache folder, thumbnail size, fade-in, placeholder
 * resources, memory cache size, timeout and bitmap format. Builder starts from defaults, and each
 * setter changes values and returns the builder for chaining. build copies every value into final
 * fields, so changes made to the builder afterwards do not reach a configuration already built.
 */
package valreria.libs.imageloader.config;

import android.graphics.Bitmap;

/**
 * Settings for ImageLoader. Instances are made only through Builder.
 */
public class LoaderConfiguration {
    public final String cacheDirPath;
    public final int thumbnailWidth;
    public final int thumbnailHeight;
    public final boolean useTransition;
    public final boolean useLoadBitmapForTransition;
    public final int transitionTime;
    public final int loadingImageResource;
    public final int couldnotloadImageResource;
    /**
     * In kilobytes of bitmap memory.
     */
    public final int memoryCacheSize;
    /**
     * In milliseconds, for connecting and for reading.
     */
    public final int connectionTimeOut;
    public final Bitmap.Config config;

    private LoaderConfiguration(Builder builder) {
        this.cacheDirPath = builder.cacheDirPath;
        this.thumbnailWidth = builder.thumbnailWidth;
        this.thumbnailHeight = builder.thumbnailHeight;
        this.useTransition = builder.useTransition;
        this.useLoadBitmapForTransition = builder.useLoadBitmapForTransition;
        this.transitionTime = builder.transitionTime;
        this.loadingImageResource = builder.loadingImageResource;
        this.couldnotloadImageResource = builder.couldnotloadImageResource;
        this.memoryCacheSize = builder.memoryCacheSize;
        this.connectionTimeOut = builder.connectionTimeOut;
        this.config = builder.config;
    }

    public static class Builder {
        /**
         * No default: this stays null unless setCacheDirPath is called.
         */
        private String cacheDirPath;
        // -1 keeps the full size
        private int thumbnailWidth = -1;
        private int thumbnailHeight = -1;
        private boolean useTransition = true;
        /**
         * No setter changes this flag, transitionTime, memoryCacheSize, connectionTimeOut or
         * config, so every configuration keeps these defaults.
         */
        private boolean useLoadBitmapForTransition = false;
        private int transitionTime = 250;
        // 0 is no resource, so no placeholder or error image is decoded
        private int loadingImageResource = 0;
        private int couldnotloadImageResource = 0;
        /**
         * An eighth of the heap limit in kilobytes, the unit that ImageCache's sizeOf counts in;
         * for example, a 256 MB heap limit gives 262144 KB / 8 = 32768 KB.
         */
        private int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        private int connectionTimeOut = 15000;
        private Bitmap.Config config = Bitmap.Config.ARGB_8888;

        public Builder setCacheDirPath(String cacheDirPath) {
            this.cacheDirPath = cacheDirPath;
            return this;
        }

        /**
         * Both sides are set together; passing -1 for both restores the full size.
         */
        public Builder setThumbnailSize(int width, int height) {
            this.thumbnailWidth = width;
            this.thumbnailHeight = height;
            return this;
        }

        public Builder setUseTransition(boolean useTransition) {
            this.useTransition = useTransition;
            return this;
        }

        public Builder setLoadingImageResource(int loadingImageResource) {
            this.loadingImageResource = loadingImageResource;
            return this;
        }

        public Builder setCouldnotloadImageResource(int couldnotloadImageResource) {
            this.couldnotloadImageResource = couldnotloadImageResource;
            return this;
        }

        /**
         * The builder can be reused, and each build takes a snapshot of its current values.
         */
        public LoaderConfiguration build() {
            return new LoaderConfiguration(this);
        }
    }
}
