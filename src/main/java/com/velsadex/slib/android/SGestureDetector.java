/*
 * Turns raw touch events on a View into click, double-click, long-hold, swipe and pinch callbacks,
 * driven from the owner's onTouchEvent. A small state machine in mClickEventStatus is advanced by
 * the touch events and by two Handler-posted runnables: a step timer (mRunnable) that moves a
 * press towards a hold, and a click timer (mRunnableClick) that holds a tap back long enough to
 * see whether a second tap follows. Pinch scale is measured against the finger distance at pinch
 * start, and swipe direction comes from a VelocityTracker read at ACTION_UP. The nested Helper
 * wires the detector to a View and keeps a clamped pinch scale.
 */
package com.velsadex.slib.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.PointF;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.velsadex.slib.utils.SGeometry;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SOnEffectPlaying;

import java.util.ArrayList;
import java.util.Collection;

public class SGestureDetector {
    private static final String TAG = "SGestureDetector";
    private static final boolean DEBUG = false;

    /**
     * Compared against VelocityTracker output computed with units of 1000, so the threshold is in
     * pixels per second.
     */
    private static final float SWIPE_MIN_SPEED = 21f; //单位: px/s
    private static final float MOVE_DISTANCE_TOLERANCE = SScreen.dpToPx(4f);
    /**
     * Timings in milliseconds, used as Handler post delays: the first step timer after a press,
     * how long a released tap waits for a second tap, the double-click window, and the default
     * extra wait before a press counts as a hold.
     */
    private static final int BASIC_DOWN_DELAY = 80;
    private static final int CLICK_DELAY_MAX = 150;
    private static final int DOUBLE_CLICK_DELAY_MAX = 400;
    private static final int HOLD_DELAY_MIN = 2000;
    /**
     * Pinch changes in scale no larger than this are not reported, which filters out jitter
     * between MOVE events.
     */
    private static final float PINCH_SCALE_TOLERANCE = 0.005f;

    /**
     * IDLE until a press; DOWN or DOWN_DOUBLE while a first or second press is down; CHECK_HOLD
     * once the step timer has fired and a hold is awaited; HOLD_HAPPENED after onHoldStart;
     * CLICK_HAPPENED after a tap is released but not yet reported; BIZARRE once the gesture moved
     * too far or gained fingers, so no click or hold comes from it.
     */
    private enum ClickEventStatus {
        IDLE, DOWN, CHECK_HOLD, HOLD_HAPPENED, CLICK_HAPPENED, DOWN_DOUBLE, BIZARRE
    }

    public enum SwipeDirection {
        NONE, UP, DOWN, LEFT, RIGHT
    }

    public interface OnBasicGestureListener {
        void onClicked(float x, float y);
        void onDoubleClicked(float x, float y);
        void onSwipe(SwipeDirection directionX, SwipeDirection directionY);
        void onPinched(float scale, float x1, float y1, float x2, float y2);
    }

    public interface OnExtGestureListener {
        void onHoldStart(float x, float y);
        boolean onHoldMove(float x, float y);
        void onHoldEnd();
        void onPinchStart();
        void onPinchEnd();
    }

    public interface OnDoubleClickListener {
        void onDoubleClick(View owner);
    }

    public interface OnPinchListener {
        void onPinch(View owner, float scale);
    }

    private VelocityTracker mVt;
    private Handler mHandler;
    private Handler mHandlerClick;
    private OnBasicGestureListener mOnBasicGestureListener;
    private OnExtGestureListener mOnExtGestureListener;
    /**
     * Latest positions of pointer indices 0 and 1, refreshed at the top of every onTouchEvent
     * before the action is handled.
     */
    private PointF[] mFingerAtPoints = new PointF[]{new PointF(), new PointF()};
    /**
     * Where the first finger went down; click, double-click and movement tolerance all use this
     * point.
     */
    private PointF mDownAtPoint = new PointF();
    private ClickEventStatus mClickEventStatus = ClickEventStatus.IDLE;

    /**
     * Pinch state: mPinchInitDistance is the finger distance at pinch start and the divisor for
     * every reported scale, and mPinchPrevScale is the last scale actually reported.
     */
    private boolean mPinchDetected = false;
    private double mPinchInitDistance = 0f;
    private float mPinchPrevScale = 1f;

