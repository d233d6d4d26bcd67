/*
 * Success screen that reveals its views through a fixed chain of animations and then offers a
 * restart. Every animated view starts invisible, and each animator makes its view visible as it
 * starts. The sequence is: left wave, then 200 ms later the battery icon; when the icon ends, the
 * right wave; then the OK icon, the text block and finally the restart button, each started by the
 * previous one's end listener. The restart button and the back key both launch BatteryMainActivity
 * with the restart extra and close this screen. The first step is posted 300 ms after onCreate, so
 * the width-based start offsets are read after a delay rather than during onCreate, when the views
 * have no size yet.
 */
package com.telsavan.batterysaver.ui.pro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.ui.BatteryMainActivity;
import com.telsavan.batterysaver.ui.view.PaperButton;

public class PromoActivatedActivity extends AppCompatActivity {
    /**
     * Views driven by the animation chain; onCreate hides all of them, and each is shown only when
     * its own animator starts.
     */
    private PaperButton restartBtn;
    private View iconOk;
    private View leftWave;
    private View rightWave;
    private View batteryPro;
    private View textContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_promo_activated);
        getWindow().setBackgroundDrawable(null);
        restartBtn = (PaperButton) findViewById(R.id.btn_restart);
        restartBtn.setOnClickListener(onRestartClickListener);
        iconOk = findViewById(R.id.ic_activated_ok);
        leftWave = findViewById(R.id.left_wave);
        rightWave = findViewById(R.id.right_wave);
        batteryPro = findViewById(R.id.battery_pro);
        textContainer = findViewById(R.id.text_container);

        // INVISIBLE rather than GONE keeps each view's layout size, which the slide offsets depend
        // on, while nothing shows before its animation.
        iconOk.setVisibility(View.INVISIBLE);
        leftWave.setVisibility(View.INVISIBLE);
        rightWave.setVisibility(View.INVISIBLE);
        batteryPro.setVisibility(View.INVISIBLE);
        textContainer.setVisibility(View.INVISIBLE);
        restartBtn.setVisibility(View.INVISIBLE);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateUI();
            }
        }, 300);
    }

    /**
     * The left wave (500 ms) runs alone at first; the battery icon starts 200 ms in and overlaps
     * it, and every later step chains from the icon's end.
     */
    private void animateUI() {
        animateLeftWave();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateBatteryIcon();
            }
        }, 200);
    }

    /**
     * Declared below its first use, but as a field initializer it is created during construction,
     * before onCreate posts to it. The no-argument Handler binds to the thread that creates it, so
     * the posted steps run on that thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onBackPressed() {
        restartApp();
    }

    private View.OnClickListener onRestartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            restartApp();
        }
    };

    /**
     * Passes EXTRA_KEY_NEED_RESTART as true; finish removes this screen, so pressing back from the
     * main screen does not return here.
     */
    private void restartApp() {
        Intent intent = new Intent(this, BatteryMainActivity.class);
        intent.putExtra(BatteryMainActivity.EXTRA_KEY_NEED_RESTART, true);
        startActivity(intent);
        finish();
    }


    /**
     * Shared 500 ms duration for both waves, the OK icon and the text block; the battery icon uses
     * 1000 ms and the button 700 ms.
     */
    public static final int DURATION_WAVE_ANIMATION = 500;

    /**
     * Slides in from one full width to the left of its place: a 300 px wide wave starts at -300
     * and decelerates to 0.
     */
    private void animateLeftWave() {
        ObjectAnimator leftWaveOA = ObjectAnimator.ofFloat(
                leftWave,
                View.TRANSLATION_X,
                -leftWave.getWidth(),
                0);

        leftWaveOA.setInterpolator(new DecelerateInterpolator());

        leftWaveOA.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                leftWave.setVisibility(View.VISIBLE);
            }
        });
        leftWaveOA.setDuration(DURATION_WAVE_ANIMATION);
        leftWaveOA.start();
    }

    /**
     * Scales the icon from 0 to 1 on both axes with a bounce over 1000 ms; its end starts the
     * right wave.
     */
    private void animateBatteryIcon() {
        AnimatorSet scaleAS = new AnimatorSet();
        scaleAS.setInterpolator(new BounceInterpolator());
        scaleAS.playTogether(
                ObjectAnimator.ofFloat(batteryPro, View.SCALE_X, 0.0f, 1.0f),
                ObjectAnimator.ofFloat(batteryPro, View.SCALE_Y, 0.0f, 1.0f)
        );
        scaleAS.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                batteryPro.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animateRightWave();
            }
        });
        scaleAS.setDuration(1000);
        scaleAS.start();
    }

    /**
     * Enters from the left like the first wave but accelerates into place; its end starts the OK
     * icon.
     */
    private void animateRightWave() {

        ObjectAnimator rightWaveOA = ObjectAnimator.ofFloat(
                rightWave,
                View.TRANSLATION_X,
                -rightWave.getWidth(),
                0);

        rightWaveOA.setInterpolator(new AccelerateInterpolator());
        rightWaveOA.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                rightWave.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animOkIcon();
            }
        });

        rightWaveOA.setDuration(DURATION_WAVE_ANIMATION);
        rightWaveOA.start();
    }

    /**
     * Same bouncing 0-to-1 scale as the battery icon, but over 500 ms; its end starts the text
     * block.
     */
    private void animOkIcon() {
        AnimatorSet scaleAS = new AnimatorSet();
        scaleAS.setInterpolator(new BounceInterpolator());
        scaleAS.playTogether(
                ObjectAnimator.ofFloat(iconOk, View.SCALE_X, 0.0f, 1.0f),
                ObjectAnimator.ofFloat(iconOk, View.SCALE_Y, 0.0f, 1.0f)
        );
        scaleAS.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                iconOk.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animateTextContainer();
            }
        });
        scaleAS.setDuration(DURATION_WAVE_ANIMATION);
        scaleAS.start();
    }

    /**
     * The offset is the container's width: a 600 px wide container starts 600 px below its place
     * and overshoots slightly past 0 before settling.
     */
    private void animateTextContainer() {
        ObjectAnimator translateOA = ObjectAnimator.ofFloat(
                textContainer,
                View.TRANSLATION_Y,
                textContainer.getWidth(), 0);

        translateOA.setInterpolator(new OvershootInterpolator());
        translateOA.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                textContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animateRestartButton();
            }
        });
        translateOA.setDuration(DURATION_WAVE_ANIMATION);
        translateOA.start();
    }

    /**
     * Grows horizontally from 20% to full width while fading in over 700 ms. The label is cleared
     * during the animation and set when it ends, so the text appears only once the button is at
     * full size.
     */
    private void animateRestartButton() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new OvershootInterpolator());
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(restartBtn, View.SCALE_X, 0.2f, 1.0f),
                ObjectAnimator.ofFloat(restartBtn, View.ALPHA, 0.0f, 1.0f)
        );
        animatorSet.setDuration(700);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                restartBtn.setVisibility(View.VISIBLE);
                restartBtn.setText("");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                restartBtn.setText(getString(R.string.restart));
            }
        });

        animatorSet.start();
    }
}
