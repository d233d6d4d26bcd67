/*
 * Callback that receives a bitmap once loading has finished.
 */
package valreria.libs.imageloader.common;

import android.graphics.Bitmap;

public interface BitmapLoadListener {
    void bitmapLoaded(Bitmap bitmap);
}
