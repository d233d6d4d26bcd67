/*
 * Builds a settings screen from the prefs XML, stored in the shared preferences file named by
 * Config.PREFERENCE_NAME, and attaches listeners once the view exists. The dark-theme switch
 * accepts a change only for pro users; other users are sent to a promo screen and the change is
 * rejected. The widget switch tells WidgetManagerService to show or hide the bubble and schedules
 * or cancels its alarm. The notification switch and the shortcut dialog act only when the
 * force-stopper flag is set, and otherwise open the main activity at the force-stopper drawer
 * item. onCreate must load the preferences before onViewCreated looks them up, and a
 * toolbar-height background strip is added above the list when an action bar exists.
 */
package com.telsavan.batterysaver.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telsavan.batterysaver.AlarmFunctions;
import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.Config;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.service.widget.WidgetManagerService;
import com.telsavan.batterysaver.ui.forcestoper.NotifManager;
import com.telsavan.batterysaver.ui.forcestoper.Shortcut;
import com.telsavan.batterysaver.ui.pro.PromoProActivity;
import com.telsavan.batterysaver.ui.sidebar.DrawerUtils;
import com.telsavan.batterysaver.ui.view.FixedSwitchPreference;
import com.telsavan.batterysaver.ui.view.materialdialog.MaterialDialog;
import com.telsavan.batterysaver.utils.PrefUtil;
import com.telsavan.batterysaver.utils.UIUtils;

public class SettingsFragment extends PreferenceFragment {

    public static final String TAG_FOR_TOOLBAR_BG = "TAG_FOR_TOOLBAR_BG";

