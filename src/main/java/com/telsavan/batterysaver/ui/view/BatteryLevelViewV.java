/*
 * Draws a vertical battery gauge. The padded area is filled in the level color, and the part above
 * the level boundary is painted in the lock screen background color. The percentage and a charging
 * icon are drawn over it. onSizeChanged sets the bounds, and onDraw works out the boundary y and
 * passes it to showChargingIcon and showText. The text is scaled so that its width fills the gauge
 * less two margins, and that size also places the icon. While charging, an ObjectAnimator pulses
 * the icon's alpha unless init flagged a low-memory device; a level change discards the animator.
 */
package com.telsavan.batterysaver.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.utils.UIUtils;
import com.telsavan.batterysaver.utils.Updater;
import com.telsavan.batterysaver.utils.Utils;

/**
 * Custom view for displaying battery level
 */
public class BatteryLevelViewV extends View {

    /**
     * Below this level the text sits just above the boundary in the level color. At or above it
     * the text goes below the boundary inside the fill, and the icon is centered beneath the text.
     */
    public static final int BATTERY_LEVEL_TEXT_INSIDE = 70;

    private float top;
    private float left;
    private float right;
    private float bottom;
    private RectF rectFull;
    private Paint paint = new Paint();
    private float currentBatteryLevel = 0;
    private boolean isCharging = true;

    private Bitmap chargingIcon;
    private Paint chargingFlashPaint = new Paint();
    private ObjectAnimator chargingFlashAnimator;
    private Updater updater;
    /**
     * Set once in init by comparing Utils.getMemorySize with 1000000000; when true the icon is
     * drawn without the flash.
     */
    boolean isLowMemoryDevice = false;

    public BatteryLevelViewV(Context context) {
        super(context);
        init();
    }

