/*
 * One row in the mode settings list, showing an icon, a name and either a text value or a switch.
 * setType shows one of the two value views and records the type. setData then reads its argument
 * by that recorded type, so setType must come first for a SWITCH row. Check changes are reported
 * from the switch, and clicks from the text value only.
 */
package com.telsavan.batterysaver.ui.enrgymodes.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsavan.batterysaver.R;

public class ItemModeSettingView extends RelativeLayout {
    TextView tvName;
    SwitchCompat swChecked;
    TextView tvData;
    ImageView ivIcon;
    /**
     * Starts as TEXT, so setData called before any setType treats its argument as text.
     */
    ItemSettingsType typeId = ItemSettingsType.TEXT;

    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private View.OnClickListener clickListener;

    public ItemModeSettingView(Context context) {
        super(context);
        init();
    }

    public ItemModeSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ItemModeSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ItemModeSettingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void init() {
        View thisView = inflate(getContext(), R.layout.layout_item_setting_mode_compat, this);
        tvName = (TextView) thisView.findViewById(R.id.tvName);
        ivIcon = (ImageView) thisView.findViewById(R.id.ivIcon);
        swChecked = (SwitchCompat) thisView.findViewById(R.id.swChecked);
        tvData = (TextView) thisView.findViewById(R.id.tvData);
    }

    /**
     * A null listener is stored but not applied, so any listener already on the switch stays
     * attached.
     */
    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
        if (checkedChangeListener != null) {
            swChecked.setOnCheckedChangeListener(checkedChangeListener);
        }
    }

    /**
     * The same holds for clicks: null leaves the previous handler on tvData. Only the value text
     * receives clicks, not the whole row.
     */
    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
        if (clickListener != null) {
            tvData.setOnClickListener(clickListener);
        }
    }

    public void setName(CharSequence name) {
        tvName.setText(name);
    }

    public void setName(int strId) {
        tvName.setText(strId);
    }

    public void setIconDrawable(int iconDrawable) {
        ivIcon.setImageResource(iconDrawable);
    }

    /**
     * TEXT shows the value text and hides the switch; SWITCH does the reverse. Either way, exactly
     * one of the two value views is visible.
     */
    public void setType(ItemSettingsType type) {
        typeId = type;
        switch (typeId) {
            case TEXT:
                swChecked.setVisibility(View.GONE);
                tvData.setVisibility(View.VISIBLE);
                break;
            case SWITCH:
                swChecked.setVisibility(View.VISIBLE);
                tvData.setVisibility(View.GONE);
                break;
        }
    }

    public ItemSettingsType getTypeId() {
        return typeId;
    }

    /**
     * data must match the recorded type: a CharSequence for TEXT and a Boolean for SWITCH. Any
     * other object throws ClassCastException, and a null Boolean throws NullPointerException on
     * unboxing.
     */
    public void setData(Object data) {
        switch (typeId) {
            case TEXT:
                tvData.setText((CharSequence) data);
                break;
            case SWITCH:
                swChecked.setChecked((Boolean) data);
                break;
        }
    }

}
