/*
 * Shows a three-page pager over the keyguard whose middle page holds the battery view, and keeps
 * the screen on while it is open. Between onStart and onStop it observes the battery controller
 * and passes level, charging and prediction changes to the pager's adapter. It finishes when the
 * charger is unplugged or when the user swipes onto either side page.
 */
package com.telsavan.batterysaver.ui.lockscreen;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.battery.BatteryChangedCallBack;
import com.telsavan.batterysaver.prediction.BatteryInfo;

public class LockScreenActivity extends AppCompatActivity {

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Swiping away from the middle page dismisses the lock screen
            if (position != 1) {
                finish();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    private LockScreenPagerAdapter lockScreenPagerAdapter = new LockScreenPagerAdapter();
    /**
     * Kept in a field so that onStart registers and onStop unregisters the very same instance.
     */
    private final BatteryChangedCallBack batteryChangedCallBack = new BatteryChangedCallBack() {

        @Override
        public void chargerConnectivityChanged(boolean connected) {
            if (lockScreenPagerAdapter != null) {
                lockScreenPagerAdapter.setIsBatteryCharging(connected);
            }
            // The adapter is updated first, then an unplugged charger closes the screen.
            if (!connected) {
                finish();
            }
        }

        @Override
        public void capacityChanged(float currentCapacityInPercents) {
            if (lockScreenPagerAdapter != null) {
                // The reported percentage is used: the controller stores the new level only after
                // notifying, so re-reading it here would give the previous one.
                lockScreenPagerAdapter.setBatteryLevel(currentCapacityInPercents);
            }
        }

        @Override
        public void predictionChanged(BatteryInfo.RelativeTime time, BatteryInfo.PredictionUntilWhat untilWhat) {
            if (lockScreenPagerAdapter != null) {
                // The adapter takes the arguments in the opposite order to this callback.
                lockScreenPagerAdapter.updateEstimatedTime(untilWhat, time);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The pager itself is the content view, so no layout file is involved at this level.
        ViewPager viewPager = initViewPager();
        setContentView(viewPager);
    }

    private ViewPager initViewPager() {
        ViewPager viewPager = new ViewPager(this);
        viewPager.setAdapter(lockScreenPagerAdapter);
        viewPager.setOnPageChangeListener(onPageChangeListener);
        viewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Starts on the middle page without animation, so each side page is one swipe away;
        // selecting position 1 never finishes.
        viewPager.setCurrentItem(1, false);
        return viewPager;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Updates arrive only while the activity is started, and onStop stops them again.
        App.get().getBatteryDataController().registerObserver(batteryChangedCallBack);
    }

    @Override
    protected void onStop() {
        super.onStop();
        App.get().getBatteryDataController().unregisterObserver(batteryChangedCallBack);
    }

}
