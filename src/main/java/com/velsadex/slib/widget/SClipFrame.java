/*
 * Shows a bitmap behind a dimmed mask with a clear crop rectangle that has corner handles, and
 * cuts the chosen region out of the bitmap on request. Three rectangles hold the state: mImageRect
 * is the region of the bitmap in bitmap pixels, mViewRect is where that region is drawn on the
 * view, and mClipRect is the crop in view pixels. The init*Rect methods must run in that order
 * because each one reads the rectangle before it. Setup waits for the first layout with a nonzero
 * width; after that, pinch, double tap and an animator change the zoom, touch drags move a handle,
 * the crop or the image, and rotate animates before replacing the bitmap.
 */
package com.velsadex.slib.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.velsadex.slib.android.SGestureDetector;
import com.velsadex.slib.utils.SScreen;

@SuppressWarnings("unused")
public class SClipFrame extends View {
    @SuppressWarnings("PointlessBooleanExpression")
    private static final boolean DEBUG = false;
    private static final String TAG = "SClipFrame";

    /**
     * Space kept between the crop rectangle and each view edge; the crop is never set up or moved
     * closer to the border than this.
     */
    private static final float HANDLE_MARGIN = SScreen.dpToPx(30f);
    /**
     * Smallest width and height a handle drag may leave the crop with; smaller results are
     * rejected in moveHandle.
     */
    private static final float CLIPPER_MIN_SIZE = SScreen.dpToPx(100f);

    private static final int DEF_HANDLE_COLOR = 0xFF1296DB;
    private static final int DEF_MASK_COLOR = 0xE5000000;
    /**
     * Crop height divided by width, so the default crop is a tall 9:16 frame.
     */
    private static final float DEF_HEIGHT_WIDTH_RATIO = 16f / 9f;

    /**
     * The four ids match the corner order that checkHandle tests, so its loop index can be
     * returned as the id.
     */
    private static final int HANDLE_ID_NA = -1;
    private static final int HANDLE_ID_LT = 0;
    private static final int HANDLE_ID_RT = 1;
    private static final int HANDLE_ID_LB = 2;
    private static final int HANDLE_ID_RB = 3;
    /**
     * Side of the square touch zone centred on each crop corner.
     */
    private static final float HOT_ZONE_SIZE = SScreen.dpToPx(44f);
    private static final float HANDLE_LINE_WIDTH = SScreen.dpToPx(2f);
    /**
     * Length of each arm of the L-shaped corner marks.
     */
    private static final float HANDLE_LINE_LEN = SScreen.dpToPx(25f);

    /**
     * The three scale limits are multiples of mInitScale, not absolute factors.
     */
    private static final float SCALE_MIN = 0.6f;
    private static final float SCALE_PRESET = 0.8f;
    private static final float SCALE_MAX = 3f;

    /**
     * Source image; setup sets it and the end of a rotation replaces it.
     */
    private Bitmap mBmpBackground;
    private Paint mMaskPaint;
    /**
     * Crop rectangle in view pixels; it is empty while a scale animation runs.
     */
    private RectF mClipRect = new RectF();
    /**
     * Where mImageRect is drawn on the view, centred and never larger than the view.
     */
    private RectF mViewRect = new RectF();
    /**
     * Region of the bitmap, in bitmap pixels, that is drawn into mViewRect.
     */
    private Rect mImageRect = new Rect();

    private Paint mPaint = new Paint();
    private Paint mHandlePaint = new Paint();
    private Path mPath = new Path();

    private SGestureDetector mGestureDetector;

    /**
     * Scale at which the bitmap just covers the whole view, set by initScale.
     */
    private float mInitScale = 1f;
    private float mScale = 1f;
    /**
     * Scale at the start of the current pinch, which later pinch factors multiply.
     */
    private float mStartScale = 1f;
    private float mTargetScale = 1f;
    /**
     * Scale that the running animation settles on when it ends or is cancelled.
     */
    private boolean mImageOutBounds = false;

