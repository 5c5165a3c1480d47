/*
 * Draws a fixed row of underlined boxes, one per code character, over an edit field, and reports
 * the code once the typed length reaches the box count. The count comes from the maxLength
 * attribute, clamped to at most 12, with 6 used for a missing or non-positive value; a
 * LengthFilter holds the text to that count. Drawing waits until the view has a height, and the
 * layout listener then clears the flag and invalidates so the first real draw happens.
 */
package com.velsadex.slib.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.velsadex.slib.R;
import com.velsadex.slib.utils.SScreen;

public class SCodeInput extends AppCompatEditText {
    private static final boolean DEBUG = false;
    private static final String TAG = "SCodeInput";

    private static final float FONT_SIZE_PERCENT = 0.55f;
    /**
     * Equals 0.75: the gap between boxes as a fraction of half a box width.
     */
    private static final float SPACING_PERCENT = 2.75f - 2f;

    public interface OnInputFinishedCallback {
        void inputFinished(String code);
    }

    private static final int DEFAULT_INPUT_MAX = 6;
    private static final int INPUT_MAX_VALUE_MAX = 12;
    private static final int DEFAULT_TEXT_COLOR = Color.BLACK;
    private static final float LINE_SIZE = SScreen.dpToPx(0.5f);

    private boolean mLayoutPending = true;
    private int mTextColor = DEFAULT_TEXT_COLOR;
    private int mInputMax = DEFAULT_INPUT_MAX;
    private Paint mPaint;
    private Paint mLinePaint;
    private Path mPath = new Path();

    public SCodeInput(Context context) {
        this(context, null, 0);
    }

    public SCodeInput(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SCodeInput(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyleable(context, attrs, defStyleAttr, 0);
        init();
    }

    /**
     * The values come back in the order of the array passed, so index 0 is textColor and index 1
     * is maxLength; for example, maxLength 20 becomes 12 and 0 becomes 6.
     */
    private void initStyleable(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                new int[] {android.R.attr.textColor, android.R.attr.maxLength});
        mTextColor = typedArray.getColor(0, DEFAULT_TEXT_COLOR);
        mInputMax = typedArray.getInt(1, DEFAULT_INPUT_MAX);
        typedArray.recycle();
        if(mInputMax <= 0) {
            mInputMax = DEFAULT_INPUT_MAX;
        } else if(mInputMax > INPUT_MAX_VALUE_MAX) {
            mInputMax = INPUT_MAX_VALUE_MAX;
        }
    }

    private OnInputFinishedCallback mOnInputFinishedCallback;

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTypeface(Typeface.SANS_SERIF);
        mPaint.setColor(mTextColor);

        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(ContextCompat.getColor(getContext(), R.color.slib_colorLine));
        mLinePaint.setStrokeWidth(LINE_SIZE);

        // The field keeps one line, shows no cursor and ignores long presses.
        setCursorVisible(false);
        setSingleLine();
        setLongClickable(false);
        setMaxLength(mInputMax);

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The length filter caps the text at mInputMax, so this fires whenever an edit
                // leaves the field full, e.g. on typing the sixth digit of a six-box code.
                if(editable.toString().length() >= mInputMax) {
                    if (mOnInputFinishedCallback != null) {
                        mOnInputFinishedCallback.inputFinished(editable.toString().substring(0, mInputMax));
                    }
                }
            }
        });

        if(getHeight() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }

        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if(mLayoutPending && (getHeight() > 0)) {
                    mLayoutPending = false;
                    setupViews();
                    invalidate();
                }
            }
        });
    }

    private void setupViews() {

    }

    @Override
    public void onDraw(Canvas canvas) {
        // Before a height is known the sizes below would be zero, so nothing is drawn;
        // super.onDraw is never called, so the field's own text rendering never appears.
        if(mLayoutPending) {
            return;
        }
        float totalWidth = getWidth();
        float height = getHeight();
        // With unit u the row holds n boxes of 2u and n - 1 gaps of 0.75u, so u = width / (2.75n -
        // 0.75); for width 600 and 6 boxes, u is about 38.1, giving boxes of about 76.2 and gaps
        // of about 28.6.
        float boxWidth = totalWidth / (mInputMax * (2f + SPACING_PERCENT) - SPACING_PERCENT);
        float spacing = boxWidth * SPACING_PERCENT;
        boxWidth = boxWidth * 2f;
        // Boxes are capped at the view height and the gaps rescaled to keep the ratio; with height
        // 60, boxes become 60 and gaps 22.5, and the row no longer fills the width.
        if(boxWidth > height) {
            boxWidth = height;
            spacing = SPACING_PERCENT * boxWidth / 2f;
        }

        float textSize = boxWidth * FONT_SIZE_PERCENT;
        mPaint.setTextSize(textSize);

        for(int i = 0; i < mInputMax; i++) {
            float boxLeft = (boxWidth + spacing) * i;
            // Each typed character is centred across its box, and the baseline at (height +
            // textSize) / 2 puts it half the text size below the vertical middle.
            if(i < getText().length()) {
                char[] chars = new char[]{getText().charAt(i)};
                canvas.drawText(chars, 0, 1,
                        boxLeft + (boxWidth - mPaint.measureText(chars, 0, 1)) / 2f,
                        height - (height - textSize) / 2f, mPaint);
            }

            mPath.reset();
            // Setting the line half the stroke width above the bottom keeps the whole underline
            // inside the view.
            float y = height - LINE_SIZE / 2f;
            mPath.moveTo(boxLeft, y);
            mPath.lineTo(boxLeft + boxWidth, y);
            canvas.drawPath(mPath, mLinePaint);
        }
    }

    public void setOnInputFinishedCallback(OnInputFinishedCallback callback) {
        mOnInputFinishedCallback = callback;
    }

    /**
     * Replaces the first LengthFilter in place if one exists, otherwise appends a new one, leaving
     * the other filters as they were.
     */
    private void setMaxLength(int maxLength) {
        InputFilter[] fArray = getFilters();
        if(fArray != null) {
            InputFilter[] af = new InputFilter[fArray.length + 1];
            boolean updated = false;
            for (int i = 0; i < fArray.length; i++) {
                if (fArray[i] instanceof InputFilter.LengthFilter) {
                    fArray[i] = new InputFilter.LengthFilter(maxLength);
                    updated = true;
                    break;
                } else {
                    af[i] = fArray[i];
                }
            }
            if (!updated) {
                af[af.length - 1] = new InputFilter.LengthFilter(maxLength);
                fArray = af;
            }
        } else {
            fArray = new InputFilter[1];
            fArray[0] = new InputFilter.LengthFilter(maxLength);
        }
        setFilters(fArray);
    }

    /**
     * Makes the activity keep its soft keyboard visible, then lets this field take focus and
     * requests it.
     */
    public void setFocus(@NonNull Activity parentActivity) {
        parentActivity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }
}
