package com.telsavan.batterysaver.utils;

import com.telsavan.batterysaver.Config;

public class AssertExeption {

    /**
     * Marks a switch default that should never be reached; throws only while Config.ASSERT_ENABLED.
     */
    public static void _assertFalseSwitchDefault() {
        if (Config.ASSERT_ENABLED) {
            throw new AssertionError("Unexpected switch default");
        }
    }
}
