package com.telsavan.batterysaver.ui.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scroll view for the navigation drawer. When it is laid out under the system bars
 * (fitsSystemWindows), it draws a scrim over the inset bands.
 */
public class ScrimInsetsScrollView extends ScrollView {
    private Drawable insetForeground = new ColorDrawable(0x44000000);
    private Rect insets;

    public ScrimInsetsScrollView(Context context) {
        super(context);
    }

    public ScrimInsetsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrimInsetsScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        this.insets = new Rect(insets);
        setWillNotDraw(false);
        postInvalidate();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (insets != null) {
            int width = getWidth();
            int height = getHeight();
            int sc = canvas.save();
            canvas.translate(getScrollX(), getScrollY());
            // top, bottom, left and right bands
            drawScrim(canvas, 0, 0, width, insets.top);
            drawScrim(canvas, 0, height - insets.bottom, width, height);
            drawScrim(canvas, 0, insets.top, insets.left, height - insets.bottom);
            drawScrim(canvas, width - insets.right, insets.top, width, height - insets.bottom);
            canvas.restoreToCount(sc);
        }
    }

    private void drawScrim(Canvas canvas, int left, int top, int right, int bottom) {
        insetForeground.setBounds(left, top, right, bottom);
        insetForeground.draw(canvas);
    }
}
