/*
 * Callback telling a view's owner whether its image load succeeded.
 */
package valreria.libs.imageloader.common;

public interface ViewLoadListener {
    void onLoadSuccess();

    void onLoadError(int errorCode, String description);
}
