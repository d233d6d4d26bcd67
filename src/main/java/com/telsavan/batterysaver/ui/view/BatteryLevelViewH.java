/*
 * Draws a horizontal battery gauge. The padded area is filled in a color chosen for the level, and
 * the part right of the level boundary is painted white. A shaded edge, the percentage text and a
 * charging icon are then drawn over it. Bounds come from onSizeChanged; onDraw works out the
 * boundary x on every draw and hands it to the drawing helpers, which share one Paint and reset
 * its shader and color as they need. Callers set the level and the charging state, and while
 * charging an ObjectAnimator pulses the icon's alpha; a level change discards that animator.
 */
package com.telsavan.batterysaver.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.utils.UIUtils;
import com.telsavan.batterysaver.utils.Updater;

/**
 * Custom view for displaying battery level
 */
public class BatteryLevelViewH extends View {

    /**
     * Below this level the percentage sits in the white part right of the boundary, in the level
     * color. At or above it the text sits left of the boundary in white, and the icon is centered
     * before the text.
     */
    public static final int BATTERY_LEVEL_TEXT_INSIDE = 67;

    /**
     * Inner bounds set in onSizeChanged from the padding; every drawing helper measures from
     * these.
     */
    private float top;
    private float left;
    private float right;
    private float bottom;
    private RectF rectFull;
    private Paint paint = new Paint();
    private float currentBatteryLevel = 0;
    private boolean isCharging = true;
    /**
     * Read once in init; when false the icon is drawn still, with no flash animator.
     */
    private boolean canShowAnimation = false;
    private boolean needToShowText = true;
    private boolean needToShowChargingIcon = true;

    private Bitmap chargingIcon;
    private Paint chargingFlashPaint = new Paint();
    private ObjectAnimator chargingFlashAnimator;
    /**
     * Target whose val property the flash animator drives; created on the first draw that shows
     * the charging icon.
     */
    private Updater updater;

    public BatteryLevelViewH(Context context) {
        this(context, null);
    }

