/*
 * Static helpers for showing a loaded image: placing a bitmap in an ImageView with an optional
 * fade-in, looking up a file's MIME type from its extension, and building the rotation that the
 * EXIF orientation asks for. They keep no state and work only on their arguments, plus Android's
 * shared MimeTypeMap for MIME types.
 */
package valreria.libs.imageloader.thread;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ExifInterface;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import valreria.libs.imageloader.photo.ImageWrapper;

public class Utils {

    /**
     * Puts the bitmap into the view, at once or fading in from the loading bitmap (or from
     * nothing) over transitionTime ms, and tags the view with tagValue under ImageLoader.TAG_KEY.
     */
    public static void setImageBitmap(ImageView imageView, ImageWrapper wrapper, boolean immediately,
                                      Resources resources, Bitmap loadingBitmap, int transitionTime,
                                      String tagValue) {
        // The tag is set before either branch runs, so the view carries tagValue whichever way the
        // bitmap is shown.
        imageView.setTag(ImageLoader.TAG_KEY, tagValue);
        if (immediately) {
            imageView.setImageBitmap(wrapper.bitmap);
        } else {
            // A transparent drawable is used when there is no loading bitmap, so the two-layer
            // TransitionDrawable always has a first layer to fade from.
            Drawable from = loadingBitmap != null ? new BitmapDrawable(resources, loadingBitmap)
                    : new ColorDrawable(Color.TRANSPARENT);
            TransitionDrawable td = new TransitionDrawable(new Drawable[]{from,
                    new BitmapDrawable(resources, wrapper.bitmap)});
            imageView.setImageDrawable(td);
            td.startTransition(transitionTime);
        }
    }

    public static String getMimeTypeFromPath(String path) {
        // Returns null when the path has no extension or MimeTypeMap does not know the extension.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
    }

    /**
     * The rotation that turns the stored image upright, or null when it needs none.
     */
    public static Matrix getMatrix(ExifInterface exif) {
        if (exif == null) {
            return null;
        }
        int degrees;
        // A missing tag reads as ORIENTATION_NORMAL; mirrored and other orientations also fall to
        // default and get no matrix.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return null;
        }
        Matrix matrix = new Matrix();
        // postRotate turns clockwise in screen coordinates; for example, ORIENTATION_ROTATE_90
        // gives a 90 degree turn for the bitmap to be redrawn with.
        matrix.postRotate(degrees);
        return matrix;
    }
}
