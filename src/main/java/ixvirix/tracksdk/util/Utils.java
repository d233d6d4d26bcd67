package ixvirix.tracksdk.util;

import android.os.Build;

import java.util.UUID;

public class Utils {

    /**
     * A device id built from the build properties: the same on every call and every install on
     * one device, needing no permission.
     */
    public static String getUniquePsuedoID() {
        String devIdShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10)
                + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);
        return new UUID(devIdShort.hashCode(), Build.FINGERPRINT.hashCode()).toString();
    }
}
