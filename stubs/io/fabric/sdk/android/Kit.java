// Stand-in for the Fabric SDK's kit base class (io.fabric.sdk.android.Kit), which no registry
// serves.
package io.fabric.sdk.android;

public abstract class Kit {
}
