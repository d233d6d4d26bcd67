/*
 * Drawer row for a related app. It shows a title, an HTML subtitle, an install or installed label
 * with matching color, an icon and an optional bubble. The subtitle given at construction is kept
 * as the default beside a replaceable one, and useDefaultSubtitle chooses which one updateViewData
 * renders. The view is inflated once on the first getView and then updated in place.
 */
package com.telsavan.batterysaver.ui.sidebar;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsavan.batterysaver.R;

public class DrawerFamilyItem extends DrawerItem {
    protected String subTitle;
    protected String defSubTitle;
    private boolean useDefaultSubtitle = true;
    /**
     * Fixed at construction and never rechecked here, so the label changes only when the row is
     * rebuilt.
     */
    private boolean isItemInstalled;

    public DrawerFamilyItem(Context context, int iconResId, String title, String subtitle, boolean isNeedBubble, boolean isItemInstalled, int itemId) {
        super(context, itemId, iconResId, title, isNeedBubble);
        this.isItemInstalled = isItemInstalled;
        this.subTitle = subtitle;
        // Both start equal; defSubTitle keeps the original after setSubTitle replaces subTitle.
        this.defSubTitle = subtitle;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getDefSubTitle() {
        return defSubTitle;
    }

    public boolean isUseDefaultSubtitle() {
        return useDefaultSubtitle;
    }

    public void setUseDefaultSubtitle(boolean useDefaultSubtitle) {
        this.useDefaultSubtitle = useDefaultSubtitle;
    }

    public boolean isItemInstalled() {
        return isItemInstalled;
    }

    @Override
    public View getView() {
        // The listener and tag are applied only at this first inflation, so addOnItemClickListener
        // must come before the first getView.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_drawer_family_list, null);
            // The id is stored as the tag so that one listener shared by all rows can tell them
            // apart.
            view.setTag(itemId);
            if (onClickListener != null) view.setOnClickListener(onClickListener);
            updateViewData();
        }
        return view;
    }

    @Override
    public void resetToDefState() {
        // The flag must be set before super, because super calls updateViewData, which should then
        // render the default subtitle.
        useDefaultSubtitle = true;
        super.resetToDefState();
    }

    @Override
    public void updateViewData() {
        // There is no null check on view here, unlike DrawerNavigationItem, so calling this before
        // getView throws NullPointerException.
        TextView title = (TextView) view.findViewById(R.id.item_drawer_family_title);
        TextView subTitle = (TextView) view.findViewById(R.id.item_drawer_family_subtitle);
        TextView install = (TextView) view.findViewById(R.id.item_drawer_family_install);
        ImageView icon = (ImageView) view.findViewById(R.id.item_drawer_family_icon);
        ImageView bubble = (ImageView) view.findViewById(R.id.item_drawer_family_title_bubble);

        title.setText(getTitle());
        // fromHtml turns markup such as the <b> tags from BurgerBubbleManager into styled text.
        subTitle.setText(Html.fromHtml(isUseDefaultSubtitle() ? getDefSubTitle() : getSubTitle()));
        install.setText(isItemInstalled() ? context.getString(R.string.installed) : context.getString(R.string.install));
        install.setTextColor(isItemInstalled() ?
                context.getResources().getColor(R.color.tc_drawer_family_installed) :
                context.getResources().getColor(R.color.tc_drawer_family_install));
        icon.setImageResource(getIconResId());
        bubble.setVisibility(isNeedBubble() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemId() {
        return itemId;
    }

    @Override
    public DrawerFamilyItem addOnItemClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }
}
