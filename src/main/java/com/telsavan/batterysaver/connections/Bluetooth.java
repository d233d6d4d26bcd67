/*
 * Controls the device's default Bluetooth adapter behind the Connection interface. A device with
 * no default adapter counts as unsupported.
 */
package com.telsavan.batterysaver.connections;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public class Bluetooth implements Connection {

	private Context context;

	public Bluetooth(Context context) {
		this.context = context;
	}
	
	@Override
	public boolean isEnabled() {
		 BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		 // Reports false instead of failing when the device has no adapter.
		 return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
	}

	@Override
	public boolean disable() throws CantPerformOnThisDeviceException {
		return setBluetooth(false);
	}

	@Override
	public boolean enable() throws CantPerformOnThisDeviceException {
		return setBluetooth(true);
	}

	@Override
	public boolean isCanWorkOnThisDevice() {
		// A device without Bluetooth has no default adapter.
		return BluetoothAdapter.getDefaultAdapter() != null;
	}
	
	private boolean setBluetooth(boolean enable) throws CantPerformOnThisDeviceException {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// The missing adapter surfaces as the checked exception, so callers can tell "unsupported"
		// apart from a refused switch.
		if (bluetoothAdapter == null) {
			throw new CantPerformOnThisDeviceException();
		}
		boolean isEnabled = bluetoothAdapter.isEnabled();
		// Calls the adapter only when its state differs from the one requested. The adapter's own
		// boolean result is passed back as is.
		if (enable && !isEnabled) {
		    // The adapter starts the state change and can return before the change completes.
		    return bluetoothAdapter.enable(); 
		}
		else if(!enable && isEnabled) {
		    return bluetoothAdapter.disable();
		}
		// No need to change bluetooth state
		return true;
	}

}
