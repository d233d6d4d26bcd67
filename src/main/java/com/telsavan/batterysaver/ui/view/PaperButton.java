package com.telsavan.batterysaver.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Flat button whose fill colour can be changed from code.
 */
public class PaperButton extends Button {

    public PaperButton(Context context) {
        super(context);
    }

    public PaperButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaperButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setColor(int color) {
        setBackgroundColor(color);
    }
}
