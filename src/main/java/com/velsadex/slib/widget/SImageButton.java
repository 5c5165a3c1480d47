/*
 * Image view that gives press feedback, either by tinting its drawable with a response color or by
 * shrinking to 70% while pressed. It tints with a disable color while disabled. Colors come from
 * the SButtons styleable attributes or from the setters. The side-panel calls are passed on to an
 * SSidePanelInterface.Helper built around this view.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velsadex.slib.R;

public class SImageButton extends AppCompatImageView implements SSidePanelInterface {
    private static final String TAG                         = "SImageButton";
    private static final boolean DEBUG                      = false;

    /**
     * Scale applied on both axes while pressed in SCALE mode.
     */
    private static final float SCALE_SIZE                   = 0.7f;

    public enum Effect {
        COLOR, SCALE
    }

    private Effect mEffect = Effect.COLOR;
    private int mResponseColor;
    private int mDisableColor;

    SSidePanelInterface.Helper helper = new SSidePanelInterface.Helper(this);

    public SImageButton(Context context) {
        this(context, null, 0);
    }

    public SImageButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SImageButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyleable(context, attrs, defStyleAttr, 0);
        init();
    }

    private void initStyleable(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SButtons, defStyleAttr, defStyleRes);
        // The defaults are opaque ARGB colors. Under MULTIPLY, 0xFFCCCCCC scales each color
        // channel to about 80% (0xCC/0xFF), and opaque white leaves the image unchanged.
        mResponseColor = typedArray.getColor(R.styleable.SButtons_responseColor, 0xFFCCCCCC);
        mDisableColor = typedArray.getColor(R.styleable.SButtons_disableColor, 0xFFFFFFFF);
        typedArray.recycle();
    }

    private void init() {
        // Setting a click listener makes the view clickable, so super.onTouchEvent keeps receiving
        // the gesture and the ACTION_UP/CANCEL branch gets to run. In subclasses that override
        // setOnClickListener, this call reaches their override instead.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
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
        // A disabled button skips the effect, so the disable tint set in setEnabled stays in
        // place.
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mEffect == Effect.COLOR) {
                        setFilter(mResponseColor);
                    } else {
                        setScaleX(SCALE_SIZE);
                        setScaleY(SCALE_SIZE);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mEffect == Effect.COLOR) {
                        removeFilter();
                    } else {
                        setScaleX(1.0f);
                        setScaleY(1.0f);
                    }
                    break;
            }
        }
        // The event always goes on to the superclass, so clicks are still delivered.
        return super.onTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabling clears any filter, including a leftover press tint.
        if (!enabled) {
            setFilter(mDisableColor);
        } else {
            removeFilter();
        }
    }

    private void setFilter(int color) {
        Drawable drawable;
        // Falls back to the background when no image is set, so a button drawn only with a
        // background still reacts.
        drawable = getDrawable();
        if (drawable == null) {
            drawable = getBackground();
        }
        if (drawable != null) {
            // mutate() keeps the tint off other views that show the same image.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }

    private void removeFilter() {
        Drawable drawable;
        drawable = getDrawable();
        if (drawable == null) {
            drawable = getBackground();
        }
        if (drawable != null) {
            // Clears the filter on the same mutated drawable that setFilter tinted.
            drawable.mutate().clearColorFilter();
        }
    }

    /**
     *  SSidePanelInterface
     */

    @Override
    public void setOnPanelEffectPlaying(SOnEffectPlaying onEffectPlaying) {
        // The side-panel calls are passed straight to the helper, which was given this view when
        // the field was initialized.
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