    public BatteryLevelViewH(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BatteryLevelViewH(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.bg_battery);

        // The padding insets the gauge inside the battery background, and onSizeChanged turns it
        // into the drawing bounds.
        setPadding(getResources().getDimensionPixelOffset(R.dimen.battery_value_padding_left),
                getResources().getDimensionPixelOffset(R.dimen.battery_value_padding_top),
                getResources().getDimensionPixelOffset(R.dimen.battery_value_padding_right),
                getResources().getDimensionPixelOffset(R.dimen.battery_value_padding_bottom));
        chargingIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_charging);
        canShowAnimation = UIUtils.canShowMainChargingAnimation();
    }

    public void setBatteryLevel(float batteryLevel) {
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
        // The whole inner area is filled in the level color first, and the empty share is covered
        // in white afterwards. The shader is cleared because showShadow leaves a gradient on the
        // shared paint.
        paint.setColor(UIUtils.getColorForBatteryLevel(getContext(), currentBatteryLevel));
        paint.setAntiAlias(true);
        paint.setShader(null);
        float roundRadius = getResources().getDimensionPixelSize(R.dimen.battery_value_round_radius);
        canvas.drawRoundRect(rectFull, roundRadius, roundRadius, paint);

        paint.setColor(Color.WHITE);
        // With left 10, right 210 and level 40, the boundary is 210 - 2 * 60 = 90, so x 10 to 90
        // stays colored and 90 to 210 turns white.
        float batteryLevelCoordinateX = getBatteryLevelCoordinateX(currentBatteryLevel);
        canvas.drawRect(batteryLevelCoordinateX, top, right, bottom, paint);
        if (isCharging && needToShowChargingIcon) {
            showChargingIcon(canvas, batteryLevelCoordinateX);
        } else {
            // The animator is cancelled but kept, so a later charging draw can start it again
            // without building it.
            stopChargingFlashAnimator();
        }
        // The shadow is drawn only for levels up to 95.
        if (currentBatteryLevel <= BATTERY_LEVEL_TEXT_INSIDE + 28) {
            showShadow(canvas, batteryLevelCoordinateX);
        }
        if (needToShowText) {
            showText(canvas, batteryLevelCoordinateX);
        }
    }

    public boolean isNeedToShowText() {
        return needToShowText;
    }

    public void setNeedToShowText(boolean needToShowText) {
        this.needToShowText = needToShowText;
        // Redraws at once, unlike the level and charging setters.
        invalidate();
    }

    public boolean isNeedToShowChargingIcon() {
        return needToShowChargingIcon;
    }

    public void setNeedToShowChargingIcon(boolean needToShowChargingIcon) {
        this.needToShowChargingIcon = needToShowChargingIcon;
        invalidate();
    }

    private void showChargingIcon(Canvas canvas, float batteryLevelCoordinateX) {
        // The icon is drawn only when the colored part is wider than the bitmap.
        if (batteryLevelCoordinateX - left > chargingIcon.getWidth()) {
            float chargingIconX;
            if (currentBatteryLevel < BATTERY_LEVEL_TEXT_INSIDE) {
                // Centers the icon in the colored part. With left 10, boundary 90 and a 20 px
                // icon, x = 40 - 10 + 10 = 40, so the icon spans 40 to 60 around the midpoint 50.
                chargingIconX = (batteryLevelCoordinateX - left) / 2 - chargingIcon.getWidth() / 2 + left;
            } else {
                int textSize = getResources().getDimensionPixelSize(R.dimen.battery_value_text_size);
                float textXCoord = getTextXCoord(batteryLevelCoordinateX, textSize);
                // At high levels the text fills the right end of the colored part, so the icon is
                // centered between left and the start of the text.
                chargingIconX = (textXCoord - left) / 2 - chargingIcon.getWidth() / 2 + left;
            }
            // Both halves use integer division, so the vertical center is a whole pixel.
            float chargingIconY = getHeight() / 2 - chargingIcon.getHeight() / 2;
            if (updater == null) {
                updater = new Updater();
            }
            if (canShowAnimation) {
                // The animator is built once per level, so its redraw rectangle keeps the icon
                // bounds of that level.
                if (chargingFlashAnimator == null) {
                    initChargingFlashAnimator((int) chargingIconX,
                            (int) chargingIconY,
                            (int) (chargingIcon.getWidth() + chargingIconX),
                            (int) (chargingIcon.getHeight() + chargingIconY));
                }
                // A cancelled animator is restarted on the next charging draw. A running one is
                // left alone, so the pulse is not reset on every frame.
                if (!chargingFlashAnimator.isRunning()) {
                    chargingFlashAnimator.start();
                }
            }
            // chargingFlashPaint carries the alpha set by the animator. When animation is off this
            // paint is never changed, so the icon is drawn fully opaque.
            canvas.drawBitmap(chargingIcon, chargingIconX, chargingIconY, chargingFlashPaint);
        }
    }

    private void initChargingFlashAnimator(final int chargingIconXLeft, final int chargingIconYTop, final int chargingIconXRight, final int chargingIconYBottom) {
        // Drives updater's val from 0 to 255 over one second, then back down, repeating without
        // end. Each step copies val into the icon paint's alpha and invalidates only the rectangle
        // passed in.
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
            // Cancelling keeps the object, and onDraw starts it again while the field is non-null.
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

    private void showShadow(Canvas canvas, float batteryLevelCoordinateX) {
        // Draws a gradient strip shadowLineWidth wide just right of the boundary. It then draws a
        // gradient triangle with its right angle at the bottom of the boundary, running up to the
        // boundary top and along the bottom to getShadowRightCorner.
        int shadowLineWidth = getResources().getDimensionPixelSize(R.dimen.battery_value_shadow_line_width);
        int shadowLineStartColor = getResources().getColor(R.color.battery_level_shadow_line_start_color);
        int shadowLineEndColor = getResources().getColor(R.color.battery_level_shadow_line_end_color);
        LinearGradient shader = new LinearGradient(batteryLevelCoordinateX,
                bottom,
                batteryLevelCoordinateX + shadowLineWidth,
                bottom,
                shadowLineStartColor,
                shadowLineEndColor,
                Shader.TileMode.CLAMP);

        paint.setShader(shader);
        canvas.drawRect(batteryLevelCoordinateX, top, batteryLevelCoordinateX + shadowLineWidth, bottom, paint);

        int rightCoord = getShadowRightCorner(batteryLevelCoordinateX);

        LinearGradient shaderTriangle = new LinearGradient(batteryLevelCoordinateX,
                bottom,
                rightCoord,
                bottom,
                shadowLineStartColor,
                shadowLineEndColor,
                Shader.TileMode.CLAMP);

        paint.setShader(shaderTriangle);
        // The style stays set on the shared paint for later draws.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        Point topLeft = new Point((int) batteryLevelCoordinateX, (int) top);
        Point bottomLeft = new Point((int) batteryLevelCoordinateX, (int) bottom);
        Point bottomRight = new Point(rightCoord, (int) bottom);

        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);

        path.moveTo(bottomLeft.x, bottomLeft.y);
        // The path moves to and then lines to the same bottom-left point, runs to the bottom-right
        // corner and up to the top of the boundary; close adds the vertical edge.
        path.lineTo(bottomLeft.x, bottomLeft.y);
        path.lineTo(bottomRight.x, bottomRight.y);
        path.lineTo(topLeft.x, topLeft.y);
        path.close();

        canvas.drawPath(path, paint);
    }

    private int getShadowRightCorner(float batteryLevelCoordinateX) {
        // The triangle is as wide as the gauge is tall, capped by the space left before the right
        // edge. With a height of 40, a boundary 100 px from right gives boundary + 40, and one 30
        // px from right gives right.
        int res = (int) right;
        int batteryHeight = (int) (bottom - top);
        if (right - batteryLevelCoordinateX > batteryHeight) {
            res = (int) (batteryHeight + batteryLevelCoordinateX);
        }
        return res;
    }

    private void showText(Canvas canvas, float batteryLevelCoordinateX) {
        int textSize = getResources().getDimensionPixelSize(R.dimen.battery_value_text_size);
        float textXCoord = getTextXCoord(batteryLevelCoordinateX, textSize);
        // Puts the baseline a third of the text size below the middle: a height of 60 and a size
        // of 30 give 30 + 10 = 40.
        float textYCoord = getHeight() / 2 + textSize / 3;

        paint.setShader(null);
        paint.setTextSize(textSize);
        paint.setColor(currentBatteryLevel < BATTERY_LEVEL_TEXT_INSIDE ?
                UIUtils.getColorForBatteryLevel(getContext(), currentBatteryLevel) :
                Color.WHITE);
        // The level is truncated, so 57.9 shows as 57%.
        canvas.drawText(String.valueOf((int) currentBatteryLevel + "%"), textXCoord, textYCoord, paint);
    }

    private float getTextXCoord(float batteryLevelCoordinateX, int textSize) {
        int textMargin = getResources().getDimensionPixelSize(R.dimen.battery_horizontal_value_text_margin);
        // Below the threshold the text starts one margin right of the boundary. Otherwise it
        // starts two text sizes and two margins left of the boundary, leaving that width for the
        // text before it.
        return currentBatteryLevel < BATTERY_LEVEL_TEXT_INSIDE ?
                batteryLevelCoordinateX + textMargin :
                batteryLevelCoordinateX - textSize * 2 - textMargin * 2;
    }

    private float getBatteryLevelCoordinateX(float currentBatteryLevel) {
        // Maps level 100 to right and level 0 to left; values outside 0 to 100 land outside the
        // bounds.
        return right - (right - left) / 100 * (100 - currentBatteryLevel);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Delegates unchanged, so View's default measuring applies, including the background's
        // minimum size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
