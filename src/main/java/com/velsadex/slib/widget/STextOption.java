/*
 * Text button with two sides, A and B, each with its own text and color; switching sides shows
 * that side's pair. Side state, selection and the selection listener are kept by
 * SOptionInterface.Helper, and this class mirrors the side into the text view. A click runs
 * onClick() and then select() on the helper. XML supplies both texts and both colors.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.velsadex.slib.R;

/**
 * A textview selectable and alterable
 */
public class STextOption extends STextButton implements SOptionInterface {
    private static final boolean DEBUG = false;
    private static final String TAG = STextOption.class.getSimpleName();

    /**
     * Colors default to 0 and texts to null when the attributes are absent.
     */
    private int mSideAColor;
    private int mSideBColor;
    private String mSideAStr;
    private String mSideBStr;

    /**
     * Initialized before the constructor body runs, so it exists when init() calls setToSideA().
     */
    private SOptionInterface.Helper mSOptionInterfaceHelper = new SOptionInterface.Helper(this);

    public STextOption(Context context) {
        this(context, null);
    }

    public STextOption(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public STextOption(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyleable(context, attrs, defStyleAttr, 0);
        init();
    }

    private void initStyleable(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.STextOptions, defStyleAttr, defStyleRes);
        mSideAColor = ta.getColor(R.styleable.STextOptions_textColorSideA, 0);
        mSideBColor = ta.getColor(R.styleable.STextOptions_textColorSideB, 0);
        mSideAStr = ta.getString(R.styleable.STextOptions_textSideA);
        mSideBStr = ta.getString(R.styleable.STextOptions_textSideB);
        ta.recycle();
    }

    private void init() {
        // The view starts on side A, whose text replaces any text set through the XML text
        // attribute.
        setToSideA();

        // Called through super because the override below ignores every listener; that override
        // also swallows the listener STextButton's constructor tries to set.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                STextOption.this.onClick();
                select();
            }
        });
    }

    // Click handling is fixed in init(); outside listeners are ignored.
    @Override
    public void setOnClickListener(OnClickListener l) {
    }

    /**
     * Side setters only store the value; the shown text and color change at the next setToSideA()
     * or setToSideB().
     */
    public void setTextColorSideA(int color) {
        mSideAColor = color;
    }

    public int getTextColorSideA() {
        return mSideAColor;
    }

    public void setTextColorSideB(int color) {
        mSideBColor = color;
    }

    public int getTextColorSideB() {
        return mSideBColor;
    }

    public void setTextSideA(String str) {
        mSideAStr = str;
    }

    public String getTextSideA() {
        return mSideAStr;
    }

    public void setTextSideB(String str) {
        mSideBStr = str;
    }

    public String getTextSideB() {
        return mSideBStr;
    }

    @Override
    public boolean isOnSideA() {
        return mSOptionInterfaceHelper.isOnSideA();
    }

    @Override
    public void setToSideA() {
        mSOptionInterfaceHelper.setToSideA();
        // A null side text shows as empty text.
        setText(mSideAStr);
        setTextColor(mSideAColor);
    }

    @Override
    public void setToSideB() {
        mSOptionInterfaceHelper.setToSideB();
        setText(mSideBStr);
        setTextColor(mSideBColor);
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
}
