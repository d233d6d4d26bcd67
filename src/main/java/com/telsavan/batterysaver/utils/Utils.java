package com.telsavan.batterysaver.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import com.telsavan.batterysaver.Config;
import com.telsavan.batterysaver.R;

import valreria.libs.imageloader.config.LoaderConfiguration;
import valreria.libs.imageloader.thread.ImageLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class Utils {
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000;
    private static final String PREF_KEY_CLICK_ON_BASKET_TIME = "PREF_CLICK_ON_BASKET_TIME";

    /**
     * The ordinal in the declaring enum class; decodeEnum is its inverse.
     */
    public static int encodeEnum(Enum<?> value) {
        return value.ordinal();
    }

    public static Enum<?> decodeEnum(Class<? extends Enum<?>> enumClass, int code) {
        return enumClass.getEnumConstants()[code];
    }

    /**
     * Total RAM in bytes, read from MemTotal in /proc/meminfo; 0 when it can not be read.
     */
    public static long getMemorySize() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    return Long.parseLong(line.replaceAll("\\D+", "")) * 1024;
                }
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return 0;
    }

    /**
     * Whole days from start to end.
     */
    public static long daysDiffBetween(long start, long end) {
        return (end - start) / DAY_MILLIS;
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openUrl(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String getPlayStoreUrl(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    /**
     * Opens the store app on the package page, or the store web page when no store app is there.
     */
    public static void goToPlayStore(Context context, String packageName) {
        goToStore(context, "market://details?id=" + packageName, getPlayStoreUrl(packageName));
    }

    public static void goToPlayStoreWithBatterySaverCompain(Context context, String packageName) {
        String referrer = "&referrer=" + Uri.encode(Config.CAMPAIGN);
        goToStore(context, "market://details?id=" + packageName + referrer,
                getPlayStoreUrl(packageName) + referrer);
    }

    private static void goToStore(Context context, String marketUrl, String webUrl) {
        try {
            openUrl(marketUrl, context);
        } catch (ActivityNotFoundException e) {
            openUrl(webUrl, context);
        }
    }

    public static String getFormattedPhoneNumber(String number) {
        return PhoneNumberUtils.formatNumber(number, "US");
    }

    public static void callToNumber(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void sendFeedbackEmail(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
                context.getString(R.string.feedback_email), null));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_email_subject));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * New applications are offered when the toolbox basket was never clicked or was last clicked
     * a day or more ago.
     */
    public static boolean areNewApplicationsExist(Context context) {
        long clickTime = PrefUtil.getLong(context, Config.PREFERENCE_NAME, PREF_KEY_CLICK_ON_BASKET_TIME, 0);
        return clickTime == 0 || daysDiffBetween(clickTime, System.currentTimeMillis()) >= 1;
    }

    public static ImageLoader initImageLoader(Context context) {
        return initImageLoader(context, R.drawable.ic_def_app_wall_app, R.drawable.ic_def_app_wall_app);
    }

    public static ImageLoader initImageLoader(Context context, int loadingImageRes, int errorImageRes) {
        LoaderConfiguration.Builder b = new LoaderConfiguration.Builder();
        b.setCacheDirPath(context.getExternalCacheDir() + File.separator + "cache").setThumbnailSize(200, 200);
        b.setLoadingImageResource(loadingImageRes);
        b.setCouldnotloadImageResource(errorImageRes);
        return ImageLoader.init(context, b.build());
    }
}
