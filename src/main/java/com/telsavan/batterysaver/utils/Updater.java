package com.telsavan.batterysaver.utils;

/**
 * Holds the int property "val" that an ObjectAnimator drives by name.
 */
public class Updater {
    private int val;

    public int getVal() {
        return val;
    }

    public void setVal(int val) {
        this.val = val;
    }
}
