/*
 * Shows a month calendar tab in which each day's background comes from that month's records. The
 * records are loaded from the host's data controller. Tapping today or an earlier day opens a
 * record dialog, and its edits are written back through the controller before the calendar is
 * redrawn. mMonthBeginDay and mRecordsOfMonth are shared by the calendar callbacks. onMonthChanged
 * reloads both, update() reloads the records for the stored month, and the list is indexed by day
 * of month minus one.
 */
package com.velsadex.period;

import android.support.annotation.DrawableRes;
import android.view.View;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.tab.STabFragmentBase;
import com.velsadex.slib.widget.SCalendarView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PageCalendar extends STabFragmentBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "PageCalendar";

    private DataController mDc;
    /**
     * Day value of the first day of the shown month, as returned by DataController.getDepoch; it
     * is the key for loading mRecordsOfMonth.
     */
    private int mMonthBeginDay;
    private SCalendarView mCalendarView;
    /**
     * Null until a month load runs; entry 0 is the 1st of the month.
     */
    private List<RecordOfTheDay> mRecordsOfMonth;

    @SuppressWarnings("SameParameterValue")
    public static PageCalendar newInstance(int num) {
        log("newSTabPageFragment");

        PageCalendar f = new PageCalendar();

        f.setArguments(newArguments(num, R.layout.page_calendar));

        return f;
    }

    @Override
    protected void init() {
        log("init");

        MainActivity activity = (MainActivity) getHost();
        if (activity != null)
            mDc = activity.getDc();
        // Only the day of month is moved to 1, so this starts at the current month until the view
        // reports another one.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        mMonthBeginDay = DataController.getDepoch(calendar.getTimeInMillis());

        mCalendarView = findViewById(R.id.scv_calendar_view);
        mCalendarView.setEventHandler(new SCalendarView.EventHandler() {
            @Override
            public void onClick(String dateStr) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String nowStr = sdf.format(Calendar.getInstance().getTime());
                // Both strings are zero-padded yyyy-MM-dd, so string order is date order; a day
                // after today returns without a dialog.
                if (dateStr.compareTo(nowStr) > 0) {
                    return;
                }

                int day = -1;
                try {
                    // Characters 8 to 9 hold the day, so "07" gives index 6; any parse failure
                    // leaves -1, which the next check rejects.
                    day = Integer.valueOf(dateStr.substring(8, 10)) - 1;
                } catch (Exception e) {
                    // nothing to do
                }

                if (mRecordsOfMonth == null || day < 0 || mRecordsOfMonth.size() <= day)
                    return;

                SActivityBase activity = (SActivityBase)getActivity();
                if (activity != null) {
                    RecordOfTheDay r = mRecordsOfMonth.get(day);
                    RecordDialog.showDialog(activity, r, new RecordDialog.OnEventListener() {
                        @Override
                        public void onPeriodChanged(RecordOfTheDay r) {
                            // Each listener saves one field and calls updateCalendar, which
                            // redraws from the cached list without reloading it from mDc.
                            mDc.setPeriodBE(r.depoch, r.isPeriodBegin(), r.isPeriodEnd());
                            updateCalendar();
                        }

                        @Override
                        public void onMLDayChanged(RecordOfTheDay r) {
                            mDc.setMLDay(r.depoch, r.isMLDay);
                            updateCalendar();
                        }

                        @Override
                        public void onNoteChanged(RecordOfTheDay r) {
                            mDc.setNote(r.depoch, r.note);
                            updateCalendar();
                        }
                    });
                }
            }

            @Override
            public void onMonthChanged(String curMonth) {
                SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                try {
                    Calendar c = Calendar.getInstance();
                    // On a parse failure the method returns early, leaving both the month begin
                    // day and the cached records unchanged.
                    c.setTime(fm.parse(curMonth));
                    mMonthBeginDay = DataController.getDepoch(c.getTimeInMillis());
                } catch (Exception e) {
                    return;
                }

                mRecordsOfMonth = mDc.getRecordsOfTheMonth(mMonthBeginDay);
            }

            @Override
            @DrawableRes
            public int onSetBg(String dateStr) {
                if (mRecordsOfMonth != null) {
                    try {
                        // Takes everything from index 8, so a malformed day gives the empty
                        // background, as does a null list or an out-of-range day.
                        int day = Integer.valueOf(dateStr.substring(8)) - 1;
                        if (day >= 0 && day < mRecordsOfMonth.size())
                            return mRecordsOfMonth.get(day).getBgImage();
                    } catch (NumberFormatException e) {
                        return R.drawable.img_bg_empty;
                    }
                }
                return R.drawable.img_bg_empty;
            }
        });

        updateHint();
    }

    private void updateHint() {
        // The first-use hint replaces the legend when there are no records or the month's first
        // record has state STATE_NA.
        if (mRecordsOfMonth == null || mRecordsOfMonth.size() <= 0 ||
                mRecordsOfMonth.get(0).state == RecordOfTheDay.STATE_NA) {
            findViewById(R.id.lay_calendar_first_hint).setVisibility(View.VISIBLE);
            findViewById(R.id.lay_calendar_mapping).setVisibility(View.GONE);
        } else {
            findViewById(R.id.lay_calendar_first_hint).setVisibility(View.GONE);
            findViewById(R.id.lay_calendar_mapping).setVisibility(View.VISIBLE);
        }
    }

    private void updateCalendar() {
        updateHint();
        mCalendarView.update();
    }

    @Override
    public void update() {
        log("update");

        // Refetches for the stored month before redrawing, unlike updateCalendar, which reuses the
        // cached list.
        mRecordsOfMonth = mDc.getRecordsOfTheMonth(mMonthBeginDay);
        updateCalendar();
    }

    private static void log(String msg) {
    }
}
