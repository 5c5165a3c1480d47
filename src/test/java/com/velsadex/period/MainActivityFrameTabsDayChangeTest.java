/*
 * Tests of MainActivity's frame: the title bar and the four visible nav items that switch its
 * ViewPager. They also cover start-up work (config defaults, the database file, and the reminder
 * job or its fallback service) and the page refresh when time broadcasts arrive. AppTestBase
 * starts the app at GMT-12, so switching the default zone to GMT+12 moves the date forward by one
 * while the activity stays open.
 */
package com.velsadex.period;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, the tabs through the tab frame, and a day change while open. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityFrameTabsDayChangeTest extends AppTestBase {
    /**
     * These are in nav order. HI is the icon of the selected page, BG the icon of every other
     * page, and NAMES the labels.
     */
    private static final int[] HI = {R.drawable.img_heart_h, R.drawable.img_calendar_h, R.drawable.img_data_h, R.drawable.img_beauty_h};
    private static final int[] BG = {R.drawable.img_heart_d, R.drawable.img_calendar_d, R.drawable.img_data_d, R.drawable.img_beauty_d};
    private static final int[] NAMES = {R.string.today, R.string.calendar, R.string.records, R.string.me};

    /** Title, nav icons and nav text colours for the page shown. */
    private void assertFrame(int page, int titleRes) {
        assertEquals(page, ((ViewPager) view(R.id.slib_avt_vp_cont)).getCurrentItem());
        assertEquals(str(titleRes), text(R.id.slib_avt_tv_title));
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary),
                ((ColorDrawable) view(R.id.slib_avt_lay_title).getBackground()).getColor());
        ViewGroup nav = view(R.id.slib_avt_lay_nav);
        for (int i = 0; i < 4; i++) {
            ViewGroup item = (ViewGroup) nav.getChildAt(i);
            ImageView iv = (ImageView) item.getChildAt(0);
            TextView tv = (TextView) item.getChildAt(1);
            assertEquals(View.VISIBLE, item.getVisibility());
            assertEquals(str(NAMES[i]), tv.getText().toString());
            assertEquals(i == page ? HI[i] : BG[i], res(iv.getDrawable()));
            assertEquals(ContextCompat.getColor(activity, i == page ? R.color.colorPrimary : R.color.colorDimmed),
                    tv.getCurrentTextColor());
            assertEquals(1f, item.getAlpha() * iv.getAlpha() * tv.getAlpha(), 0f);
            assertEquals(255, iv.getImageAlpha());
        }
    }

    @Test
    public void startOpensFrameLoadsConfigsOpensRecordsAndSchedulesReminders() {
        assertFrame(0, R.string.app_name);
        // The nav layout can hold more than four children; any beyond the fourth must be gone.
        for (int i = 4; i < ((ViewGroup) view(R.id.slib_avt_lay_nav)).getChildCount(); i++)
            assertEquals(View.GONE, ((ViewGroup) view(R.id.slib_avt_lay_nav)).getChildAt(i).getVisibility());
        assertEquals(str(R.string.no_setting), text(R.id.tv_today_day_title));
        assertEquals(Configs.DEF_PERIOD_CIRCLE, Configs.getPeriodCircle());
        assertTrue(activity.getDatabasePath("slf.period").exists());
        assertEquals(0, db().table("records").count("id"));

        JobScheduler scheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        // A normal start leaves exactly one pending job, for NotifyJobService, and starts no
        // service.
        assertEquals(1, jobs.size());
        assertEquals(NotifyJobService.class.getName(), jobs.get(0).getService().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // When the job is refused, the fallback service is started instead.
        shadowOf(scheduler).failOnJob(jobs.get(0).getId() + 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MainService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void swipeAndNavTapSwitchPagesAndUpdateThePageShown() {
        assertEquals(View.VISIBLE, view(R.id.lay_calendar_first_hint).getVisibility());
        activity.getDc().setPeriodBE(today, true, false);

        ViewPager pager = view(R.id.slib_avt_vp_cont);
        pager.beginFakeDrag();
        // Ten steps of a fourteenth of the width drag 10/14 of a page to the left, past halfway,
        // so after frames() the pager settles on page 1.
        for (int i = 0; i < 10; i++) {
            pager.fakeDragBy(-pager.getWidth() / 14f);
        }
        pager.endFakeDrag();
        frames();
        assertFrame(1, R.string.period_calendar);
        assertEquals(View.VISIBLE, view(R.id.lay_calendar_mapping).getVisibility());
        assertEquals(View.GONE, view(R.id.lay_calendar_first_hint).getVisibility());

        tab(3);
        assertFrame(3, R.string.me);
        tab(2);
        assertFrame(2, R.string.period_records);
        tab(0);
        assertFrame(0, R.string.app_name);
        // A begin placed today counts as day 1.
        assertEquals("1", text(R.id.tv_today_days_num));
    }

    @Test
    public void timeTickOnANewDayOrTimeSetRefreshesTheCurrentPage() {
        // The begin is 3 days back. A tick within the same day does not redraw, so the count drawn
        // before the mark, "--", stays.
        activity.getDc().setPeriodBE(today - 3, true, false);
        Intent tick = new Intent(Intent.ACTION_TIME_TICK);
        activity.sendBroadcast(tick);
        idle();
        assertEquals("--", text(R.id.tv_today_days_num));

        // A time change redraws: today is day 4 of a 7-day period.
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        idle();
        assertEquals("4", text(R.id.tv_today_days_num));
        assertEquals(str(R.string.already_came), text(R.id.tv_today_day_title));

        // With a 2-day duration, day 4 is after the period, so the title turns to the next one.
        Configs.setPeriodDuration(2);
        activity.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        idle();
        assertEquals(str(R.string.to_come), text(R.id.tv_today_day_title));

        // The next day comes while the app is open.
        TimeZone.setDefault(TimeZone.getTimeZone(LATE));
        activity.sendBroadcast(tick);
        idle();
        assertEquals("" + (Configs.DEF_PERIOD_CIRCLE - 4), text(R.id.tv_today_days_num));
        assertEquals(activity.getDc().getDateString(today + 1), text(R.id.tv_today_date).substring(0, 10));

        // Recreated (e.g. rotated): the pages the pager restores are refreshed too.
        activity = controller.recreate().get();
        idle();
        Configs.setPeriodDuration(7);
        activity.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        idle();
        assertEquals(str(R.string.already_came), text(R.id.tv_today_day_title));
    }
}
