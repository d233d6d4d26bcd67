/*
 * Plain drawer row with a title, an icon and a bubble dot. It is inflated from the navigation
 * layout on the first getView and refreshed in place afterwards.
 */
package com.telsavan.batterysaver.ui.sidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsavan.batterysaver.R;

public class DrawerNavigationItem extends DrawerItem {
    public DrawerNavigationItem(Context context, int iconResId, CharSequence title, boolean isNeedBubble, int itemId) {
        super(context, itemId, iconResId, title, isNeedBubble);
    }

    @Override
    public void updateViewData() {
        // The guard lets showBubble, resetToDefState or a bubble reset run before the view exists;
        // the current data is drawn once getView inflates it.
        if (view != null) {
            TextView title = (TextView) view.findViewById(R.id.item_drawer_title);
            ImageView icon = (ImageView) view.findViewById(R.id.item_drawer_icon);
            ImageView bubble = (ImageView) view.findViewById(R.id.item_drawer_title_bubble);

            // Because title is a CharSequence, spans such as the colored suffix from getProItem
            // survive setText.
            title.setText(getTitle());
            icon.setImageResource(getIconResId());
            bubble.setVisibility(isNeedBubble() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View getView() {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_drawer_navigation_list, null);
            view.setTag(itemId);
            if (onClickListener != null) view.setOnClickListener(onClickListener);
            // Earlier updateViewData calls were skipped because view was null, so the freshly
            // inflated view is filled now.
            updateViewData();
        }

        return view;
    }

    @Override
    public int getItemId() {
        return itemId;
    }
}
