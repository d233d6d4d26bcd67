/*
 * Formats byte counts as readable sizes and gathers small Android UI helpers: keyboard control,
 * theme-attribute lookups, API-level compatibility wrappers, battery-level colors, and device or
 * country checks. The three size methods share one scheme. Each picks the first of TB, GB, MB, KB
 * and byte whose divider the size reaches, divides by it, and applies the same MB rules. As a
 * result, the separate value and unit strings combine into the same text as the full label.
 * Everything is static; the only shared state is the public theme constants.
 */
package com.telsavan.batterysaver.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.prediction.BatteryInfo;

import java.text.DecimalFormat;
import java.util.Locale;

public class UIUtils {
    private static final long K = 1024;
    private static final long M = K * K;
    private static final long G = M * K;
    private static final long T = G * K;

    /**
     * units and dividers are parallel arrays, largest first: index i of one matches index i of the
     * other, and the scan stops at the first divider the size reaches.
     */
    static final String[] units = new String[] { "TB", "GB", "MB", "KB", "bytes" };
    static final long[] dividers = new long[] { T, G, M, K, 1 };

    /**
     * Sizes of at least 999.5 MB are shown as "1 GB", since the whole-number MB format would
     * otherwise round them to "1000 MB".
     */
    public final static double MIN_MB_SHOWN_AS_ONE_GB = 999.5;
    /**
     * From 10 MB up, MB values drop the decimal digit; below that, one decimal is kept.
     */
    public final static int MIN_MB_SHOWN_WITHOUT_DECIMAL = 10;

    /**
     * Throws for negative sizes and returns "0 byte" for zero. Example: 1536 first reaches the KB
     * divider, and 1536 / 1024 = 1.5 gives "1.5 KB"; 15,728,640 is 15.0 MB and, being at least 10,
     * prints as "15 MB".
     */
    public static String byteCountToDisplaySizeWithUnits(long size) {
        String res;
        if (size < 0)
            throw new IllegalArgumentException("Invalid size: " + size);

        res = "0 byte";
        for (int i = 0; i < dividers.length; i++) {
            final long divider = dividers[i];
            if (size >= divider) {
                res = format(size, divider, units[i]);
                break;
            }
        }

        return res;
    }

    /**
     * Only the byte branch skips the division. Exactly one byte gets the singular "1 byte"; other
     * byte counts use "bytes". DecimalFormat uses the default locale's symbols, so the decimal
     * separator can vary.
     */
    private static String format(long size, long divider, String unit) {
        double result;
        if (divider > 1) {
            result = (double) size / (double) divider;
        } else {
            result = size;
        }

        String res;

        if (divider == 1 && result == 1.0) {
            res = "1 byte";
        } else if (divider == M && result >= MIN_MB_SHOWN_AS_ONE_GB) {
            res = "1 GB";
        } else if (divider == M && result >= MIN_MB_SHOWN_WITHOUT_DECIMAL) {
            res = new DecimalFormat("###0").format(result) + " " + unit;
        } else {
            // "###0.#" keeps at most one decimal and drops a trailing zero, so 2.0 GB prints as "2
            // GB" and 1.25 KB rounds half-even to "1.2 KB".
            res = new DecimalFormat("###0.#").format(result) + " " + unit;
        }
        return res;
    }

    /**
     * Returns only the number part of the full label, using the same thresholds. Unlike
     * byteCountToDisplaySizeWithUnits, negative and zero sizes do not throw; both pass every
     * divider and return "0".
     */
    public static String byteCountToDisplaySizeValue(long size) {
        String res;

        res = "0";
        long[] dividers = new long[] { T, G, M, K, 1 };

        for (int i = 0; i < dividers.length; i++) {
            final long divider = dividers[i];
            if (size >= divider) {
                double result;
                if (divider > 1) {
                    result = (double) size / (double) divider;
                } else {
                    result = size;
                }

                if (divider == 1 && result == 1.0) {
                    res = "1";
                } else if (divider == M && result >= MIN_MB_SHOWN_AS_ONE_GB) {
                    res = "1";
                } else if (divider == M && result >= MIN_MB_SHOWN_WITHOUT_DECIMAL) {
                    res = new DecimalFormat("###0").format(result);
                } else {
                    res = new DecimalFormat("###0.#").format(result);
                }
                break;
            }
        }

        return res;
    }

    /**
     * Returns the unit matching byteCountToDisplaySizeValue: "byte" for sizes below one and for
     * exactly one, "bytes" for larger byte counts, and "GB" for the 999.5 MB-or-more case that the
     * value method prints as "1".
     */
    public static String byteCountToDisplaySizeUnits(long size) {
        String result;
        result = "byte";
        long[] dividers = new long[] { T, G, M, K, 1 };
        String[] units = new String[] { "TB", "GB", "MB", "KB", "bytes" };
        for (int i = 0; i < dividers.length; i++) {
            final long divider = dividers[i];
            if (size >= divider) {
                result = units[i];

                double res;
                if (divider > 1) {
                    res = (double) size / (double) divider;
                } else {
                    res = size;
                }
                if (divider == 1 && res == 1.0) {
                    result = "byte";
                } else if (divider == M && res >= MIN_MB_SHOWN_AS_ONE_GB) {
                    result = "GB";
                }
                break;
            }
        }

        return result;
    }

