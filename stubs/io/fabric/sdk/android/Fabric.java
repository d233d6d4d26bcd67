// Stand-in for the Fabric SDK (io.fabric.sdk.android.Fabric), which no registry serves. with()
// starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
