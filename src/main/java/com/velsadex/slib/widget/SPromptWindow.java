/*
 * Shows a modal prompt over a host ViewGroup by inflating one of three layouts into a new
 * RelativeLayout added to the host, then filling in a title, a description, an optional picture
 * and up to three answer buttons. Callers configure it with the setup methods, then call open.
 * open inflates and binds the views, calls doSetup to apply sizes and colors, and shifts the
 * prompt once its height is known, either at once or from a layout-change listener. A button
 * click, or a backdrop tap when there are no buttons, stores the answer and calls close, which
 * removes the layout and reports that answer to the SOnWindowClosed listener.
 */
package com.velsadex.slib.widget;

import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.utils.SScreen;

public class SPromptWindow {
    private final static boolean DEBUG = false;
    private final static String TAG = "SPromptWindow";

    /**
     * Answer codes handed to SOnWindowClosed. ANSWER_NONE means no button chose the answer, as
     * when a backdrop tap closes a window that has no buttons.
     */
    public final static int ANSWER_NONE = 0;
    public final static int ANSWER_BUTTON1 = 1;
    public final static int ANSWER_BUTTON2 = 2;
    public final static int ANSWER_BUTTON3 = 3;

    /**
     * Button styles for setupButtons; doSetup treats any value other than BUTTON_DIMMED as
     * BUTTON_HIGHLIGHT.
     */
    public final static int BUTTON_HIGHLIGHT = 0;
    public final static int BUTTON_DIMMED = 1;

    /**
     * Window types, which also index the DEFAULT_ and LAYOUT_RES_ID arrays below; open clamps any
     * other value into this range.
     */
    public final static int TYPE_SIMPLE = 0;
    public final static int TYPE_VERTICAL = 1;
    public final static int TYPE_FLAT = 2;

    private final static int ANSWER_BUTTON_MAX = 3;
    private final static int TYPE_MAX = 3;

    /**
     * Pixel sizes are computed once, when the class loads.
     */
    private final static int BG_STROKE_WIDTH = SScreen.dp2Px(1.0f);
    private final static int BTN_STROKE_WIDTH = SScreen.dp2Px(0.5f);

    /**
     * SOLO is used for whichever of title or description is shown alone; TITLE and DESC are used
     * when both are shown.
     */
    private final static int TEXT_SOLO_HEIGHT = SScreen.dp2Px(45.0f);
    private final static int TEXT_TITLE_HEIGHT = SScreen.dp2Px(25.0f);
    private final static int TEXT_DESC_HEIGHT = SScreen.dp2Px(37.5f);

    /**
     * Per-type defaults indexed by TYPE_*; open uses them only where the matching offset or width
     * is zero or negative.
     */
    private final static int[] DEFAULT_W_OFFSET = new int[] {0, 0, 0};
    private final static int[] DEFAULT_H_OFFSET = new int[] {SScreen.dp2Px(85.0f), SScreen.dp2Px(5.0f), SScreen.dp2Px(50.0f)};
    private final static int[] DEFAULT_W = new int[] {SScreen.dp2Px(250.0f), SScreen.dp2Px(300.0f), SScreen.dp2Px(300.0f)};
    private final static int[] LAYOUT_RES_ID = new int[] {R.layout.slib_lay_prompt_window, R.layout.slib_lay_prompt_window_vertical, R.layout.slib_lay_prompt_window_flat};

    private ViewGroup mOwner;
    private RelativeLayout mLayWindow;
    private RelativeLayout mLayPrompt;
    private ImageView mIvPic;
    private TextView mTvTitle;
    private TextView mTvDesc;
    /**
     * Slot i holds the button for ANSWER_BUTTON(i+1). mLayAnswers[i] is that button's container;
     * it is null when the inflated layout lacks one, which doSetup checks.
     */
    private STextButton[] mStvAnswers = new STextButton[ANSWER_BUTTON_MAX];
    private RelativeLayout[] mLayAnswers = new RelativeLayout[ANSWER_BUTTON_MAX];
    private SOnWindowClosed mOnWindowClosed;

    /**
     * Last answer stored by a click. init sets ANSWER_NONE and nothing else resets it, so close
     * reports the value set by the last click.
     */
    private int mAnswer;
    private int mType = TYPE_SIMPLE;