    /**
     * Set as soon as any event of the gesture has two or more pointers, and cleared only on
     * ACTION_DOWN and ACTION_UP, so it stays true after one finger lifts.
     */
    private boolean mMultiTouched = false;
    private boolean mDoubleClickEnabled = true;
    /**
     * Extra wait after the first step timer before a held press becomes a hold; with defaults a
     * hold starts about 400 + 2000 ms after the press.
     */
    private int mHoldCheckDelay = HOLD_DELAY_MIN;

    /**
     * Step timer: a pending click is reported, a press that is still down moves to CHECK_HOLD and
     * re-arms for mHoldCheckDelay, and a CHECK_HOLD that is still down becomes a hold.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mClickEventStatus == ClickEventStatus.CLICK_HAPPENED) {
                if (mOnBasicGestureListener != null) {
                    mOnBasicGestureListener.onClicked(mDownAtPoint.x, mDownAtPoint.y);
                }
                mClickEventStatus = ClickEventStatus.IDLE;
            } else if (mClickEventStatus == ClickEventStatus.DOWN || mClickEventStatus == ClickEventStatus.DOWN_DOUBLE) {
                mClickEventStatus = ClickEventStatus.CHECK_HOLD;
                startDelayProcess(mHoldCheckDelay);
            } else if (mClickEventStatus == ClickEventStatus.CHECK_HOLD) {
                if (mOnExtGestureListener != null) {
                    mOnExtGestureListener.onHoldStart(mFingerAtPoints[0].x, mFingerAtPoints[0].y);
                }
                mClickEventStatus = ClickEventStatus.HOLD_HAPPENED;
            }
        }
    };

    /**
     * Click timer: reports a tap that no second press cancelled; it and the step timer may both
     * find CLICK_HAPPENED, and whichever runs first reports the click and sets IDLE, so the other
     * does nothing.
     */
    private Runnable mRunnableClick = new Runnable() {
        @Override
        public void run() {
            if (mClickEventStatus == ClickEventStatus.CLICK_HAPPENED) {
                if (mOnBasicGestureListener != null) {
                    mOnBasicGestureListener.onClicked(mDownAtPoint.x, mDownAtPoint.y);
                }
                releaseDelayProcess();
                mClickEventStatus = ClickEventStatus.IDLE;
            }
        }
    };

