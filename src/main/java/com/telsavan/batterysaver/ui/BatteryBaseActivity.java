package com.telsavan.batterysaver.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.telsavan.batterysaver.Config;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.utils.PrefUtil;

/**
 * Base for activities in this package: applies the light or dark theme chosen in preferences.
 */
public class BatteryBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean isDarkTheme = PrefUtil.getBoolean(this, Config.PREFERENCE_NAME,
                getString(R.string.pref_key_general_dark_theme), false);

        // The theme is set before super.onCreate(), so the window, the action bar and the views
        // that subclasses inflate all pick it up. If the preference is missing, the light theme
        // is used.
        if (isDarkTheme) {
            setTheme(R.style.AppTheme_Dark);
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
    }

    protected void setToolBarTitle(int resId) {
        String title = getString(resId);
        setToolBarTitle(title);
    }

    /**
     * Does nothing when the activity has no support action bar.
     */
    protected void setToolBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }
}