    private int mTitleColor;
    private int mDescColor;
    private int mBtnHighlightColor;
    private int mBtnDimmedColor;
    private int mBgColor;
    private int mStrokeColor;
    private int mPicResId;
    /**
     * Count of non-empty labels. The flat layout divides the width by it, and backdrop taps close
     * the window only when it is 0.
     */
    private int mBtnTotal;

    /**
     * Zero means "use the type's default". open writes that default back into the field, so later
     * opens keep it until setupDimen changes it.
     */
    private int mWindowOffsetW = 0;
    private int mWindowOffsetH = 0;
    private int mPromptWindowW = 0;

    /**
     * Labels per slot, where an empty string hides the slot. Each button type is kept at the same
     * index as its label.
     */
    private String[] mArrBtns = new String[ANSWER_BUTTON_MAX];
    private int[] mArrBtnTypes = new int[ANSWER_BUTTON_MAX];

    /**
     * mLayoutPending means the shift is waiting for the prompt to be laid out; mOffsetDone means
     * the shift has already been applied to the current window.
     */
    private boolean mLayoutPending = true;
    private boolean mOffsetDone = false;

    public SPromptWindow(ViewGroup owner) {
        init(owner);
    }

    /**
     * Uses the activity's decor view as the owner, so the prompt covers the whole window.
     */
    public SPromptWindow(SActivityBase act) {
        init((ViewGroup)act.getWindow().getDecorView());
    }

    /**
     * With a null owner, the colors stay 0, all labels stay empty and mBtnTotal stays 0; open and
     * close then skip their view work.
     */
    private void init(ViewGroup owner) {
        mOwner = owner;
        mAnswer = ANSWER_NONE;
        mPicResId = 0;
        for (int i = 0; i < mArrBtns.length; i ++) {
            mArrBtns[i] = "";
        }
        if (mOwner != null) {
            mTitleColor = ContextCompat.getColor(mOwner.getContext(), R.color.slib_pmt_colorTitleText);
            mDescColor = ContextCompat.getColor(mOwner.getContext(), R.color.slib_pmt_colorDescText);
            mBtnHighlightColor = ContextCompat.getColor(mOwner.getContext(), R.color.colorPromptWindowHighlightButton);
            mBtnDimmedColor = ContextCompat.getColor(mOwner.getContext(), R.color.colorPromptWindowDimmedButton);
            mBgColor = ContextCompat.getColor(mOwner.getContext(), R.color.slib_pmt_colorDefaultBg);
            mStrokeColor = ContextCompat.getColor(mOwner.getContext(), R.color.slib_pmt_colorBgStroke);
            // Default pair: OK highlighted in slot 0, Cancel dimmed in slot 1, and slot 2 empty.
            mArrBtns[0] = mOwner.getResources().getString(R.string.slib_ok);
            mArrBtnTypes[0] = BUTTON_HIGHLIGHT;
            mArrBtns[1] = mOwner.getResources().getString(R.string.slib_cancel);
            mArrBtnTypes[1] = BUTTON_DIMMED;
            mBtnTotal = 2;
        }
    }

    /**
     * Values are in pixels; zero or negative keeps the type default at open.
     */
    public void setupDimen(int offsetW, int offsetH, int promptW) {
        mWindowOffsetW = offsetW;
        mWindowOffsetH = offsetH;
        mPromptWindowW = promptW;
    }

    public void setupColors(int titleColor, int descColor, int btnHighlightColor, int btnDimmedColor, int bgColor, int strokeColor) {
        mTitleColor = titleColor;
        mDescColor = descColor;
        mBtnHighlightColor = btnHighlightColor;
        mBtnDimmedColor = btnDimmedColor;
        mBgColor = bgColor;
        mStrokeColor = strokeColor;
    }

