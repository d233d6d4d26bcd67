// Stand-in for the AdWords conversion tracking SDK (com.google.ads.conversiontracking), which no
// registry serves. Reports nothing.
package com.google.ads.conversiontracking;

import android.content.Context;

public class AdWordsConversionReporter {

    public static void reportWithConversionId(Context context, String conversionId, String label,
                                              String value, boolean isRepeatable) {
    }
}
