package taltelio.ads;

/**
 * Request settings for an ads provider.
 */
public class AdConfig {
    /**
     * How many ads a provider hands back at most.
     */
    public final int adsCount;

    public AdConfig(int adsCount) {
        this.adsCount = adsCount;
    }
}
