/*
 * Checks that starting the main screen with navigation item 9 leads to the pro landing screen, and
 * that this screen shows the promo text. The test builds the main activity with the item in its
 * start intent and reads the activity it launched. It then builds that activity from the same
 * intent and searches its content tree for the text.
 */
package com.telsavan.batterysaver.ui.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.ui.BatteryMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromoProTest {

    /**
     * Depth-first search that stops at the first match. A TextView matches only on exact text, a
     * ViewGroup matches if any child does, and any other view gives false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void drawerItemNineOpensTheProLanding() {
        App app = App.get();
        Intent intent = new Intent(app, BatteryMainActivity.class);
        intent.putExtra(BatteryMainActivity.EXTRA_KEY_START_NAVIGATION_ITEM, 9);
        Activity main = Robolectric.buildActivity(BatteryMainActivity.class, intent).setup().get();
        // The main activity forwards item 9 by starting another activity during setup, so the next
        // started intent is that launch.
        Intent landing = shadowOf(main).getNextStartedActivity();
        assertEquals(PromoProActivity.class.getName(), landing.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(PromoProActivity.class, landing).setup().get();

        // The content root is searched as a whole, so the text may sit at any depth of the layout.
        assertTrue(shows(activity.findViewById(android.R.id.content), app.getString(R.string.promo_pro_text)));
    }
}
