// Stand-in for the Crashlytics crash-reporting kit (com.crashlytics.android.Crashlytics), which no
// registry serves. Reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
