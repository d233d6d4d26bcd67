/*
 * Names the two kinds of value a setting row can show: text or a switch.
 */
package com.telsavan.batterysaver.ui.enrgymodes.settings;

public enum  ItemSettingsType {
    TEXT(0),
    SWITCH(1);

    private ItemSettingsType(int value){

    }
}
