/*
 * Shows a SeekBar between two icons and maps its fixed 0 to 100 progress onto a float value in a
 * configurable range split into equal steps. setValue() snaps a value to the nearest step and
 * turns it into progress. The bar's change callback turns progress back into a step value, stores
 * it and reports it to the listener. XML supplies only the start value and the two icons; the
 * range and step come from setRange(). Hide, show and panel-effect calls go to a shared
 * SSidePanelInterface.Helper.
 */
package com.velsadex.slib.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.velsadex.slib.R;

public class SSlider extends RelativeLayout implements SSidePanelInterface {
    private static final boolean DEBUG = false;
    private static final String TAG = SSlider.class.getSimpleName();

    /**
     * Progress resolution of the bar: with range 0 to 100 and step 10, step k sits at progress 10
     * * k.
     */
    private static final int SEEK_BAR_MAX = 100;
    private SeekBar mSeekBar;

    private OnValueChangedListener mOnValueChangedListener;
    /**
     * Raw start value; it is replaced by the XML value, which also defaults to 30.
     */
    private float mValue = 30;
    /**
     * Range and step start at 0, 100 and 10 and change only through setRange().
     */
    private float mMin = 0;
    private float mMax = 100;
    private float mStepSpan = 10;

    private int mSrcResIdL;
    private int mSrcResIdR;

    /**
     * Built with this view, so the helper's hide and show act on the whole slider.
     */
    SSidePanelInterface.Helper helper = new SSidePanelInterface.Helper(this);

    public interface OnValueChangedListener{
        void onValueChanged(SSlider slider, float value);  // value in [min, max]
    }

    public SSlider(Context context) {
        this(context, null);
    }

    public SSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyleable(context, attrs, defStyleAttr, 0);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SSlider(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initStyleable(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void initStyleable(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Runs before init(), so the XML value and icon ids are in place when the layout is
        // inflated and the bar is positioned.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SSlider, defStyleAttr, defStyleRes);
        mValue = ta.getFloat(R.styleable.SSlider_value, 30);
        mSrcResIdL = ta.getResourceId(R.styleable.SSlider_srcLeft, R.drawable.img_dot_small);
        mSrcResIdR = ta.getResourceId(R.styleable.SSlider_srcRight, R.drawable.img_dot_big);
        ta.recycle();
    }

    private void init() {
        inflate(getContext(), R.layout.slib_lay_slider, this);
        mSeekBar = findViewById(R.id.slib_sb_level_sel);
        // Set before setValue(), which computes progress against this maximum.
        mSeekBar.setMax(SEEK_BAR_MAX);
        // The defaults pass setRange()'s checks, so this keeps 0 to 100 with step 10.
        setRange(mMin, mMax, mStepSpan);
        // Runs before the change listener is attached, so the start value is neither snapped nor
        // reported.
        setValue(mValue);
        ((ImageView)findViewById(R.id.slib_iv_small)).setImageResource(mSrcResIdL);
        ((ImageView)findViewById(R.id.slib_iv_big)).setImageResource(mSrcResIdR);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is turned back into a whole step count, rounded half up. Example:
                // range 0 to 100, step 10, progress 47 gives 4.7 + 0.5, so k = 5 and the value
                // is 50.
                int k = (int)((float) progress / SEEK_BAR_MAX * (mMax - mMin) / mStepSpan + 0.5f);
                // Built from the step count alone, so mValue lands on a step counted from mMin.
                mValue = mMin + k * mStepSpan;
                if (mOnValueChangedListener != null) {
                    mOnValueChangedListener.onValueChanged(SSlider.this, mValue);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public void setOnValueChangedListener(OnValueChangedListener l) {
        mOnValueChangedListener = l;
    }

    public void setRange(float min, float max, float stepSpan){
        // Invalid input is ignored as a whole: min must be below max, and the step must be
        // positive and strictly smaller than the span, so (0, 10, 10) is rejected. The bar and
        // mValue are not touched here; the bar reflects the new scale only after setValue() or a
        // drag.
        if (min < max && stepSpan > 0 && stepSpan < (max - min)) {
            mMin = min;
            mMax = max;
            mStepSpan = stepSpan;
        }
    }

    public void setValue(float value) {
        // Values outside the current range are dropped, and mValue and the bar keep their state.
        if (value < mMin || value > mMax) {
            return;
        }

        // mValue keeps the raw value unless the bar moves: the bar's callback snaps it to a step.
        mValue = value;

        // snap to the nearest step, then map onto the seek bar range
        float j = (value - mMin) / mStepSpan;
        int k = (int)(j+0.5f);
        // Example: range 0 to 100, step 10, value 37 gives j 3.7, k 4 and progress 40.5, which is
        // truncated to 40.
        int progress = (int)(k * mStepSpan / (mMax - mMin) * SEEK_BAR_MAX + 0.5f);
        // Once the listener is attached, a changed progress fires onProgressChanged, which snaps
        // mValue and notifies the listener; an unchanged progress fires nothing.
        mSeekBar.setProgress(progress);
    }

    public float getValue() {
        return mValue;
    }

    public void setSrcLeft(int iconResId) {
        // The icon is swapped at once; setSrcRight() does the same for the other image.
        mSrcResIdL = iconResId;
        ((ImageView)findViewById(R.id.slib_iv_small)).setImageResource(mSrcResIdL);
    }

    public int getSrcLeft() {
        return mSrcResIdL;
    }

    public void setSrcRight(int iconResId) {
        mSrcResIdR = iconResId;
        ((ImageView)findViewById(R.id.slib_iv_big)).setImageResource(mSrcResIdR);
    }

    public int getSrcRight() {
        return mSrcResIdR;
    }

    @Override
    public void setOnPanelEffectPlaying(SOnEffectPlaying onEffectPlaying) {
        helper.setOnPanelEffectPlaying(onEffectPlaying);
    }

    @Override
    public void hide(HideDirection direction) {
        helper.hide(direction);
    }

    @Override
    public void show() {
        helper.show();
    }
}
