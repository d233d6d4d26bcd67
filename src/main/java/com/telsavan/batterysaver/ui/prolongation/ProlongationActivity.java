/*
 * Runs a KillApps request through the app's service helper and shows an animated process screen
 * until the service answers. The screen moves from PROCESS to DONE when a matching callback
 * reports success, and from DONE to RESULT when the last delayed step of showResult runs.
 * showResult adds a "done" overlay, then swaps the process fragment for the result fragment. Those
 * steps are posted to a shared Handler that onStop clears, and onStart replays showResult whenever
 * the state is still DONE. A separate path sends an analytics event when the screen is opened from
 * one of three notification clicks.
 */
package com.telsavan.batterysaver.ui.prolongation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;

import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.Config;
import com.telsavan.batterysaver.MyAlarmService;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.analytics.EventSender;
import com.telsavan.batterysaver.handlers.KillApps;
import com.telsavan.batterysaver.service.KeeperServiceCallbackListener;
import com.telsavan.batterysaver.ui.BatteryBaseActivity;
import com.telsavan.batterysaver.ui.BatteryMainActivity;
import com.telsavan.batterysaver.ui.sidebar.DrawerUtils;
import com.telsavan.batterysaver.utils.NotificationUIHack;
import com.telsavan.batterysaver.utils.UIUtils;
import com.telsavan.batterysaver.utils.Utils;

import taltelio.ads.utils.PrefUtil;

public class ProlongationActivity extends BatteryBaseActivity {

