/*
 * Text view that pulses each time setText(String) is called: the text switches to the hint color,
 * grows to twice its size in 300 ms, shrinks back in 150 ms and then takes the normal color again.
 * The grow phase starts the shrink phase from its end listener. mAnimatorSet holds whichever phase
 * is running, so a new call can cancel it. Both colors are captured once at construction.
 */
package com.velsadex.slib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.Collection;

public class STotalScoreView extends AppCompatTextView {
    static final boolean DEBUG = false;
    static final String TAG = STotalScoreView.class.getSimpleName();

    /**
     * Normal and hint colors are taken after the XML attributes are applied; setTextColor() calls
     * made elsewhere are overwritten when a pulse ends.
     */
    private int mTextColor;
    private int mHintColor;

    private AnimatorSet mAnimatorSet;

    public STotalScoreView(Context context) {
        this(context, null);
    }

    public STotalScoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public STotalScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mTextColor = getCurrentTextColor();
        mHintColor = getCurrentHintTextColor();
    }

    /**
     * An overload for String, not an override, so text set through setText(CharSequence) appears
     * without a pulse.
     */
    public void setText(String text) {
        super.setText(text);
        effect();
    }

    private void effect() {
        // The hint color holds for the whole pulse, about 450 ms when not interrupted.
        setTextColor(mHintColor);

        // A running pulse is cancelled so the new one starts again from the grow phase. Its end
        // listener is dropped first, or cancel would chain the shrink and restore the text color.
        if (mAnimatorSet != null) {
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        turnBigger();
    }

    private void turnBigger() {
        mAnimatorSet = new AnimatorSet();
        Collection<Animator> animators = new ArrayList<>();

        ObjectAnimator oaX = new ObjectAnimator();
        oaX.setTarget(this);
        oaX.setPropertyName("scaleX");
        // Scales about the pivot, by default the view's center.
        oaX.setFloatValues(1f, 2f);
        animators.add(oaX);

        ObjectAnimator oaY = new ObjectAnimator();
        oaY.setTarget(this);
        oaY.setPropertyName("scaleY");
        oaY.setFloatValues(1f, 2f);
        animators.add(oaY);

        // Growth decelerates toward double size; the shrink phase accelerates back instead.
        mAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
        mAnimatorSet.setDuration(300);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Started from the end callback, so the shrink begins at scale 2 once growth has
                // finished.
                turnNormal();
            }
        });

        mAnimatorSet.playTogether(animators);
        mAnimatorSet.start();
    }

    private void turnNormal() {
        mAnimatorSet = new AnimatorSet();
        Collection<Animator> animators = new ArrayList<>();

        ObjectAnimator oaX = new ObjectAnimator();
        oaX.setTarget(this);
        oaX.setPropertyName("scaleX");
        // Starts from 2 rather than the current scale, which matches because this phase only
        // starts after growth ends.
        oaX.setFloatValues(2f, 1f);
        animators.add(oaX);

        ObjectAnimator oaY = new ObjectAnimator();
        oaY.setTarget(this);
        oaY.setPropertyName("scaleY");
        oaY.setFloatValues(2f, 1f);
        animators.add(oaY);

        mAnimatorSet.setInterpolator(new AccelerateInterpolator(1.5f));
        mAnimatorSet.setDuration(150);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setTextColor(mTextColor);
                // Null marks that no pulse is running, so the next effect() has nothing to cancel.
                mAnimatorSet = null;
            }
        });

        mAnimatorSet.playTogether(animators);
        mAnimatorSet.start();
    }
}
