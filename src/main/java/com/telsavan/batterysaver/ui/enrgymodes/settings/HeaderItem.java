/*
 * Wraps an ItemModeHeaderView made with a title and a divider visibility; getItem returns it so it
 * can be added to a layout.
 */
package com.telsavan.batterysaver.ui.enrgymodes.settings;

import android.content.Context;

public class HeaderItem {

    ItemModeHeaderView item;

    /**
     * dividerVisibility is a View visibility constant applied to the header separator.
     */
    public HeaderItem(Context context, CharSequence title, int dividerVisibility) {
        item = new ItemModeHeaderView(context);
        item.setHeaderTitle(title);
        item.setHeaderSeparatorVisibility(dividerVisibility);
    }

    public ItemModeHeaderView getItem() {
        return item;
    }
}
