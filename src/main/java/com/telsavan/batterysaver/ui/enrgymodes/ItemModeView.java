/*
 * Draws one battery mode as a checkable row: a radio button, the mode name, and two lines listing
 * which of Wi-Fi, Bluetooth, mobile data and sync the mode turns on or off. setMode must run
 * before updateItem, because updateItem reads the stored mode to choose between building the
 * feature lists from ModeController settings and showing the auto-mode text. The Checkable methods
 * act on the radio button. For AUTO without the pro version, setDisabled locks the row and sends
 * clicks to the promo screen.
 */
package com.telsavan.batterysaver.ui.enrgymodes;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.ModeController;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.ui.pro.PromoProActivity;

import java.util.LinkedList;
import java.util.List;

public class ItemModeView extends RelativeLayout implements Checkable {
    ImageView imArrow;
    TextView tvModeName;
    TextView tvModeDescriptionOn;
    TextView tvModeDescriptionOff;
    View vSeparator;
    RadioButton rbSelected;
    /**
     * Null until setMode. updateItem compares it with AUTO, so a null mode takes the feature-list
     * branch and is passed to the ModeController getters.
     */
    ModeController.BatteryMode mode;
    LinearLayout llFeaturesOn;
    LinearLayout llFeaturesOff;
    LinearLayout llLocked;
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    OnClickListener clickListener;
    TextView tvAutoModeDesc;
    private View.OnClickListener onItemClickListener;
    /**
     * Kept so the click handler built in setDisabled can start the promo activity.
     */
    Context context;
    private View clickableContainer;

