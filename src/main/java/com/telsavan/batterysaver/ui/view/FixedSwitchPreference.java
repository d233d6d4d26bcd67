/*
 * A switch preference that keeps its checked state in a field of its own and rebinds the switch
 * widget by hand. Each bind clears any checked-change listener in the row, lets the base class
 * bind, then sets the switch from the stored value. It then attaches a listener that sends user
 * toggles through callChangeListener.
 */
package com.telsavan.batterysaver.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

public class FixedSwitchPreference extends SwitchPreference {

    private boolean value;
    /**
     * The switch found at the most recent bind; replaced on each bind.
     */
    CompoundButton widget;

    public FixedSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FixedSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedSwitchPreference(Context context) {
        super(context, null);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FixedSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onBindView(View view) {
        ViewGroup viewGroup = (ViewGroup) view;
        // Clearing first keeps the base binding, when it sets the switch, from calling a listener
        // attached at an earlier bind.
        clearListenerInViewGroup(viewGroup);
        super.onBindView(view);
        widget = (CompoundButton) view.findViewById(android.R.id.switchInputMethod);
        widget.setChecked(value);
        widget.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // If the change listener vetoes the change, the switch is set back to its previous
                // state. The stored value did not change, so the rebind is asked for here.
                if (!callChangeListener(isChecked)) {
                    setChecked(!isChecked);
                    notifyChanged();
                } else {
                    setChecked(isChecked);
                }
            }
        });

    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Every setChecked call, from callers or from the base preference, updates value, and the
        // next bind applies it to the switch.
        value = checked;
    }

    private void clearListenerInViewGroup(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        int count = viewGroup.getChildCount();
        // Scanning a group stops at the first CompoundButton among its direct children; nested
        // groups are searched as they are reached.
        for (int n = 0; n < count; n++) {
            View childView = viewGroup.getChildAt(n);
            if (childView instanceof CompoundButton) {
                ((CompoundButton) childView).setOnCheckedChangeListener(null);
                return;
            } else if (childView instanceof ViewGroup) {
                ViewGroup childGroup = (ViewGroup) childView;
                clearListenerInViewGroup(childGroup);
            }
        }
    }
}
