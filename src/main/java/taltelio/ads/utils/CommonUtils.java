package taltelio.ads.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class CommonUtils {
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    public static boolean isFacebookInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Country code: the cached value first, then the lookup services, then the default locale.
     */
    public static String getLocation(Context context) {
        return ixvirix.tracksdk.util.CommonUtils.getLocation(context);
    }

    /**
     * Fills the location cache on a background thread, so later getLocation calls on the main
     * thread find it there.
     */
    public static void checkForLocale(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getLocation(context);
            }
        }).start();
    }
}
