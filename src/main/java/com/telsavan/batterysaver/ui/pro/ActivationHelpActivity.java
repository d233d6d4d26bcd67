/*
 * Help screen with two actions. One opens the Play Store page for Config.TEAM_VIEWER_PACKAGE. The
 * other opens Config.ZOOM_SUPPORT_URL with a device identifier from the tracking library appended.
 * Both the toolbar up arrow and the back button go through goToMainScreen, which starts
 * BatteryMainActivity and closes this screen.
 */
package com.telsavan.batterysaver.ui.pro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.telsavan.batterysaver.Config;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.ui.BatteryBaseActivity;
import com.telsavan.batterysaver.ui.BatteryMainActivity;
import com.telsavan.batterysaver.utils.Utils;

public class ActivationHelpActivity extends BatteryBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_activation_help);
        // Removes the window background so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(null);
        initToolBar();
        findViewById(R.id.btn_install_team_viewer).setOnClickListener(onInstallTeamViewerClick);
        findViewById(R.id.btn_view).setOnClickListener(onViewClick);
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_dark);
        getSupportActionBar().setTitle(R.string.screen_title_activation_help);
    }

    private View.OnClickListener onInstallTeamViewerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.goToPlayStore(ActivationHelpActivity.this, Config.TEAM_VIEWER_PACKAGE);
        }
    };

    private View.OnClickListener onViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The identifier is joined to the URL with no separator, so the base URL must end
            // exactly where the id belongs.
            Utils.openUrl(Config.ZOOM_SUPPORT_URL+ ixvirix.tracksdk.util.Utils.getUniquePsuedoID(),
                    ActivationHelpActivity.this);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up goes to the main screen; the super call below still runs for every item.
            case android.R.id.home:
                goToMainScreen();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A new BatteryMainActivity is started before finishing, so leaving this screen always lands
     * on the main screen rather than on whatever was below it.
     */
    private void goToMainScreen() {
        Intent intent = new Intent(this,BatteryMainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // goToMainScreen has already started the main screen and finished this one; the default
        // back handling then runs as well.
        goToMainScreen();
        super.onBackPressed();
    }
}
