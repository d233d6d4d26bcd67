/*
 * Walks through the force stopper guide that BatteryMainActivity shows at navigation item 12 when
 * FORCE_STOPPER_ACTIVATED has not been set. The guide's ViewPager has five pages and a dot
 * indicator with one selected child per page. The next arrow moves forward and the previous arrow
 * moves back. The previous arrow is hidden on the first page and the next arrow on the last. The
 * activate button must save the flag and replace the guide with the app list fragment.
 */
package com.telsavan.batterysaver.ui.forcestoper.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.Config;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.TestProcesses;
import com.telsavan.batterysaver.ui.BatteryMainActivity;
import com.telsavan.batterysaver.ui.forcestoper.ForceStopperAppListFragment;
import com.telsavan.batterysaver.utils.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = TestProcesses.ShadowMemoryActivityManager.class)
public class ForceStopperGuideTest {

    @Test
    public void arrowsTurnPagesIndicatorFollowsAndActivateOpensAppList() {
        App app = App.get();
        // AsyncTask work runs inline so the fragments fill without a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(app, BatteryMainActivity.class)
                .putExtra(BatteryMainActivity.EXTRA_KEY_START_NAVIGATION_ITEM, 12);
        BatteryMainActivity activity = Robolectric.buildActivity(BatteryMainActivity.class, intent).setup().get();
        // Idling runs the posted fragment work so main_container holds the guide before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View guide = activity.getFragmentManager().findFragmentById(R.id.main_container).getView();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.container);
        ViewGroup indicator = (ViewGroup) guide.findViewById(R.id.pager_indicator);
        View prev = guide.findViewById(R.id.btn_prev);
        View next = guide.findViewById(R.id.btn_next);

        // One indicator child per page; only the first starts selected.
        assertEquals(5, indicator.getChildCount());
        assertTrue(indicator.getChildAt(0).isSelected());
        assertEquals(View.GONE, prev.getVisibility());

        // Each click is followed by an idle so the page-change callback updates the indicator;
        // going from page 1 to 4 ends on the last page, where the next arrow must be hidden.
        for (int page = 1; page <= 4; page++) {
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
            assertTrue(indicator.getChildAt(page).isSelected());
            assertFalse(indicator.getChildAt(page - 1).isSelected());
        }
        assertEquals(View.VISIBLE, prev.getVisibility());
        assertEquals(View.GONE, next.getVisibility());
        // One step back from the last page lands on page 3 and brings the next arrow back, with no
        // idle in between.
        prev.performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.VISIBLE, next.getVisibility());

        guide.findViewById(R.id.btn_activate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_container) instanceof ForceStopperAppListFragment);
        // The flag is read with a default of false, so the check fails unless activation saved it.
        assertTrue(PrefUtil.getBoolean(app, Config.PREFERENCE_NAME, "FORCE_STOPPER_ACTIVATED", false));
    }
}
