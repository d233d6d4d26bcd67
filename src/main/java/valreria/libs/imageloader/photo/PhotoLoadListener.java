/*
 * Callback receiving a decoded image and whether it arrived at once.
 */
package valreria.libs.imageloader.photo;

public interface PhotoLoadListener {
    void photoLoaded(ImageWrapper wrapper, boolean instantntly);
}
