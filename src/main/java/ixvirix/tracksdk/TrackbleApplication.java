package ixvirix.tracksdk;

/**
 * An Application that holds the tracker.
 */
public interface TrackbleApplication {
    DaggersTracker getDaggersTracker();
}