    public ItemModeView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ItemModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ItemModeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ItemModeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init();
    }

    /**
     * Shared by all four constructors; it finds the child views once so every setter can use them
     * directly.
     */
    private void init() {
        View thisView = inflate(getContext(), R.layout.layout_item_mode, this);
        rbSelected = (RadioButton) thisView.findViewById(R.id.rbSelected);
        tvModeName = (TextView) thisView.findViewById(R.id.tvModeName);
        tvModeDescriptionOn = (TextView) thisView.findViewById(R.id.tvModeDescriptionOn);
        tvModeDescriptionOff = (TextView) thisView.findViewById(R.id.tvModeDescriptionOff);
        vSeparator = thisView.findViewById(R.id.separator);

        llFeaturesOn = (LinearLayout) thisView.findViewById(R.id.llFeaturesOn);
        llFeaturesOff = (LinearLayout) thisView.findViewById(R.id.llFeaturesOff);

        clickableContainer = thisView.findViewById(R.id.clickable_container);
        imArrow = (ImageView) thisView.findViewById(R.id.imageViewArrow);
        tvAutoModeDesc = (TextView) thisView.findViewById(R.id.tv_auto_desc);
        llLocked = (LinearLayout) thisView.findViewById(R.id.pro_locked);
        if (onCheckedChangeListener != null)
            rbSelected.setOnCheckedChangeListener(onCheckedChangeListener);
        if (onItemClickListener != null)
            clickableContainer.setOnClickListener(onItemClickListener);
    }


    /**
     * Replaces the container's current click handler, including the promo handler from setDisabled
     * if that ran earlier.
     */
    public void setOnItemClickListener(OnClickListener itemClickListener) {
        onItemClickListener = itemClickListener;
        clickableContainer.setOnClickListener(onItemClickListener);
    }

    public void setName(int strId) {
        tvModeName.setText(strId);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
        rbSelected.setOnCheckedChangeListener(listener);
    }

    @Override
    public boolean isChecked() {
        return rbSelected.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        rbSelected.setChecked(checked);
        // Copies the checked state onto the name view's selected state, so the chosen mode's name
        // can be drawn differently.
        tvModeName.setSelected(checked);
    }

    @Override
    public void toggle() {
        // Changes only the radio button; unlike setChecked, it leaves the name's selected state as
        // it was.
        rbSelected.setChecked(!isChecked());
    }

    /**
     * Greys the name, shows the lock view and disables the radio button. The container stays
     * clickable, but it now opens PromoProActivity in place of any earlier item click handler.
     */
    public void setDisabled() {
        llLocked.setVisibility(View.VISIBLE);
        tvModeName.setTextColor(getResources().getColor(R.color.tc_grey));
        tvModeName.setHighlightColor(getResources().getColor(R.color.tc_grey));
        rbSelected.setEnabled(false);
        clickableContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent = new Intent(context, PromoProActivity.class);
              context.startActivity(intent);
            }
        });
    }

    /**
     * Any mode other than AUTO gets its feature lists rebuilt. AUTO hides the arrow and both lists
     * and shows the auto description instead, and it is also locked when App reports no pro
     * version.
     */
    public void updateItem() {
        if (mode != ModeController.BatteryMode.AUTO) {
            updateItemDescription();
        } else {
            if(!App.get().isProVersion()) {
                setDisabled();
            }
            imArrow.setVisibility(View.GONE);
            llFeaturesOn.setVisibility(GONE);
            llFeaturesOff.setVisibility(GONE);
            tvAutoModeDesc.setVisibility(VISIBLE);
        }
    }

    /**
     * Puts each feature in the on list or the off list by asking ModeController for this mode's
     * setting, then joins each list into one comma-separated line.
     */
    private void updateItemDescription() {
        List<String> featuresOn = new LinkedList<>();
        List<String> featuresOff = new LinkedList<>();

        if (ModeController.getWifiSetting(getContext(), mode)) {
            featuresOn.add(getResources().getString(R.string.wi_fi));
        } else {
            featuresOff.add(getResources().getString(R.string.wi_fi));
        }
        if (ModeController.getBluetoothSetting(getContext(), mode)) {
            featuresOn.add(getResources().getString(R.string.bluetooth));
        } else {
            featuresOff.add(getResources().getString(R.string.bluetooth));
        }

        // Mobile data is listed only below Lollipop; on newer devices it appears in neither list.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (ModeController.getMobileDataSetting(getContext(), mode)) {
                featuresOn.add(getResources().getString(R.string.mobile_data));
            } else {
                featuresOff.add(getResources().getString(R.string.mobile_data));
            }
        }
        if (ModeController.getSyncSetting(getContext(), mode)) {
            featuresOn.add(getResources().getString(R.string.sync));
        } else {
            featuresOff.add(getResources().getString(R.string.sync));
        }

        // Example: with featuresOn holding A and B, the loop appends a space, then A, then a comma
        // and a space, then B, giving " A, B". No separator follows the last index. An empty list
        // hides its row.
        if (featuresOn.size() != 0) {
            StringBuilder descriptionOn = new StringBuilder();
            descriptionOn.append(" ");
            for (int i = 0; i < featuresOn.size(); i++) {
                descriptionOn.append(featuresOn.get(i));
                if (i != featuresOn.size() - 1) {
                    descriptionOn.append(", ");
                }
            }
            tvModeDescriptionOn.setText(descriptionOn);
            // Only the on line is forced to a single line; the off line keeps whatever the layout
            // sets.
            tvModeDescriptionOn.setSingleLine(true);
            llFeaturesOn.setVisibility(VISIBLE);
        } else {
            llFeaturesOn.setVisibility(GONE);
        }

        if (featuresOff.size() != 0) {
            StringBuilder descriptionOff = new StringBuilder();
            descriptionOff.append(" ");
            for (int i = 0; i < featuresOff.size(); i++) {
                descriptionOff.append(featuresOff.get(i));
                if (i != featuresOff.size() - 1) {
                    descriptionOff.append(", ");
                }
            }
            tvModeDescriptionOff.setText(descriptionOff);
            llFeaturesOff.setVisibility(VISIBLE);
        }else {
            llFeaturesOff.setVisibility(GONE);
        }
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setSeparatorVisible(int separatorVisibility) {
        vSeparator.setVisibility(separatorVisibility);
    }

    public ModeController.BatteryMode getMode() {
        return mode;
    }

    /**
     * Only stores the mode; nothing changes on screen until updateItem.
     */
    public void setMode(ModeController.BatteryMode mode) {
        this.mode = mode;
    }
}
