/*
 * Image option that shows one of two images, side A or side B, and acts as one choice in a group.
 * A tap first reports the click. If the option is on side A, it then turns to side B and tells its
 * container and listener. The side state lives in an SOptionInterface.Helper, and this class swaps
 * the image to match it.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.velsadex.slib.R;

public class SImageOption extends SImageButton implements SOptionInterface {
    private static final String TAG                         = "SImageOption";
    private static final boolean DEBUG                      = false;

    private int mSideAResId;
    private int mSideBResId;
    private SOptionInterface.Helper mSOptionInterfaceHelper;

    public SImageOption(Context context) {
        this(context, null, 0);
    }

    public SImageOption(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SImageOption(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Created before init, since setToSideA in init uses it.
        mSOptionInterfaceHelper = new SOptionInterface.Helper(this);
        // This private initStyleable is separate from SImageButton's, which has already read the
        // SButtons colors in the superclass constructor.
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
        // Starts on side A with the side A image shown.
        setToSideA();
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClick fires first, so the listener sees the click before select changes the
                // side.
                SImageOption.this.onClick();
                SImageOption.this.select();
            }
        });
    }

    public void setSrcSideA(int resId) {
        // Only stores the id; the shown image changes on the next setToSideA.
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
    public boolean isOnSideA() {
        return mSOptionInterfaceHelper.isOnSideA();
    }

    @Override
    public void setToSideA() {
        mSOptionInterfaceHelper.setToSideA();
        // The image is set after the helper flag, so the picture follows the recorded side.
        setImageResource(mSideAResId);
    }

    @Override
    public void setToSideB() {
        mSOptionInterfaceHelper.setToSideB();
        setImageResource(mSideBResId);
    }

    public void setOnOptionSelected(SOnOptionSelected onOptionSelected) {
        mSOptionInterfaceHelper.setOnOptionSelected(onOptionSelected);
    }

    @Override
    public void select() {
        mSOptionInterfaceHelper.select();
    }

    @Override
    public void onClick() {
        mSOptionInterfaceHelper.onClick();
    }

    /**
     * Ignored, so the click handling installed in init cannot be replaced; this also swallows the
     * listener the SImageButton constructor sets.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
    }
}