    /**
     * Shared between the shortcut preference listener, which creates a new dialog on each click,
     * and the two item listeners, which dismiss it before acting; it is null until the first
     * click.
     */
    private MaterialDialog materialDialog;
    /**
     * Returns whether the theme switch may take the new value, with side effects only when that
     * value differs from the current checked state.
     */
    private Preference.OnPreferenceChangeListener onThemeChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            boolean switchValue = true;
            boolean isSwitchAlreadyOn = ((FixedSwitchPreference) preference).isChecked();
            // For example, if the switch is unchecked and the new value is true, this is true: a
            // pro user gets a toast and the change is accepted, while anyone else gets
            // PromoProActivity and the switch stays off; if the values are equal, the change is
            // accepted silently.
            boolean isShowThemeChangeOrProAd = isSwitchAlreadyOn != ((Boolean) newValue).booleanValue();
            if (isShowThemeChangeOrProAd) {
                if (App.get().isProVersion()) {
                    Toast.makeText(getActivity(), getString(R.string.general_pref_change_theme_toast), Toast.LENGTH_SHORT).show();
                    switchValue = true;
                } else {
                    getActivity().startActivity(new Intent(getActivity(), PromoProActivity.class));
                    // Returning false makes the preference framework discard the new value, so
                    // nothing is persisted for non-pro users.
                    switchValue = false;
                }
            }
            return switchValue;
        }
    };

    /**
     * Closes the chooser dialog first, then creates the stop shortcut only if the stored
     * force-stopper flag is true; a missing flag reads as false and leads to the tutorial instead.
     */
    private View.OnClickListener onCreateStopShortcutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (materialDialog != null) {
                materialDialog.dismiss();
            }
            boolean forceStopperIsActivated = PrefUtil.getBoolean(getActivity(), Config.PREFERENCE_NAME, Config.PREF_KEY_FORCE_STOPPER_ACTIVATED, false);
            if (forceStopperIsActivated) {
                Shortcut.createStop(getActivity());
                Toast.makeText(getActivity(), R.string.shortcut_created, Toast.LENGTH_SHORT).show();
            } else {
                startForceStopperTutorial();
            }
        }
    };

    /**
     * Same flow as the stop item, but it creates the stop-and-lock shortcut.
     */
    private View.OnClickListener onCreateStopAndLockShortcutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (materialDialog != null) {
                materialDialog.dismiss();
            }
            boolean forceStopperIsActivated = PrefUtil.getBoolean(getActivity(), Config.PREFERENCE_NAME, Config.PREF_KEY_FORCE_STOPPER_ACTIVATED, false);
            if (forceStopperIsActivated) {
                Shortcut.createStopAndLock(getActivity());
                Toast.makeText(getActivity(), R.string.shortcut_created, Toast.LENGTH_SHORT).show();
            } else {
                startForceStopperTutorial();
            }
        }
    };

    /**
     * Each click replaces materialDialog with a fresh dialog whose two rows are bound to the item
     * listeners above; returning true marks the click as handled.
     */
    private Preference.OnPreferenceClickListener onCreateShortcutClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            materialDialog = new MaterialDialog(getActivity());
            materialDialog.setTitle(R.string.create_force_stop_shortcut_dialog_title);
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_create_shortcut_dialog, null);
            contentView.findViewById(R.id.item_create_shortcut_stop).setOnClickListener(onCreateStopShortcutClickListener);
            contentView.findViewById(R.id.item_create_shortcut_stop_and_lock).setOnClickListener(onCreateStopAndLockShortcutClickListener);
            materialDialog.setView(contentView);
            materialDialog.setCanceledOnTouchOutside(true);
            materialDialog.setNegativeButton(getString(R.string.dismiss), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    materialDialog.dismiss();
                }
            });
            materialDialog.show();
            return true;
        }
    };

    /**
     * Accepts the toggle only when the force stopper is activated, showing or hiding the
     * notification to match the new value. Otherwise it returns false so the switch keeps its old
     * state, and it opens the tutorial.
     */
    private Preference.OnPreferenceChangeListener onNotificationShowChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object o) {
            boolean response = false;
            boolean forceStopperIsActivated = PrefUtil.getBoolean(getActivity(), Config.PREFERENCE_NAME, Config.PREF_KEY_FORCE_STOPPER_ACTIVATED, false);
            if (forceStopperIsActivated) {
                response = true;
                boolean showInNotification = ((boolean) o);
                if (showInNotification) {
                    NotifManager.show(getActivity());
                } else {
                    NotifManager.hide(getActivity());
                }
            } else {
                startForceStopperTutorial();
            }
            return response;
        }
    };

    /**
     * Always accepts the change. True sends ACTION_SHOW_BUBBLE and schedules the bubble alarm;
     * false sends ACTION_HIDE_BUBBLE and cancels it; the static Config.USE_WIDGET mirrors the new
     * state.
     */
    private Preference.OnPreferenceChangeListener onWidgetShowChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object o) {
            // The initial value is overwritten in both branches below.
            boolean isShow = true;
            final Intent intent = new Intent(getActivity(), WidgetManagerService.class);
            String action;
            if (((Boolean) o).booleanValue()) {
                action = WidgetManagerService.ACTION_SHOW_BUBBLE;
                isShow = true;
                AlarmFunctions.scheduleBubbleAlarm(getActivity());
            } else {
                action = WidgetManagerService.ACTION_HIDE_BUBBLE;
                isShow = false;
                AlarmFunctions.cancelBubble(getActivity());
            }

            intent.setAction(action);
            getActivity().startService(intent);
            Config.USE_WIDGET = isShow;
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Name and mode must be set before addPreferencesFromResource so that the inflated
        // preferences read and write this file, not the default one.
        getPreferenceManager().setSharedPreferencesName(Config.PREFERENCE_NAME);
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_MULTI_PROCESS);
        addPreferencesFromResource(R.xml.prefs);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addToolbarBgIfNeeded(view);
        initSettings();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each findPreference result is cast and used without a null check, so every key used here
     * must exist in R.xml.prefs. Checked states are read back from the same preferences file, with
     * false as the default.
     */
    private void initSettings() {
        PreferenceManager prefMan = getPreferenceManager();
        FixedSwitchPreference switchDarkTheme = ((FixedSwitchPreference) prefMan.findPreference(getString(R.string.pref_key_general_dark_theme)));
        // The summary text differs for pro and non-pro users, matching what onThemeChangeListener
        // will allow.
        if (App.get().isProVersion()) {
            switchDarkTheme.setSummary(R.string.general_pref_theme_subtitle_pro);
        } else {
            switchDarkTheme.setSummary(R.string.general_pref_theme_subtitle);
        }
        switchDarkTheme.setOnPreferenceChangeListener(onThemeChangeListener);
        boolean switchValue = PrefUtil.getBoolean(getActivity(), Config.PREFERENCE_NAME, getString(R.string.pref_key_general_dark_theme), false);
        switchDarkTheme.setChecked(switchValue);

        FixedSwitchPreference switchWidget = ((FixedSwitchPreference) prefMan.findPreference(getString(R.string.pref_key_general_show_widget)));
        switchWidget.setChecked(PrefUtil.getBoolean(getActivity(), Config.PREFERENCE_NAME, getString(R.string.pref_key_general_show_widget), false));
        switchWidget.setOnPreferenceChangeListener(onWidgetShowChangeListener);

        Preference prefCreateShortcut = prefMan.findPreference(getString(R.string.pref_key_force_stop_shortcut));
        prefCreateShortcut.setOnPreferenceClickListener(onCreateShortcutClickListener);
        FixedSwitchPreference switchForegroundNotif = ((FixedSwitchPreference) prefMan.findPreference(getString(R.string.pref_key_show_in_notifications)));
        switchForegroundNotif.setChecked(PrefUtil.getBoolean(getActivity(), Config.PREFERENCE_NAME, getString(R.string.pref_key_show_in_notifications), false));
        switchForegroundNotif.setOnPreferenceChangeListener(onNotificationShowChangeListener);
    }

    /**
     * Does nothing without an action bar. On the first pass, child 0 of the parent lacks the tag:
     * it gets top padding equal to the bar height, and a tagged vertical container is appended
     * holding a colored view of that height plus a shadow view. For a 168 px bar, the content gets
     * 168 px of padding and the strip is 168 px tall above the shadow.
     */
    private void addToolbarBgIfNeeded(View view) {
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar != null) {
            final int actionBarHeight = actionBar.getHeight();
            ViewGroup root = (ViewGroup) view.getParent();
            View firstChild = root.getChildAt(0);

            // The tag marks the container built here, so a second call does not stack another
            // strip.
            if (!TAG_FOR_TOOLBAR_BG.equals(firstChild.getTag())) {
                firstChild.setPadding(0, actionBarHeight, 0, 0);
                LinearLayout toolbarBgContainer = new LinearLayout(getActivity());
                toolbarBgContainer.setTag(TAG_FOR_TOOLBAR_BG);
                toolbarBgContainer.setOrientation(LinearLayout.VERTICAL);
                View toolbarBg = new View(getActivity());
                toolbarBg.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight));
                toolbarBg.setBackgroundColor(UIUtils.getColorForAttr(getActivity(), R.attr.activity_mode_settings_toolbar_bg_color));
                toolbarBgContainer.addView(toolbarBg);
                View shadowView = LayoutInflater.from(getActivity()).inflate(R.layout.toolbar_shadow, null);
                shadowView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.toolbar_shadow_height)));
                toolbarBgContainer.addView(shadowView);
                root.addView(toolbarBgContainer);
            } else {
                // When child 0 is the tagged container, the content is expected at index 1 and
                // gets the padding instead.
                root.getChildAt(1).setPadding(0, actionBarHeight, 0, 0);
            }
        }
    }

    /**
     * Opens BatteryMainActivity with an extra naming the force-stopper drawer item, so the user
     * lands on that section to activate it.
     */
    private void startForceStopperTutorial() {
        Intent intent = new Intent(getActivity(), BatteryMainActivity.class);
        intent.putExtra(BatteryMainActivity.EXTRA_KEY_START_NAVIGATION_ITEM, DrawerUtils.DRAWER_ITEM_VIEW_ID_FORCE_STOPPER);
        getActivity().startActivity(intent);
    }
}
