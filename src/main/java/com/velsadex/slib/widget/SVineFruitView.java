/*
 * Image view that holds six integer anchor values (top, bottom, start, end, x and y). They are
 * read from XML attributes at construction and exposed through plain getters and setters. Setters
 * only store the value and request no redraw or layout.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.velsadex.slib.R;

public class SVineFruitView extends AppCompatImageView {
    private static final boolean DEBUG = false;
    private static final String TAG = SVineFruitView.class.getSimpleName();

    /**
     * Each field starts as its attribute's value, or 0 when the attribute is absent.
     */
    private int mAnchorTop;
    private int mAnchorBottom;
    private int mAnchorStart;
    private int mAnchorEnd;
    private int mAnchorX;
    private int mAnchorY;

    public SVineFruitView(Context context) {
        this(context, null);
    }

    public SVineFruitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SVineFruitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read before init(), so the fields are already set when it runs.
        initStyleable(context, attrs, defStyleAttr, 0);
        init();
    }

    private void initStyleable(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SVineFruitView, defStyleAttr, defStyleRes);
        // Read with getColor(), so each attribute may be a color literal, a color resource or a
        // plain integer.
        mAnchorTop = ta.getColor(R.styleable.SVineFruitView_anchorTop, 0);
        mAnchorBottom = ta.getColor(R.styleable.SVineFruitView_anchorBottom, 0);
        mAnchorStart = ta.getColor(R.styleable.SVineFruitView_anchorStart, 0);
        mAnchorEnd = ta.getColor(R.styleable.SVineFruitView_anchorEnd, 0);
        mAnchorX = ta.getColor(R.styleable.SVineFruitView_anchorX, 0);
        mAnchorY = ta.getColor(R.styleable.SVineFruitView_anchorY, 0);
        ta.recycle();
    }

    private void init() {

    }

    /**
     * Stores the value as given, with no check or redraw; every setter below works the same way.
     */
    public void setAnchorTop(int color) {
        mAnchorTop = color;
    }

    public int getAnchorTop() {
        return mAnchorTop;
    }

    public void setAnchorBottom(int color) {
        mAnchorBottom = color;
    }

    public int getAnchorBottom() {
        return mAnchorBottom;
    }

    public void setAnchorStart(int color) {
        mAnchorStart = color;
    }

    public int getAnchorStart() {
        return mAnchorStart;
    }

    public void setAnchorEnd(int color) {
        mAnchorEnd = color;
    }

    public int getAnchorEnd() {
        return mAnchorEnd;
    }

    public void setAnchorX(int color) {
        mAnchorX = color;
    }

    public int getAnchorX() {
        return mAnchorX;
    }

    public void setAnchorY(int color) {
        mAnchorY = color;
    }

    public int getAnchorY() {
        return mAnchorY;
    }
}
