/*
 * Exercises the force-stop flow that runs through accessibility. runOn asks the app's
 * AppInfoManager to stop a list of packages from a bare activity. event builds the settings
 * windows the accessibility service reacts to, and servicesOn sets which accessibility services
 * the system reports as enabled. The node shadow lets the service find buttons by text in these
 * hand-built trees, and every action performed on a button appends its label to clicked, in order.
 * servicesOn is public and static so that other tests can switch the service on the same way.
 */
package com.telsavan.batterysaver.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.ui.BatteryMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccessibilityForceStopTest.ShadowSearchableNodeInfo.class)
public class AccessibilityForceStopTest {

    private static final String SETTINGS = "com.android.settings";

    private final App app = App.get();
    private final List<String> clicked = new ArrayList<>();

    /** Text search among a node's children; a device answers it through the system. */
    @Implements(AccessibilityNodeInfo.class)
    public static class ShadowSearchableNodeInfo extends ShadowAccessibilityNodeInfo {
        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            // Only direct children are searched, and a child matches only when its text equals the
            // query exactly. A child without text compares as the string "null" instead of
            // throwing.
            for (int i = 0; i < getChildCount(); i++) {
                if (text.equals(String.valueOf(getChild(i).getText()))) {
                    found.add(getChild(i));
                }
            }
            return found;
        }
    }

    /** Accessibility as the system reports it: on while any of these services (class names) is. */
    public static void servicesOn(String... classNames) {
        List<AccessibilityServiceInfo> services = new ArrayList<>();
        for (String name : classNames) {
            ResolveInfo resolveInfo = new ResolveInfo();
            resolveInfo.serviceInfo = new ServiceInfo();
            resolveInfo.serviceInfo.name = name;
            AccessibilityServiceInfo info = new AccessibilityServiceInfo();
            info.setResolveInfo(resolveInfo);
            services.add(info);
        }
        AccessibilityManager manager = (AccessibilityManager) App.get().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Accessibility counts as on only when at least one class name is given, so servicesOn()
        // with no arguments models it fully off.
        shadowOf(manager).setEnabled(classNames.length > 0);
        shadowOf(manager).setEnabledAccessibilityServiceList(services);
    }

    private Activity runOn(String... packages) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle extras = new Bundle();
        // Item 12 travels with the finishing action and must come back in the intent that reopens
        // BatteryMainActivity.
        extras.putInt(BatteryMainActivity.EXTRA_KEY_START_NAVIGATION_ITEM, 12);
        // The finishing action reopens BatteryMainActivity from this activity with these extras
        // once every package has been handled.
        app.getAppInfoManager().forceStopApps(Arrays.asList(packages),
                ActionAfterForceStopFinished.getStartActivityAction(BatteryMainActivity.class, extras, activity), activity);
        return activity;
    }

    /** A settings window holding one button, whose clicks are recorded by label. */
    private AccessibilityEvent event(String className, final String label, boolean enabled) {
        AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
        button.setText(label);
        button.setEnabled(enabled);
        // The listener fires for any performed action, not only a click, and records the button's
        // label.
        shadowOf(button).setOnPerformActionListener((action, arguments) -> clicked.add(label));
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        shadowOf(root).addChild(button);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(SETTINGS);
        event.setClassName(className);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(root);
        return event;
    }

    @Test
    public void withAccessibilityOffOrOnlyAScreenReaderOnOpensItsSettings() {
        // The first case has no services enabled, the second only a screen reader; both must count
        // as this app's service being off.
        for (String[] services : new String[][]{{}, {"com.google.android.marvin.talkback.TalkBackService"}}) {
            servicesOn(services);
            Activity activity = runOn("org.example.one");
            assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
            assertEquals(app.getString(R.string.toast_enable_accessibility), ShadowToast.getTextOfLatestToast());
            // The stop run never began, so the manager stays disabled.
            assertFalse(app.getAppInfoManager().isEnable());
        }
    }

    @Test
    public void servicePressesForceStopAndOkOnEachDetailsPageThenBringsTheScreenBack() {
        // the settings app that shows the details pages, with its button labels
        ComponentName details = new ComponentName(SETTINGS, SETTINGS + ".applications.InstalledAppDetails");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        // Registers an activity that answers ACTION_APPLICATION_DETAILS_SETTINGS with a package:
        // URI, so the details intents started for each app resolve to the settings app.
        packageManager.addActivityIfNotPresent(details);
        IntentFilter filter = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        packageManager.addIntentFilterForActivity(details, filter);
        // The settings app's resources map "force_stop" to id 1 and "dlg_ok" to id 2. getString
        // turns 1 into "Force stop" and every other id into "OK", giving the service the labels it
        // matches buttons against.
        ShadowPackageManager.resources.put(SETTINGS, new Resources(new AssetManager(), null, null) {
            @Override
            public int getIdentifier(String name, String defType, String defPackage) {
                return name.equals("force_stop") ? 1 : name.equals("dlg_ok") ? 2 : 0;
            }

            @Override
            public String getString(int id) {
                return id == 1 ? "Force stop" : "OK";
            }
        });
        AccessabilityService service = Robolectric.setupService(AccessabilityService.class);

        servicesOn(AccessabilityService.class.getName());
        Activity activity = runOn("org.example.one", "org.example.two");
        // The first package's details page opens as soon as the run starts.
        assertEquals("package:org.example.one", shadowOf(activity).getNextStartedActivity().getDataString());
        // an event that names no class, which a window may send, is passed over
        service.onAccessibilityEvent(event(null, "Other", true));
        service.onAccessibilityEvent(event("com.android.settings.SubSettings", "Force stop", true));
        service.onAccessibilityEvent(event("android.app.AlertDialog", "OK", true));
        // Only the enabled buttons in windows with a class name were pressed, first Force stop and
        // then the dialog's OK.
        assertEquals(Arrays.asList("Force stop", "OK"), clicked);
        // Pressing OK moves the run on to the second package's details page.
        assertEquals("package:org.example.two", shadowOf(activity).getNextStartedActivity().getDataString());

        // an app that is already stopped has its button disabled and is skipped
        service.onAccessibilityEvent(event("com.android.settings.SubSettings", "Force stop", false));
        assertEquals(2, clicked.size());
        // With both packages handled, the run ends by reopening BatteryMainActivity with clear-top
        // and the navigation item given in runOn.
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(BatteryMainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(12, back.getIntExtra(BatteryMainActivity.EXTRA_KEY_START_NAVIGATION_ITEM, 0));
        assertFalse(app.getAppInfoManager().isEnable());

        // Once the run has ended, a further enabled Force stop button is left alone.
        service.onAccessibilityEvent(event("com.android.settings.SubSettings", "Force stop", true));
        assertEquals(2, clicked.size());
    }
}
