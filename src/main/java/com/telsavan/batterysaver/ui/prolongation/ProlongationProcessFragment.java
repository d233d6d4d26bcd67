/*
 * Animates the "in progress" screen. On view creation the root background fades from a start color
 * to the theme color over 3 s, the reveal layout opens after 300 ms, and the text slides in. The
 * start color comes from arguments or, if absent, equals the end color. The activity calls
 * startFinalState once the work succeeds, which pops the battery icon and shrinks it almost to
 * nothing.
 */
package com.telsavan.batterysaver.ui.prolongation;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;

import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.ui.view.reveal.RevealLayout;

public class ProlongationProcessFragment extends Fragment {

    public static final String TAG = "ProlongationProcessFragment";
    public static final String BUNDLE_KEY_BACKGROUND_START_COLOR = "BUNDLE_KEY_BACKGROUND_START_COLOR";
    public static final int UPSCALE_ANIMATION_DURATION = 700;
    public static final int DOWNSCALE_ANIMATION_DURATION = 500;
    public static final int REVEAL_ANIMATION_DURATION = 1000;
    /**
     * Shared delay, so the reveal and the text entrance begin together.
     */
    public static final int DELAY_MILLIS_BEFORE_START = 300;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_prolongation_process, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRevealLayout(view);
        animateBackgroundColor(view, getStartColor(), getEndColor());
        animateText(view);
    }

    private void animateText(View view) {
        View text = view.findViewById(R.id.battery_prolongation_text);
        AnimatorSet anim = new AnimatorSet();
        // Slides the text in from 100 px to the right and fades it in, over 700 ms after the 300
        // ms delay.
        anim.playTogether(ObjectAnimator.ofFloat(text, View.TRANSLATION_X, 100, 0),
                ObjectAnimator.ofFloat(text, View.ALPHA, 0, 1));
        anim.setDuration(700);
        anim.setStartDelay(DELAY_MILLIS_BEFORE_START);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.start();
    }

    /**
     * With no arguments or no key, returns the end color, so the background animation runs from a
     * color to itself and the background does not visibly change.
     */
    private int getStartColor() {
        Bundle bundle = getArguments();
        int startColor;
        if (bundle != null) {
            if (bundle.containsKey(BUNDLE_KEY_BACKGROUND_START_COLOR)) {
                startColor = bundle.getInt(BUNDLE_KEY_BACKGROUND_START_COLOR);
            } else {
                startColor = getEndColor();
            }
        } else {
            startColor = getEndColor();
        }
        return startColor;
    }

    private int getEndColor() {
        TypedValue typedValue = new TypedValue();
        // Needs an attached activity. It is reached from onViewCreated, which only runs while the
        // fragment is attached.
        getActivity().getTheme().resolveAttribute(R.attr.fr_prolongation_process_bg_color, typedValue, true);
        return typedValue.data;
    }

    private void initRevealLayout(View view) {
        final RevealLayout mRevealLayout = (RevealLayout) view.findViewById(R.id.reveal_layout);
        mRevealLayout.setContentShown(false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRevealLayout.show(REVEAL_ANIMATION_DURATION);
            }
        }, DELAY_MILLIS_BEFORE_START);
    }

    private void animateBackgroundColor(View view, int... colors) {
        final View colorAnimationView = view.findViewById(R.id.root_container);
        // The "backgroundColor" property is set through setBackgroundColor. ArgbEvaluator blends
        // each colour channel separately, where plain int interpolation would pass through
        // unrelated colours.
        ValueAnimator colorAnim = ObjectAnimator.ofInt(colorAnimationView, "backgroundColor", colors);
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.setDuration(3000);
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (colorAnimationView != null) {
                    // Requests a redraw on every frame of the colour change.
                    colorAnimationView.invalidate();
                }
            }
        });
        colorAnim.start();
    }

    /**
     * Does nothing if the view is not created. Three keyframes are spread evenly, so the icon
     * reaches 1.75× at 600 ms and 0.1× at 1200 ms.
     */
    public void startFinalState() {
        final View view = getView();
        if (view == null) {
            return;
        }

        View batteryIcon = view.findViewById(R.id.battery_prolongation_icon);
        AnimatorSet anim = new AnimatorSet();
        anim.playTogether(ObjectAnimator.ofFloat(batteryIcon, View.SCALE_X, 1, 1.75f, 0.1f),
                ObjectAnimator.ofFloat(batteryIcon, View.SCALE_Y, 1, 1.75f, 0.1f));
        anim.setDuration(UPSCALE_ANIMATION_DURATION + DOWNSCALE_ANIMATION_DURATION);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.start();
    }
}