    public BatteryLevelViewV(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BatteryLevelViewV(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.bg_battery_lock_screen);

        setPadding(getResources().getDimensionPixelOffset(R.dimen.battery_lock_value_padding_left),
                getResources().getDimensionPixelOffset(R.dimen.battery_lock_value_padding_top),
                getResources().getDimensionPixelOffset(R.dimen.battery_lock_value_padding_right),
                getResources().getDimensionPixelOffset(R.dimen.battery_lock_value_padding_bottom));
        chargingIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_charging_lock_screen);
        isLowMemoryDevice = Utils.getMemorySize() < 1000000000;
    }

    public void setBatteryLevel(float batteryLevel) {
        // This does not invalidate, so callers must trigger a redraw themselves.
        // The flash redraws the icon bounds it was built with, and a new level moves the icon,
        // so the next draw builds it again.
        if (batteryLevel != currentBatteryLevel) {
            stopChargingFlashAnimator();
            chargingFlashAnimator = null;
        }
        currentBatteryLevel = batteryLevel;
    }

    public void setIsCharging(boolean isCharging) {
        // No redraw is requested here; the next onDraw applies the state and cancels the flash
        // when charging is false.
        this.isCharging = isCharging;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // onDraw relies on these edges and on rectFull, so a size has to be set before the first
        // draw.
        top = getPaddingTop();

        left = getPaddingLeft();
        right = getWidth() - getPaddingRight();

        bottom = getHeight() - getPaddingBottom();
        rectFull = new RectF(left, top, right, bottom);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(UIUtils.getColorForBatteryLevel(getContext(), currentBatteryLevel));
        paint.setAntiAlias(true);
        float roundRadius = getResources().getDimensionPixelSize(R.dimen.battery_value_round_radius);
        canvas.drawRoundRect(rectFull, roundRadius, roundRadius, paint);

        // Covers the empty share from the top down to the boundary, leaving the fill below it in
        // the level color.
        paint.setColor(getResources().getColor(R.color.bg_battery_lock));
        // With top 10, bottom 210 and level 40, the boundary is 10 + 2 * 60 = 130: y 10 to 130 is
        // empty and 130 to 210 is filled.
        float batteryLevelCoordinateY = getBatteryLevelCoordinateY(currentBatteryLevel);
        canvas.drawRect(left, top, right, batteryLevelCoordinateY, paint);
        if (isCharging) {
            showChargingIcon(canvas, batteryLevelCoordinateY);
        } else {
            stopChargingFlashAnimator();
        }
        showText(canvas, batteryLevelCoordinateY);
    }

    private float getBatteryLevelCoordinateY(float currentBatteryLevel) {
        // Level 100 maps to top and level 0 to bottom.
        return top - (top - bottom) / 100 * (100 - currentBatteryLevel);
    }

    private void showChargingIcon(Canvas canvas, float batteryLevelCoordinateY) {
        // The icon is drawn only when the fill is taller than the bitmap.
        if(bottom - batteryLevelCoordinateY > chargingIcon.getHeight()) {
            float chargingIconY;
            if (currentBatteryLevel < BATTERY_LEVEL_TEXT_INSIDE) {
                // Centers the icon between the boundary and the bottom. Boundary 130, bottom 210
                // and a 20 px icon give -40 - 10 + 210 = 160, so the icon spans 160 to 180 around
                // the midpoint 170.
                chargingIconY = (batteryLevelCoordinateY - bottom) / 2 - chargingIcon.getHeight() / 2 + bottom;
            } else {
                float textMargin = getResources().getDimensionPixelSize(R.dimen.battery_vertical_value_text_margin);
                // getTextSize also sets the shared paint's text size, and showText sets it again
                // later.
                float textSize = getTextSize(textMargin);
                float textYCoord = getTextYCoord(batteryLevelCoordinateY, textSize);
                chargingIconY = (textYCoord - bottom) / 2 - chargingIcon.getHeight() / 2 + bottom;
            }
            // Both halves use integer division, so the horizontal center is a whole pixel.
            float chargingIconX = getWidth() / 2 - chargingIcon.getWidth() / 2;
            if (updater == null) {
                updater = new Updater();
            }
            // On low-memory devices no animator is built, so the icon paint keeps its default full
            // alpha.
            if (!isLowMemoryDevice) {
                if (chargingFlashAnimator == null) {
                    initChargingFlashAnimator((int) chargingIconX,
                            (int) chargingIconY,
                            (int) (chargingIcon.getWidth() + chargingIconX),
                            (int) (chargingIcon.getHeight() + chargingIconY));
                }
                // A cancelled animator is restarted on the next charging draw, and a running one
                // is left alone.
                if (!chargingFlashAnimator.isRunning()) {
                    chargingFlashAnimator.start();
                }
            }
            canvas.drawBitmap(chargingIcon, chargingIconX, chargingIconY, chargingFlashPaint);
        }
    }

    private void showText(Canvas canvas, float batteryLevelCoordinateY) {
        float textMargin = getResources().getDimensionPixelSize(R.dimen.battery_vertical_value_text_margin);
        float textSize = getTextSize(textMargin);
        float textYCoord = getTextYCoord(batteryLevelCoordinateY, textSize);
        float textXCoord = left + textMargin;

        paint.setTextSize(textSize);
        paint.setShader(null);
        paint.setColor(currentBatteryLevel < BATTERY_LEVEL_TEXT_INSIDE ?
                UIUtils.getColorForBatteryLevel(getContext(), currentBatteryLevel) :
                getResources().getColor(R.color.tc_battry_lock_screen));
        // The level is truncated, so 57.9 shows as 57%.
        canvas.drawText(String.valueOf((int) currentBatteryLevel + "%"), textXCoord, textYCoord, paint);
    }

    private float getTextSize(float textMargin) {
        // Sizes the truncated percentage so that it spans the gauge width less one margin on each
        // side.
        return getTextSizeForWidth(paint, right - left - 2 * textMargin, String.valueOf((int) currentBatteryLevel + "%"));
    }

    private float getTextSizeForWidth(Paint paint, float desiredWidth, String text) {

        final float testTextSize = 48f;
        paint.setTextSize(testTextSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Text width grows roughly in proportion to size, so the test size is scaled by the ratio
        // of the wanted width to the measured width: a wanted 100 px and a measured 80 px give 48
        // * 100 / 80 = 60.
        float desiredTextSize = testTextSize * desiredWidth / bounds.width();
        // Leaves the passed paint set to the new size.
        paint.setTextSize(desiredTextSize);
        return desiredTextSize;
    }

    private float getTextYCoord(float batteryLevelCoordinateY, float textSize) {
        int textMargin = getResources().getDimensionPixelSize(R.dimen.battery_vertical_value_text_margin);
        // Below the threshold the baseline sits one margin above the boundary. Otherwise it sits
        // one text size plus a margin below the boundary, so the glyphs fall inside the fill.
        return currentBatteryLevel < BATTERY_LEVEL_TEXT_INSIDE ?
                batteryLevelCoordinateY - textMargin :
                batteryLevelCoordinateY + textSize + textMargin;
    }

    private void initChargingFlashAnimator(final int chargingIconXLeft, final int chargingIconYTop, final int chargingIconXRight, final int chargingIconYBottom) {
        // Drives updater's val from 0 to 255 over one second, then back down, repeating without
        // end. Each step sets the icon paint's alpha and invalidates only the given rectangle.
        chargingFlashAnimator = ObjectAnimator.ofInt(updater, "val", 0, 255);
        chargingFlashAnimator.setDuration(1000);
        chargingFlashAnimator.setInterpolator(new AccelerateInterpolator());
        chargingFlashAnimator.setRepeatCount(ValueAnimator.INFINITE);
        chargingFlashAnimator.setRepeatMode(ValueAnimator.REVERSE);
        chargingFlashAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                chargingFlashPaint.setAlpha(updater.getVal());
                invalidate(chargingIconXLeft, chargingIconYTop, chargingIconXRight, chargingIconYBottom);
            }
        });
    }

    private void stopChargingFlashAnimator() {
        if (chargingFlashAnimator != null) {
            chargingFlashAnimator.cancel();
        }
    }

    /**
     * The flash repeats forever; onDraw starts it again if the view comes back.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopChargingFlashAnimator();
    }
}