    /**
     * Returns true for pointer down and up, for every move while multi-touched, and the listener's
     * answer for moves during a hold; otherwise false, including on ACTION_DOWN.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        final int index = event.getActionIndex();
        final int count = event.getPointerCount();
        boolean wasMultiTouched = mMultiTouched;

        // Only pointer indices 0 and 1 are tracked; a third finger's position is never read.
        if (count >= 2) {
            mFingerAtPoints[0].set(event.getX(0), event.getY(0));
            mFingerAtPoints[1].set(event.getX(1), event.getY(1));
            mMultiTouched = true;
        } else if (count == 1) {
            mFingerAtPoints[0].set(event.getX(), event.getY());
        }

        switch(event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A fresh tracker per gesture; it is recycled on ACTION_UP or ACTION_CANCEL.
                mVt = VelocityTracker.obtain();
                mVt.clear();
                mDownAtPoint.set(mFingerAtPoints[0].x, mFingerAtPoints[0].y);
                mMultiTouched = false;
                mPinchDetected = false;
                //检测连点
                if (mClickEventStatus == ClickEventStatus.CLICK_HAPPENED) {
                    // The pending click is cancelled by releaseClickDelay below, and the step
                    // timer restarts, so the second press has its own window before a hold check.
                    releaseDelayProcess();
                    mClickEventStatus = ClickEventStatus.DOWN_DOUBLE;
                    startDelayProcess(DOUBLE_CLICK_DELAY_MAX);
                } else {
                    mClickEventStatus = ClickEventStatus.DOWN;
                    //开始计时
                    if (mDoubleClickEnabled) {
                        startDelayProcess(DOUBLE_CLICK_DELAY_MAX);
                    } else {
                        // Takes the smaller of BASIC_DOWN_DELAY and the hold delay, e.g. 80 ms
                        // with the default 2000, so with double-click off a hold starts about 2080
                        // ms after the press.
                        startDelayProcess(BASIC_DOWN_DELAY > mHoldCheckDelay ? mHoldCheckDelay : BASIC_DOWN_DELAY);
                    }
                }
                // Cancels a tap still waiting on the click timer, so the first tap of a
                // double-click is never reported as a click.
                releaseClickDelay();
                break;

            case MotionEvent.ACTION_MOVE:
                if (mVt != null) {
                    mVt.addMovement(event);
                }
                if (mMultiTouched) {
                    // Covers a MOVE that is the first event of the gesture seen with two pointers,
                    // when no ACTION_POINTER_DOWN set up the pinch.
                    if (!wasMultiTouched) {
                        pinchInit();
                    }

                    if (mPinchDetected) {
                        // Scale is the current finger distance over the distance at pinch start,
                        // e.g. 250 px against 200 px gives 1.25.
                        float scale = (float) (SGeometry.distance(mFingerAtPoints[0], mFingerAtPoints[1])/mPinchInitDistance);
                        if (Math.abs(scale - mPinchPrevScale) > PINCH_SCALE_TOLERANCE) {
                            //调用回调
                            if (mOnBasicGestureListener != null) {
                                mOnBasicGestureListener.onPinched(scale, mFingerAtPoints[0].x, mFingerAtPoints[0].y, mFingerAtPoints[1].x, mFingerAtPoints[1].y);
                            }
                        } else {
                            //忽略本次，不更新prev值
                            return true;
                        }
                        // The previous scale moves only when a scale is reported, so slow drift
                        // adds up until it passes the tolerance instead of being lost step by
                        // step.
                        mPinchPrevScale = scale;
                    }
                    return true;
                } else if (mClickEventStatus == ClickEventStatus.DOWN
                        || mClickEventStatus == ClickEventStatus.DOWN_DOUBLE
                        || mClickEventStatus == ClickEventStatus.CHECK_HOLD) {
                    // A finger that strays more than 4 dp from where it went down stops the timers
                    // and turns the gesture into BIZARRE, so no click, double-click or hold is
                    // reported.
                    if (SGeometry.distance(mDownAtPoint, mFingerAtPoints[0]) > MOVE_DISTANCE_TOLERANCE) {
                        //移动超出限定时，判别为非法触摸式
                        releaseDelayProcess();
                        mClickEventStatus = ClickEventStatus.BIZARRE;
                    }
                } else if (mClickEventStatus == ClickEventStatus.HOLD_HAPPENED) {
                    if (mOnExtGestureListener != null) {
                        // During a hold the listener decides whether the move is consumed.
                        return mOnExtGestureListener.onHoldMove(mFingerAtPoints[0].x, mFingerAtPoints[0].y);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                log("ACTION_UP " + index);
                if (mVt != null) {
                    //计算速度
                    mVt.computeCurrentVelocity(1000); //单位1000
                    float vx = mVt.getXVelocity();
                    float vy = mVt.getYVelocity();
                    SwipeDirection dx = SwipeDirection.NONE;
                    SwipeDirection dy = SwipeDirection.NONE;
                    if (vx >= SWIPE_MIN_SPEED) {
                        dx = SwipeDirection.RIGHT;
                    } else if (vx <= -SWIPE_MIN_SPEED) {
                        dx = SwipeDirection.LEFT;
                    }
                    if (vy >= SWIPE_MIN_SPEED) {
                        dy = SwipeDirection.DOWN;
                    } else if (vy <= -SWIPE_MIN_SPEED) {
                        dy = SwipeDirection.UP;
                    }
                    log("xv " + vx + ", yv" + vy + ", dirx " + dx + ", diry " + dy);
                    // Each axis is judged on its own, so a diagonal flick reports both directions;
                    // the click and hold handling below still runs for the same release.
                    if (dx != SwipeDirection.NONE || dy != SwipeDirection.NONE) {
                        if (mOnBasicGestureListener != null) {
                            mOnBasicGestureListener.onSwipe(dx, dy);
                        }
                    }
                }

                // A gesture that ever had two fingers ends with no click, whatever its timing.
                if (mMultiTouched) {
                    //计算并通知缩放完成
                    pinchEndIfNecessary();
                    mClickEventStatus = ClickEventStatus.IDLE;
                } else if (mClickEventStatus == ClickEventStatus.DOWN){
                    // The tap is only marked here; one of the two timers reports it later, unless
                    // a second press arrives first.
                    mClickEventStatus = ClickEventStatus.CLICK_HAPPENED;
                    if (mDoubleClickEnabled) {
                        startClickDelay(CLICK_DELAY_MAX); //点击事件延迟，用于判断是不是双击
                    } else {
                        startClickDelay(0);
                    }
                } else {
                    if (mClickEventStatus == ClickEventStatus.DOWN_DOUBLE) {
                        if (mOnBasicGestureListener != null) {
                            mOnBasicGestureListener.onDoubleClicked(mDownAtPoint.x, mDownAtPoint.y);
                        }
                    } else if (mClickEventStatus == ClickEventStatus.CHECK_HOLD) {
                        if (mOnBasicGestureListener != null) {
                            mOnBasicGestureListener.onClicked(mDownAtPoint.x, mDownAtPoint.y);
                        }
                    } else if (mClickEventStatus == ClickEventStatus.HOLD_HAPPENED) {
                        if (mOnExtGestureListener != null) {
                            mOnExtGestureListener.onHoldEnd();
                        }
                    }

                    //抬起后重置状态，允许重入（即多次调用本函数）
                    releaseClickDelay();
                    releaseDelayProcess();
                    mClickEventStatus = ClickEventStatus.IDLE;
                }
                // These run on every UP, and the switch then falls into the ACTION_CANCEL case,
                // where only the tracker recycling applies to an UP.
                mMultiTouched = false;
                mPinchDetected = false;
                // 继续执行下面的回收

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture stops the step timer, so no click or hold starts for it, and
                // a hold already started ends.
                if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    if (mClickEventStatus == ClickEventStatus.HOLD_HAPPENED && mOnExtGestureListener != null) {
                        mOnExtGestureListener.onHoldEnd();
                    }
                    releaseDelayProcess();
                    mClickEventStatus = ClickEventStatus.IDLE;
                }
                // After recycling, mVt still refers to the recycled tracker until the next
                // ACTION_DOWN replaces it.
                if (mVt != null) {
                    mVt.recycle();
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                log("ACTION_POINTER_DOWN " + index);
                // Pointer index 1 joining starts a pinch; a third or later finger ends it.
                if (index == 1) {
                    //通知缩放开始
                    pinchInit();
                } else if (index > 1) {
                    //三点以上触摸出现，判定为放开，重新初始化触摸状态
                    pinchEndIfNecessary();
                }

                //多点触摸时，就算有后续UP等事件，也清楚已流产
                releaseDelayProcess();
                // Once a second finger lands, the gesture can no longer end in a click or hold.
                mClickEventStatus = ClickEventStatus.BIZARRE;
                mMultiTouched = true;

                result = true;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                log("ACTION_POINTER_UP " + index);
                // After one of the two tracked fingers lifts, the pinch ends, but mMultiTouched
                // stays set, so the remaining finger's moves are consumed and its UP reports no
                // click.
                if (index == 0 || index == 1) {
                    //通知缩放结束，但后续UP等事件会继续进入，只不过此时只剩一根手指!
                    pinchEndIfNecessary();
                }
                result = true;
                break;

        }
        return result;
    }

    /**
     * Records the baseline distance and reports an initial scale of exactly 1, which Helper takes
     * as the start of a pinch.
     */
    private void pinchInit() {
        mPinchDetected = true;
        mPinchInitDistance = SGeometry.distance(mFingerAtPoints[0], mFingerAtPoints[1]);
        mPinchPrevScale = 1;
        if (mOnExtGestureListener != null) {
            mOnExtGestureListener.onPinchStart();
        }
        if (mOnBasicGestureListener != null) {
            mOnBasicGestureListener.onPinched(1 , mFingerAtPoints[0].x, mFingerAtPoints[0].y, mFingerAtPoints[1].x, mFingerAtPoints[1].y);
        }
    }

