/*
 * Plays the completion overlay in a chain of animations. The view fades in over 500 ms and its
 * root reveal layout opens. After 100 ms the done icon's container pulses while the icon itself is
 * revealed. When the pulse ends, the root reveal layout closes toward a point centred horizontally
 * at a height built from battery dimensions.
 */
package com.telsavan.batterysaver.ui.prolongation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.ui.view.reveal.RevealLayout;
import com.telsavan.batterysaver.utils.EndAnimationListener;

public class ProlongationDoneFragment extends Fragment {

    /**
     * Used by both reveal shows and by the final hide.
     */
    public static final int REVEAL_ANIMATION_DURATION = 1000;
    public static final int CIRCLE_ANIMATION_DURATION = 600;
    private RevealLayout rootRevealLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_prolongation_done, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1).setDuration(500).start();
        initRevealLayout(view);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable fires 100 ms later, possibly after the fragment has been detached,
                // so it stops if the fragment is no longer added.
                if (! isAdded()) {
                    return;
                }
                animateCircle(view);
                animateIconDone(view);
            }
        }, 100);
    }

    private void animateIconDone(View view) {
        final RevealLayout mRevealLayout = (RevealLayout) view.findViewById(R.id.ic_done_reveal_container);
        // The icon is hidden first and revealed 10 ms later, the same pattern initRevealLayout
        // uses for the root.
        mRevealLayout.setContentShown(false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRevealLayout.show(REVEAL_ANIMATION_DURATION);
            }
        }, 10);
    }

    private void animateCircle(View view) {
        View iconDoneContainer = view.findViewById(R.id.ic_done_container);
        AnimatorSet anim = new AnimatorSet();
        // Scales the container 1 → 1.3 → 1 over 600 ms, peaking at the midpoint.
        anim.playTogether(
                ObjectAnimator.ofFloat(iconDoneContainer, View.SCALE_X, 1, 1.3f, 1f),
                ObjectAnimator.ofFloat(iconDoneContainer, View.SCALE_Y, 1, 1.3f, 1f)
        );
        anim.setDuration(CIRCLE_ANIMATION_DURATION);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addListener(new EndAnimationListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // getResources() on a detached fragment throws IllegalStateException, so
                // hideContent runs only while the fragment is added.
                if (!isAdded()) return;
                hideContent();
            }
        });
        anim.start();
    }

    private void hideContent() {
        Resources res = getResources();
        // With margin 20, paddings 10 and 10, and value height 81 px, y = 20 + 10 + 10 + 81/2 =
        // 80, using integer division.
        int startHideY = res.getDimensionPixelSize(R.dimen.battery_container_margin_top) +
                                res.getDimensionPixelSize(R.dimen.battery_value_padding_top) +
                                        res.getDimensionPixelSize(R.dimen.battery_value_padding_bottom) +
                                                res.getDimensionPixelSize(R.dimen.battery_value_height) / 2;

        // Closes the whole overlay toward (width/2, startHideY) over REVEAL_ANIMATION_DURATION.
        rootRevealLayout.hide(rootRevealLayout.getWidth() / 2, startHideY, REVEAL_ANIMATION_DURATION);
    }

    private void initRevealLayout(View view) {
        rootRevealLayout = (RevealLayout) view.findViewById(R.id.reveal_layout);
        rootRevealLayout.setContentShown(false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rootRevealLayout.show(REVEAL_ANIMATION_DURATION);
            }
        }, 10);
    }
}
