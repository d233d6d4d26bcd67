/*
 * Checks two behaviors of the app's PrefUtil. First, it and the ads library's PrefUtil read and
 * write the same values under the same preference name. Second, stored string arrays come back in
 * order, and as an empty list when nothing was saved.
 */
package com.telsavan.batterysaver.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telsavan.batterysaver.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PrefUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bothPrefUtilsShareGlobalPref() {
        // Values are written by one PrefUtil and read by the other, in both directions. A change
        // of file or value type on either side breaks the pair.
        PrefUtil.saveLong(context, Config.PREFERENCE_NAME, "PREF_CLICK_ON_BASKET_TIME", 1234L);
        assertEquals(1234L, taltelio.ads.utils.PrefUtil.getLong(context, Config.PREFERENCE_NAME,
                "PREF_CLICK_ON_BASKET_TIME", 0));

        taltelio.ads.utils.PrefUtil.saveBoolean(context, Config.PREFERENCE_NAME, "PREF_KEY_WAS_USER_CALLED", true);
        assertTrue(PrefUtil.getBoolean(context, Config.PREFERENCE_NAME, "PREF_KEY_WAS_USER_CALLED", false));
    }

    @Test
    public void arrayKeepsOrderAndIsNeverNull() {
        // With nothing saved yet, the result is an empty list, not null.
        assertTrue(PrefUtil.loadArray(context, "STOP_LIST", "stopList").isEmpty());

        PrefUtil.saveArray(context, "STOP_LIST", Arrays.asList("c.app", "a.app", "b.app"), "stopList");
        assertEquals(Arrays.asList("c.app", "a.app", "b.app"), PrefUtil.loadArray(context, "STOP_LIST", "stopList"));

        // A shorter save replaces the whole list, and none of the earlier three entries remain.
        PrefUtil.saveArray(context, "STOP_LIST", Arrays.asList("b.app"), "stopList");
        assertEquals(Arrays.asList("b.app"), PrefUtil.loadArray(context, "STOP_LIST", "stopList"));
    }
}
