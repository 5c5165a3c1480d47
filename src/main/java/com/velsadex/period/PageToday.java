/*
 * Shows today's date with its weekday name, plus today's record: state image, title, day count
 * with unit and pregnancy info. Tapping the record pad opens the record dialog on the cached
 * record. Each edit is saved through the data controller and followed by update(), which reloads
 * the record and redraws every view.
 */
package com.velsadex.period;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.tab.STabFragmentBase;
import com.velsadex.slib.utils.SDateTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PageToday extends STabFragmentBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "PageToday";

    private DataController mDc;
    /**
     * Set only by update, so it stays null until update has run.
     */
    private RecordOfTheDay mRecordOfToday;

    @SuppressWarnings("SameParameterValue")
    public static PageToday newInstance(int num) {
        log("newSTabPageFragment");

        PageToday f = new PageToday();

        f.setArguments(newArguments(num, R.layout.page_today));

        return f;
    }

    @Override
    protected void init() {
        log("init");

        MainActivity activity = (MainActivity) getHost();
        if (activity != null)
            mDc = activity.getDc();

        findViewById(R.id.stb_today_rec_pad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when update has not yet produced a record.
                if (mRecordOfToday == null)
                    return;
                SActivityBase activity = (SActivityBase)getActivity();
                if (activity != null) {
                    RecordDialog.showDialog(activity, mRecordOfToday, new RecordDialog.OnEventListener() {
                        @Override
                        public void onPeriodChanged(RecordOfTheDay r) {
                            mDc.setPeriodBE(r.depoch, r.isPeriodBegin(), r.isPeriodEnd());
                            update();
                        }

                        @Override
                        public void onMLDayChanged(RecordOfTheDay r) {
                            mDc.setMLDay(r.depoch, r.isMLDay);
                            update();
                        }

                        @Override
                        public void onNoteChanged(RecordOfTheDay r) {
                            mDc.setNote(r.depoch, r.note);
                            update();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void update() {
        log("update");

        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.slib_yyyymmdd_format), Locale.getDefault());
        String today = sdf.format(Calendar.getInstance().getTime());
        // The weekday comes from the depoch returned for 0L; a resource id of 0 means no name, so
        // only the date is shown.
        int weekdayResId = SDateTime.getWeekdayNameResId(SDateTime.getDepochWeekday(DataController.getDepoch(0L)));
        if (weekdayResId != 0)
            today += (" " + getString(weekdayResId));
        ((TextView)findViewById(R.id.tv_today_date)).setText(today);

        mRecordOfToday = mDc.getTodayRecord();
        // With no record, only the date is refreshed and the other views keep their earlier
        // content.
        if (mRecordOfToday == null)
            return;

        ((ImageView)findViewById(R.id.iv_today_state)).setImageResource(mRecordOfToday.getStateImage());

        ((TextView)findViewById(R.id.tv_today_day_title)).setText(getString(mRecordOfToday.getDayTitleString()));
        String n = mDc.getTodayDays();
        String u;
        // "--" gets no unit, "1" gets the singular day and any other value gets the plural.
        switch (n) {
            case "--":
                u = "";
                break;
            case "1":
                u = getString(R.string.day);
                break;
            default:
                u = getString(R.string.days);
                break;
        }
        ((TextView)findViewById(R.id.tv_today_days_num)).setText(n);
        ((TextView)findViewById(R.id.tv_today_days_unit)).setText(u);

        TextView tv = findViewById(R.id.tv_preg_chn);
        tv.setText(getString(mRecordOfToday.getPregInfoString()));
        tv.setBackgroundResource(mRecordOfToday.getPregInfoBgImage());
    }

    private static void log(String msg) {
    }
}
