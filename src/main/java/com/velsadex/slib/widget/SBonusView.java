/*
 * Shows a text that rises and fades in, then grows and fades out, and hides itself. Calling
 * setText(String) makes the view visible and starts the effect. floatUp runs a 600 ms rise with
 * alpha going from 0.2 to 1, and its end listener starts fadeOut. fadeOut runs an 800 ms fade with
 * a 1.5x scale, and its end hides the view, resets the scale and reports to the SOnEffectPlaying
 * listener. mAnimatorSet holds whichever stage is running, so a new text can cancel it.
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

import com.velsadex.slib.utils.SScreen;

import java.util.ArrayList;
import java.util.Collection;

public class SBonusView extends AppCompatTextView {
    static final boolean DEBUG = false;
    static final String TAG = "BonusView";

    /**
     * Default rise in dp, converted to px when no positive pitch has been set.
     */
    public static final float DEFAULT_PITCH = 30.0f;

    /**
     * Rise distance in px; 0 means unset.
     */
    private float mPitch = 0;

    private AnimatorSet mAnimatorSet;
    private SOnEffectPlaying mOnEffectPlaying;

    public SBonusView(Context context) {
        this(context, null, 0);
    }

    public SBonusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SBonusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Starts hidden; only a text set through setText(String) shows it.
        setVisibility(INVISIBLE);
        SScreen.load(getContext());
    }

    /**
     * Only calls that resolve to this String overload start the effect; the other setText
     * overloads inherited from the text view do not.
     */
    public void setText(String text) {
        super.setText(text);
        setVisibility(VISIBLE);
        effect();
    }

    /**
     * Takes px; a value of 0 or less falls back to DEFAULT_PITCH dp at the next effect.
     */
    public void setPitch(float pitch) {
        mPitch = pitch;
    }

    private void effect() {
        // The effect in progress is cancelled before the new one starts; its end listener is
        // dropped first, or cancel would chain the fade-out that hides the view. The scale that
        // listener would reset is reset here.
        if (mAnimatorSet != null) {
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.cancel();
            mAnimatorSet = null;
            setScaleX(1.0f);
            setScaleY(1.0f);
        }

        floatUp();
    }

    private void floatUp() {
        mAnimatorSet = new AnimatorSet();

        Collection<Animator> animatorCollection = new ArrayList<>();

        ObjectAnimator yAnimator = new ObjectAnimator();
        yAnimator.setTarget(this);
        yAnimator.setPropertyName("translationY");
        // An unset or non-positive pitch is replaced by the default in dp and stored, so later
        // effects keep it.
        if (mPitch <= 0) mPitch = SScreen.dpToPx(DEFAULT_PITCH);
        // The rise is clamped so the view's y never goes above 0. Translation is relative, hence
        // subtracting getTop(), the y without the last rise. Example: top 20, pitch 30 gives toY
        // clamped to 0 and a translation of -20.
        float toY = getTop() - mPitch;
        if (toY < 0) toY = 0;
        toY -= getTop();
        // Each run starts from a translationY of 0, so a view left raised by the last effect jumps
        // back down first.
        yAnimator.setFloatValues(0, toY);
        animatorCollection.add(yAnimator);

        ObjectAnimator alphaAnimator = new ObjectAnimator();
        alphaAnimator.setTarget(this);
        alphaAnimator.setPropertyName("alpha");
        alphaAnimator.setFloatValues(0.2f, 1.0f);
        animatorCollection.add(alphaAnimator);

        mAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
        mAnimatorSet.setDuration(600);
        mAnimatorSet.removeAllListeners();
        // Chains the second stage. Because effect removes this listener before cancelling, only a
        // rise that runs to its end leads to fadeOut.
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                fadeOut();
            }
        });
        mAnimatorSet.playTogether(animatorCollection);
        mAnimatorSet.start();
    }

    private void fadeOut() {
        mAnimatorSet = new AnimatorSet();
        Collection<Animator> animatorCollection = new ArrayList<>();

        ObjectAnimator alphaAnimator = new ObjectAnimator();
        alphaAnimator.setTarget(this);
        alphaAnimator.setPropertyName("alpha");
        alphaAnimator.setFloatValues(1.0f, 0);
        animatorCollection.add(alphaAnimator);

        ObjectAnimator xAnimator = new ObjectAnimator();
        xAnimator.setTarget(this);
        xAnimator.setPropertyName("scaleX");
        xAnimator.setFloatValues(1.0f, 1.5f);
        animatorCollection.add(xAnimator);

        ObjectAnimator yAnimator = new ObjectAnimator();
        yAnimator.setTarget(this);
        yAnimator.setPropertyName("scaleY");
        yAnimator.setFloatValues(1.0f, 1.5f);
        animatorCollection.add(yAnimator);

        mAnimatorSet.setInterpolator(new AccelerateInterpolator(1.5f));
        mAnimatorSet.setDuration(800);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Resets what fadeOut changed, except alpha, which the next floatUp sets from 0.2.
                // The listener is told only here, so an effect interrupted by a new text never
                // reports finished.
                setVisibility(INVISIBLE);
                setScaleX(1.0f);
                setScaleY(1.0f);
                if (mOnEffectPlaying != null) mOnEffectPlaying.finished();
                // Clearing the field tells effect that there is nothing left to cancel.
                mAnimatorSet = null;
            }
        });
        mAnimatorSet.playTogether(animatorCollection);
        mAnimatorSet.start();
    }

    public void setOnFinished(SOnEffectPlaying onEffectPlaying) {
        mOnEffectPlaying = onEffectPlaying;
    }
}
