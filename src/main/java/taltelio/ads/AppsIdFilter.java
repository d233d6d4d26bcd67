package taltelio.ads;

/**
 * Decides which advertised apps may be shown, by their package name.
 */
public interface AppsIdFilter {
    boolean isAllowed(String appId);
}
