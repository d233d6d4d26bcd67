package valreria.libs.imageloader.thread;

public interface ImageLoadListener {
    /**
     * Called first when the download has ended, well or not.
     */
    void webWorkIsDone();

    void imageLoaded(String path);

    /**
     * @param error the HTTP status, or -1 when the file could not be fetched or read
     */
    void imageLoadError(int error, String url);
}
