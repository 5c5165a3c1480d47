/*
 * Gives a text view button feedback on touch: on press it either swaps the text color for a
 * response color or shrinks to 70 percent, and on release or cancel it undoes that. Disabling
 * shows a separate disable color. Both color changes go through setFilter() and removeFilter(),
 * which share mTextColor to save and restore the normal color, so only one color is saved at a
 * time. Hide, show and panel-effect calls go to a shared SSidePanelInterface.Helper.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velsadex.slib.R;

public class STextButton extends AppCompatTextView implements SSidePanelInterface {
    private static final boolean DEBUG = false;
    private static final String TAG = STextButton.class.getSimpleName();

    public enum Effect {
        COLOR,
        SCALE,
    };

    private static final float SCALE_SIZE = 0.7f;

    /**
     * Normal text color, saved while a filter color is shown; null when none is shown.
     */
    private Integer mTextColor = null;
    private int mResponseColor;
    private int mDisableColor;
    /**
     * Press feedback used by onTouchEvent(); COLOR unless setEffect() changes it.
     */
    private Effect mEffect = Effect.COLOR;

    SSidePanelInterface.Helper helper = new SSidePanelInterface.Helper(this);

    public STextButton(Context context) {
        this(context, null);
    }

    public STextButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public STextButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyleable(context, attrs, defStyleAttr, 0);
        init();
    }

    private void init() {
        // Setting any click listener marks the view clickable, so super.onTouchEvent() accepts the
        // down event and the later up or cancel events keep arriving here.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void initStyleable(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SButtons, defStyleAttr, defStyleRes);
        // Defaults to opaque light grey when the attribute is absent.
        mResponseColor = ta.getColor(R.styleable.SButtons_responseColor, 0xFFCCCCCC);
        // Read after the super constructor applied the text attributes, so without this attribute
        // the disable color equals the normal text color.
        mDisableColor = ta.getColor(R.styleable.SButtons_disableColor, getCurrentTextColor());
        ta.recycle();
    }

    public void setEffect(Effect effect) {
        mEffect = effect;
    }

    public void setResponseColor(int color) {
        mResponseColor = color;
    }

    public int getResponseColor() {
        return mResponseColor;
    }

    public void setDisableColor(int color) {
        mDisableColor = color;
    }

    public int getDisableColor() {
        return mDisableColor;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view gets no press feedback, which keeps the disable color from being
        // replaced and then cleared by a press.
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (mEffect == Effect.COLOR) {
                    setFilter(mResponseColor);
                } else {
                    // Scaling is about the view's pivot, by default its center.
                    setScaleX(SCALE_SIZE);
                    setScaleY(SCALE_SIZE);
                }
                break;
            }
            // Cancel is handled like up, so the feedback is undone when a parent takes over the
            // gesture.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mEffect == Effect.COLOR) {
                    removeFilter();
                } else {
                    setScaleX(1);
                    setScaleY(1);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            // Example: setEnabled(false) saves the normal color and shows the disable color, and
            // setEnabled(true) restores it. Enabling with no saved color changes nothing.
            setFilter(mDisableColor);
        } else {
            removeFilter();
        }
    }

    private void setFilter(int color) {
        // The color in use is saved only while none is saved. removeFilter() restores it and
        // clears the saved color.
        if (mTextColor == null) {
            mTextColor = getCurrentTextColor();
        }
        setTextColor(color);
    }

    private void removeFilter() {
        if (mTextColor != null) {
            setTextColor(mTextColor);
        }
        // Cleared so the next setFilter() saves the color in use at that time.
        mTextColor = null;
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
