package valreria.libs.imageloader.photo;

import android.graphics.Bitmap;
import android.media.ExifInterface;

/**
 * A decoded image with the EXIF data of its file. The bitmap is null when decoding failed.
 */
public class ImageWrapper {
    public final Bitmap bitmap;
    public final ExifInterface exif;

    public ImageWrapper(Bitmap bitmap, ExifInterface exif) {
        this.bitmap = bitmap;
        this.exif = exif;
    }
}
