/*
 * Screen asking the user to phone a remote-assistance number, plus a static helper that posts an
 * expandable notification linking to the Play Store page for Config.TEAM_VIEWER_PACKAGE. The
 * activity runs in one of two modes chosen by EXTRA_KEY_SHOW_SKIP_BTN. In relaunch mode it shows a
 * "can't call" button and reports the screen as shown again; otherwise it hides that button.
 * Tapping call dials the number, posts the notification, records which mode the call came from and
 * closes the screen. The "can't call" button saves a flag, read back through wasCantCallClicked,
 * before closing.
 */
package com.telsavan.batterysaver.ui.pro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.TextView;

import com.telsavan.batterysaver.Config;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.analytics.EventSender;
import com.telsavan.batterysaver.ui.BatteryBaseActivity;
import com.telsavan.batterysaver.utils.PrefUtil;
import com.telsavan.batterysaver.utils.Utils;

public class PromoRaActivity extends BatteryBaseActivity {
    /**
     * Saved in Config.PREFERENCE_NAME; nothing here resets it once it is true.
     */
    public static final String PREF_KEY_WAS_CANT_CALL_CLICKED = "PREF_KEY_WAS_CANT_CALL_CLICKED";
    public static final String EXTRA_KEY_SHOW_SKIP_BTN = "EXTRA_KEY_SHOW_SKIP_BTN";
    /**
     * True only when the launching intent carries EXTRA_KEY_SHOW_SKIP_BTN set to true; it decides
     * the button visibility, the screen event and the call event label.
     */
    private boolean isRelaunchMode;

    /**
     * The notification body and its install action share one PendingIntent that opens the
     * package's Play Store URL through ACTION_VIEW; the big text style shows the longer text when
     * the notification is expanded.
     */
    public static void showTeamViewerNotification(Context context) {
        String teamViewerPackage = Config.TEAM_VIEWER_PACKAGE;

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_team_viewer_app))
                .setContentTitle(context.getString(R.string.team_viewer_notification_title))
                .setContentText(context.getString(R.string.team_viewer_notification_text));

        String myUrl = Utils.getPlayStoreUrl(teamViewerPackage);
        Intent resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl));
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent with the
        // same code instead of reusing it.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context,
                0,
                resultIntent,
                PendingIntent.FLAG_CANCEL_CURRENT
        );
        mBuilder.setContentIntent(resultPendingIntent);

        mBuilder.setStyle(new NotificationCompat.BigTextStyle().
                bigText(context.getString(R.string.team_viewer_notification_big_text)))
                .addAction(
                        R.drawable.install,
                        context.getString(R.string.team_viewer_notification_text_install),
                        resultPendingIntent);

        Notification notification = mBuilder.build();

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting under a fixed id means repeated calls replace the notification instead of
        // stacking new ones.
        notificationManager.notify(NOTIF_EXPANDED_ID, notification);
    }

    public static final int NOTIF_EXPANDED_ID = 1258;

    /**
     * Returns false when the flag was never saved.
     */
    public static boolean wasCantCallClicked(Context context) {
        return PrefUtil.getBoolean(context, Config.PREFERENCE_NAME, PREF_KEY_WAS_CANT_CALL_CLICKED, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_promo_ra);
        getWindow().setBackgroundDrawable(null);
        // A missing extra and an explicit false both mean first-time mode.
        isRelaunchMode = getIntent().hasExtra(EXTRA_KEY_SHOW_SKIP_BTN) &&
                getIntent().getBooleanExtra(EXTRA_KEY_SHOW_SKIP_BTN, false);
        findViewById(R.id.btn_call).setOnClickListener(callClickListener);

        TextView phoneNumberText = (TextView) findViewById(R.id.text_phone_number);
        // The screen shows a formatted version of the number, while the call button dials the raw
        // resource string.
        phoneNumberText.setText(
                Utils.getFormattedPhoneNumber(getString(R.string.remote_assistance_phone_number)));
        View cantCallView = findViewById(R.id.btn_cant_call);
        if (isRelaunchMode) {
            cantCallView.setVisibility(View.VISIBLE);
            cantCallView.setOnClickListener(cantCallClickListener);
            EventSender.getInstance().sendScreen(EventSender.SCREEN_ACTIVATION_REQUIRED_AGAIN);
        } else {
            // INVISIBLE keeps the button's space in the layout, so both modes share the same
            // arrangement.
            cantCallView.setVisibility(View.INVISIBLE);
            EventSender.getInstance().sendScreen(EventSender.SCREEN_ACTIVATION_REQUIRED);
        }
    }

    private View.OnClickListener cantCallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag is saved before finish so wasCantCallClicked sees it as soon as this screen
            // closes.
            PrefUtil.saveBoolean(PromoRaActivity.this, Config.PREFERENCE_NAME, PREF_KEY_WAS_CANT_CALL_CLICKED, true);
            finish();
        }
    };

    private View.OnClickListener callClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The notification is posted right after the dial request, in both modes.
            Utils.callToNumber(PromoRaActivity.this,
                    getString(R.string.remote_assistance_phone_number));
            PromoRaActivity.showTeamViewerNotification(PromoRaActivity.this);
            if (isRelaunchMode) {
                EventSender.getInstance().sendEventWithLabel(EventSender.EVENT_CALL_TO_RA,
                        EventSender.EVENT_LABEL_CALL_TO_RA_AFTER_LAUNCH);
            } else {
                EventSender.getInstance().sendEventWithLabel(EventSender.EVENT_CALL_TO_RA,
                        EventSender.EVENT_LABEL_CALL_TO_RA_IMMEDIATELY);
            }
            // Closes the screen after every call tap, whichever event label was sent.
            finish();
        }
    };
}
