/*
 * Holds theme values in static fields shared by every fragment that reads them. They must be set
 * before a fragment's view is created to take effect. validateBuilder reports whether the whole
 * theme is present.
 */
package taltelio.ads.turnoffad;

import android.graphics.drawable.Drawable;

public class UIBuilderTurnOffAd {
    /**
     * Zero means unset, so a fully transparent black color is treated as missing.
     */
    private static int primaryColor = 0;
    private static Drawable processIcon;
    private static Drawable doneIcon;
    private static Drawable progressBarDrawable;

    public static int getPrimaryColor() {
        return primaryColor;
    }

    public static void setPrimaryColor(int color) {
        UIBuilderTurnOffAd.primaryColor = color;
    }

    public static Drawable getProcessIcon() {
        return processIcon;
    }

    public static void setProcessIcon(Drawable processIcon) {
        UIBuilderTurnOffAd.processIcon = processIcon;
    }

    public static Drawable getDoneIcon() {
        return doneIcon;
    }

    public static void setDoneIcon(Drawable doneIcon) {
        UIBuilderTurnOffAd.doneIcon = doneIcon;
    }

    public static Drawable getProgressBarDrawable() {
        return progressBarDrawable;
    }

    public static void setProgressBarDrawable(Drawable progressBarDrawable) {
        UIBuilderTurnOffAd.progressBarDrawable = progressBarDrawable;
    }

    /**
     * True only when the color is nonzero and all three drawables are non-null.
     */
    public static boolean validateBuilder() {
        return
                (primaryColor != 0)
                        && processIcon != null
                        && doneIcon != null
                        && progressBarDrawable != null;
    }

}
