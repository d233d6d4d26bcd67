/*
 * Follows one gesture at a time through onTouch. ACTION_DOWN picks the row under the finger, and
 * ACTION_MOVE turns the gesture into a swipe once it passes the slop in an allowed direction.
 * ACTION_UP either starts the slide-out or slides the row back, and reset then clears the
 * per-gesture fields. mVelocityTracker and mDownView are non-null only while a row is tracked. The
 * list view must also have the listener from makeScrollListener attached, otherwise mPaused never
 * changes. When the slide-out finishes, performDismiss collapses the row and reports it.
 */
package com.telsavan.batterysaver.ui.forcestoper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets the user swipe a ListView row sideways to dismiss it. A row the callbacks allow follows the
 * finger up to the swipe distance (the row width divided by the distance ratio). Released at that
 * distance, or flung the same way, it slides out, its height collapses and onDismiss gets its
 * position; otherwise it slides back.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    /**
     * canDismiss is asked once, at touch down, for the row's adapter position. onDismiss receives
     * an array that here always holds exactly one position.
     */
    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView mListView;
    private final DismissCallbacks mCallbacks;
    /**
     * Distance in pixels the finger must move sideways before a gesture counts as a swipe.
     */
    private final int mSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final long mAnimationTime;

    /**
     * Default 1 lets rows go both ways.
     */
    private int mSwipeMode = 1;
    /**
     * With the default of 2, a row is dismissed at half its width. For example, a 600 px row is
     * dismissed at 300 px.
     */
    private float mSwipeDistanceRatio = 2;

    /**
     * True while the list scrolls under the finger. New downs and moves are then ignored.
     */
    private boolean mPaused;
    private float mDownX;
    private boolean mSwiping;
    private VelocityTracker mVelocityTracker;
    private View mDownView;
    /**
     * Kept apart from mDownView, whose position may no longer be looked up once the animation
     * ends.
     */
    private int mDownPosition;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        mSlop = vc.getScaledTouchSlop();
        // A release counts as a fling only at 16 times the system's minimum fling velocity.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        // Shared duration for the slide back, the slide out and the height collapse.
        mAnimationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        mListView = listView;
        mCallbacks = callbacks;
    }

    /**
     * 1 lets rows go both ways, 2 only to the right, 3 only to the left.
     */
    public void setSwipeMode(int swipeMode) {
        mSwipeMode = swipeMode;
    }

    /**
     * A row is dismissed once it has moved its width divided by this ratio.
     */
    public void setSwipeDistanceRatio(float swipeDistanceRatio) {
        mSwipeDistanceRatio = swipeDistanceRatio;
    }

    /**
     * Swipes are not looked for while the list scrolls under the finger.
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                mPaused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    private boolean isAllowed(float deltaX) {
        // Any mode other than 1, 2 or 3 allows no direction, so no swipe ever starts.
        return mSwipeMode == 1 || (mSwipeMode == 2 && deltaX > 0) || (mSwipeMode == 3 && deltaX < 0);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (mPaused) {
                    return false;
                }
                // Finds the row under the finger; only a row the callbacks allow is tracked.
                Rect rect = new Rect();
                // Hit rects are in the list's coordinates, which match the event's only because
                // this listener is set on mListView itself.
                int childCount = mListView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = mListView.getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                        int position = mListView.getPositionForView(child);
                        if (mCallbacks.canDismiss(position)) {
                            mDownView = child;
                            mDownPosition = position;
                            mDownX = motionEvent.getX();
                            mVelocityTracker = VelocityTracker.obtain();
                            mVelocityTracker.addMovement(motionEvent);
                        }
                        // The search stops at the first row hit. If that row may not be dismissed,
                        // mVelocityTracker stays null and the rest of the gesture is ignored.
                        break;
                    }
                }
                // Returning false lets the list still receive the down for its own scrolling and
                // clicks.
                return false;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null || mPaused) {
                    break;
                }
                mVelocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getX() - mDownX;
                // Only horizontal distance is checked. The swipe starts on the first move beyond
                // the slop in an allowed direction.
                if (!mSwiping && Math.abs(deltaX) > mSlop && isAllowed(deltaX)) {
                    mSwiping = true;
                    // Stops the list's parents from taking over the gesture while the row follows
                    // the finger.
                    mListView.requestDisallowInterceptTouchEvent(true);
                    // The list gets a cancel, so it neither scrolls nor clicks the row.
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    mListView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (mSwiping) {
                    int width = mDownView.getWidth();
                    float limit = width / mSwipeDistanceRatio;
                    // Clamps the movement to ±limit. With width 600 and ratio 2 the limit is 300,
                    // so a deltaX of 450 gives 300. A finger that moves back past the start in a
                    // one-way mode gives 0.
                    float translation = isAllowed(deltaX) ? Math.max(-limit, Math.min(limit, deltaX)) : 0;
                    mDownView.setTranslationX(translation);
                    // Alpha is 1 − 2·|t|/width. For example, t = 150 of 600 gives 0.5, and t = 300
                    // gives 0, so at ratio 2 the row fades out fully at the limit.
                    mDownView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(translation) / width)));
                    // Consuming the move keeps the list from handling it.
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    break;
                }
                float deltaX = motionEvent.getX() - mDownX;
                mVelocityTracker.addMovement(motionEvent);
                // Velocity in pixels per second, capped at the system maximum.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                float velocityX = mVelocityTracker.getXVelocity();
                int width = mDownView.getWidth();
                // Dismisses when swiping in an allowed direction and either the distance reaches
                // width/ratio or the fling is fast enough in the same direction as the
                // displacement. For example, a row 600 px wide moved 120 px but flung fast the
                // same way is dismissed.
                boolean dismiss = mSwiping && isAllowed(deltaX)
                        && (Math.abs(deltaX) >= width / mSwipeDistanceRatio
                        || (Math.abs(velocityX) >= mMinFlingVelocity && (velocityX > 0) == (deltaX > 0)));
                if (dismiss) {
                    // Local copies are taken because reset clears mDownView before the animation
                    // ends.
                    final View downView = mDownView;
                    final int downPosition = mDownPosition;
                    downView.animate()
                            .translationX(deltaX > 0 ? width : -width)
                            .alpha(0)
                            .setDuration(mAnimationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    performDismiss(downView, downPosition);
                                }
                            });
                } else if (mSwiping) {
                    slideBack();
                }
                // Runs right after the animations start. They hold their own references to the
                // view.
                reset();
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (mVelocityTracker == null) {
                    break;
                }
                if (mSwiping) {
                    // A cancel never dismisses. A row already moving slides back.
                    slideBack();
                }
                reset();
                break;
            }
        }
        return false;
    }

    private void slideBack() {
        mDownView.animate()
                .translationX(0)
                .alpha(1)
                .setDuration(mAnimationTime)
                .setListener(null);
    }

    private void reset() {
        // The tracker goes back to the system pool and is not used again. A new one is obtained on
        // the next tracked down.
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        mDownView = null;
        mSwiping = false;
    }

    /**
     * Collapses the row, reports it, then gives the view back its look and height, since the list
     * reuses it for another row.
     */
    private void performDismiss(final View dismissView, final int dismissPosition) {
        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        // lp is the view's own params object and gets mutated, so its original height is saved to
        // restore it.
        final int originalLayoutHeight = lp.height;
        // Shrinks the row from its current pixel height down to 1.
        ValueAnimator animator = ValueAnimator.ofInt(dismissView.getHeight(), 1).setDuration(mAnimationTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                dismissView.setLayoutParams(lp);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The row is reported only after its height has collapsed.
                mCallbacks.onDismiss(mListView, new int[]{dismissPosition});
                // Clears the slide-out listener so a later animation on the reused view does not
                // call performDismiss again.
                dismissView.animate().setListener(null);
                dismissView.setAlpha(1f);
                dismissView.setTranslationX(0);
                // Restores the height value, and the alpha and translation above, so the reused
                // view lays out as a normal row.
                lp.height = originalLayoutHeight;
                dismissView.setLayoutParams(lp);
            }
        });
        animator.start();
    }
}