    /**
     * Non-empty labels are packed to the front and each type follows its label; null and empty
     * labels are both skipped. Example: btn0 "" with btn1 "Yes" DIMMED and btn2 "No" HIGHLIGHT
     * gives slot 0 "Yes" DIMMED, slot 1 "No" HIGHLIGHT, slot 2 cleared and mBtnTotal 2.
     */
    public void setupButtons(String btn0, int btn0Type, String btn1, int btn1Type, String btn2, int btn2Type) {
        int count = 0;
        mArrBtnTypes[0] = btn0Type;
        if ((btn0 != null) && (!btn0.isEmpty())) {
            mArrBtns[count ++] = btn0;
        }
        mArrBtnTypes[count] = btn1Type;
        if ((btn1 != null) && (!btn1.isEmpty())) {
            mArrBtns[count ++] = btn1;
        }
        mArrBtnTypes[count] = btn2Type;
        if ((btn2 != null) && (!btn2.isEmpty())) {
            mArrBtns[count ++] = btn2;
        }
        mBtnTotal = count;
        // Clears the slots past the packed labels so that doSetup hides them.
        for (int i = count; i < ANSWER_BUTTON_MAX; i ++) {
            mArrBtns[i] = "";
        }
    }

    /**
     * doSetup shows the picture only when this id is positive.
     */
    public void setupPic(int picResId) {
        mPicResId = picResId;
    }

