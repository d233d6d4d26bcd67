/*
 * Builds a scrollable, radio-style list with one row per battery mode, marks the stored current
 * mode as checked and applies a mode when its row is checked. Checking a row first unchecks every
 * row, so one row stays selected. Tapping any row except AUTO's opens ModeSettingsActivity for
 * that mode; tapping AUTO's row selects and applies AUTO directly. Rows are refreshed on each
 * resume.
 */
package com.telsavan.batterysaver.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.telsavan.batterysaver.ModeController;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.analytics.EventSender;
import com.telsavan.batterysaver.ui.enrgymodes.ItemModeView;
import com.telsavan.batterysaver.ui.enrgymodes.ModeItem;

/**
 * {@link Fragment} for displaying the energy modes
 */
public class EnergyModesFragment extends Fragment {

    public static final String TAG = "EnergyModesFragment";

    /**
     * Parent of every mode row; the listeners below walk its children, so it must be created
     * before any row is built.
     */
    private RadioGroup group;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_energy_modes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LinearLayout container = (LinearLayout) view.findViewById(R.id.container);

        // Created in code around the group so a long list of modes can scroll inside the layout's
        // container.
        ScrollView scrollView = new ScrollView(getActivity());

        container.addView(scrollView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        group = new RadioGroup(getActivity());

        scrollView.addView(group);

        // Rows are added in enum declaration order, so child i is the row for the i-th BatteryMode
        // constant.
        for(ModeController.BatteryMode batteryMode : ModeController.BatteryMode.values()) {
            group.addView(initEnergyModeItem(batteryMode));
        }

        EventSender.getInstance().sendScreen("Energy mode");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each row is refreshed on return, for example after its mode's settings were edited in
        // ModeSettingsActivity.
        if(group != null) {
            for(int i = 0; i < group.getChildCount(); i++) {
                ((ItemModeView)group.getChildAt(i)).updateItem();
            }
        }
    }

    /**
     * creates a new energy mode item
     * @param mode the mode the corresponding energy mode item is representing
     * @return the view of the created item
     */
    private ItemModeView initEnergyModeItem(final ModeController.BatteryMode mode) {
        // Called before the row is added, so the child count equals this row's index; only index 0
        // hides its separator.
        int separatorVisibility = (group.getChildCount() > 0) ? View.VISIBLE : View.GONE;
        final ModeItem currentItem = new ModeItem(getActivity(), mode, separatorVisibility);

        CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
                // Unchecking the other rows fires their listeners with false, which this check
                // ignores, so only the newly checked row applies a mode.
                if(isChecked) {
                    for(int i = 0; i < group.getChildCount(); i++) {
                        ((ItemModeView)group.getChildAt(i)).setChecked(false);
                    }
                    currentItem.getItemModeView().setChecked(isChecked);
                    ModeController.applyMode(getActivity(), mode);
                }
            }
        };

        View.OnClickListener onItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent settingsIntent = new Intent(getActivity(), ModeSettingsActivity.class);
                // Passed as the enum's name; ModeSettingsActivity turns it back into the mode with
                // valueOf.
                settingsIntent.putExtra(ModeController.CURRENT_MODE, mode.toString());
                getActivity().startActivity(settingsIntent);
                // Slide-in from the right, reversed by ModeSettingsActivity when it closes.
                getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        };
        currentItem.setCheckedChangeListener(checkedChangeListener);
        // AUTO's row has no settings screen, so its tap selects the mode instead.
        if(mode != ModeController.BatteryMode.AUTO)
            currentItem.setOnItemClickListener(onItemClickListener);
        else
           currentItem.setOnItemClickListener(onAutoItemClickListener);

        // Marks the stored current mode as checked when the rows are built.
        if (ModeController.getCurrentMode(getActivity()).equals(mode)) {
            currentItem.getItemModeView().setChecked(true);
        }
        return currentItem.getItemModeView();
    }

    /**
     * Initialised when the fragment is constructed but only runs after onViewCreated has set
     * group.
     */
    private View.OnClickListener onAutoItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Checks child 0, the row for the first BatteryMode constant, so this relies on AUTO
            // being declared first.
            for(int i = 0; i < group.getChildCount(); i++) {
                ((ItemModeView)group.getChildAt(i)).setChecked(false);
            }
            ((ItemModeView)group.getChildAt(0)).setChecked(true);
            ModeController.applyMode(getActivity(), ModeController.BatteryMode.AUTO);
        }
    };

}
