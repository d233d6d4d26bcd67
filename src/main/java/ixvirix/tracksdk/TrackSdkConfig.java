/*
 * Carries the product whose enum name DaggersTracker appends to its preferences file name, e.g.
 * tracksdk_BATTERY_SAVER.
 */
package ixvirix.tracksdk;

public class TrackSdkConfig {

    public enum HighlyProfuct {
        BATTERY_SAVER
    }

    private final HighlyProfuct product;

    public TrackSdkConfig(HighlyProfuct product) {
        this.product = product;
    }

    public HighlyProfuct getProduct() {
        return product;
    }
}
