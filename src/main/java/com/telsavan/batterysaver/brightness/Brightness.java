/*
 * The four brightness presets that the app cycles through. Each preset holds a raw system
 * brightness level on a 0–255 scale and a string resource for its label. AUTO holds -1 instead of
 * a level.
 */
package com.telsavan.batterysaver.brightness;

import com.telsavan.batterysaver.R;

public enum Brightness {

	MIN(10) {
		@Override
		public int getNameStrId() {
			return R.string.brightness_min;
		}	
	},
	MEDIUM(127 + 5) {
		@Override
		public int getNameStrId() {
			return R.string.brightness_medium;
		}
	},
	MAX(255) {
		@Override
		public int getNameStrId() {
			return R.string.brightness_max;
		}
	},
	AUTO(-1) {
		@Override
		public int getNameStrId() {
			return R.string.brightness_auto;
		}
	};
	
	public int valueI;
	
	Brightness(int valueI) {
		this.valueI = valueI;
	}
	/**
	 * Get next in cycle brightness
	 */
	public Brightness next() {
	    // Wraps with modulo, so the cycle follows declaration order: MIN → MEDIUM → MAX → AUTO →
	    // MIN.
	    return values()[(ordinal() + 1) % values().length];
	}
		
	abstract public int getNameStrId();
	
}
