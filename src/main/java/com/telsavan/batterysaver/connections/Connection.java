/*
 * Common contract for a radio the app can switch: query its state, turn it on or off, and check
 * device support.
 */
package com.telsavan.batterysaver.connections;

public interface Connection {

	public boolean isEnabled();
	public boolean disable() throws CantPerformOnThisDeviceException;
	public boolean enable() throws CantPerformOnThisDeviceException;
	public boolean isCanWorkOnThisDevice();
	
}
