/*
 * Shows a waiting overlay with a text message over an owner ViewGroup, and can spin an image until
 * the overlay is closed. open builds the overlay on first use, sets the text and brings it to the
 * front, then posts mAnimRunnable on a Handler. The runnable calls spinning, and each lap's end
 * listener posts the runnable again while the handler is set, so the rotation repeats. close stops
 * that loop by removing callbacks and clearing the handler before it cancels the animator. It then
 * removes the overlay from the owner and calls the listener with 0.
 */
package com.velsadex.slib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsadex.slib.R;

import java.util.ArrayList;
import java.util.Collection;

public class SWaitingWindow {
    private static final String TAG = "SWaitingWindow";
    private static final boolean DEBUG = false;

    private static final int DEFAULT_ANIM_DURATION = 1500;
    public static final int ANIM_TYPE_NONE      = 0x00;
    public static final int ANIM_TYPE_SPINNING  = 0x01;
    public static final int ANIM_TYPE_MAX       = 0x02;

    private ViewGroup mOwner;
    private RelativeLayout mLayWindow;
    private Handler mHandler;
    private int mAnimType;
    private AnimatorSet mAnimatorSet;

    private SOnWindowClosed mOnWindowClosed;

    public SWaitingWindow(ViewGroup owner, int animType) {
        mOwner = owner;
        int type;
        // Types outside [0, ANIM_TYPE_MAX) fall back to no animation, so -1 or 2 both become
        // ANIM_TYPE_NONE.
        if ((animType < 0) || (animType >= ANIM_TYPE_MAX)) {
            type = ANIM_TYPE_NONE;
        } else {
            type = animType;
        }
        mAnimType = type;
    }

    public void open(String text) {
        if (mOwner == null) return;
        // The overlay is built once and reused by later open calls until close removes it and
        // clears the reference.
        if (mLayWindow == null) {
            mLayWindow = new RelativeLayout(mOwner.getContext());
            mOwner.addView(mLayWindow);
            View.inflate(mOwner.getContext(), R.layout.slib_lay_waiting_window, mLayWindow);
            // The empty click handler consumes taps on the overlay root, so views underneath get
            // no clicks while it is shown.
            mLayWindow.findViewById(R.id.sib_ww_lay_waiting_window).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //nothing to do here
                }
            });
        }
        TextView tvInfo = mLayWindow.findViewById(R.id.slib_ww_tv_info);
        tvInfo.setText(text);
        mLayWindow.setVisibility(View.VISIBLE);
        // Raises the overlay above any children added to the owner after it was first attached.
        mLayWindow.bringToFront();
        // Cancels the previous lap before a fresh set replaces it, so two animators never drive
        // the same image.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        if (mAnimType != ANIM_TYPE_NONE) {
            mAnimatorSet = new AnimatorSet();

            // A Handler built with no arguments binds to the calling thread's Looper, so open has
            // to run on a thread that has one, such as the UI thread.
            if (mHandler == null) mHandler = new Handler();
            mHandler.post(mAnimRunnable);
        }
    }

    public void close() {
        if (mOwner == null) return;
        // The handler is cleared before the cancel below, because cancelling ends the set and its
        // end listener reposts only while mHandler is non-null.
        if (mHandler != null) {
            mHandler.removeCallbacks(mAnimRunnable);
            mHandler = null;
        }
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        if (mLayWindow != null) {
            mLayWindow.setVisibility(View.GONE);
            mOwner.removeView(mLayWindow);
            mLayWindow = null;
        }
        // The listener fires on every close where an owner exists, even if open was never called.
        if (mOnWindowClosed != null) {
            mOnWindowClosed.onClosed(0);
        }
    }

    public void setOnWindowClosed(SOnWindowClosed onWindowClosed) {
        mOnWindowClosed = onWindowClosed;
    }

    /**
     * Only ANIM_TYPE_SPINNING has work here; any other type posts nothing more, and the loop
     * stops.
     */
    private Runnable mAnimRunnable = new Runnable() {
        @Override
        public void run() {
            switch (mAnimType) {
                case ANIM_TYPE_SPINNING:
                    spinning();
                    break;
            }
        }
    };

    /**
     * Runs one 1500 ms linear 0 to 360 degree turn of the waiting image inside mAnimatorSet, which
     * open must have created. When the turn ends, the listener queues the next lap.
     */
    private void spinning() {
        Collection<Animator> animCol = new ArrayList<>();
        ObjectAnimator anim;

        View ivWaiting = mLayWindow.findViewById(R.id.slib_ww_iv_waiting);

        anim = new ObjectAnimator();
        anim.setTarget(ivWaiting);
        anim.setPropertyName("rotation");
        float[] values = new float[2];
        values[0] = 0;
        values[1] = 360;
        anim.setFloatValues(values);
        animCol.add(anim);

        mAnimatorSet.setInterpolator(new LinearInterpolator());
        mAnimatorSet.setDuration(DEFAULT_ANIM_DURATION);
        // Clears the last lap's listener so that each lap posts exactly one follow-up run instead
        // of one more per lap.
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (mHandler != null) mHandler.post(mAnimRunnable);
            }
        });
        mAnimatorSet.playTogether(animCol);
        mAnimatorSet.start();
    }
}
