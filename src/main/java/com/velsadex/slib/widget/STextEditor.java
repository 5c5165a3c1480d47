/*
 * Edit text whose editing session starts when it gains focus and ends in dismiss(), which hides
 * the keyboard, hands focus to the parent and passes the text to the listener. mHadFocus is the
 * shared state: onFocusChange() sets it and treats a loss after a gain as the end of editing, and
 * dismiss() clears it first. open() starts a session from code. setBounds() places and sizes the
 * view through its margin layout params.
 */
package com.velsadex.slib.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Edit text that ends editing once it has held focus. Editing ends on focus loss or on editor
 * action IME_ACTION_DONE; it hides the keyboard and reports the text to the OnEditListener.
 */
public class STextEditor extends AppCompatEditText implements TextView.OnEditorActionListener,
        View.OnFocusChangeListener {
    private static final boolean DEBUG = false;
    private static final String TAG = STextEditor.class.getSimpleName();

    /**
     * True after focus is gained, until focus is lost or dismiss() runs; isOpened() returns it.
     */
    private boolean mHadFocus = false;
    private OnEditListener mOnEditListener;

    public STextEditor(Context context) {
        this(context, null);
    }

    public STextEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public STextEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mHadFocus = false;
        setOnFocusChangeListener(this);
        // Registers itself for both callbacks, so an outside listener set later replaces this one
        // along with its end-of-editing handling.
        setOnEditorActionListener(this);
    }

    public void setBounds(RectF bounds) {
        if (bounds == null) {
            return;
        }

        // The layout params must be MarginLayoutParams, which needs a parent whose layout uses
        // margins; any other type fails the cast.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // Each value is rounded half up when non-negative; for example, left 10.4 gives 10 and
        // 10.5 gives 11.
        lp.leftMargin = (int)(bounds.left + 0.5f);
        lp.topMargin = (int)(bounds.top + 0.5f);
        lp.width = (int)(bounds.width() + 0.5f);
        lp.height = (int)(bounds.height() + 0.5f);
        setLayoutParams(lp);
    }

    public void open(Activity activity) {
        // Made focusable first, since requestFocus() does nothing on a view that cannot take
        // focus.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        // Asks the activity window to keep the soft keyboard shown.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void dismiss() {
        // Cleared first, so the focus loss caused below does not end the editing a second time.
        mHadFocus = false;
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);

        // The parent is made focusable and takes focus, which pulls focus off this editor.
        View v = (View)getParent();
        if (v != null) {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            v.requestFocus();
        }

        if (mOnEditListener != null) {
            // Reports the full text on Done, on focus loss and on direct calls alike.
            mOnEditListener.onEditOver(getText().toString());
        }
    }

    public boolean isOpened() {
        return mHadFocus;
    }

    public void setOnEditListener(OnEditListener l) {
        mOnEditListener = l;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        Log.i(TAG, "onFocusChange " + hasFocus);

        // A loss without a prior gain does nothing, so a focus loss before any gain never ends an
        // edit.
        if ((!hasFocus) && mHadFocus) {
            dismiss();
        }

        mHadFocus = hasFocus;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch makes the view focusable and focused before normal handling, which starts a
        // session again even after dismiss() moved focus away.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        Log.i(TAG, "onEditorAction " + i);

        // Done is consumed after the edit ends; other actions return false and keep their default
        // handling.
        if (i == EditorInfo.IME_ACTION_DONE) {
            dismiss();
            return true;
        }
        return false;
    }

    public interface OnEditListener {
        public void onEditOver(String str);
    }
}
