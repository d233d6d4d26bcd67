/*
 * Writes the system screen-off timeout, choosing from a fixed set of enum values. Each constant
 * carries its length in milliseconds and a string resource for its label.
 */
package com.telsavan.batterysaver;

import android.content.Context;
import android.provider.Settings;

public class ScreenTimeOutManager {

	private Context context = null;

	public ScreenTimeOutManager(Context context) {
		super();
		this.context = context;
	}

	public enum ScreenTimeOut {
		SEC10(10000){
			@Override
			public int getNameStrId() {
				return R.string.time_out_10sec;
			}
		},
		SEC15(15000){
			@Override
			public int getNameStrId() {
				return R.string.time_out_15sec;
			}
		},
		SEC20(20000){
			@Override
			public int getNameStrId() {
				return R.string.time_out_20sec;
			}
		}, 
		SEC30(30000){
			@Override
			public int getNameStrId() {
				return R.string.time_out_30sec;
			}
		}, SEC45(45000){
			@Override
			public int getNameStrId() {
				return R.string.time_out_45sec;
			}
		},
		MINUTE1 (60000){
			@Override
			public int getNameStrId() {
				return R.string.time_out_1min;
			}
		}, 
		MINUTE2(120000){
			@Override
			public int getNameStrId() {
				return R.string.time_out_2min;
			}
		};

		
		public abstract int getNameStrId();
		private ScreenTimeOut(int value) {
			this.valueI = value;
		}
		
		public ScreenTimeOut next (){
			// Steps through the values in declaration order and wraps around: MINUTE2 has ordinal
			// 6, and (6+1)%7 = 0 gives SEC10.
			return ScreenTimeOut.values()[(ordinal()+1)%ScreenTimeOut.values().length];
		}
		
		public int valueI;
	}

	public void setScreenTimeUot(ScreenTimeOut time) {
		// Writing Settings.System needs the app to be allowed to modify system settings; the
		// stored value is valueI in milliseconds.
		Settings.System.putInt(context.getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT, time.valueI);
	}
}