    public static final String EXTRA_KEY_BATTERY_COLOR = "EXTRA_KEY_BATTERY_COLOR";
    private Toolbar toolbar;
    /**
     * PROCESS until KillApps reports success, DONE until the result fragment is shown, RESULT
     * afterwards. onStart and updateBtnBasket branch on this value, so it must be set before
     * either of them reads it.
     */
    private ProlongState currentProlongState = ProlongState.PROCESS;
    /**
     * True between onStop and the next onStart. The service callback and the delayed runnables
     * check it so that no fragment transaction starts while the screen is stopped.
     */
    private boolean isActivityStopped = false;
    private View btnBasket;
    /**
     * Holds only showResult's delayed steps, so onStop can cancel all of them with one call.
     * animateToolbar posts to a Handler of its own and is not cancelled here.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_prolongation);

        currentProlongState = ProlongState.PROCESS;

        toolbar = initToolbar();
        animateToolbar(toolbar);
        showProlongationProcess();

        // The request starts at creation. Its answer arrives in keeperServiceCallbackListener,
        // which may call showResult at once or leave it to onStart.
        App.get().getServiceHelper().killApps(keeperServiceCallbackListener);
        initBtnBasket();
        // Passes the launching intent through onNewIntent, so the notification-click event is also
        // sent on a first launch, not only when an existing instance receives an intent.
        onNewIntent(getIntent());
    }

    private void initBtnBasket() {
        btnBasket = findViewById(R.id.btn_basket);
        btnBasket.setOnClickListener(btnBasketListener);
        btnBasket.setVisibility(View.GONE);
    }

    /**
     * The button shows only for non-pro users in RESULT. When it shows, the red dot is VISIBLE if
     * Utils reports new applications and INVISIBLE otherwise, so its space is kept.
     */
    private void updateBtnBasket() {
        if (App.get().isProVersion()) {
            btnBasket.setVisibility(View.GONE);
            return;
        }

        if (currentProlongState != ProlongState.RESULT) {
            btnBasket.setVisibility(View.GONE);
        } else {
            btnBasket.setVisibility(View.VISIBLE);
            View newAppsIndicator = findViewById(R.id.ic_red_dot);
            newAppsIndicator.setVisibility(!Utils.areNewApplicationsExist(this) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private View.OnClickListener btnBasketListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stores the click time under PREF_CLICK_ON_BASKET_TIME before leaving this screen.
            PrefUtil.saveLong(getApplicationContext(), Config.PREFERENCE_NAME, "PREF_CLICK_ON_BASKET_TIME", System.currentTimeMillis());
            Intent intent = new Intent(ProlongationActivity.this, BatteryMainActivity.class);
            intent.putExtra(BatteryMainActivity.EXTRA_KEY_START_NAVIGATION_ITEM, DrawerUtils.DRAWER_ITEM_VIEW_ID_TOOLBOX);
            // CLEAR_TOP together with finish() brings back the main activity, opened on the
            // toolbox drawer item, without leaving this screen on the stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        isActivityStopped = false;

        // Replays the result sequence if success arrived while the screen was stopped, or if
        // onStop cancelled the pending steps before RESULT was reached.
        if (currentProlongState == ProlongState.DONE) {
            showResult();
        }
        updateBtnBasket();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityStopped = true;
        // Pending result steps are dropped; with the state still DONE, onStart plays them again.
        handler.removeCallbacksAndMessages(null);
    }

    private void showProlongationProcess() {
        ProlongationProcessFragment fragment = new ProlongationProcessFragment();
        // The start color is passed only when the extra exists. The theme default is just the
        // getIntExtra fallback. Without arguments the fragment uses its theme color for both ends
        // of its background animation.
        if (getIntent().hasExtra(EXTRA_KEY_BATTERY_COLOR)) {
            int color = getIntent().getIntExtra(EXTRA_KEY_BATTERY_COLOR, getDefaultStartColor());
            Bundle bundle = new Bundle();
            bundle.putInt(ProlongationProcessFragment.BUNDLE_KEY_BACKGROUND_START_COLOR, color);
            fragment.setArguments(bundle);
        }

        // The tag lets showResult and removeProlongationProcess find this fragment.
        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved.
        getFragmentManager().beginTransaction().replace(R.id.prolongation_process_result_content,
                fragment, ProlongationProcessFragment.TAG).commitAllowingStateLoss();
    }

    /**
     * Resolves the same theme attribute that ProlongationProcessFragment uses as its end color.
     */
    private int getDefaultStartColor() {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.fr_prolongation_process_bg_color, typedValue, true);
        return typedValue.data;
    }

    private void showProlongationDone() {
        ProlongationDoneFragment prolongationDoneFragment = new ProlongationDoneFragment();
        // Uses add rather than replace, into its own container, so the done overlay sits above the
        // process or result content. Nothing here removes it.
        getFragmentManager().beginTransaction().add(R.id.prolongation_done_content,
                prolongationDoneFragment).commitAllowingStateLoss();
    }

    private void showProlongationResult() {
        ProlongationResultFragment prolongationResultFragment = new ProlongationResultFragment();
        // Takes the place of whatever is in the shared process/result container. The tag is what
        // onBackPressed looks up.
        getFragmentManager().beginTransaction().replace(R.id.prolongation_process_result_content,
                prolongationResultFragment, ProlongationResultFragment.TAG).commitAllowingStateLoss();
    }

    private Toolbar initToolbar() {
        Toolbar _toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.prolongation_screen_process_title);
        getSupportActionBar().setHomeAsUpIndicator(UIUtils.getDrawableIdForAttr(this,
                R.attr.navdrawer_ic_arrow_back));
        return _toolbar;
    }

    /**
     * Hides the toolbar, then after 500 ms slides it from a Y offset to 0 while fading it in over
     * 500 ms. The offset is the theme's action bar size, for example 56dp at density 3 gives 168
     * px.
     */
    private void animateToolbar(final Toolbar toolbar) {
        toolbar.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The toolbar's measured height is the fallback offset when actionBarSize does not
                // resolve.
                float toolbarTranslationYStartValue = toolbar.getHeight();

                TypedValue tv = new TypedValue();
                if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                    toolbarTranslationYStartValue = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                }

