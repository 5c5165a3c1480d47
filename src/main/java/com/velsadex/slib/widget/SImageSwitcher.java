/*
 * Image button that flips between two images on every tap and keeps its own side flag. After each
 * flip it notifies an OnSideChangedListener and then any click listener given through
 * setOnClickListener. The images come from the SImageOptions srcSideA/srcSideB attributes or from
 * the setters. The side-panel calls go to an SSidePanelInterface.Helper.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.velsadex.slib.R;

public class SImageSwitcher extends SImageButton implements SSidePanelInterface {
    private static final String TAG                         = "SImageSwitcher";
    private static final boolean DEBUG                      = false;

    public interface OnSideChangedListener {
        void sideChanged(boolean onSideA);
    }

    private int mSideAResId;
    private int mSideBResId;
    private boolean mOnSideA;
    /**
     * Holds the caller's click listener; the listener actually installed on the view is the toggle
     * set in init. The SImageButton constructor's setOnClickListener call also lands here.
     */
    private View.OnClickListener mOnClickListener;
    private OnSideChangedListener mOnSideChangedListener;

    /**
     * This field hides the helper inherited from SImageButton; the side-panel methods here use
     * this one.
     */
    SSidePanelInterface.Helper helper = new SSidePanelInterface.Helper(this);

    public SImageSwitcher(Context context) {
        this(context, null, 0);
    }

    public SImageSwitcher(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SImageSwitcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyleable(context, attrs, defStyleAttr, 0);
        init();
    }

    private void initStyleable(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SImageOptions, defStyleAttr, defStyleRes);
        mSideAResId = typedArray.getResourceId(R.styleable.SImageOptions_srcSideA, 0);
        mSideBResId = typedArray.getResourceId(R.styleable.SImageOptions_srcSideB, 0);
        typedArray.recycle();
    }

    private void init() {
        mOnSideA = true;
        setImageResource(mSideAResId);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Side A goes to side B and side B to side A, with the image swapped to match.
                if (mOnSideA) {
                    mOnSideA = false;
                    setImageResource(mSideBResId);
                } else {
                    mOnSideA = true;
                    setImageResource(mSideAResId);
                }
                // Called after the flip, so the listener receives the new side.
                if (mOnSideChangedListener != null) {
                    mOnSideChangedListener.sideChanged(mOnSideA);
                }
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v);
                }
            }
        });
    }

    public void setSrcSideA(int resId) {
        // Only stores the id; the shown image changes on the next flip or setToSideA.
        mSideAResId = resId;
    }

    public int getSrcSideA() {
        return mSideAResId;
    }

    public void setSrcSideB(int resId) {
        mSideBResId = resId;
    }

    public int getSrcSideB() {
        return mSideBResId;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Stored instead of installed, so taps still flip the image first and then call it.
        mOnClickListener = l;
    }

    public boolean isOnSideA() {
        return mOnSideA;
    }

    public void setToSideA() {
        // Sets the side without notifying the side-changed listener.
        mOnSideA = true;
        setImageResource(mSideAResId);
    }

    public void setToSideB() {
        mOnSideA = false;
        setImageResource(mSideBResId);
    }

    public void setOnSideChangedListener(OnSideChangedListener onSideChangedListener) {
        mOnSideChangedListener = onSideChangedListener;
    }

    /**
     *  SSidePanelInterface
     */

    @Override
    public void setOnPanelEffectPlaying(SOnEffectPlaying onEffectPlaying) {
        helper.setOnPanelEffectPlaying(onEffectPlaying);
    }

    @Override
    public void hide(SSidePanelInterface.HideDirection direction) {
        helper.hide(direction);
    }

    @Override
    public void show() {
        helper.show();
    }
}