    private int mMaskColor = DEF_MASK_COLOR;
    private int mHandleColor = DEF_HANDLE_COLOR;
    private float mHeightWidthRatio = DEF_HEIGHT_WIDTH_RATIO;
    /**
     * Corner being dragged; while it is set, gestures bypass the detector.
     */
    private int mActiveHandleId = HANDLE_ID_NA;
    /**
     * True while a drag that began inside the crop moves the crop instead of the image.
     */
    private boolean mTouchInClip = false;
    /**
     * Last touch position, used to turn each move event into a delta.
     */
    private float mMoveX;
    private float mMoveY;
    /**
     * Sub-pixel remainder of image panning that is carried into the next moveImage call.
     */
    private float mPanRestX;
    private float mPanRestY;

    /**
     * True until the view has a width; drawing and touch handling are skipped until then.
     */
    private boolean mLayoutPending;

    private ValueAnimator mValueAnimator;

    private float mTargetDegree;
    private float mDegree;
    /**
     * Unrotated copy of the bitmap taken when a rotation starts; the final rotation is built from
     * it.
     */
    private Bitmap mRotateInitBitmap;
    private boolean mRotating = false;

    public SClipFrame(@NonNull Context context) {
        this(context, null, 0);
    }

    public SClipFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SClipFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SClipFrame(Context context, @Nullable AttributeSet attrs,
                      int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mMaskPaint = new Paint(Paint.DITHER_FLAG);
        mMaskPaint.setColor(0xFFFFFFFF);
        mMaskPaint.setStyle(Paint.Style.FILL);
        // DST_OUT clears whatever the paint covers, which punches the clear crop hole into the
        // mask layer in onDraw.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // Inside the constructor the width is normally still zero, so setup usually waits for the
        // layout listener below.
        if (getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }

        mGestureDetector = new SGestureDetector();
        mGestureDetector.setOnBasicGestureListener(new SGestureDetector.OnBasicGestureListener() {
            @Override
            public void onClicked(float x, float y) {
                performClick();
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(SClipFrame.this);
                }
            }

            @Override
            public void onDoubleClicked(float x, float y) {
                // Toggles between the preset and the maximum zoom: with mInitScale 1, a scale of
                // 0.8 goes to 3, while 3 or a pinched 1.2 goes back to 0.8.
                float targetScale = mScale != mInitScale * SCALE_PRESET ? mInitScale * SCALE_PRESET : mInitScale * SCALE_MAX;
                scaleEffect(targetScale);
            }

            @Override
            public void onPinched(float scale, float x1, float y1, float x2, float y2) {
                // A scale of exactly 1 marks the start of a pinch
                if (scale == 1f) mStartScale = mScale;

                // Steps outside the limits are ignored rather than clamped: with mInitScale 1 and
                // a start of 2, a factor of 1.6 gives 3.2, which is above 3, so the scale stays at
                // the last accepted value.
                float targetScale = mStartScale * scale;
                if (targetScale < mInitScale * SCALE_MIN || targetScale > mInitScale * SCALE_MAX)
                    return;
                mScale = targetScale;
                // The rects are rebuilt at once without animation, so the crop is re-centred at
                // its default size on every pinch step.
                initImageRect();
                initViewRect();
                initClipRect();
                invalidate();
            }

            @Override
            public void onSwipe(SGestureDetector.SwipeDirection directionX, SGestureDetector.SwipeDirection directionY) {
                Log.i(TAG, "onSwipe");
            }
        });

        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                // The first layout with a nonzero width finishes the deferred setup; later layout
                // changes do not rebuild anything.
                if (mLayoutPending && getWidth() > 0) {
                    mLayoutPending = false;
                    setupViews();
                    invalidate();
                }
            }
        });
    }

    /**
     * Computes the cover scale, builds the three rects at that scale, then animates down to the
     * preset zoom.
     */
    private void setupViews() {
        initScale();
        initImageRect();
        initViewRect();
        initClipRect();
        scaleEffect(mInitScale * SCALE_PRESET);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mLayoutPending) return;

        // While rotating, only the bitmap is drawn, turned about the view centre; the mask and
        // handles return once the rotated bitmap is in place.
        if (mRotating) {
            canvas.rotate(mDegree, getWidth() / 2f, getHeight() / 2f);
            drawBackgroundBitmap(canvas);
        } else {
            drawBackgroundBitmap(canvas);
            if (!mClipRect.isEmpty()) {
                // The mask needs its own layer so that the DST_OUT rectangle clears only the mask
                // color and not the bitmap drawn underneath.
                int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
                canvas.drawColor(mMaskColor);
                canvas.drawRect(mClipRect, mMaskPaint);
                canvas.restoreToCount(layer);
            }
            drawHandles(canvas);
        }
    }

    private void drawBackgroundBitmap(@NonNull Canvas canvas) {
        if (mBmpBackground != null && !mImageRect.isEmpty()) {
            canvas.drawBitmap(mBmpBackground, mImageRect, mViewRect, mPaint);
        }
    }

    /**
     * Draws an L at each crop corner, with both arms running inward along the crop edges.
     */
    private void drawHandles(@NonNull Canvas canvas) {
        mHandlePaint.setStyle(Paint.Style.STROKE);
        mHandlePaint.setStrokeWidth(HANDLE_LINE_WIDTH);
        mHandlePaint.setColor(mHandleColor);

        mPath.reset();
        mPath.moveTo(mClipRect.left + HANDLE_LINE_LEN, mClipRect.top);
        mPath.lineTo(mClipRect.left, mClipRect.top);
        mPath.lineTo(mClipRect.left, mClipRect.top + HANDLE_LINE_LEN);
        canvas.drawPath(mPath, mHandlePaint);

        mPath.reset();
        mPath.moveTo(mClipRect.right - HANDLE_LINE_LEN, mClipRect.top);
        mPath.lineTo(mClipRect.right, mClipRect.top);
        mPath.lineTo(mClipRect.right, mClipRect.top + HANDLE_LINE_LEN);
        canvas.drawPath(mPath, mHandlePaint);

        mPath.reset();
        mPath.moveTo(mClipRect.left + HANDLE_LINE_LEN, mClipRect.bottom);
        mPath.lineTo(mClipRect.left, mClipRect.bottom);
        mPath.lineTo(mClipRect.left, mClipRect.bottom - HANDLE_LINE_LEN);
        canvas.drawPath(mPath, mHandlePaint);

        mPath.reset();
        mPath.moveTo(mClipRect.right - HANDLE_LINE_LEN, mClipRect.bottom);
        mPath.lineTo(mClipRect.right, mClipRect.bottom);
        mPath.lineTo(mClipRect.right, mClipRect.bottom - HANDLE_LINE_LEN);
        canvas.drawPath(mPath, mHandlePaint);
    }

    /**
     * Takes the larger of the two view-to-bitmap ratios so the bitmap covers the view in both
     * directions; for example, a 1000x2000 view and a 4000x2000 bitmap give 0.25 and 1.0, so the
     * scale is 1.0.
     */
    private void initScale() {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (mBmpBackground != null && viewWidth > 0 && viewHeight > 0) {
            float scaleWidth = viewWidth / mBmpBackground.getWidth();
            float scaleHeight = viewHeight / mBmpBackground.getHeight();
            if (scaleWidth > scaleHeight) mInitScale = scaleWidth;
            else mInitScale = scaleHeight;
        } else mInitScale = 1f;
        mScale = mInitScale;
    }

    /**
     * Picks the bitmap region to show at mScale: it starts with the view size in bitmap pixels and
     * shrinks it to fit inside the bitmap while keeping the view's aspect ratio where it can. It
     * then centres the region, and it flags mImageOutBounds when the bitmap is larger so that
     * dragging can pan.
     */
    private void initImageRect() {
        if (mBmpBackground == null) {
            return;
        }

        mImageOutBounds = false;

        int translateDx = 0;
        int translateDy = 0;
        // Example: with a 1000x2000 view and scale 0.8, this gives 1250 and 2500 bitmap pixels.
        int width = (int) ((getWidth() / mScale) + 0.5f);
        int height = (int) ((getHeight() / mScale) + 0.5f);
        int bmpWidth = mBmpBackground.getWidth();
        int bmpHeight = mBmpBackground.getHeight();
        float heightWidthRatio = (float) height / (float) width;
        int adjustHeight;
        // In the example, 4000 is greater than 1250, so the height is 1250 * 2 = 2500, which is
        // then capped to the bitmap's 2000.
        if (bmpWidth > width) {
            adjustHeight = (int) (width * heightWidthRatio + 0.5f);
            if (adjustHeight > bmpHeight) {
                adjustHeight = bmpHeight;
            }
        } else {
            width = bmpWidth;
            adjustHeight = bmpHeight;
        }
        // In the example, 2000 is not greater than 2500, so the height becomes 2000 and the width
        // stays 1250.
        if (adjustHeight > height) {
            int adjustWidth = (int) (height / heightWidthRatio + 0.5f);
            if (adjustWidth <= bmpWidth) {
                width = adjustWidth;
            }
        } else {
            height = adjustHeight;
        }

        if (bmpWidth > width) {
            mImageOutBounds = true;
            translateDx = (bmpWidth - width) / 2;
        }
        // In the example, the offset is (4000 - 1250) / 2 = 1375 across and 0 down, so the region
        // is (1375, 0, 2625, 2000).
        if (bmpHeight > height) {
            mImageOutBounds = true;
            translateDy = (bmpHeight - height) / 2;
        }

        mImageRect.set(translateDx, translateDy, width + translateDx, height + translateDy);
    }

    /**
     * Scales the region back to view pixels, caps it to the view and centres it; the example
     * region at 0.8 becomes 1000x1600 at (0, 200).
     */
    private void initViewRect() {
        int viewW = getWidth();
        int viewH = getHeight();
        float width = mImageRect.width() * mScale;
        float height = mImageRect.height() * mScale;
        if (width > viewW) width = viewW;
        if (height > viewH) height = viewH;
        float left = (viewW - width) / 2f;
        float top = (viewH - height) / 2f;
        mViewRect.set(left, top, left + width, top + height);
    }

    /**
     * Sets the crop to the largest rectangle with the required ratio that fits both the drawn
     * image and the view minus the margins, centred in the view. For example, with a room of
     * 900x1200 and a ratio of 16/9, 1200 is less than 900 * 1.78 = 1600, so the width becomes 1200
     * / 1.78 = 675 and the crop is 675x1200.
     */
    private void initClipRect() {
        float width = mViewRect.width();
        float height = mViewRect.height();
        // With no image drawn, the crop is left as it was.
        if (width <= 0 || height <= 0) return;

        float maxWidth = getWidth() - HANDLE_MARGIN * 2;
        float maxHeight = getHeight() - HANDLE_MARGIN * 2;
        if (width > maxWidth) width = maxWidth;
        if (height > maxHeight) height = maxHeight;
        if (height < width * mHeightWidthRatio) {
            width = height / mHeightWidthRatio;
        } else {
            height = width * mHeightWidthRatio;
        }
        float left = (getWidth() - width) / 2f;
        float top = (getHeight() - height) / 2f;
        mClipRect.set(left, top, left + width, top + height);
    }

    /**
     * Any running animation is cancelled first, and its cancel listener snaps mScale to that
     * animation's own target, so the new animation starts from there.
     */
    private void scaleEffect(float targetScale) {
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
            mValueAnimator = null;
        }

        mTargetScale = targetScale;
        mValueAnimator = new ValueAnimator();
        mValueAnimator.setFloatValues(mScale, mTargetScale);
        mValueAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
        mValueAnimator.setDuration(500);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mScale = (float) animation.getAnimatedValue();
                initImageRect();
                initViewRect();
                // The crop is cleared during each frame so that no mask hole is drawn while the
                // image size is changing.
                mClipRect.setEmpty();
                invalidate();
            }
        });
        mValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Disabling the view makes onTouchEvent swallow touches for the length of the
                // animation.
                setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setEnabled(true);
                // End and cancel do the same work, so the scale always lands on the target and the
                // crop is rebuilt, whichever way the animation stops.
                mScale = mTargetScale;
                initImageRect();
                initViewRect();
                initClipRect();
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setEnabled(true);
                mScale = mTargetScale;
                initImageRect();
                initViewRect();
                initClipRect();
                invalidate();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mValueAnimator.start();
    }

    /**
     * Always rotates from the copy taken at the start of the animation, so the full target angle
     * is applied once rather than added to an earlier result.
     */
    private void rotateDegree(float degree) {
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.setRotate(degree);
        mBmpBackground = Bitmap.createBitmap(mRotateInitBitmap, 0, 0,
                mRotateInitBitmap.getWidth(), mRotateInitBitmap.getHeight(),
                rotateMatrix, false);
    }

    private void rotateEffect(float targetDegree) {
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
            mValueAnimator = null;
        }

        // The copy fixes the starting image; the degree animates from 0 to the target and is
        // applied to the canvas only, until the end listener swaps in a rotated bitmap.
        mRotateInitBitmap = mBmpBackground.copy(Bitmap.Config.ARGB_8888, true);
        mTargetDegree = targetDegree;
        mValueAnimator = new ValueAnimator();
        mValueAnimator.setFloatValues(0f, mTargetDegree);
        mValueAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
        mValueAnimator.setDuration(500);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mDegree = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mRotating = true;
                setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setEnabled(true);
                mRotating = false;
                // The rotated bitmap can have different dimensions, so the three rects are rebuilt
                // at the current scale.
                rotateDegree(mTargetDegree);
                initImageRect();
                initViewRect();
                initClipRect();
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setEnabled(true);
                mRotating = false;
                rotateDegree(mTargetDegree);
                initImageRect();
                initViewRect();
                initClipRect();
                invalidate();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mValueAnimator.start();
    }

    private OnClickListener mOnClickListener;

    /**
     * The listener is kept here and called from the gesture detector's click; View receives an
     * empty listener, so its own click handling does nothing with it.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        mOnClickListener = l;
        if (l == null) {
            super.setOnClickListener(null);
        } else {
            super.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false before setup lets the touch go to other views.
        if (mLayoutPending) return false;
        // Touches are consumed but ignored while an animation has the view disabled.
        if (!isEnabled()) return true;
        boolean checked = false;
        float x = event.getX();
        float y = event.getY();

        // Taps and pinches go to the detector only when no corner is being dragged; if it consumes
        // the event, the switch below is skipped.
        if (mActiveHandleId == HANDLE_ID_NA) {
            checked = mGestureDetector.onTouchEvent(event);
        }
        if (!checked) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press on a corner zone starts a resize, a press inside the crop starts
                    // moving the crop, and a press elsewhere pans the image only when the image is
                    // larger than its drawn area. Otherwise false is returned, and the rest of
                    // that gesture is not delivered here.
                    mActiveHandleId = checkHandle(mClipRect, x, y);
                    mTouchInClip = false;
                    if (mActiveHandleId == HANDLE_ID_NA) {
                        if (mClipRect.contains(x, y)) {
                            mTouchInClip = true;
                            checked = true;
                        } else if (mImageOutBounds) {
                            checked = true;
                        } else {
                            checked = false;
                        }

                        mMoveX = x;
                        mMoveY = y;
                    } else {
                        checked = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mActiveHandleId == HANDLE_ID_NA && !mTouchInClip) {
                        checked = false;
                    } else {
                        checked = true;
                    }
                    mActiveHandleId = HANDLE_ID_NA;
                    mTouchInClip = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    boolean redraw = true;
                    if (mActiveHandleId != HANDLE_ID_NA) {
                        // The crop changes only if moveHandle accepts the new rectangle; a
                        // rejected move leaves the crop as it was and still counts as handled.
                        if (SClipFrame.moveHandle(mClipRect, mViewRect, mActiveHandleId,
                                x, y, mHeightWidthRatio,
                                CLIPPER_MIN_SIZE, CLIPPER_MIN_SIZE)) {
                            invalidate();
                        }
                    } else if (mTouchInClip) {
                        float dx = x - mMoveX;
                        float dy = y - mMoveY;
                        float width = mClipRect.width();
                        float height = mClipRect.height();
                        mClipRect.offset(dx, dy);
                        // The bounds for the crop are the drawn image shrunk to the same margin
                        // limits that initClipRect uses.
                        RectF rect = new RectF(mViewRect);
                        float maxWidth = getWidth() - HANDLE_MARGIN * 2;
                        float maxHeight = getHeight() - HANDLE_MARGIN * 2;
                        if (rect.width() > maxWidth) {
                            float gap = (rect.width() - maxWidth) / 2f;
                            rect.left += gap;
                            rect.right -= gap;
                        }
                        if (rect.height() > maxHeight) {
                            float gap = (rect.height() - maxHeight) / 2f;
                            rect.top += gap;
                            rect.bottom -= gap;
                        }
                        // Whatever the clip rect overshoots is passed on to the image
                        float imgDx = 0f;
                        float imgDy = 0f;
                        if (mClipRect.left < rect.left) {
                            imgDx = mClipRect.left - rect.left;
                            mClipRect.left = rect.left;
                            mClipRect.right = mClipRect.left + width;
                        }
                        if (mClipRect.top < rect.top) {
                            imgDy = mClipRect.top - rect.top;
                            mClipRect.top = rect.top;
                            mClipRect.bottom = mClipRect.top + height;
                        }
                        // The right and bottom checks run after the left and top ones, so when
                        // both sides overshoot, the right and bottom values win.
                        if (mClipRect.right > rect.right) {
                            imgDx = mClipRect.right - rect.right;
                            mClipRect.right = rect.right;
                            mClipRect.left = mClipRect.right - width;
                        }
                        if (mClipRect.bottom > rect.bottom) {
                            imgDy = mClipRect.bottom - rect.bottom;
                            mClipRect.bottom = rect.bottom;
                            mClipRect.top = mClipRect.bottom - height;
                        }
                        // Example: with the crop's left edge at 100, a bound at 90 and a drag of
                        // -30, the crop stops at 90 and the image pans by -20 view pixels to show
                        // more on the left.
                        moveImage(imgDx, imgDy);
                        invalidate();
                    } else if (mImageOutBounds) {
                        // The delta is reversed, so the region moves against the finger and the
                        // picture appears to follow it.
                        moveImage(mMoveX - x, mMoveY - y);
                        invalidate();
                    } else {
                        redraw = false;
                        checked = false;
                    }
                    if (redraw) checked = true;

                    mMoveX = x;
                    mMoveY = y;
                    break;
            }
        }

        return checked;
    }

    /**
     * dx and dy are view pixels, turned into bitmap pixels by the drawn scale; the rounding rest is
     * kept for the next step, so slow drags add up. Keeps the region's size and clamps it inside
     * the bitmap, so panning stops at the bitmap edges.
     */
    private void moveImage(float dx, float dy) {
        if (mImageRect.isEmpty()) return;
        if (dx == 0 && dy == 0) return;
        int width = mImageRect.width();
        int height = mImageRect.height();
        // Example at scale 1.6: a drag of 1 view pixel is 0.625, which moves the region 1 and
        // leaves -0.375; the next 1-pixel drag gives 0.25, which moves 0 and leaves 0.25.
        dx = dx / mScale + mPanRestX;
        dy = dy / mScale + mPanRestY;
        mPanRestX = dx - Math.round(dx);
        mPanRestY = dy - Math.round(dy);
        mImageRect.offset(Math.round(dx), Math.round(dy));

        // The clamps keep the width and height unchanged, so they hold only while the region is no
        // larger than the bitmap, which initImageRect ensures.
        if (mImageRect.left < 0) {
            mImageRect.left = 0;
            mImageRect.right = mImageRect.left + width;
        }
        if (mImageRect.top < 0) {
            mImageRect.top = 0;
            mImageRect.bottom = mImageRect.top + height;
        }
        if (mImageRect.right > mBmpBackground.getWidth()) {
            mImageRect.right = mBmpBackground.getWidth();
            mImageRect.left = mImageRect.right - width;
        }
        if (mImageRect.bottom > mBmpBackground.getHeight()) {
            mImageRect.bottom = mBmpBackground.getHeight();
            mImageRect.top = mImageRect.bottom - height;
        }
    }

    /**
     * Returns the first corner whose square zone contains the point, testing in the order
     * left-top, right-top, left-bottom, right-bottom; a null rect or a miss gives HANDLE_ID_NA.
     */
    private static int checkHandle(RectF clipRect, float x, float y) {
        if (clipRect != null) {
            PointF[] pts = new PointF[4];
            pts[0] = new PointF(clipRect.left, clipRect.top);
            pts[1] = new PointF(clipRect.right, clipRect.top);
            pts[2] = new PointF(clipRect.left, clipRect.bottom);
            pts[3] = new PointF(clipRect.right, clipRect.bottom);

            for (int i = 0; i < pts.length; i++) {
                PointF pt = pts[i];
                RectF rect = new RectF();
                rect.set(pt.x - HOT_ZONE_SIZE / 2, pt.y - HOT_ZONE_SIZE / 2,
                        pt.x + HOT_ZONE_SIZE / 2, pt.y + HOT_ZONE_SIZE / 2);
                if (rect.contains(x, y)) {
                    return i;
                }
            }
        }
        return HANDLE_ID_NA;
    }

    /**
     * Proposes a crop with the dragged corner at the finger and the opposite corner fixed, then
     * trims it to the ratio. clipRect is changed only when the result passes every check, and the
     * return value tells whether it did.
     */
    private static boolean moveHandle(@NonNull RectF clipRect, RectF maxRect, int handleId, float x,
                                      float y, float ratio, float minWidth,
                                      float minHeight) {
        RectF xyRect = new RectF(clipRect);
        switch (handleId) {
            case HANDLE_ID_LT:
                xyRect.left = x;
                xyRect.top = y;
                break;
            case HANDLE_ID_RT:
                xyRect.right = x;
                xyRect.top = y;
                break;
            case HANDLE_ID_LB:
                xyRect.left = x;
                xyRect.bottom = y;
                break;
            case HANDLE_ID_RB:
                xyRect.right = x;
                xyRect.bottom = y;
                break;
            default:
                Log.i(TAG, "moveHandle false 1");
                return false;
        }

        // A corner dragged past the opposite edge would invert the rectangle, so that move is
        // rejected.
        if (xyRect.left >= xyRect.right || xyRect.top >= xyRect.bottom) {
            Log.i(TAG, "moveHandle false 2");
            return false;
        }

        float width = xyRect.width();
        float height = xyRect.height();
        // The side that is too long for the ratio is shortened, anchored at the fixed corner. For
        // example, with a ratio of 2, dragging the right-bottom corner of (100, 100, 400, 700) to
        // (500, 700) gives 400x600; 600 is less than 800, so the width becomes 300 and the crop
        // does not change.
        if (ratio > 0) {
            float adjustHeight = width * ratio;
            boolean adjusted = false;
            if (height > adjustHeight) {
                adjusted = true;
                height = adjustHeight;
            } else if (height < adjustHeight) {
                adjusted = true;
                width = height / ratio;
            } else {
                adjusted = false;
            }

            if (adjusted) {
                switch (handleId) {
                    case HANDLE_ID_LT:
                        xyRect.left = xyRect.right - width;
                        xyRect.top = xyRect.bottom - height;
                        break;
                    case HANDLE_ID_RT:
                        xyRect.right = xyRect.left + width;
                        xyRect.top = xyRect.bottom - height;
                        break;
                    case HANDLE_ID_LB:
                        xyRect.left = xyRect.right - width;
                        xyRect.bottom = xyRect.top + height;
                        break;
                    case HANDLE_ID_RB:
                        xyRect.right = xyRect.left + width;
                        xyRect.bottom = xyRect.top + height;
                        break;
                    default:
                        Log.i(TAG, "moveHandle false 3");
                        return false;
                }
            }
        }

        // maxRect is the drawn image, so a resize can never reach past the picture.
        if (maxRect != null && !maxRect.contains(xyRect)) {
            Log.i(TAG, "moveHandle false 4");
            return false;
        }

        // These width and height values are the ratio-adjusted ones, so the minimum applies to the
        // final size.
        if (width >= minWidth && height >= minHeight) {
            clipRect.set(xyRect);
            return true;
        } else {
            Log.i(TAG, "moveHandle false 5");
            return false;
        }
    }

    /**
     * The bitmap and colors are stored now, and the views are built now if the view already has a
     * width; otherwise the layout listener builds them later.
     */
    public void setup(@NonNull Bitmap bitmap, int handleColor,
                      int maskColor) {
        mBmpBackground = bitmap;
        mHandleColor = handleColor;
        mMaskColor = maskColor;

        if (!mLayoutPending) {
            setupViews();
        }
    }

    public void setHeightWidthRatio(float heightWidthRatio) {
        // Only ratios of 1 or more are accepted, meaning square or taller crops; others are
        // ignored. An accepted ratio resets the crop to its centred default, which discards any
        // resize or move.
        if (heightWidthRatio >= 1) {
            mHeightWidthRatio = heightWidthRatio;

            initClipRect();
            invalidate();
        }
    }

    public void rotate(float degree) {
        rotateEffect(degree);
    }

    /**
     * Returns the part of the bitmap under the crop, or the whole bitmap when the crop or region
     * is empty, which includes the time while a scale animation runs.
     */
    public Bitmap getBitmap() {
        if (mBmpBackground == null) {
            return null;
        }

        int resX = 0;
        int resY = 0;
        int resWidth;
        int resHeight;
        if (mImageRect.isEmpty() || mClipRect.isEmpty() || mScale <= 0f) {
            resWidth = mBmpBackground.getWidth();
            resHeight = mBmpBackground.getHeight();
        } else {
            // Maps the crop's offset and size within the drawn image onto the bitmap region by
            // proportion. For example, with region (1375, 0, 2625, 2000), view rect (0, 200, 1000,
            // 1800) and crop (100, 400, 775, 1600), the result starts at (1500, 250) and is
            // 844x1500.
            float dx = mClipRect.left - mViewRect.left;
            float dy = mClipRect.top - mViewRect.top;
            resX = mImageRect.left + (int) (dx / mViewRect.width() * mImageRect.width() + 0.5f);
            resY = mImageRect.top + (int) (dy / mViewRect.height() * mImageRect.height() + 0.5f);
            resWidth = (int) (mClipRect.width() / mViewRect.width() * mImageRect.width() + 0.5f);
            resHeight = (int) (mClipRect.height() / mViewRect.height() * mImageRect.height() + 0.5f);
            // Offset and size are rounded apart, so a clip at the bitmap's right or bottom edge
            // can end one pixel past it; the cut then starts one pixel earlier.
            resX = Math.min(resX, mBmpBackground.getWidth() - resWidth);
            resY = Math.min(resY, mBmpBackground.getHeight() - resHeight);
        }

        return Bitmap.createBitmap(mBmpBackground, resX, resY, resWidth, resHeight);
    }
}
