package com.telsavan.batterysaver.utils;

import android.animation.Animator;

/**
 * Animator listener for callers that only need onAnimationEnd.
 */
public abstract class EndAnimationListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