    /**
     * Does nothing for null. Focus is requested at once, while the keyboard request is posted to
     * the view's queue 200 ms later and uses SHOW_FORCED.
     */
    public static void focusAndShowKeyboardInEditText(final EditText text) {
        if (text != null) {
            text.requestFocus();
            text.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) text.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(text, InputMethodManager.SHOW_FORCED);
                }
            }, 200);
        }
    }

    /**
     * Changes the window's soft input mode to always hidden rather than dismissing through the
     * input method manager; a null activity is ignored.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity != null) {
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Expects the application label to be declared as a string resource, since labelRes is what
     * gets looked up.
     */
    public static String getApplicationName(Context context) {
        int stringId = context.getApplicationInfo().labelRes;
        return context.getString(stringId);
    }

    /**
     * Ranges: from 0 to under 20 gives the low color, under 70 the medium color, and up to 100 the
     * high color. Values above 100 keep the high default, while negative values fail the first
     * check and land on medium. Example: 45 resolves bt_level_medium.
     */
    public static int getColorForBatteryLevel(Context context, float currentBatteryLevel) {
        int res = getColorForAttr(context, R.attr.bt_level_high);
        if (currentBatteryLevel >= 0 && currentBatteryLevel < 20) {
            res = getColorForAttr(context, R.attr.bt_level_low);
        } else if (currentBatteryLevel < 70) {
            res = getColorForAttr(context, R.attr.bt_level_medium);
        } else if (currentBatteryLevel <= 100) {
            res = getColorForAttr(context, R.attr.bt_level_high);
        }
        return res;
    }

    /**
     * Days appear only when positive, while hours and minutes always appear, each followed by a
     * space. So 1 day, 2 hours and 5 minutes gives "1d 2h 5m ", and 0, 0, 7 gives "0h 7m ".
     */
    public static String getEstimatedTimeText(BatteryInfo.RelativeTime rt) {
        StringBuilder res = new StringBuilder();

        if (rt.days > 0) {
            res.append(rt.days).append("d ");
        }
        res.append(rt.hours).append("h ");
        res.append(rt.minutes).append("m ");

        return res.toString();
    }

    /**
     * Resolves the current theme's theme_name attribute and compares its string with the light
     * theme name resource; any other value, including an unresolved one, yields DARK_THEME.
     */
    public static int getCurrentTheme(Context context) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.theme_name, outValue, true);
        Resources resources = context.getResources();
        String lightThemeName = resources.getString(R.string.theme_name_light);
        return lightThemeName.equals(outValue.string) ? LIGHT_THEME : DARK_THEME;
    }

    /**
     * Returns the raw data of the resolved attribute with references followed; for a color
     * attribute this is the packed color. An unresolved attribute leaves data at its default of 0.
     */
    public static int getColorForAttr(Context context, int attrName) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attrName, typedValue, true);
        return typedValue.data;
    }

    /**
     * Returns 0 when the attribute holds no resource reference. The TypedArray is recycled right
     * after the single read.
     */
    public static int getDrawableIdForAttr(Context context, int attrName) {
        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes( new int[] { attrName });
        int attributeResourceId = a.getResourceId(0, 0);
        a.recycle();
        return attributeResourceId;
    }

    /**
     * Same lookup as getDrawableIdForAttr, after which the id is loaded through getDrawableCompat.
     */
    public static Drawable getDrawableForAttr(Context context, int attrName) {
        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes( new int[] { attrName });
        int attributeResourceId = a.getResourceId(0, 0);
        a.recycle();
        return getDrawableCompat(context, attributeResourceId);
    }


    /**
     * Context.getDrawable exists from API 21; older levels fall back to the deprecated
     * Resources.getDrawable.
     */
    @SuppressWarnings("deprecation")
    public static Drawable getDrawableCompat(Context context, int drawableId) {
        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getDrawable(drawableId);
        } else {
            drawable = context.getResources().getDrawable(drawableId);
        }
        return drawable;
    }

    /**
     * Values returned by getCurrentTheme.
     */
    public static int LIGHT_THEME = 0;
    public static int DARK_THEME = 1;


    /**
     * View.setBackground exists from API 16; older levels use setBackgroundDrawable.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public static void setBackgroundCompat(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * True only when Utils.getMemorySize() exceeds 1,000,000,000 and the device does not match the
     * gradient check.
     */
    public static boolean canShowMainChargingAnimation() {
        return Utils.getMemorySize() > 1000000000L && !isDevicesWithArtifactsInGradient();
    }

    private static boolean isDevicesWithArtifactsInGradient() {
        String deviceMan = Build.MANUFACTURER.toLowerCase();
        String deviceName = Build.MODEL.toLowerCase();
        return isGalaxyS5(deviceMan, deviceName);
    }

    /**
     * Matches manufacturer "samsung" with a model name starting "sm-g900", both already lowercased
     * by the caller.
     */
    @SuppressLint("DefaultLocale")
    private static boolean isGalaxyS5(String deviceMan, String deviceName) {
        return "samsung".equals(deviceMan) && deviceName.startsWith("sm-g900");
    }

    /**
     * Matches the country codes of Locale.CANADA_FRENCH and Locale.CANADA, both "CA", and of
     * Locale.US, "US". The comparison is case-sensitive, and null returns false.
     */
    public static boolean isLocationForRA(String locationCountry) {
        return Locale.CANADA_FRENCH.getCountry().equals(locationCountry) ||
                Locale.CANADA.getCountry().equals(locationCountry) ||
                Locale.US.getCountry().equals(locationCountry);
    }

}
