/*
 * Builds an ItemModeSettingView from a name, an icon, a type and initial data, and returns it
 * through getItem.
 */
package com.telsavan.batterysaver.ui.enrgymodes.settings;

import android.content.Context;
import android.widget.CompoundButton;

public class SwitchItem {

    ItemModeSettingView item;

    /**
     * data must suit type; for SWITCH it must be a non-null Boolean.
     */
    public SwitchItem(Context context, CharSequence name, int icon, ItemSettingsType type, Object data, CompoundButton.OnCheckedChangeListener listener) {
        item = new ItemModeSettingView(context);
        item.setName(name);
        item.setType(type);
        item.setIconDrawable(icon);
        // The listener is attached after the initial value is set, so setting that value does not
        // call it.
        item.setData(data);
        item.setCheckedChangeListener(listener);
    }

    public ItemModeSettingView getItem() {
        return item;
    }
}
