/*
 * Checks the remote-assistance rules. These cover how an outgoing call to the RA number is
 * detected and remembered, and which RA screens and menu items are offered, by location and by
 * stored flags. An outgoing call is simulated by broadcasting the new-outgoing-call intent and
 * idling the main looper. The call state is then moved through the telephony shadow, which informs
 * registered listeners. Setup stores US as the location so that the location rule passes.
 */
package com.telsavan.batterysaver.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.Config;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.ui.pro.PromoRaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

import ixvirix.tracksdk.util.CommonUtils;

@RunWith(RobolectricTestRunner.class)
public class RemoteAssistanceUtilsTest {

    private final App app = App.get();
    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() {
        // The location is kept in the track SDK's preferences, using the same constant as both
        // file name and key.
        ixvirix.tracksdk.util.PrefUtil.saveString(app, CommonUtils.PREF_LOCATION, CommonUtils.PREF_LOCATION, "US");
        telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    }

    /**
     * Delivers the broadcast and runs the main looper, so the receiver has the number before any
     * change of call state.
     */
    private void outgoingCall(String number) {
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callToRaNumberIsTrackedUntilItEnds() {
        // A number other than the RA number: going off-hook does not count as an RA call.
        outgoingCall("5550100");
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(OutgoingCallInterceptor.isUserCallToRANow());

        outgoingCall(app.getString(R.string.remote_assistance_phone_number));
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(OutgoingCallInterceptor.isUserCallToRANow());
        // While the RA call is active, the activation help screen is wanted. With no call, in the
        // other test, it is not.
        assertTrue(RemoteAssistanceUtils.needToShowActivationHelpScreen(app));

        // Hanging up ends the active state but leaves a stored record that the user called.
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(OutgoingCallInterceptor.isUserCallToRANow());
        assertTrue(OutgoingCallInterceptor.isUserCalledToRA(app));
        // the listener is gone: a later call of another number is not taken for the RA call
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(OutgoingCallInterceptor.isUserCallToRANow());
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
    }

    @Test
    public void raIsOfferedInUsAndCanadaUntilCallOrCantCall() {
        // With US stored and no flags set, every RA offer is on.
        assertTrue(RemoteAssistanceUtils.needToShowRaMenuItem(app));
        assertTrue(RemoteAssistanceUtils.needToShowRaScreenOnMainScreen(app));
        assertFalse(RemoteAssistanceUtils.needToShowActivationHelpScreen(app));

        // Flags are written directly under the keys the screens use, so each rule can be checked
        // without the UI.
        PrefUtil.saveBoolean(app, Config.PREFERENCE_NAME, PromoRaActivity.PREF_KEY_WAS_CANT_CALL_CLICKED, true);
        assertFalse(RemoteAssistanceUtils.needToShowRaMenuItem(app));
        assertFalse(RemoteAssistanceUtils.needToShowRaScreenOnMainScreen(app));

        PrefUtil.saveBoolean(app, Config.PREFERENCE_NAME, PromoRaActivity.PREF_KEY_WAS_CANT_CALL_CLICKED, false);
        // A recorded call hides the menu item, yet needToShowRaScreen still returns true.
        PrefUtil.saveBoolean(app, Config.PREFERENCE_NAME, "PREF_KEY_WAS_USER_CALLED", true);
        assertFalse(RemoteAssistanceUtils.needToShowRaMenuItem(app));
        assertTrue(RemoteAssistanceUtils.needToShowRaScreen(app));

        // the location rule: the US and Canada only
        assertTrue(UIUtils.isLocationForRA("US"));
        assertTrue(UIUtils.isLocationForRA("CA"));
        assertFalse(UIUtils.isLocationForRA("DE"));
        // A null location is accepted and gives false.
        assertFalse(UIUtils.isLocationForRA(null));
    }
}
