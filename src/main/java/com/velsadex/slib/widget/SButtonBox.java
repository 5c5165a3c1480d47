/*
 * Folds its children onto one anchor child and unfolds them back, either animated or at once.
 * foldUp and unfold build one AnimatorSet of translation and optional rotation animators, disable
 * the children while it runs and restore their saved enabled states when it ends. showMin and
 * showMax make the same moves instantly. The anchor defaults to the first child and is brought to
 * the front, and the saved visibility and enabled lists are indexed by child position in that
 * order. Hiding and showing the whole box as a side panel is delegated to
 * SSidePanelInterface.Helper.
 */
package com.velsadex.slib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SButtonBox extends RelativeLayout implements SSidePanelInterface {

    private static final boolean DEBUG = false;
    private static final String TAG = "SButtonBox";

    private static final int DEFAULT_ANIM_DURATION = 500;

    /**
     * True once a fold, animated or instant, has finished, and false again once an unfold has; it
     * decides whether the saved visibility list is kept.
     */
    private boolean mFolded = false;
    /**
     * Which children were visible before folding, by child index. unfold and showMax restore it,
     * and children without an entry count as visible.
     */
    private List<Boolean> mVisibleList;
    /**
     * Enabled state of each child captured at the start of an animation and restored when it ends.
     */
    private List<Boolean> mEnabledList;

    /**
     * Child the others collapse onto; null means the first child is picked at the next fold or
     * unfold.
     */
    private View mAnchorView;
    private boolean mHorizontalOnly;
    private boolean mVerticalOnly;
    private boolean mSpinning;
    private int mDuration;
    private AnimatorSet mAnimatorSet;
    private SOnEffectPlaying mOnEffectPlaying;

    public SButtonBox(Context context) {
        this(context, null, 0);
    }

    public SButtonBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SButtonBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SButtonBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mFolded = false;
        mDuration = DEFAULT_ANIM_DURATION;
    }

    /**
     * horizontalOnly moves children only along x, and verticalOnly only along y; with both true
     * nothing is translated. A duration of 0 or less falls back to 500 ms.
     */
    public void setup(View anchorView, boolean horizontalOnly, boolean verticalOnly, boolean spinning, int duration) {
        mAnchorView = anchorView;
        mHorizontalOnly = horizontalOnly;
        mVerticalOnly = verticalOnly;
        mSpinning = spinning;
        if (duration > 0) {
            mDuration = duration;
        } else {
            mDuration = DEFAULT_ANIM_DURATION;
        }
    }

    public boolean isFolded() {
        return mFolded;
    }

    public void setOnEffectPlaying(SOnEffectPlaying listener) {
        mOnEffectPlaying = listener;
    }

    public void setHorizontalOnly(boolean horizontalOnly) {
        mHorizontalOnly = horizontalOnly;
    }

    public void setVerticalOnly(boolean verticalOnly) {
        mVerticalOnly = verticalOnly;
    }

    /**
     * Children beyond the saved list, or all of them when there is no list, are simply enabled.
     */
    private void setEnabledByList() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (mEnabledList != null && i < mEnabledList.size()) {
                child.setEnabled(mEnabledList.get(i));
            } else {
                child.setEnabled(true);
            }
        }
    }

    /**
     * With one child or none there is nothing to collapse, so the instant showMin runs instead and
     * this call itself reports nothing to the listener.
     */
    public void foldUp() {
        if (getChildCount() <= 1) {
            showMin();
            return;
        }

        if (mAnchorView == null) {
            mAnchorView = getChildAt(0);
        }
        // Moving the anchor to the end of the child order draws it above the others and fixes the
        // index order used by the saved lists.
        mAnchorView.bringToFront();

        // Cancelling a running set runs its end listener, so the previous fold or unfold finishes
        // its bookkeeping before the enabled states are captured again below.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }

        mAnimatorSet = new AnimatorSet();
        mEnabledList = new ArrayList<>();
        Collection<Animator> animatorCollection = new ArrayList<>();
        float pivotX = mAnchorView.getX();
        float pivotY = mAnchorView.getY();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            mEnabledList.add(child.isEnabled());
            child.setEnabled(false);
            // Offset from the child's current position, including any translation, to the anchor's
            // position; the motion starts from that translation.
            float dX = pivotX - child.getX();
            float dY = pivotY - child.getY();

            // The anchor stays put, but it was still disabled and recorded above, so its enabled
            // state is restored too.
            if (child == mAnchorView) continue;

            if (!mVerticalOnly) {
                ObjectAnimator xAnimator = new ObjectAnimator();
                xAnimator.setTarget(child);
                xAnimator.setPropertyName("translationX");
                // Example: an anchor at x 0 and a child at x 120 with no translation give a dX of
                // -120, so translationX runs from 0 to -120 and the child ends on the anchor's
                // left edge.
                xAnimator.setFloatValues(child.getTranslationX(), child.getTranslationX() + dX);
                animatorCollection.add(xAnimator);
            }

            if (!mHorizontalOnly) {
                ObjectAnimator yAnimator = new ObjectAnimator();
                yAnimator.setTarget(child);
                yAnimator.setPropertyName("translationY");
                yAnimator.setFloatValues(child.getTranslationY(), child.getTranslationY() + dY);
                animatorCollection.add(yAnimator);
            }

            if (mSpinning) {
                ObjectAnimator rAnimator = new ObjectAnimator();
                rAnimator.setTarget(child);
                rAnimator.setPropertyName("rotation");
                // Two full turns; the end angle of 720 looks the same as 0, and unfold spins back
                // from 720.
                rAnimator.setFloatValues(0, 360 * 2);
                animatorCollection.add(rAnimator);
            }
        }

        mAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
        mAnimatorSet.setDuration(mDuration);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Visibility is captured after the motion and before hiding, so unfold can restore
                // which children were visible. A box already folded keeps the list saved then.
                boolean wasFolded = mFolded;
                mFolded = true;

                if (!wasFolded) mVisibleList = new ArrayList<>();

                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);

                    if (!wasFolded) mVisibleList.add(child.getVisibility() == VISIBLE);
                    if (child == mAnchorView) {
                        child.setVisibility(VISIBLE);
                    } else {
                        // Non-anchor children are hidden only after the motion, so they are seen
                        // sliding in before they vanish.
                        child.setVisibility(INVISIBLE);
                    }
                }
                setEnabledByList();
                if (mOnEffectPlaying != null) mOnEffectPlaying.finished();
            }
        });
        mAnimatorSet.playTogether(animatorCollection);
        mAnimatorSet.start();
    }

    public void unfold() {
        if (getChildCount() <= 1) {
            showMax();
            return;
        }

        if (mAnchorView == null) {
            mAnchorView = getChildAt(0);
        }
        mAnchorView.bringToFront();

        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }

        mAnimatorSet = new AnimatorSet();
        mEnabledList = new ArrayList<>();
        Collection<Animator> animatorCollection = new ArrayList<>();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            mEnabledList.add(child.isEnabled());
            child.setEnabled(false);

            //show it with prepared dX and dY
            if (mVisibleList != null && i < mVisibleList.size()) {
                child.setVisibility(mVisibleList.get(i) ? VISIBLE: INVISIBLE);
            } else {
                child.setVisibility(VISIBLE);
            }

            if (child == mAnchorView) continue;

            if (!mVerticalOnly) {
                ObjectAnimator xAnimator = new ObjectAnimator();
                xAnimator.setTarget(child);
                xAnimator.setPropertyName("translationX");
                // Translation returns to 0, the child's laid-out position, whatever offset the
                // fold applied.
                xAnimator.setFloatValues(child.getTranslationX(), 0);
                animatorCollection.add(xAnimator);
            }

            if (!mHorizontalOnly) {
                ObjectAnimator yAnimator = new ObjectAnimator();
                yAnimator.setTarget(child);
                yAnimator.setPropertyName("translationY");
                yAnimator.setFloatValues(child.getTranslationY(), 0);
                animatorCollection.add(yAnimator);
            }

            if (mSpinning) {
                ObjectAnimator rAnimator = new ObjectAnimator();
                rAnimator.setTarget(child);
                rAnimator.setPropertyName("rotation");
                rAnimator.setFloatValues(360 * 2, 0);
                animatorCollection.add(rAnimator);
            }
        }

        mAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
        mAnimatorSet.setDuration(mDuration);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mFolded = false;
                setEnabledByList();
                if (mOnEffectPlaying != null) mOnEffectPlaying.finished();
            }
        });
        mAnimatorSet.playTogether(animatorCollection);
        mAnimatorSet.start();
    }

    /**
     * Instant fold: applies the same offsets as foldUp at once, marks the box folded and reports
     * nothing to the listener.
     */
    public void showMin() {
        if (getChildCount() == 0) return;

        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }

        if (mAnchorView == null) {
            mAnchorView = getChildAt(0);
        }
        // As in foldUp, the list is recorded in the order after the anchor moves to the front.
        mAnchorView.bringToFront();

        // A box already folded keeps the visibility list saved then.
        boolean wasFolded = mFolded;
        if (!wasFolded) mVisibleList = new ArrayList<>();
        float pivotX = mAnchorView.getX();
        float pivotY = mAnchorView.getY();
        mFolded = true;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            float dX = pivotX - child.getX();
            float dY = pivotY - child.getY();
            if (!wasFolded) mVisibleList.add(child.getVisibility() == VISIBLE);
            if (child == mAnchorView) {
                child.setVisibility(VISIBLE);
                continue;
            }

            if (!mVerticalOnly) {
                child.setTranslationX(child.getTranslationX() + dX);
            }
            if (!mHorizontalOnly) {
                child.setTranslationY(child.getTranslationY() + dY);
            }
            child.setVisibility(INVISIBLE);
        }
    }

    /**
     * Instant unfold: restores the saved visibility and zero translation, but leaves enabled
     * states and rotation alone and brings no child to the front.
     */
    public void showMax() {
        if (getChildCount() == 0) return;

        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }

        if (mAnchorView == null) {
            mAnchorView = getChildAt(0);
        }

        mFolded = false;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (mVisibleList != null && i < mVisibleList.size()) {
                child.setVisibility(mVisibleList.get(i) ? VISIBLE : INVISIBLE);
            } else {
                child.setVisibility(VISIBLE);
            }

            if (child == mAnchorView) continue;

            if (!mVerticalOnly) {
                child.setTranslationX(0);
            }
            if (!mHorizontalOnly) {
                child.setTranslationY(0);
            }
        }
    }

    /**
     * Changes one child's visibility and its entry in the saved list, so a later unfold or showMax
     * keeps the change; a view that is not a child is ignored.
     */
    public void setVisibility(View view, int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child == view) {
                if (mVisibleList != null && i < mVisibleList.size()) {
                    mVisibleList.set(i, visibility == VISIBLE);
                }
                child.setVisibility(visibility);
            }
        }
    }

    /**
     * Panel hide and show for the whole box go through this helper, which is built with this view
     * when the box is constructed.
     */
    SSidePanelInterface.Helper helper = new SSidePanelInterface.Helper(this);

    @Override
    public void setOnPanelEffectPlaying(SOnEffectPlaying listener) {
        helper.setOnPanelEffectPlaying(listener);
    }

    @Override
    public void hide(SSidePanelInterface.HideDirection hideDirection) {
        helper.hide(hideDirection);
    }

    @Override
    public void show() {
        helper.show();
    }
}
