/*
 * Switches mobile data by calling the hidden setMobileDataEnabled method of ConnectivityManager
 * through reflection. It reads the current state from the secure "mobile_data" setting. Support
 * depends on platform version alone. Below API 21, enable and disable attempt the switch;
 * otherwise they throw CantPerformOnThisDeviceException at once. Each reflection failure is logged
 * and rethrown as that same exception, so callers deal with a single failure type.
 */
package com.telsavan.batterysaver.connections;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MobileData implements Connection {

	private Context context;
	
	public MobileData(Context context) {
		this.context = context;
	}
	
	@Override
	public boolean isEnabled() {
		// The default passed is 1, so a missing setting counts as enabled. Any stored value other
		// than 1 reads as disabled.
		return Settings.Secure.getInt(context.getContentResolver(),
                "mobile_data", 1) == 1;
	}

	@Override
	public boolean disable() throws CantPerformOnThisDeviceException {
		if(isCanWorkOnThisDevice()) {
			setMobileDataEnabled(false);
			// Returns true once the reflective call completes without throwing. The resulting
			// state is not read back.
			return true;
		} else {
			throw new CantPerformOnThisDeviceException();
		}
	}

	@Override
	public boolean enable() throws CantPerformOnThisDeviceException {
		if(isCanWorkOnThisDevice()) {
			setMobileDataEnabled(true);
			return true;
		} else {
			throw new CantPerformOnThisDeviceException();
		}
	}

	@Override
	public boolean isCanWorkOnThisDevice() {
		// The version check is the only test: API 20 and below report support, while API 21 and
		// above report none.
		return Build.VERSION.SDK_INT < 21;
	}
	
	private void setMobileDataEnabled(Context context, boolean enabled) throws CantPerformOnThisDeviceException{
	    ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    
	    try {
	        // Takes the internal service object from the manager's private mService field and
	        // invokes its setMobileDataEnabled(boolean) directly, bypassing the manager.
	        Field iConnectivityManagerField = Class.forName(conman.getClass().getName()).getDeclaredField("mService");
	        iConnectivityManagerField.setAccessible(true);
	        Object iConnectivityManager = iConnectivityManagerField.get(conman);
	        Class<?> iConnectivityManagerClass =  Class.forName(iConnectivityManager.getClass().getName());
	        Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
	        setMobileDataEnabledMethod.setAccessible(true);
	        setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
	    } catch (ClassNotFoundException e) {
	    	e.printStackTrace();
	    	throw new CantPerformOnThisDeviceException();
	    } catch (InvocationTargetException e) {
	    	e.printStackTrace();
	    	throw new CantPerformOnThisDeviceException();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
	    	throw new CantPerformOnThisDeviceException();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
	    	throw new CantPerformOnThisDeviceException();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
	    	throw new CantPerformOnThisDeviceException();
		}
	}

	private void setMobileDataEnabled(boolean enabled) throws CantPerformOnThisDeviceException {
		final ConnectivityManager dataManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		Method dataMtd;
		try {
			// getDeclaredMethod searches only ConnectivityManager itself, not its superclasses.
			// setAccessible then allows a non-public method to be invoked.
			dataMtd = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
	    	throw new CantPerformOnThisDeviceException();
		}
		dataMtd.setAccessible(true);
		try {
			// Any exception thrown by the platform method itself arrives wrapped in
			// InvocationTargetException and ends as CantPerformOnThisDeviceException.
			dataMtd.invoke(dataManager, enabled );
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
	    	throw new CantPerformOnThisDeviceException();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
	    	throw new CantPerformOnThisDeviceException();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
	    	throw new CantPerformOnThisDeviceException();
		}
	}
	
}
