/*
 * Draws a vertical strip of index characters and reports which one a finger is over. A fixed
 * 40-slot char array holds two top extras, the digits, the letters and two bottom extras, with 0
 * marking a hidden slot. setupViews packs the non-zero slots into mColumnStr and derives one row
 * height from the view height. onDraw and onTouchEvent both use that string and height with the
 * same vertical centring. Setup waits for a layout with a nonzero height, every public setter
 * rebuilds the string and redraws, and a touch highlights the pointed character and calls the
 * listener only when it changes.
 */
package com.velsadex.slib.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velsadex.slib.utils.SScreen;

public class SAlphabetLocator extends View {
    private static final boolean DEBUG = false;
    private static final String TAG = "SAlphabetLocator";

    private static final int DEFAULT_TEXT_COLOR = 0xFF000000;
    private static final float FONT_SIZE_PERCENT = 0.7f;
    /**
     * Selectors accepted by setPlusChar: TOP_PLUS1 and TOP_PLUS2 pick slots 0 and 1, and
     * BOTTOM_PLUS1 and BOTTOM_PLUS2 pick the last two slots, 38 and 39.
     */
    public static final int COLUMN_TOP_PLUS1 = -1;
    public static final int COLUMN_TOP_PLUS2 = -2;
    public static final int COLUMN_BOTTOM_PLUS1 = -3;
    public static final int COLUMN_BOTTOM_PLUS2 = -4;
    //columns: 2 top extras, 0-9, A-Z, 2 bottom extras
    private int mColumnTotal;
    /**
     * True until setupViews has run against a nonzero height; while it is true, touches are
     * swallowed without effect and the layout listener runs setup on the next layout.
     */
    private boolean mLayoutPending = true;

    /**
     * Array size is 10 digits plus 26 letters plus two extras above and two below, so the digits
     * sit in slots 2 to 11 and the letters in slots 12 to 37.
     */
    private static final int COLUMN_MAX = 36 + 4;//4 is extra columns
    /**
     * Upper bound for one row in px; a short view shrinks rows below it, while a tall view keeps
     * this height and leaves the block centred with spare space.
     */
    private static final int COLUMN_HEIGHT_MAX = SScreen.dp2Px(18);
    private static final float FONT_SIZE_MIN = SScreen.dpToPx(9);
    /**
     * Row height in px, or 0 until it is computed from a nonzero view height; drawing and touch do
     * nothing useful while it is 0.
     */
    private int mColumnHeight;

    private Paint mPaint;
    /**
     * Character currently under the finger, or 0 when none is highlighted.
     */
    private char mLastChar = 0;
    private int mTextColor = DEFAULT_TEXT_COLOR;
    /**
     * The visible characters in slot order, rebuilt from mColumnArr by setupViews; index i is row
     * i from the top.
     */
    private String mColumnStr = "";
    /**
     * Slot table: a value of 0 hides the slot, and any other value is the character shown there.
     */
    private char[] mColumnArr = new char[COLUMN_MAX];

    /**
     * Receives the character a touch moves onto; it is not called again while the finger stays on
     * the same row, nor on release.
     */
    public interface OnLocPointedListener {
        void onLocationPointed(char c);
    }
    private OnLocPointedListener mOnLocPointedListener;

    public SAlphabetLocator(Context context) {
        this(context, null, 0);
    }

