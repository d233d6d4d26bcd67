/*
 * Builds an ItemModeSettingView whose value is read from a string resource, with an optional click
 * handler on the value text.
 */
package com.telsavan.batterysaver.ui.enrgymodes.settings;

import android.content.Context;
import android.view.View;

public class TextItem {

    ItemModeSettingView item;

    public TextItem(Context context, CharSequence name, int icon, ItemSettingsType type, int strId) {
        item = new ItemModeSettingView(context);
        item.setName(name);
        // setType must come before setData, because setData casts by type; with SWITCH the String
        // from getString would fail the Boolean cast.
        item.setType(type);
        item.setIconDrawable(icon);
        CharSequence data = context.getString(strId);
        item.setData(data);
    }

    /**
     * Passes the listener on; null leaves any existing handler in place.
     */
    public void setClickListener(View.OnClickListener listener) {
        item.setClickListener(listener);
    }

    public ItemModeSettingView getItem() {
        return item;
    }
}
