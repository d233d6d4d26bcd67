package com.telsavan.batterysaver.ui.view.reveal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.telsavan.batterysaver.utils.EndAnimationListener;

/**
 * Frame whose children are drawn inside a circle that grows (show) or shrinks (hide). Its own
 * background is not clipped, so a hidden layout shows only that background.
 */
public class RevealLayout extends FrameLayout {

    private final Path clipPath = new Path();
    private boolean contentShown = true;
    private boolean animating;
    private float centerX;
    private float centerY;
    private float clipRadius;

    public RevealLayout(Context context) {
        super(context);
    }

    public RevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentShown(boolean shown) {
        contentShown = shown;
        invalidate();
    }

    /**
     * Grows the circle from the middle of the layout until it covers every corner.
     */
    public void show(int duration) {
        int x = getWidth() / 2;
        int y = getHeight() / 2;
        reveal(x, y, 0, getMaxRadius(x, y), duration, true);
    }

    /**
     * Shrinks the circle onto (x, y); the content stays hidden afterwards.
     */
    public void hide(int x, int y, int duration) {
        reveal(x, y, getMaxRadius(x, y), 0, duration, false);
    }

    private void reveal(int x, int y, float fromRadius, float toRadius, int duration, final boolean shownAtEnd) {
        centerX = x;
        centerY = y;
        clipRadius = fromRadius;
        contentShown = true;
        animating = true;

        ValueAnimator animator = ValueAnimator.ofFloat(fromRadius, toRadius);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                clipRadius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new EndAnimationListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                setContentShown(shownAtEnd);
            }
        });
        animator.start();
    }

    /**
     * Distance from (x, y) to the farthest corner.
     */
    private float getMaxRadius(int x, int y) {
        int dx = Math.max(x, getWidth() - x);
        int dy = Math.max(y, getHeight() - y);
        return (float) Math.hypot(dx, dy);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!contentShown) {
            return;
        }
        if (!animating) {
            super.dispatchDraw(canvas);
            return;
        }
        int saveCount = canvas.save();
        clipPath.reset();
        clipPath.addCircle(centerX, centerY, clipRadius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