                AnimatorSet toolbarAnimation = new AnimatorSet();
                toolbarAnimation.playTogether(ObjectAnimator.ofFloat(toolbar, View.TRANSLATION_Y, toolbarTranslationYStartValue, 0),
                        ObjectAnimator.ofFloat(toolbar, View.ALPHA, 0, 1));
                toolbarAnimation.setDuration(500);
                toolbarAnimation.start();
                toolbar.setVisibility(View.VISIBLE);
            }
        }, 500);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Home finishes the screen, but super still runs and its return value is passed
                // back.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Timeline: the process fragment starts its 1200 ms icon shrink at once. At 700 ms the done
     * overlay is added. At 1700 ms the state becomes RESULT, the process fragment is replaced by
     * the result fragment, and the basket button is refreshed. Each step returns early if the
     * screen has been stopped.
     */
    private void showResult() {
        Fragment fragment = getFragmentManager().findFragmentByTag(ProlongationProcessFragment.TAG);
        if (fragment != null) {
            ProlongationProcessFragment processFragment = (ProlongationProcessFragment) fragment;
            processFragment.startFinalState();
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActivityStopped) {
                    return;
                }
                showProlongationDone();
            }
        }, 700);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActivityStopped) {
                    return;
                }
                // The state is set before updateBtnBasket, which shows the button only in RESULT.
                currentProlongState = ProlongState.RESULT;
                removeProlongationProcess();
                showProlongationResult();
                updateBtnBasket();
            }
        }, 1700);
    }

    /**
     * Removes the process fragment by its tag in a separate transaction, just before
     * showProlongationResult fills the same container.
     */
    private void removeProlongationProcess() {
        getFragmentManager().beginTransaction().remove(getFragmentManager().
                findFragmentByTag(ProlongationProcessFragment.TAG)).commitAllowingStateLoss();
    }

    /**
     * Ignores callbacks that the helper's check does not tie to KillApps. On success it records
     * DONE and plays the result now if the screen is visible; otherwise onStart plays it later.
     */
    private KeeperServiceCallbackListener keeperServiceCallbackListener = new KeeperServiceCallbackListener() {

        @Override
        public void onServiceCallback(int requestId, Intent intent, int resultCode, Bundle resultData) {

            if (!App.get().getServiceHelper().check(intent, KillApps.class)) {
                return;
            }

            if (isSuccessResult(resultCode)) {
                currentProlongState = ProlongState.DONE;

                if (!isActivityStopped) {
                    showResult();
                }
            }
        }
    };

    private boolean isSuccessResult(int resultCode) {

        // Only code 0 counts as success. Any other code leaves the state at PROCESS, so the
        // process animation stays on screen.
        return resultCode == 0;
    }

    private enum ProlongState {
        PROCESS, DONE, RESULT
    }

    public View getToolbarView() {
        // Null until onCreate has run initToolbar.
        return toolbar;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.e("DEVLOG", "on new intent prolongation");
        super.onNewIntent(intent);
        // Makes later getIntent() calls return this newest intent.
        setIntent(intent);

        // Sends the event only when the intent carries one of the three notification-click keys.
        // The label is null if NOTIFICATION_CLICK_LABEL_KEY is absent.
        if (intent != null && (NotificationUIHack.get().hasKeyInBundle(intent,
                NotificationUIHack.NOTIFICATION_CLICK_KEY_PROLONGATION_KEY_BATTERY_FIRST) ||
                NotificationUIHack.get().hasKeyInBundle(intent,
                        NotificationUIHack.NOTIFICATION_CLICK_KEY_PROLONGATION_KEY_BATTERY_SECOND) ||
                NotificationUIHack.get().hasKeyInBundle(intent,
                        NotificationUIHack.NOTIFICATION_CLICK_KEY_PROLONGATION_KEY_RUNNING_APPS))) {
            String labelAction = intent.getStringExtra(MyAlarmService.NOTIFICATION_CLICK_LABEL_KEY);
            EventSender.getInstance().sendEventNotificationClick(labelAction);
        }
    }

    @Override
    public void onBackPressed() {
        // The result fragment handles back first. The default behaviour runs only when that
        // fragment is absent or its handler returns false.
        Fragment prolongationResultFragment = getFragmentManager().findFragmentByTag(ProlongationResultFragment.TAG);
        if (prolongationResultFragment != null) {
            ProlongationResultFragment fragment = (ProlongationResultFragment) prolongationResultFragment;
            if (!fragment.onFragmentBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
