/*
 * Creates and sets up the ItemModeView for one battery mode. It sets the view's name and mode,
 * fills in its description and separator, and checks it when the mode equals ModeController's
 * current mode. Listeners are attached later through the setters, which store them and pass them
 * to the view.
 */
package com.telsavan.batterysaver.ui.enrgymodes;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.telsavan.batterysaver.ModeController;

public class ModeItem {
    ItemModeView itemModeView;
    CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private View.OnClickListener onItemClickListener;


    /**
     * setMode runs before updateItem because updateItem reads the mode. separatorVisibility is a
     * View visibility constant.
     */
    public ModeItem(Context context, ModeController.BatteryMode mode, int separatorVisibility) {
        itemModeView = new ItemModeView(context);
        itemModeView.setName(mode.getNameStrId());
        itemModeView.setMode(mode);
        if (checkedChangeListener != null) {
            itemModeView.setOnCheckedChangeListener(checkedChangeListener);
        }
        if (onItemClickListener != null) {
            itemModeView.setOnItemClickListener(onItemClickListener);
        }
        itemModeView.updateItem();
        itemModeView.setSeparatorVisible(separatorVisibility);


        // Only the row whose mode equals the stored current mode starts checked; every other row
        // starts unchecked.
        if (ModeController.getCurrentMode(context).equals(mode)) {itemModeView.setChecked(true);}
    }

    /**
     * Stores the listener and sets it on the radio button, replacing any listener set before.
     */
    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
        this.itemModeView.setOnCheckedChangeListener(checkedChangeListener);
    }

    public void setOnItemClickListener(View.OnClickListener itemClickListener) {
        onItemClickListener = itemClickListener;
        itemModeView.setOnItemClickListener(onItemClickListener);
    }

    public ItemModeView getItemModeView() {
        return itemModeView;
    }


}
