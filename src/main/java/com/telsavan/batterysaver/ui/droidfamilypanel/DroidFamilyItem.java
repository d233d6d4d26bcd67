/*
 * Builds one row of a panel listing apps: it inflates a layout holding a subtitle, an app icon and
 * an installed badge, and offers a setter for each. The badge keeps the visibility the layout
 * gives it until setInstalledIcon finds the named package on the device through the package
 * manager, and then it is made visible.
 */
package com.telsavan.batterysaver.ui.droidfamilypanel;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsavan.batterysaver.R;

public class DroidFamilyItem extends RelativeLayout {
    View rootVIew;
    TextView tvSubTitle;
    ImageView ivAppIcon;
    ImageView ivInstalledIcon;

    public DroidFamilyItem(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this as the root attaches the layout to this view, so the lookups below
        // search the inflated children.
        rootVIew = inflate(context, R.layout.item_droid_family_layout, this);
        tvSubTitle = (TextView) rootVIew.findViewById(R.id.item_subtitle);
        ivAppIcon = (ImageView) rootVIew.findViewById(R.id.item_app_icon);
        ivInstalledIcon = (ImageView) rootVIew.findViewById(R.id.item_installed_icon);
    }

    public void setTitle(CharSequence appTitle) {
        tvSubTitle.setText(appTitle);
    }

    public void setAppIcon(int icon) {
        ivAppIcon.setImageDrawable(getResources().getDrawable(icon));
    }

    /**
     * Can only show the badge: a package that is not found leaves its visibility as it was, so an
     * item already marked stays marked.
     */
    public void setInstalledIcon(String packageName, Context context) {
        if (isPackageInstalled(packageName, context)) {
            ivInstalledIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * getPackageInfo either returns or throws NameNotFoundException, and that exception is taken
     * as the not-installed answer.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
