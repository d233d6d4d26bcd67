/*
 * Wraps the platform DevicePolicyManager around one admin component built from
 * MyDeviceAdminReceiver, so callers can ask the user to grant admin rights, check whether they are
 * active, lock the screen, and ask the launcher to add a home shortcut. The constructor resolves
 * the service and the component once, and every method reuses them; the platform rejects lockNow
 * unless this component is an active admin, which isAdminEnabled reports.
 */
package com.telsavan.batterysaver.deviceadmin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.ui.BatteryMainActivity;

public class DeviceAdminManager {

	private DevicePolicyManager mDPM;
	private ComponentName mDeviceAdminComponent;
	@SuppressWarnings("unused")
	private Context context;

	public DeviceAdminManager(Context context) {
		super();
		this.context = context;
		mDPM = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		mDeviceAdminComponent = new ComponentName(context,
				MyDeviceAdminReceiver.class);
	}

	/**
	 * Opens the system screen that asks the user to activate this component, showing the string
	 * resource as the reason; the grant is not known until isAdminEnabled is checked again.
	 */
	public void startActivityForEnableAdmin(Context context) {
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
				mDeviceAdminComponent);
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
				context.getString(R.string.device_admin_description));
		context.startActivity(intent);
	}

	public boolean isAdminEnabled() {
		return mDPM.isAdminActive(mDeviceAdminComponent);
	}

	public void lockScreenNow() {
		mDPM.lockNow();
	}

	/**
	 * Sends the legacy launcher install-shortcut broadcast, with duplicate set to false so the
	 * launcher is asked not to add a second copy.
	 */
	public void createShortCut(Context context) {
		Intent shortcutintent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		shortcutintent.putExtra("duplicate", false);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "shourtcut");
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				context.getApplicationContext(), R.drawable.ic_launcher);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		// Tapping the created shortcut opens BatteryMainActivity.
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(
				context.getApplicationContext(), BatteryMainActivity.class));
		context.sendBroadcast(shortcutintent);
	}

}
