// Stand-in for the Tapjoy offerwall SDK (com.tapjoy.Tapjoy), which no registry serves. An ad
// service: a plain stand-in with no server behind it. It connects whenever the device has a
// network, keeps the currency balance in the app's own preferences (starting at 0) and calls every
// listener back on the main thread, as the SDK does.
package com.tapjoy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public class Tapjoy {
    static final String CURRENCY_NAME = "points";
    private static final String PREFS_NAME = "tapjoy_stand_in";
    private static final String KEY_BALANCE = "balance";

    private static Context appContext;
    private static boolean connected;
    private static TJEarnedCurrencyListener earnedCurrencyListener;
    private static TJViewListener viewListener;
    private static TJVideoListener videoListener;

    public static boolean connect(Context context, String sdkKey, Hashtable<String, Object> connectFlags,
                                  final TJConnectListener listener) {
        appContext = context.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        connected = networkInfo != null && networkInfo.isConnected();
        post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    listener.onConnectSuccess();
                } else {
                    listener.onConnectFailure();
                }
            }
        });
        return connected;
    }

    static boolean isConnected() {
        return connected;
    }

    public static void getCurrencyBalance(final TJGetCurrencyBalanceListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    listener.onGetCurrencyBalanceResponse(CURRENCY_NAME, getBalance(appContext));
                } else {
                    listener.onGetCurrencyBalanceResponseFailure("Not connected");
                }
            }
        });
    }

    /**
     * Not called by the app: stands in for points earned on the offerwall, so only a test's own
     * call adds to the balance. Tells the earned-currency listener, as the SDK does.
     */
    public static void awardCurrency(Context context, final int amount) {
        context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(KEY_BALANCE, getBalance(context) + amount).commit();
        post(new Runnable() {
            @Override
            public void run() {
                if (earnedCurrencyListener != null) {
                    earnedCurrencyListener.onEarnedCurrency(CURRENCY_NAME, amount);
                }
            }
        });
    }

    private static int getBalance(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_BALANCE, 0);
    }

    public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
        earnedCurrencyListener = listener;
    }

    public static void setTapjoyViewListener(TJViewListener listener) {
        viewListener = listener;
    }

    static TJViewListener getViewListener() {
        return viewListener;
    }

    /**
     * Kept only: the stand-in has no videos.
     */
    public static void setVideoListener(TJVideoListener listener) {
        videoListener = listener;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
