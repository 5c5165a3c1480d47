/*
 * Shows an image built by SPaintHelper.replaceColor from a foreground drawable resource, a colour
 * and a background drawable resource. The image is rebuilt whenever setup or setColor changes any
 * of them. The side-panel calls setOnPanelEffectPlaying, hide and show are passed straight to a
 * helper bound to this view.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.velsadex.slib.R;
import com.velsadex.slib.graphics.SPaintHelper;

public class SColorfulImageView extends AppCompatImageView implements SSidePanelInterface {
    static final boolean DEBUG = false;
    static final String TAG = "SColorfulImageView";

    private int mSrcResIdFg;
    private int mSrcResIdBg;
    private int mColor;
    private SPaintHelper mSPaintHelper;
    /**
     * Created by a field initializer, so it exists before the constructor body runs.
     */
    SSidePanelInterface.Helper helper = new SSidePanelInterface.Helper(this);

    public SColorfulImageView(Context context) {
        this(context, null, 0);
    }

    public SColorfulImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SColorfulImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyleable(context, attrs, defStyleAttr, 0);
        init();
    }

    /**
     * Missing attributes give resource id 0 for both images and light grey for the colour.
     */
    private void initStyleable(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SColorfulImageView, defStyleAttr, defStyleRes);
        mSrcResIdFg = a.getResourceId(R.styleable.SColorfulImageView_srcForeground, 0);
        mColor = a.getColor(R.styleable.SColorfulImageView_color, Color.LTGRAY);
        mSrcResIdBg = a.getResourceId(R.styleable.SColorfulImageView_srcBackground, 0);
        a.recycle();
    }

    private void init() {
        mSPaintHelper = new SPaintHelper(getContext());
        // The first image is built right after the attributes are read, so it uses the XML values.
        setImageBitmap(mSPaintHelper.replaceColor(mSrcResIdFg, mColor, mSrcResIdBg));
    }

    /**
     * Keeps the current colour and rebuilds the image from the new resources.
     */
    public void setup(int srcResIdFg, int srcResIdBg) {
        mSrcResIdFg = srcResIdFg;
        mSrcResIdBg = srcResIdBg;
        setImageBitmap(mSPaintHelper.replaceColor(mSrcResIdFg, mColor, mSrcResIdBg));
    }

    public void setColor(int color) {
        mColor = color;
        setImageBitmap(mSPaintHelper.replaceColor(mSrcResIdFg, mColor, mSrcResIdBg));
    }

    public int getColor() {
        return mColor;
    }

    @Override
    public void setOnPanelEffectPlaying(SOnEffectPlaying callback) {
        helper.setOnPanelEffectPlaying(callback);
    }

    @Override
    public void hide(HideDirection d) {
        helper.hide(d);
    }

    @Override
    public void show() {
        helper.show();
    }
}
