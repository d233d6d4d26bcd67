// Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent), which no registry
// serves with init(Context, String). Sends nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    public static void init(Context context, String apiKey) {
    }
}
