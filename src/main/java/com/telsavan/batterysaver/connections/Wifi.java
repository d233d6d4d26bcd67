/*
 * Switches Wi-Fi through the system WifiManager, which is fetched from the stored context on every
 * call.
 */
package com.telsavan.batterysaver.connections;

import android.content.Context;
import android.net.wifi.WifiManager;

public class Wifi implements Connection {

	private Context context;

	public Wifi(Context context) {
		this.context = context;
	}

	@Override
	public boolean isEnabled() {
		WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		return wifi.isWifiEnabled();
	}

	@Override
	public boolean disable() throws CantPerformOnThisDeviceException {
		WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// Returns the manager's answer to the request, not the final radio state, which can settle
		// later.
		return wifi.setWifiEnabled(false);
	}

	@Override
	public boolean enable() throws CantPerformOnThisDeviceException {
		WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		return wifi.setWifiEnabled(true);
	}

	@Override
	public boolean isCanWorkOnThisDevice() {
		// Every device reports support, so callers never get CantPerformOnThisDeviceException from
		// this class, although its methods declare it.
		return true;
	}

}
