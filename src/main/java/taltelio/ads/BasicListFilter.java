package taltelio.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lets through apps that are neither in the given list nor installed on the device.
 */
public class BasicListFilter implements AppsIdFilter {
    private final Set<String> excluded = new HashSet<String>();

    public BasicListFilter(List<String> appsList, Context context) {
        excluded.addAll(appsList);
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            excluded.add(info.packageName);
        }
    }

    @Override
    public boolean isAllowed(String appId) {
        return !excluded.contains(appId);
    }
}
