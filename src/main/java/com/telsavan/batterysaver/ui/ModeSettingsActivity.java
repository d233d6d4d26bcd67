/*
 * Edits the stored settings of one battery mode, named by the CURRENT_MODE extra that
 * EnergyModesFragment sets. The screen is built in code as a scrolling vertical list: a
 * connections section of on/off switches and a screen section of tappable text rows. Each switch
 * writes its new state for this mode straight through ModeController. Each text row steps the
 * stored value to its next option on every tap and updates its label. Leaving by back or the
 * toolbar's up arrow plays the reverse of the slide used to open the screen.
 */
package com.telsavan.batterysaver.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.telsavan.batterysaver.ModeController;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.ScreenTimeOutManager;
import com.telsavan.batterysaver.analytics.EventSender;
import com.telsavan.batterysaver.brightness.Brightness;
import com.telsavan.batterysaver.ui.enrgymodes.settings.HeaderItem;
import com.telsavan.batterysaver.ui.enrgymodes.settings.ItemSettingsType;
import com.telsavan.batterysaver.ui.enrgymodes.settings.SwitchItem;
import com.telsavan.batterysaver.ui.enrgymodes.settings.TextItem;
import com.telsavan.batterysaver.utils.UIUtils;

public class ModeSettingsActivity extends BatteryBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_mode_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The up-arrow drawable is resolved from a theme attribute so it follows the active theme.
        getSupportActionBar().setHomeAsUpIndicator(UIUtils.getDrawableIdForAttr(this, R.attr.navdrawer_ic_arrow_back));


        // The layout supplies only an empty container; the scroll view and the vertical list
        // inside it are created here.
        ScrollView scrollView = new ScrollView(this);

        LinearLayout container = (LinearLayout) findViewById(R.id.container);
        container.addView(scrollView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout innerContainer = new LinearLayout(this);
        innerContainer.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(innerContainer);

        // The extra must be a BatteryMode constant name; a missing extra or unknown name makes
        // this lookup throw, and the activity cannot start.
        final ModeController.BatteryMode currentMode =
                ModeController.BatteryMode.valueOf(getIntent().getStringExtra(ModeController.CURRENT_MODE));

        // Titled with the mode's display name, so the bar shows which mode is being edited.
        getSupportActionBar().setTitle(getActivityTitle(currentMode));

        //Connection Section
        innerContainer.addView(new HeaderItem(this,
                        getResources().getString(R.string.connections_settings_label), View.GONE)
                        .getItem()
        );
        // Each switch starts from this mode's stored value, and its listener writes the new state
        // back for this mode only.
        innerContainer.addView(new SwitchItem(this,
                getResources().getString(R.string.wi_fi),
                UIUtils.getDrawableIdForAttr(this, R.attr.energy_mode_ic_wifi),
                ItemSettingsType.SWITCH,
                ModeController.getWifiSetting(this, currentMode),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        ModeController.setWifiSetting(getApplicationContext(), currentMode, b);
                    }
                }
                ).getItem()
        );
        innerContainer.addView(new SwitchItem(this,
                        getResources().getString(R.string.bluetooth),
                        UIUtils.getDrawableIdForAttr(this, R.attr.energy_mode_ic_bluetooth),
                        ItemSettingsType.SWITCH,
                        ModeController.getBluetoothSetting(this, currentMode),
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                ModeController.setBluetoothSetting(getApplicationContext(), currentMode, b);
                            }
                        }
                ).getItem()
        );
        // The mobile data switch is added only below API level 21; from then on the section has no
        // such row.
        if (Build.VERSION.SDK_INT < 21) {
            innerContainer.addView(new SwitchItem(this,
                            getResources().getString(R.string.mobile_data),
                            UIUtils.getDrawableIdForAttr(this, R.attr.energy_mode_ic_data),
                            ItemSettingsType.SWITCH,
                            ModeController.getMobileDataSetting(this, currentMode),
                            new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                    ModeController.setMobileDataSetting(getApplicationContext(), currentMode, b);
                                }
                            }
                    ).getItem()
            );
        }
        // Stored through setSyncDataSetting, the sync counterpart of the other setters.
        innerContainer.addView(new SwitchItem(this,
                        getResources().getString(R.string.sync),
                        UIUtils.getDrawableIdForAttr(this, R.attr.energy_mode_ic_sync),
                        ItemSettingsType.SWITCH,
                        ModeController.getSyncSetting(this, currentMode),
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                ModeController.setSyncDataSetting(getApplicationContext(), currentMode, b);
                            }
                        }
                ).getItem()
        );
        // end of Connection Section

        // Screen Settings Section
        innerContainer.addView(new HeaderItem(this,
                getResources().getString(R.string.screen_settings_label), View.VISIBLE)
                .getItem()
        );
        // The label starts as the name of the stored timeout option for this mode.
        final TextItem itemTimeout = new TextItem(this,
                getResources().getString(R.string.screen_timeout),
                UIUtils.getDrawableIdForAttr(this, R.attr.energy_mode_ic_timeout),
                ItemSettingsType.TEXT,
                ModeController.getScreenTimeoutSetting(getApplicationContext(), currentMode)
                        .getNameStrId());
        itemTimeout.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value is re-read from storage on every tap and advanced with next(), so the
                // label and storage stay in step without a cached copy.
                ScreenTimeOutManager.ScreenTimeOut timeout = ModeController.getScreenTimeoutSetting(getApplicationContext(), currentMode).next();
                ModeController.setScreenTimeoutSetting(getApplicationContext(), currentMode, timeout);
                Log.v("TimeOut", getString(timeout.getNameStrId()));
                // Only the row's label changes; the new option is already saved by the line above.
                itemTimeout.getItem().setData(getString(timeout.getNameStrId()));
            }
        });
        innerContainer.addView(itemTimeout.getItem());

        // Works like the timeout row, with Brightness options instead of timeouts.
        final TextItem itemBrightness = new TextItem(this,
                getResources().getString(R.string.screen_brightness),
                UIUtils.getDrawableIdForAttr(this, R.attr.energy_mode_ic_brightness),
                ItemSettingsType.TEXT,
                ModeController.getBrightnessSetting(getApplicationContext(), currentMode)
                        .getNameStrId());
        itemBrightness.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same read-advance-store cycle as the timeout row: one tap moves this mode's
                // brightness to its next option.
                Brightness brightness = ModeController.getBrightnessSetting(getApplicationContext(), currentMode).next();
                ModeController.setBrightnessDataSetting(getApplicationContext(), currentMode, brightness);
                Log.v("Brightness", getString(brightness.getNameStrId()));
                itemBrightness.getItem().setData(getString(brightness.getNameStrId()));
            }
        });
        innerContainer.addView(itemBrightness.getItem());

        // Reports the screen to analytics once it has been built.
        EventSender.getInstance().sendScreen("Energy mode edition");
    }


    private String getActivityTitle(ModeController.BatteryMode mode) {
        // Resolves the mode's name string resource in the current locale.
        return this.getString(mode.getNameStrId());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Run after super so the slide-out-right animation replaces the default close transition.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes this screen rather than navigating to a parent, with the same
            // animation as back.
            finish();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }

        // Called for every item, including home after finish has been requested.
        return super.onOptionsItemSelected(item);
    }
}
