/*
 * Shows a full-window guide overlay on top of an activity's decor view. The overlay is inflated
 * from a layout resource and driven by a GuideInfo that lists tappable rectangles. open builds the
 * view, and setup inflates the layout and records the owner and the GuideInfo. The rectangles are
 * resolved against the view's size only once it has been laid out with a nonzero width, and the
 * layout callback runs after that. Every touch goes to a gesture detector. A single tap inside a
 * rectangle, or anywhere when the list is empty, reports an index to the click callback and stores
 * the returned step id in SConfigsBase.
 */
package com.velsadex.slib.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.android.SGestureDetector;
import com.velsadex.slib.info.SConfigsBase;

import java.util.ArrayList;
import java.util.List;

public class SGuideView extends RelativeLayout {
    private static final String TAG                         = "SGuideView";
    private static final boolean DEBUG                      = false;

    private SActivityBase mOwner;
    private GuideInfo mGuideInfo;
    private SGestureDetector mGestureDetector;
    /**
     * True while setupViews still has to run because the view had no width or no GuideInfo yet; it
     * is cleared so the rectangles are converted only once.
     */
    private boolean mLayoutPending;

    public SGuideView(Context context) {
        this(context, null, 0);
    }

    public SGuideView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SGuideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public SGuideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Called from the constructors, where mGuideInfo has not been set yet, so this branch
        // always marks setup as pending.
        if (getWidth() <= 0 || mGuideInfo == null) {
            mLayoutPending = true;
        } else {
            mLayoutPending = false;
            setupViews();
        }
        mGestureDetector = new SGestureDetector();
        mGestureDetector.setDoubleClickEnabled(false);
        mGestureDetector.setOnBasicGestureListener(new SGestureDetector.OnBasicGestureListener() {
            @Override
            public void onClicked(float x, float y) {
                // Stays -1 when no click callback is set, so closing the guide also records step
                // id -1.
                int stepId = -1;
                // With no rectangles, a tap anywhere counts and passes index -1.
                if (mGuideInfo.rectList.isEmpty()) {
                    if (mGuideInfo.onElementClicked != null) {
                        stepId = mGuideInfo.onElementClicked.onClicked(-1);
                    } else {
                        close(mOwner);
                    }
                    SConfigsBase.setGuideStepId(stepId);
                } else {
                    // Only the first rectangle that contains the tap is reported; a tap outside
                    // every rectangle does nothing.
                    for (int i = 0; i < mGuideInfo.rectList.size(); i++) {
                        if (mGuideInfo.rectList.get(i).contains(x, y)) {
                            if (mGuideInfo.onElementClicked != null) {
                                stepId = mGuideInfo.onElementClicked.onClicked(i);
                            } else {
                                close(mOwner);
                            }
                            SConfigsBase.setGuideStepId(stepId);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onDoubleClicked(float x, float y) {
            }

            @Override
            public void onPinched(float startX1, float startY1, float startX2, float startY2, float scale) {
            }

            @Override
            public void onSwipe(SGestureDetector.SwipeDirection swipeDirX, SGestureDetector.SwipeDirection swipeDirY) {
            }
        });

        // The first layout with a real width runs the deferred setupViews; later layouts are
        // ignored because mLayoutPending is already false.
        addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mLayoutPending && getWidth() > 0 && mGuideInfo != null) {
                    mLayoutPending = false;
                    setupViews();
                }
            }
        });
    }

    private void setupViews() {
        // Negative coordinates are offsets from the right or bottom edge, e.g. left -200 in a
        // 1080-wide view becomes 880. The RectF objects in GuideInfo are changed in place, so the
        // click handler tests against the converted values.
        for (RectF rectf : mGuideInfo.rectList) {
            if (rectf.left < 0) {
                rectf.left += getWidth();
            }
            if (rectf.top < 0) {
                rectf.top += getHeight();
            }
            if (rectf.right < 0) {
                rectf.right += getWidth();
            }
            if (rectf.bottom < 0) {
                rectf.bottom += getHeight();
            }
        }

        // Runs after the rectangles are resolved, so the callback sees final coordinates.
        if (mGuideInfo.onLayoutCallback != null) {
            mGuideInfo.onLayoutCallback.layoutDone(this);
        }
    }

    public void setup(@NonNull SActivityBase owner, @NonNull GuideInfo guideInfo) {
        mOwner = owner;
        mGuideInfo = guideInfo;

        // The guide layout becomes the children of this view.
        View.inflate(mOwner, mGuideInfo.layoutResId, this);

        // When called from open the view is not attached yet, so its width is 0 and the conversion
        // waits for the layout listener.
        if (getWidth() <= 0 || mGuideInfo == null) {
            mLayoutPending = true;
        } else {
            mLayoutPending = false;
            setupViews();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        // Returning true consumes every touch, so views under the overlay receive none while it is
        // shown.
        return true;
    }

    public static void open(@NonNull SActivityBase owner, @NonNull GuideInfo guideInfo) {
        SGuideView view;
        view = new SGuideView(owner);
        // Setup runs before the view joins the decor view; it is measured there afterwards, and
        // the layout listener then finishes setup.
        view.setup(owner, guideInfo);
        ((ViewGroup) owner.getWindow().getDecorView()).addView(view);
    }

    public static void close(@NonNull SActivityBase owner) {
        ViewGroup vg = (ViewGroup) owner.getWindow().getDecorView();
        View view;
        // Walks backwards so that removing a child does not shift the indices still to be visited;
        // every guide view on the decor view is removed, not just one.
        for (int i = vg.getChildCount() - 1; i >= 0; i--) {
            view = vg.getChildAt(i);
            if (view instanceof SGuideView) {
                vg.removeView(view);
            }
        }
    }

    public interface OnLayoutCallback {
        void layoutDone(View v);
    }

    public interface OnGuideElementClicked {
        /**
         * Returns the step id to store for the tapped index, which is -1 when the rectangle list
         * is empty.
         */
        int onClicked(int index);
    }

    public static class GuideInfo {
        public int id;
        public int layoutResId;
        /**
         * Rectangles in view coordinates; negative values are measured from the far edge (see
         * setupViews).
         */
        public List<RectF> rectList = new ArrayList<>();
        public OnLayoutCallback onLayoutCallback;
        public OnGuideElementClicked onElementClicked;
    }
}
