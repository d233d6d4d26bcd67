/*
 * Abstract ad from a provider: name, description, icon, store rating, and click and impression
 * URLs, with notifyImpression to report a view. It is declared both Parcelable and Serializable;
 * getCategory defaults to NONE, and getCreator returns null at this level.
 */
package taltelio.ads;

import android.os.Parcelable;

import java.io.Serializable;

public abstract class Ad implements Parcelable, Serializable {
    /**
     * Wraps the cause of a failed ad parse.
     */
    public static class AdParseException extends Exception {
        public AdParseException(Throwable throwable) {
            super(throwable);
        }
    }

    public enum Category {
        NONE,
        APP,
        GAME;
    }

    public abstract void notifyImpression();

    public abstract String getTag();

    public abstract String getAppId();

    public abstract String getName();

    public abstract String getDescription();

    public abstract String getIconUrl();

    public abstract float getStoreRating();

    public abstract String getClickUrl();

    public abstract String getImpressionUrl();

    public Category getCategory() {
        return Category.NONE;
    }

    public static Creator<Ad> getCreator() {
        return null;
    }
}
