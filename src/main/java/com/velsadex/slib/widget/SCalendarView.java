/*
 * Shows one month as a grid of day cells inside an inflated layout. It adds previous, next and
 * return-to-today buttons, plus tap, double-tap and vertical swipe gestures. mBeginDate always
 * holds the first day of the displayed month and mCurDate the selected day. Each navigation method
 * moves mBeginDate, passes a yyyy-MM-01 string to the EventHandler if one is set, then calls
 * update() to refill the grid. update() also records the bounds of the day cells, which the tap
 * handler divides into a row and column to find the tapped day. The buttons are wired and the
 * first fill happens only once the view has a nonzero width.
 */
package com.velsadex.slib.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.android.SGestureDetector;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SCalendarView extends LinearLayout {
    private static final boolean DEBUG = false;
    private static final String TAG = "SCalendarView";

    /**
     * Dates reach the callbacks as yyyy-MM-dd strings with a zero-padded day. onSetBg returns a
     * drawable resource for that day's number background, where 0 means none, and onMonthChanged
     * receives the first day of the new month.
     */
    public interface EventHandler {
        @DrawableRes
        int onSetBg(String date);
        void onClick(String date);
        void onMonthChanged(String date);
    }

    /**
     * Captured once when the view is created; both the today highlight and the return-to-today
     * target use it.
     */
    private Calendar mTodayDate = Calendar.getInstance();
    /**
     * First day of the displayed month; the title, the grid and the date strings given to the
     * handler are all derived from it.
     */
    private Calendar mBeginDate;
    /**
     * Selected day, null until a day is tapped or setCurDate runs; it is highlighted only while
     * its month is on screen.
     */
    private Calendar mCurDate;
    /**
     * True while the view has no width yet, so setupViews waits for the first layout that gives
     * one.
     */
    private boolean mLayoutPending;
    private SGestureDetector mGestureDetector;
    /**
     * Bounds of the first day cell, used as the size of every cell when a tap is mapped to a
     * column and row.
     */
    private Rect mUnitRect;
    /**
     * Union of the bounds of every day cell in the shown month; both rects stay null until
     * update() lays out day cells while a handler is set.
     */
    private Rect mDaysRect;
    private EventHandler mEventHandler;

    public SCalendarView(Context context) {
        this(context, null, 0);
    }

    public SCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SCalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflating into this view makes the calendar layout its child, so the later findViewById
        // calls can reach the buttons and the grid.
        inflate(getContext(), R.layout.slib_lay_calendar_view, this);

        if(getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }

        // Starts on the first of the current month; the grid's leading blank cells are counted
        // from this day's weekday.
        mBeginDate = (Calendar)mTodayDate.clone();
        mBeginDate.set(Calendar.DATE, 1);

        // Runs setupViews on the first layout with a nonzero width; clearing the flag keeps it
        // from running again.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if(mLayoutPending && (getWidth() > 0)) {
                    mLayoutPending = false;
                    setupViews();
                }
            }
        });

        mGestureDetector = new SGestureDetector();
        mGestureDetector.setDoubleClickEnabled(true);
        mGestureDetector.setOnBasicGestureListener(new SGestureDetector.OnBasicGestureListener() {
            @Override
            public void onPinched(float scale, float x1, float y1, float x2, float y2) {

            }

            @Override
            public void onClicked(float x, float y) {
                // Event coordinates are already relative to this view, as are the rects built in
                // update().
                log("=====> onClicked " + x + ", " + y);

                // Both rects are built only when update() sees an event handler, so without one a
                // tap selects nothing.
                if((mDaysRect != null) && (mUnitRect != null)) {
                    // Dividing by the first day cell's size assumes every cell has the same
                    // size. For example, with cells 40 px wide, x = 95 past the left edge gives
                    // column 2. Rounding down makes a tap above or left of the grid -1.
                    int h = (int)Math.floor((x - mDaysRect.left) / mUnitRect.width());
                    int v = (int)Math.floor((y - mDaysRect.top) / mUnitRect.height());

                    ViewGroup ll = findViewById(R.id.slib_cv_lay_calendar);
                    // getChildAt returns null for an out-of-range index, which drops taps below
                    // the last row or beside the last column.
                    TableRow tr = (TableRow) ((ViewGroup)ll.getChildAt(0)).getChildAt(v);
                    if(tr != null) {
                        ViewGroup lr = (ViewGroup) tr.getChildAt(h);
                        if(lr != null) {
                            TextView tv = (TextView) lr.getChildAt(0);

                            int day = -1;
                            if(tv != null) {
                                // Blank leading and trailing cells hold an empty string, so
                                // parsing throws and the tap is ignored.
                                try {
                                    day = Integer.valueOf(tv.getText().toString());
                                } catch (Exception e) {
                                    return;
                                }

                                // The selection is stored and redrawn before the callback runs, so
                                // the handler is called with the new highlight already applied.
                                mCurDate = (Calendar) mBeginDate.clone();
                                mCurDate.set(Calendar.DATE, day);
                                update();

                                if (mEventHandler != null) {
                                    SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
                                    sdf.applyPattern("yyyy-MM-");
                                    String date = sdf.format(mBeginDate.getTime());
                                    // Pads single-digit days, e.g. day 7 gives yyyy-MM-07,
                                    // matching the strings passed to onSetBg.
                                    date = date + ((day < 10) ? "0" : "") + day;
                                    mEventHandler.onClick(date);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onDoubleClicked(float x, float y) {
                log("=====> onDoubleClicked " + x + ", " + y);
                returnToday();
            }

            @Override
            public void onSwipe(SGestureDetector.SwipeDirection dirx, SGestureDetector.SwipeDirection diry) {
                log("=====> onSwipe dirx " + dirx + ", diry " + diry);

                // Only the vertical direction counts: an upward swipe shows the next month, a
                // downward one the previous, and horizontal swipes do nothing.
                if(diry == SGestureDetector.SwipeDirection.UP) {
                    nextMonth();
                } else if(diry == SGestureDetector.SwipeDirection.DOWN) {
                    prevMonth();
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims the down event, so the detector also receives the moves and ups
        // that complete each gesture.
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private void setupViews() {
        findViewById(R.id.slib_cv_sib_priv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                prevMonth();
            }
        });

        findViewById(R.id.slib_cv_sib_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nextMonth();
            }
        });

        findViewById(R.id.slib_cv_sis_return_today).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToday();
            }
        });

        update();
    }

    /**
     * Redraws the title, the return button and every day cell from mBeginDate and mCurDate, and
     * rebuilds the tap bounds; setCurDate does not call it, so callers must afterwards.
     */
    public void update() {
        // Cleared first so that a pass without a handler keeps no bounds from an earlier month.
        mUnitRect = null;
        mDaysRect = null;

        final TextView tv = findViewById(R.id.slib_cv_tv_month);

        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        sdf.applyPattern(getContext().getString(R.string.slib_yyyymm_format));
        String date = sdf.format(mBeginDate.getTime());
        tv.setText(date);

        String today = sdf.format(mTodayDate.getTime());
        View rt = findViewById(R.id.slib_cv_sis_return_today);

        int highlightToday = -1;
        // Equal titles mean the shown month is today's month, so the return button is hidden and
        // today's date gets marked.
        if(today.equals(date)) {
            rt.setVisibility(INVISIBLE);
            highlightToday = mTodayDate.get(Calendar.DATE);
        } else {
            rt.setVisibility(VISIBLE);
        }

        int highlightSel = -1;
        // The selected day is marked only when its formatted month equals the shown month's title.
        if((mCurDate != null) && (sdf.format(mCurDate.getTime()).equals(date))) {
            highlightSel = mCurDate.get(Calendar.DATE);
        }

        sdf.applyPattern("yyyy-MM-");
        String eventHeader = sdf.format(mBeginDate.getTime());

        ViewGroup ll = findViewById(R.id.slib_cv_lay_calendar);
        ViewGroup lr = (ViewGroup)ll.getChildAt(0);
        Rect r = new Rect();
        // The grid layout's position in its parent, plus each row's position and each cell's,
        // places all cell bounds in one shared frame.
        ll.getHitRect(r);
        int offsetX = r.left;
        int offsetY = r.top;
        if(lr != null) {
            // Calendar.SUNDAY is 1, so wb - 1 leading cells stay blank; for a month starting on a
            // Wednesday (4), three cells are cleared and day 1 lands in the fourth column.
            int wb = mBeginDate.get(Calendar.DAY_OF_WEEK);
            int max = mBeginDate.getActualMaximum(Calendar.DAY_OF_MONTH);
            int day = 1;
            for (int i = 0; i < lr.getChildCount(); i++) {
                TableRow tr = (TableRow) lr.getChildAt(i);
                tr.getHitRect(r);
                int currentOffsetX = offsetX + r.left;
                int currentOffsetY = offsetY + r.top;
                for (int j = 0; j < tr.getChildCount(); j++) {
                    ViewGroup vg = (ViewGroup) tr.getChildAt(j);
                    TextView tvd = (TextView) vg.getChildAt(0);
                    if (wb > 1) {
                        tvd.setText("");
                        tvd.setBackgroundResource(0);
                        vg.setBackgroundResource(0);
                        wb--;
                    } else {
                        // Cells after the month's last day, e.g. past day 30, are cleared; day
                        // keeps counting but is no longer shown.
                        if (day <= max) {
                            if (day == highlightSel) {
                                vg.setBackgroundResource(R.drawable.xml_calendar_item_sel);
                            } else {
                                vg.setBackgroundResource(0);
                            }
                            tvd.setText("" + day);
                            String dayStr = eventHeader + ((day < 10) ? "0" : "") + day;
                            if (mEventHandler != null) {
                                // The handler's drawable goes behind the number, while the
                                // selection drawable sits on the cell container, so both can show
                                // at once.
                                int bgResId = mEventHandler.onSetBg(dayStr);
                                int color;
                                tvd.setBackgroundResource(bgResId);

                                r = new Rect();
                                vg.getHitRect(r);
                                r.offset(currentOffsetX, currentOffsetY);
                                // The first day cell fixes the unit size, and the union grows to
                                // cover each later cell; in a month starting mid-week, the second
                                // row's first cell moves the left edge back to column 0.
                                if(mUnitRect == null) {
                                    mUnitRect = new Rect(r);
                                }

                                if(mDaysRect == null) {
                                    mDaysRect = new Rect(r);
                                } else {
                                    if(r.left < mDaysRect.left) {
                                        mDaysRect.left = r.left;
                                    }
                                    if(r.top < mDaysRect.top) {
                                        mDaysRect.top = r.top;
                                    }
                                    if(r.right > mDaysRect.right) {
                                        mDaysRect.right = r.right;
                                    }
                                    if(r.bottom > mDaysRect.bottom) {
                                        mDaysRect.bottom = r.bottom;
                                    }
                                }

                                // Today is bold in the accent colour; other days get darker grey
                                // text when the handler gave them a background and lighter grey
                                // when it returned 0.
                                if(day == highlightToday) {
                                    color = ContextCompat.getColor(getContext(), R.color.colorAccent);
                                    tvd.setTextColor(color);
                                    tvd.setTypeface(null, Typeface.BOLD);
                                } else {
                                    if(bgResId == 0) {
                                        color = 0xFF666666;
                                        tvd.setTextColor(color);
                                        tvd.setTypeface(null, Typeface.NORMAL);
                                    } else {
                                        color = 0xFF333333;
                                        tvd.setTextColor(color);
                                        tvd.setTypeface(null, Typeface.NORMAL);
                                    }
                                }

                            } else {
                                // With no handler, only the number's background is cleared; no
                                // text style or bounds are set.
                                tvd.setBackgroundResource(0);
                            }
                        } else {
                            tvd.setText("");
                            tvd.setBackgroundResource(0);
                            vg.setBackgroundResource(0);
                        }
                        day++;
                    }
                }
            }
        }
    }

    /**
     * month0 is zero-based as in Calendar.MONTH; this sets both the selection and the shown month
     * but neither redraws nor notifies the handler.
     */
    public void setCurDate(int year, int month0, int date) {
        if(mCurDate == null) {
            mCurDate = (Calendar)mTodayDate.clone();
        }
        // A Calendar from getInstance is lenient by default, so an out-of-range day rolls into a
        // neighbouring month.
        mCurDate.set(year, month0, date);
        mBeginDate = (Calendar)mCurDate.clone();
        mBeginDate.set(Calendar.DATE, 1);
    }

    public void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    public void returnToday() {
        mBeginDate = (Calendar)mTodayDate.clone();
        mBeginDate.set(Calendar.DATE, 1);
        // The handler hears of the new month before update() asks it for each day's background.
        if(mEventHandler != null) {
            SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
            sdf.applyPattern("yyyy-MM-01");
            String date = sdf.format(mBeginDate.getTime());
            mEventHandler.onMonthChanged(date);
        }
        update();
    }

    public void nextMonth() {
        // mBeginDate stays on day 1, so adding a month never skips into the month after.
        mBeginDate.add(Calendar.MONTH, 1);
        if(mEventHandler != null) {
            SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
            sdf.applyPattern("yyyy-MM-01");
            String date = sdf.format(mBeginDate.getTime());
            mEventHandler.onMonthChanged(date);
        }
        update();
    }

    public void prevMonth() {
        mBeginDate.add(Calendar.MONTH, -1);
        if(mEventHandler != null) {
            SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
            sdf.applyPattern("yyyy-MM-01");
            String date = sdf.format(mBeginDate.getTime());
            mEventHandler.onMonthChanged(date);
        }
        update();
    }

    private static void log(String msg) {
        if(DEBUG) Log.d(TAG, msg);
    }
}