    public SAlphabetLocator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SAlphabetLocator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyleable(context, attrs, defStyleAttr, 0);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SAlphabetLocator(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initStyleable(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void initStyleable(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Only android:textColor from the given attributes is read, falling back to opaque black,
        // and the TypedArray is recycled right after.
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.textColor});
        mTextColor = ta.getColor(0, DEFAULT_TEXT_COLOR);
        ta.recycle();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTypeface(Typeface.SANS_SERIF);

        // Fills the slots in the layout that setAlphabetChar and setPlusChar index into: extras in
        // 0 and 1, digits in 2 to 11, A to Z in 12 to 37, extras in 38 and 39. Only the letters
        // start visible.
        int pos = 0;
        mColumnArr[pos++] = 0;
        mColumnArr[pos++] = 0;
        // digit columns stay hidden until switched on
        for (char i = '0'; i <= '9'; i++) {
            mColumnArr[pos++] = 0;
        }

        for (char i = 'A'; i <= 'Z'; i++) {
            mColumnArr[pos++] = i;
        }
        mColumnArr[pos++] = 0;
        mColumnArr[pos++] = 0;

        // Inside a constructor the view has normally not been laid out, so its height is 0 and
        // setup is deferred to the layout listener below.
        if (getHeight() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }
        addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Setup runs on the first layout with a nonzero height and again whenever the
                // height changes, so the rows keep fitting the view.
                if (mLayoutPending || (bottom - top != oldBottom - oldTop)) {
                    if (getHeight() > 0) {
                        mLayoutPending = false;
                        setupViews();
                        invalidate();
                    }
                }
            }
        });
    }

    private void setupViews() {
        // Order matters: the row height is divided by the length of the freshly rebuilt string.
        mColumnStr = getColumnStr(mColumnArr);
        mColumnHeight = getColumnHeight(mColumnStr.length());
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mColumnStr.isEmpty()) return;
        if (mColumnHeight <= 0) return;

        // The font is 70% of the row height but never below FONT_SIZE_MIN, so on very short rows
        // the text can be taller than its row.
        float fontSize = mColumnHeight * FONT_SIZE_PERCENT;
        if (fontSize < FONT_SIZE_MIN) fontSize = FONT_SIZE_MIN;
        mPaint.setTextSize(fontSize);
        float yPadding = 0;
        // First baseline: the block of rows is centred vertically, then the baseline sits half a
        // row plus half the font size below the block top. Example: a height of 520, 26 rows of 20
        // px and a 14 px font give a block top of 0 and a first baseline of 0 + 10 + 7 = 17, then
        // 37, 57 and so on.
        float yBottom = (1.0f * getHeight() - yPadding - 1.0f * mColumnHeight * (mColumnStr.length())) / 2.0f + mColumnHeight / 2.0f + fontSize / 2.0f;
        for (int i = 0; i < mColumnStr.length(); i++) {
            char c = mColumnStr.charAt(i);
            // The character under the finger is drawn with alpha 0xCC and each channel of
            // mTextColor halved; the mask drops the bit each shift moves into the next channel.
            if (c == mLastChar) {
                // Example: white 0xFFFFFFFF becomes 0xCC7F7F7F, while opaque black stays black at
                // alpha 0xCC.
                mPaint.setColor(0xCC000000 | ((mTextColor >> 1) & 0x7F7F7F));
            } else {
                mPaint.setColor(mTextColor);
            }
            float width = mPaint.measureText(mColumnStr, i, i + 1);
            // Each character is centred horizontally on its own measured width.
            float xStart = (getWidth() - width) / 2.0f;
            canvas.drawText(mColumnStr, i, i + 1, xStart, yBottom, mPaint);
            yBottom += mColumnHeight;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed but ignored until setup has run and while the view is disabled;
        // with a zero row height the event is left for other handlers.
        if (mLayoutPending) {
            return true;
        }
        if (!isEnabled()) {
            return true;
        }
        if (mColumnHeight <= 0) {
            return false;
        }
        float yPadding = 0;
        // Lifting or cancelling the gesture clears the highlight without calling the listener.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mLastChar = 0;
            invalidate();
        } else {
            // Row under the finger is the y offset from the top of the centred block divided by
            // the row height. With the 520 px example, y = 45 gives 45 / 20 = 2, the third visible
            // character.
            int index = (int)((event.getY() - (1.0f * getHeight() - yPadding - 1.0f * mColumnHeight * (mColumnStr.length())) / 2.0f) / mColumnHeight);
            if (index >= 0 && index < mColumnStr.length()) {
                char point = mColumnStr.charAt(index);
                // The listener fires only on a change of row, so dragging within one row calls it
                // once.
                if (point != mLastChar) {
                    if (mOnLocPointedListener != null) {
                        mOnLocPointedListener.onLocationPointed(point);
                    }
                    mLastChar = point;
                    invalidate();
                }
            } else {
                // Moving outside the rows drops the highlight, again without notifying the
                // listener.
                if (mLastChar != 0) {
                    mLastChar = 0;
                    invalidate();
                }
            }
        }

        return true;
    }

    /**
     * Keeps only the non-zero slots, in array order. A table with every slot hidden yields an
     * empty string, and onDraw then draws nothing.
     */
    private String getColumnStr(@NonNull char[] charArr) {
        String ret = "";
        for (char c : charArr) {
            if (c > 0) ret += String.valueOf(c);
        }
        return ret;
    }

    /**
     * Divides the view height evenly among colNum rows, rounds to the nearest px and caps the
     * result at COLUMN_HEIGHT_MAX; it returns 0 for a zero height or no rows. Example: 520 px over
     * 26 rows gives 20, unless 18dp is smaller than that on this screen.
     */
    private int getColumnHeight(int colNum) {
        int ret = 0;

        if (getHeight() > 0 && colNum > 0) {
            float value = 1.0f * getHeight() / colNum;
            if (value >= COLUMN_HEIGHT_MAX) {
                ret = COLUMN_HEIGHT_MAX;
            } else {
                ret = (int)(value + 0.5f);
            }
        }
        return ret;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
        invalidate();
    }

    /**
     * Places c in one of the four extra slots chosen by a COLUMN_ constant and redraws. A zero c
     * or an unknown col changes nothing, so an extra that has been set cannot be hidden again
     * through this method.
     */
    public void setPlusChar(int col, char c) {
        if (c > 0) {
            switch (col) {
                case COLUMN_TOP_PLUS1:
                    mColumnArr[0] = c;
                    setupViews();
                    invalidate();
                    break;
                case COLUMN_TOP_PLUS2:
                    mColumnArr[1] = c;
                    setupViews();
                    invalidate();
                    break;
                case COLUMN_BOTTOM_PLUS1:
                    mColumnArr[mColumnArr.length - 2] = c;
                    setupViews();
                    invalidate();
                    break;
                case COLUMN_BOTTOM_PLUS2:
                    mColumnArr[mColumnArr.length - 1] = c;
                    setupViews();
                    invalidate();
                    break;
                default:
                    //nothing
            }
        }
    }

    /**
     * Shows or hides digit and letter slots by character. Lower case is stored as upper case, and
     * characters outside 0-9, a-z and A-Z are skipped. Example: 'c' maps to slot 12 + 2 = 14 and
     * is stored as 'C'. The string and row height are rebuilt once, after the whole array.
     */
    public void setAlphabetChar(char[] chars, boolean switchOn) {
        for (char ch : chars) {
            int col = -1;

            if (ch >= '0' && ch <= '9') {
                col = 2 + (ch - '0');
            } else if (ch >= 'a' && ch <= 'z') {
                col = 12 + (ch - 'a');
                ch = Character.toUpperCase(ch);
            } else if (ch >= 'A' && ch <= 'Z') {
                col = 12 + (ch - 'A');
            }

            if (col >= 0) {
                if (switchOn) {
                    mColumnArr[col] = ch;
                } else {
                    mColumnArr[col] = 0;
                }
            }
        }

        setupViews();
        invalidate();
    }

    public void setOnLocPointedListener(OnLocPointedListener listener) {
        mOnLocPointedListener = listener;
    }
}
