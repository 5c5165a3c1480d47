/*
 * Declares a panel that slides out of its parent toward an edge and back, plus a Helper that views
 * can delegate to. The Helper animates translationX and translationY together over 500 ms on a
 * decelerating curve. It tracks mHidAlready so that repeated hide or show calls are ignored, and
 * it cancels any running animation before starting a new one. When an animation ends, it pins the
 * view to its target and notifies the SOnEffectPlaying listener.
 */
package com.velsadex.slib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.Collection;

public interface SSidePanelInterface {
    /**
     * Edge the panel leaves through. hide maps START to the left and END to the right, without
     * checking layout direction.
     */
    enum HideDirection {
        TOP, BOTTOM, START, END
    }

    void setOnPanelEffectPlaying(final SOnEffectPlaying l);

    void hide(final HideDirection dir);

    void show();

    class Helper {
        private final static boolean DEBUG = false;
        private final static String TAG = "SSidePanelInterface";

        private View mView;
        private SOnEffectPlaying mOnEffectPlaying;
        private AnimatorSet mAnimatorSet;
        private boolean mHidAlready;
        /**
         * Targets of the running animation, kept in fields so that the end listener can pin the
         * view to them.
         */
        private float mTargetX;
        private float mTargetY;

        public Helper(View view) {
            mView = view;
            mHidAlready = false;
        }

        public void setOnPanelEffectPlaying(final SOnEffectPlaying l) {
            mOnEffectPlaying = l;
        }

        /**
         * Ignored while already hidden. Direction sets the offset, e.g. TOP with top 100 and
         * height 50 gives translationY -150, and BOTTOM in a parent 800 high gives 700. A null
         * direction is treated as END.
         */
        public void hide(final HideDirection dir) {
            if ((mView == null) || mHidAlready) return;

            // The flag flips before the animation runs, so a show during a hide reverses from the
            // view's current position.
            mHidAlready = true;

            float targetX = 0;
            float targetY = 0;
            if (dir == HideDirection.TOP) {
                targetY = -mView.getTop() - mView.getHeight();
            } else if (dir == HideDirection.BOTTOM) {
                // BOTTOM and END move the view's top or left edge to the parent's far edge; this
                // requires the parent to be a View.
                targetY = ((View) mView.getParent()).getHeight() - mView.getTop();
            } else if (dir == HideDirection.START) {
                targetX = -mView.getLeft() - mView.getWidth();
            } else {
                // END example: left 20 in a parent 400 wide gives translationX 380.
                targetX = ((View) mView.getParent()).getWidth() - mView.getLeft();
            }

            // The old set's listeners are dropped before cancelling, so its end listener neither
            // snaps the view to the previous target nor reports finished(); the new animation
            // starts from where the view is.
            if (mAnimatorSet != null) {
                mAnimatorSet.removeAllListeners();
                mAnimatorSet.cancel();
                mAnimatorSet = null;
            }

            mAnimatorSet = new AnimatorSet();
            final Collection<Animator> animators = new ArrayList<>();
            ObjectAnimator transX = new ObjectAnimator();
            transX.setTarget(mView);
            transX.setPropertyName("translationX");
            mTargetX = targetX;
            // Starting from the current translation avoids a jump when an earlier animation was
            // cut short.
            transX.setFloatValues(mView.getTranslationX(), mTargetX);
            animators.add(transX);
            ObjectAnimator transY = new ObjectAnimator();
            transY.setTarget(mView);
            transY.setPropertyName("translationY");
            mTargetY = targetY;
            transY.setFloatValues(mView.getTranslationY(), mTargetY);
            animators.add(transY);
            mAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
            mAnimatorSet.setDuration(500);
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    // Setting the target again makes the view end exactly on it.
                    mView.setTranslationX(mTargetX);
                    mView.setTranslationY(mTargetY);
                    if (mOnEffectPlaying != null) {
                        mOnEffectPlaying.finished();
                    }
                }
            });
            mAnimatorSet.playTogether(animators);
            mAnimatorSet.start();
        }

        public void show() {
            // Ignored unless hidden. The view animates from wherever hide left it back to its
            // laid-out spot.
            if ((mView == null) || !mHidAlready) return;

            mHidAlready = false;

            if (mAnimatorSet != null) {
                mAnimatorSet.removeAllListeners();
                mAnimatorSet.cancel();
                mAnimatorSet = null;
            }

            mAnimatorSet = new AnimatorSet();
            final Collection<Animator> animators = new ArrayList<>();
            ObjectAnimator transX = new ObjectAnimator();
            transX.setTarget(mView);
            transX.setPropertyName("translationX");
            // Zero translation on both axes returns the view to its layout position.
            mTargetX = 0;
            transX.setFloatValues(mView.getTranslationX(), mTargetX);
            animators.add(transX);
            ObjectAnimator transY = new ObjectAnimator();
            transY.setTarget(mView);
            transY.setPropertyName("translationY");
            mTargetY = 0;
            transY.setFloatValues(mView.getTranslationY(), mTargetY);
            animators.add(transY);
            mAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
            mAnimatorSet.setDuration(500);
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    mView.setTranslationX(mTargetX);
                    mView.setTranslationY(mTargetY);
                    // The listener gets the same finished() call for show and hide, with nothing
                    // to say which one ended.
                    if (mOnEffectPlaying != null) {
                        mOnEffectPlaying.finished();
                    }
                }
            });
            mAnimatorSet.playTogether(animators);
            mAnimatorSet.start();
        }
    }
}