    /**
     * Guarded by mPinchDetected so onPinchEnd fires once per pinch even when several events end
     * it.
     */
    private void pinchEndIfNecessary() {
        if (mPinchDetected) {
            mPinchDetected = false;
            if (mOnExtGestureListener != null) {
                mOnExtGestureListener.onPinchEnd();
            }
        }
    }

    /**
     * The Handler is created lazily on the calling thread's Looper; a delay of zero or less posts
     * to run as soon as possible.
     */
    private void startDelayProcess(int delayTime) {
        if (mHandler == null) {
            mHandler = new Handler();
        }

        if (delayTime <= 0) {
            mHandler.post(mRunnable);
        } else {
            mHandler.postDelayed(mRunnable, delayTime);
        }
    }

    /**
     * Dropping the Handler after removing the runnable means the next start creates a new one.
     */
    private void releaseDelayProcess() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }
    }

    //用于判断是否双击
    private void startClickDelay(int delayTime) {
        // Same lazy-Handler scheme as the step timer, but for the click timer; a delay of 0 is
        // used when double-click is off, so the click is reported without waiting.
        if (mHandlerClick == null) {
            mHandlerClick = new Handler();
        }
        if (delayTime <= 0) {
            mHandlerClick.post(mRunnableClick);
        } else {
            mHandlerClick.postDelayed(mRunnableClick, delayTime);
        }
    }

    private void releaseClickDelay() {
        if (mHandlerClick != null) {
            mHandlerClick.removeCallbacks(mRunnableClick);
            mHandlerClick = null;
        }
    }

    /**
     * True if this event has several pointers or any earlier event of the current gesture had
     * them.
     */
    public boolean isMultiTouched(@NonNull MotionEvent event) {
        return event.getPointerCount() > 1 || mMultiTouched;
    }

    public void setOnBasicGestureListener(OnBasicGestureListener listener) {
        mOnBasicGestureListener = listener;
    }

    public void setOnExtGestureListener(OnExtGestureListener listener) {
        mOnExtGestureListener = listener;
    }

    public void setDoubleClickEnabled(boolean enabled) {
        mDoubleClickEnabled = enabled;
    }

    /**
     * Takes effect from the next step timer; no range check is made.
     */
    public void setHoldCheckDelay(int delay) {
        mHoldCheckDelay = delay;
    }

    private static void log(String log) {
    }

    /**
     * Binds a detector to one View: clicks call performClick and the click listener, double-clicks
     * and pinches go to their listeners, and the pinch scale is tracked against a minimum and
     * maximum.
     */
    public static class Helper {
        private SGestureDetector mGestureDetector;
        private float mScale = 1f;
        private float mStartScale = 1f;
        private float mScaleMin = 0f;
        private float mScaleMax = 0f;
        private View mOwner;
        private View.OnClickListener mOnClickListener;
        private OnDoubleClickListener mOnDoubleClickListener;
        private OnPinchListener mOnPinchListener;
        private AnimatorSet mAnimatorSet;

        public static final float DEFAULT_SCALE_MIN = 0.5f;
        public static final float DEFAULT_SCALE_MAX = 3f;

        public Helper(@NonNull View owner) {
            this(owner, 1, 0, 0);
        }

        /**
         * Non-positive bounds fall back to the defaults 0.5 and 3, and a non-positive initial
         * scale becomes 1.
         */
        public Helper(@NonNull View owner, float initScale, float scaleMin, float scaleMax) {
            mOwner = owner;
            mScaleMin = scaleMin <= 0 ? DEFAULT_SCALE_MIN : scaleMin;
            mScaleMax = scaleMax <= 0 ? DEFAULT_SCALE_MAX : scaleMax;
            mScale = initScale <= 0 ? 1 : initScale;
            mStartScale = mScale;
            init();
        }

        private void init() {
            mGestureDetector = new SGestureDetector();
            mGestureDetector.setOnBasicGestureListener(new OnBasicGestureListener() {
                @Override
                public void onClicked(float x, float y) {
                    log("onClicked");
                    // performClick runs the View's own click handling before the listener set here
                    // is called.
                    mOwner.performClick();
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(mOwner);
                    }
                }

                @Override
                public void onDoubleClicked(float x, float y) {
                    log("onDoubleClicked");
                    if (mOnDoubleClickListener != null) {
                        mOnDoubleClickListener.onDoubleClick(mOwner);
                    }
                }

                @Override
                public void onSwipe(SwipeDirection directionX, SwipeDirection directionY) {
                    log("onSwipe");
                }

                @Override
                public void onPinched(float scale, float x1, float y1, float x2, float y2) {
                    log("onPinched " + scale + " (" + x1 + "," + y1 + "," + x2 + "," + y2 + ")");
                    float newScale;

                    // The opening report of 1 from pinchInit marks a new pinch, so later scales
                    // multiply the scale reached so far instead of resetting it.
                    if (scale == 1) {
                        //刚检测到pinch
                        mStartScale = mScale;
                    }
                    newScale = mStartScale * scale;
                    // Out-of-range results are dropped, not clamped: from a start of 2, a pinch of
                    // 1.25 gives 2.5 and is applied, but 1.6 gives 3.2 and is ignored, so mScale
                    // keeps the last in-range value.
                    if (mOnPinchListener != null && newScale >= mScaleMin && newScale <= mScaleMax) {
                        mScale = newScale;
                        mOnPinchListener.onPinch(mOwner, mScale);
                    }
                }
            });
        }

        public boolean onTouchEvent(MotionEvent event) {
            return mGestureDetector.onTouchEvent(event);
        }

        public void setOnClickListener(View.OnClickListener listener) {
            mOnClickListener = listener;
        }

        public void setOnDoubleClickListener(OnDoubleClickListener listener) {
            mOnDoubleClickListener = listener;
        }

        public void setOnPinchListener(OnPinchListener listener) {
            mOnPinchListener = listener;
        }

        /**
         * Toggles between the two values: a view already at scale with no translation goes to
         * scaleWhenFar, anything else goes to scale; e.g. scale 2 and far 1 send a view at 2 to 1
         * and a view at 1 to 2. Only scaleX is compared.
         */
        public float scaleOnDoubleClick(@NonNull final View owner, float scale, float scaleWhenFar, final SOnEffectPlaying onEffectPlaying) {
            float target = scale;
            if (owner.getScaleX() == target && owner.getTranslationX() == 0 && owner.getTranslationY() == 0) { //当前已经放大，而target恰好是放大值时，则target等于Far，等于在回位
                target = scaleWhenFar;
            }
            // The next pinch starts from the scale the view ends at.
            mScale = target;

            // When the view already sits at the target, nothing animates and the callback hears
            // only finished, without started.
            if (owner.getScaleX() == target && owner.getTranslationX() == 0 && owner.getTranslationY() == 0) {
                if (onEffectPlaying != null) {
                    onEffectPlaying.finished();
                }
            } else {
                startScaleEffect(owner, target, onEffectPlaying);
            }

            return target;
        }

        private void startScaleEffect(@NonNull final View owner, final float targetScale, final SOnEffectPlaying onEffectPlaying) {
            // Cancelling a running set runs its end listener, which snaps the view to the earlier
            // target before the new start values are read below.
            if (mAnimatorSet != null) {
                mAnimatorSet.cancel();
                mAnimatorSet = null;
            }

            mAnimatorSet = new AnimatorSet();
            ObjectAnimator animator;
            Collection<Animator> as = new ArrayList<>();

            //scaleX
            if (owner.getScaleX() != targetScale) {
                animator = new ObjectAnimator();
                animator.setTarget(owner);
                animator.setPropertyName("scaleX");
                animator.setFloatValues(owner.getScaleX(), targetScale);
                as.add(animator);
            }
            //scaleY
            if (owner.getScaleY() != targetScale) {
                animator = new ObjectAnimator();
                animator.setTarget(owner);
                animator.setPropertyName("scaleY");
                animator.setFloatValues(owner.getScaleY(), targetScale);
                as.add(animator);
            }
            //translationX
            if (owner.getTranslationX() != 0f) {
                animator = new ObjectAnimator();
                animator.setTarget(owner);
                animator.setPropertyName("translationX");
                animator.setFloatValues(owner.getTranslationX(), 0f);
                as.add(animator);
            }
            //translationY
            if (owner.getTranslationY() != 0f) {
                animator = new ObjectAnimator();
                animator.setTarget(owner);
                animator.setPropertyName("translationY");
                animator.setFloatValues(owner.getTranslationY(), 0f);
                as.add(animator);
            }

            mAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
            mAnimatorSet.setDuration(500);
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Final values are set exactly, whatever the interpolated values were when the
                    // animation ended or was cancelled.
                    owner.setScaleX(targetScale);
                    owner.setScaleY(targetScale);
                    owner.setTranslationX(0);
                    owner.setTranslationY(0);
                    if (onEffectPlaying != null) {
                        onEffectPlaying.finished();
                    }
                }
            });
            mAnimatorSet.playTogether(as);
            mAnimatorSet.start();
            if (onEffectPlaying != null) {
                onEffectPlaying.started();
            }
        }

        /**
         * Scales both axes alike about the View's pivot and leaves translation unchanged.
         */
        public void scaleOnPinch(@NonNull View owner, float scale) {
            owner.setScaleX(scale);
            owner.setScaleY(scale);
        }

        public boolean isMultiTouched(@NonNull MotionEvent event) {
            return mGestureDetector.isMultiTouched(event);
        }
    }

}
