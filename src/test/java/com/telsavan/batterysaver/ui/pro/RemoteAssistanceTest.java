/*
 * Drives the remote-assistance screens through their buttons and checks what each one starts or
 * records. Each test builds one activity, clicks a view by id, and reads from the activity's
 * shadow the intent that the click started. Some checks also read the posted notification, a
 * stored preference flag, or whether the activity finished itself. The click helper takes the next
 * started intent from a queue, so clicks must be checked one at a time, in order.
 */
package com.telsavan.batterysaver.ui.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.Config;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.ui.BatteryMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteAssistanceTest {

    private final App app = App.get();

    /**
     * Clicks the view and returns the earliest started intent not yet read. If the click starts
     * nothing, an intent left over from setup, or null, comes back.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void activationHelpOpensTeamViewerAndSupportPage() {
        Activity activity = Robolectric.buildActivity(ActivationHelpActivity.class).setup().get();

        Intent store = click(activity, R.id.btn_install_team_viewer);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is checked only by its ending, so any store URL that ends in id= plus the
        // package passes.
        assertTrue(store.getDataString().endsWith("id=" + Config.TEAM_VIEWER_PACKAGE));

        Intent support = click(activity, R.id.btn_view);
        // The support URL is the configured base with the device's pseudo ID appended directly,
        // with no separator.
        assertEquals(Config.ZOOM_SUPPORT_URL + ixvirix.tracksdk.util.Utils.getUniquePsuedoID(), support.getDataString());
    }

    @Test
    public void promoRaCallsTheNumberAndPostsTeamViewerNotification() {
        Activity activity = Robolectric.buildActivity(PromoRaActivity.class).setup().get();
        assertEquals("1 800-555-0199", ((TextView) activity.findViewById(R.id.text_phone_number)).getText().toString());

        Intent call = click(activity, R.id.btn_call);

        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + app.getString(R.string.remote_assistance_phone_number), call.getDataString());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(app.getString(R.string.team_viewer_notification_title),
                shadowOf(shadowOf(nm).getNotification(PromoRaActivity.NOTIF_EXPANDED_ID)).getContentTitle());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cantCallIsOfferedOnRelaunchAndStored() {
        // The extra asks the screen to show its skip button. The can't-call flag lives in
        // preferences, so it starts false in a fresh test application.
        Intent intent = new Intent(app, PromoRaActivity.class).putExtra(PromoRaActivity.EXTRA_KEY_SHOW_SKIP_BTN, true);
        Activity activity = Robolectric.buildActivity(PromoRaActivity.class, intent).setup().get();
        // Clicking can't-call stores the flag at once and finishes the screen, as the two asserts
        // after the click show.
        assertFalse(PromoRaActivity.wasCantCallClicked(app));

        activity.findViewById(R.id.btn_cant_call).performClick();

        assertTrue(PromoRaActivity.wasCantCallClicked(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void promoActivatedRestartRelaunchesMainScreen() {
        Activity activity = Robolectric.buildActivity(PromoActivatedActivity.class).setup().get();

        Intent restart = click(activity, R.id.btn_restart);

        assertEquals(BatteryMainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart flag is read with false as its default, so a launch without the extra fails
        // this check.
        assertTrue(restart.getBooleanExtra(BatteryMainActivity.EXTRA_KEY_NEED_RESTART, false));
        assertTrue(activity.isFinishing());
    }
}