    /**
     * Example: type 5 becomes TYPE_FLAT and type -1 becomes TYPE_SIMPLE. Without setupDimen, a
     * simple window is 250dp wide and lifted by 85dp.
     */
    public void open(int type, String title, String desc) {
        if (mOwner != null) {
            mType = type;
            if (mType < 0) mType = TYPE_SIMPLE;
            if (mType >= TYPE_MAX) mType = TYPE_FLAT;
            if (mWindowOffsetW <= 0) mWindowOffsetW = DEFAULT_W_OFFSET[mType];
            if (mWindowOffsetH <= 0) mWindowOffsetH = DEFAULT_H_OFFSET[mType];
            if (mPromptWindowW <= 0) mPromptWindowW = DEFAULT_W[mType];
            if (mLayWindow == null) {
                // Reset so the offset is applied once to this new window's layout; a window
                // reopened without close keeps its shift.
                mOffsetDone = false;
                mLayWindow = new RelativeLayout(mOwner.getContext());
                mOwner.addView(mLayWindow);
                View.inflate(mOwner.getContext(), LAYOUT_RES_ID[mType], mLayWindow);
                // The root view takes taps on the backdrop. It closes the window with ANSWER_NONE
                // only when there are no buttons; otherwise the user must pick one.
                mLayWindow.findViewById(R.id.slib_lay_prompt_window).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mBtnTotal == 0) {
                            mAnswer = ANSWER_NONE;
                            close();
                        }
                    }
                });
            }
            // Views are looked up on every open, because a reopened window reuses the layout
            // already inflated and still needs these references.
            mLayPrompt = mLayWindow.findViewById(R.id.slib_pmt_lay_prompt);
            mIvPic = mLayWindow.findViewById(R.id.slib_pmt_iv_pic);
            mTvTitle = mLayWindow.findViewById(R.id.slib_pmt_tv_title);
            mTvDesc = mLayWindow.findViewById(R.id.slib_pmt_tv_desc);
            ViewGroup.LayoutParams paramsTitle = mTvTitle.getLayoutParams();
            ViewGroup.LayoutParams paramsDesc = mTvDesc.getLayoutParams();
            // No title: the title is hidden and the description takes the solo height.
            if ((title == null) || (title.isEmpty())) {
                mTvTitle.setVisibility(View.GONE);
                paramsDesc.height = TEXT_SOLO_HEIGHT;
                mTvDesc.setLayoutParams(paramsDesc);
            } else {
                mTvTitle.setHeight(TEXT_TITLE_HEIGHT);
                mTvTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            }
            // No description: the title takes the solo height and loses horizontal centering. When
            // both texts are empty, both views are hidden.
            if ((desc == null) || (desc.isEmpty())) {
                mTvDesc.setVisibility(View.GONE);
                mTvTitle.setGravity(Gravity.CENTER_VERTICAL);
                paramsTitle.height = TEXT_SOLO_HEIGHT;
                mTvTitle.setLayoutParams(paramsTitle);
            } else {
                // When both texts are present, the title gets TEXT_TITLE_HEIGHT and the
                // description gets TEXT_DESC_HEIGHT.
                if ((title != null) && (!title.isEmpty())) {
                    paramsDesc.height = TEXT_DESC_HEIGHT;
                    mTvDesc.setLayoutParams(paramsDesc);
                }
            }
            mTvTitle.setText(title);
            mTvDesc.setText(desc);
            // Each listener stores its fixed answer before calling close, because close passes the
            // stored answer to the listener.
            mStvAnswers[0] = mLayWindow.findViewById(R.id.slib_pmt_stb_answer1);
            mStvAnswers[0].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAnswer = ANSWER_BUTTON1;
                    close();
                }
            });
            mLayAnswers[0] = mLayWindow.findViewById(R.id.slib_pmt_lay_answer1);
            mStvAnswers[1] = mLayWindow.findViewById(R.id.slib_pmt_stb_answer2);
            mStvAnswers[1].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAnswer = ANSWER_BUTTON2;
                    close();
                }
            });
            mLayAnswers[1] = mLayWindow.findViewById(R.id.slib_pmt_lay_answer2);
            mStvAnswers[2] = mLayWindow.findViewById(R.id.slib_pmt_stb_answer3);
            mStvAnswers[2].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAnswer = ANSWER_BUTTON3;
                    close();
                }
            });
            mLayAnswers[2] = mLayWindow.findViewById(R.id.slib_pmt_lay_answer3);
            // bringToFront keeps the window above any children added to the owner after it.
            mLayWindow.setVisibility(View.VISIBLE);
            mLayWindow.bringToFront();
            doSetup();
            // A reused window is already laid out, so it is shifted now. Otherwise the listener
            // below does the shift once the prompt has a height.
            if (mLayPrompt.getHeight() > 0) {
                mLayoutPending = false;
                doOffsetSetup();
            } else {
                mLayoutPending = true;
            }
            // A listener is added on every open; mLayoutPending and mOffsetDone keep the shift to
            // one per window.
            mLayPrompt.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                    if ((mLayoutPending) && (mLayPrompt.getHeight() > 0)) {
                        mLayoutPending = false;
                        doOffsetSetup();
                    }
                }
            });
        }
    }

    /**
     * Applies width, colors, picture and button styling to the bound views. The backgrounds of the
     * prompt and answer containers must be GradientDrawable, or the casts throw
     * ClassCastException.
     */
    private void doSetup() {
        if ((mLayPrompt != null) && (mPromptWindowW > 0)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mLayPrompt.getLayoutParams();
            params.width = mPromptWindowW;
            mLayPrompt.setLayoutParams(params);
        }

        mTvTitle.setTextColor(mTitleColor);
        mTvDesc.setTextColor(mDescColor);
        // Sets a default text color on all three buttons; the loop below overrides it for each
        // shown button.
        for (STextButton stb : mStvAnswers) {
            stb.setTextColor(mBtnHighlightColor);
        }

        GradientDrawable bgPrompt = (GradientDrawable) mLayPrompt.getBackground();
        bgPrompt.setColor(mBgColor);
        // With a picture, the prompt gets a BG_STROKE_WIDTH border. Without one, the picture is
        // INVISIBLE so it still holds its space, and the stroke width is 0.
        if (mPicResId > 0) {
            mIvPic.setImageResource(mPicResId);
            mIvPic.setVisibility(View.VISIBLE);
            bgPrompt.setStroke(BG_STROKE_WIDTH, mStrokeColor);
        } else {
            mIvPic.setVisibility(View.INVISIBLE);
            bgPrompt.setStroke(0, mStrokeColor);
        }
        mLayPrompt.setBackground(bgPrompt);

        for (int i = 0; i < ANSWER_BUTTON_MAX; i ++) {
            // An empty label hides both the button and its container.
            if ((mArrBtns[i].isEmpty())) {
                mStvAnswers[i].setVisibility(View.GONE);
                if (mLayAnswers[i] != null) mLayAnswers[i].setVisibility(View.GONE);
            } else {
                int btnType = mArrBtnTypes[i];
                if (btnType != BUTTON_DIMMED) {
                    btnType = BUTTON_HIGHLIGHT;
                }

                mStvAnswers[i].setText(mArrBtns[i]);
                // Vertical windows take their button text colors from resources rather than from
                // setupColors; the other types use the configured colors.
                if (btnType == BUTTON_HIGHLIGHT) {
                    if (mType == TYPE_VERTICAL) {
                        mStvAnswers[i].setTextColor(ContextCompat.getColor(mOwner.getContext(), R.color.slib_pmt_colorHighlightText));
                    } else {
                        mStvAnswers[i].setTextColor(mBtnHighlightColor);
                    }
                } else {
                    if (mType == TYPE_VERTICAL) {
                        mStvAnswers[i].setTextColor(ContextCompat.getColor(mOwner.getContext(), R.color.slib_pmt_colorDimmedText));
                    } else {
                        mStvAnswers[i].setTextColor(mBtnDimmedColor);
                    }
                }
                // Flat buttons share the prompt width evenly; a 900 px prompt with 2 buttons gives
                // 450 px each, and integer division drops any remainder.
                if ((mType == TYPE_FLAT) && (mBtnTotal > 0)) {
                    ViewGroup.LayoutParams params = mStvAnswers[i].getLayoutParams();
                    params.width = mPromptWindowW / mBtnTotal;
                    mStvAnswers[i].setLayoutParams(params);
                }
                mStvAnswers[i].setVisibility(View.VISIBLE);
                if (mLayAnswers[i] != null) {
                    mLayAnswers[i].setVisibility(View.VISIBLE);

                    // Highlighted containers are filled with the highlight color. Dimmed ones
                    // match the prompt background and get a dimmed outline.
                    GradientDrawable gdb = (GradientDrawable) mLayAnswers[i].getBackground();
                    if (btnType == BUTTON_HIGHLIGHT) {
                        gdb.setColor(mBtnHighlightColor);
                        gdb.setStroke(BTN_STROKE_WIDTH, mBtnHighlightColor);
                    } else {
                        gdb.setColor(mBgColor);
                        gdb.setStroke(BTN_STROKE_WIDTH, mBtnDimmedColor);
                    }
                    mLayAnswers[i].setBackground(gdb);
                }
            }
        }

        // Flat dividers: the horizontal line shows when any button exists, the first vertical line
        // with 2 or more buttons, and the second with 3.
        if (mType == TYPE_FLAT) {
            RelativeLayout layLine = mLayWindow.findViewById(R.id.slib_pmt_lay_hor_line);
            if (mBtnTotal == 0) {
                layLine.setVisibility(View.GONE);
            } else {
                layLine.setVisibility(View.VISIBLE);
            }
            layLine = mLayWindow.findViewById(R.id.slib_pmt_lay_ver_line1);
            if (mBtnTotal > 1) {
                layLine.setVisibility(View.VISIBLE);
            } else {
                layLine.setVisibility(View.GONE);
            }
            layLine = mLayWindow.findViewById(R.id.slib_pmt_lay_ver_line2);
            if (mBtnTotal > 2) {
                layLine.setVisibility(View.VISIBLE);
            } else {
                layLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Moves the prompt and the picture left and up by the offsets from their laid-out spots,
     * keeping them aligned. Each call subtracts from the current position, so mOffsetDone limits
     * it to one shift per inflated window. Example: TYPE_SIMPLE defaults lift both by 85dp.
     */
    private void doOffsetSetup() {
        if (!mOffsetDone) {
            Log.i(TAG, "doOffsetSetup " + mWindowOffsetH);

            if (mLayPrompt != null) {
                mLayPrompt.setX(mLayPrompt.getX() - mWindowOffsetW);
                mLayPrompt.setY(mLayPrompt.getY() - mWindowOffsetH);
            }
            if (mIvPic != null) {
                mIvPic.setX(mIvPic.getX() - mWindowOffsetW);
                mIvPic.setY(mIvPic.getY() - mWindowOffsetH);
            }
            mOffsetDone = true;
        }
    }

    /**
     * Drops the layout so the next open inflates a new one for the type passed then. The listener
     * runs after the view is removed.
     */
    public void close() {
        if (mOwner != null) {
            mLayWindow.setVisibility(View.GONE);
            mOwner.removeView(mLayWindow);
            mLayWindow = null;
            if (mOnWindowClosed != null) {
                mOnWindowClosed.onClosed(mAnswer);
            }
        }
        mOffsetDone = false;
    }

    /**
     * Holds one listener; each call replaces the previous one, and null stops the reports.
     */
    public void setOnWindowClosed(SOnWindowClosed l) {
        mOnWindowClosed = l;
    }
}
