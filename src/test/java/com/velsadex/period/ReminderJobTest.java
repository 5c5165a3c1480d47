/*
 * Drives the reminder check through NotifyJobService's job entry point, its static check and its
 * scheduler, and through MainService's alarm-driven fallback, all under Robolectric. Each test
 * first moves the JVM default time zone so the local clock sits at a chosen minute. It then writes
 * the due date and content id into Configs. Finally it reads back what the check posted to the
 * notification manager and what it stored as the last date, next date and next content. setUp
 * clears cached preference stores before loading Configs, and tearDown restores the original zone.
 */
package com.velsadex.period;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.utils.SDateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Reminders: NotifyJobService's check and schedule, and MainService, the fallback poller.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobTest {
    /**
     * The JVM default zone as found before the test; clockAt replaces it process-wide, so tearDown
     * needs this value to put it back for later tests.
     */
    private TimeZone zone;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Must run before Configs.load, or Configs would keep the preference store of an earlier
        // test's application.
        Statics.reset();
        zone = TimeZone.getDefault();
        app = RuntimeEnvironment.getApplication();
        Configs.load(app);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Puts the local clock half a minute into the given minute of the day; returns today. */
    private static int clockAt(int minute) {
        // Seconds since midnight UTC. The offset below moves local time to minute * 60 + 30
        // seconds. For example, at 01:00 UTC (now = 3600) with minute 720, the offset is 39630 s,
        // so local time is 12:00:30. The half minute leaves room for the clock to tick on before
        // the check without leaving that minute.
        int now = SDateTime.getEpochTime() % (24 * 60 * 60);
        TimeZone.setDefault(new SimpleTimeZone((minute * 60 + 30 - now) * 1000, "test"));
        // Read after the zone change, so the day returned is the local day under the new offset.
        return DataController.getDepoch(0);
    }

    private List<Notification> notices() {
        // Every notification posted so far in this test, not just the latest, so callers compare
        // sizes against an earlier count.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static void due(int day, int contentId) {
        // The check reads both values and acts only when the stored date is the current day, as
        // the final block of the window test shows.
        Configs.setNextNotifyDate(day);
        Configs.setNextNotifyContentId(contentId);
    }

    @Test
    public void jobPostsTheDueReminderAndSetsTheNext() {
        int today = clockAt(12 * 60);
        due(today, R.string.period_notify_content);
        NotifyJobService job = Robolectric.buildService(NotifyJobService.class).create().get();
        // Built directly with the service's JOB_ID so onStartJob can be called by hand; the
        // remaining arguments are left empty.
        JobParameters params = new JobParameters(null, null, NotifyJobService.JOB_ID, null, null, null, 0,
                false, false, false, null, null, null);
        // false from onStartJob means all work finished inside the call, and the shadow confirms
        // the job reported itself finished.
        assertFalse(job.onStartJob(params));
        assertTrue(shadowOf(job).getIsJobFinished());
        assertEquals(1, notices().size());
        assertEquals(app.getString(R.string.period_notify_content),
                notices().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(today, Configs.getLastNotifyDate());
        // The next reminder lands 9 days on (28 - 19), and its content switches to the
        // anti-pregnancy text.
        assertEquals(today + 28 - 19, Configs.getNextNotifyDate());
        assertEquals(R.string.anti_preg_notify_content, Configs.getNextNotifyContentId());
    }

    @Test
    public void windowStateGatesAndTheReminderCycle() {
        // Short names for the six content ids keep each table row on one line.
        int p = R.string.period_notify_content, a = R.string.anti_preg_notify_content;
        int ae = R.string.anti_preg_egg_day_content, g = R.string.preg_notify_content;
        int ge = R.string.preg_egg_day_content, b = R.string.after_preg_notify_content;
        // clock, state, content; then notice posted, next date in days, next content, last is today
        int[][] cases = {
            {9 * 60 + 29, 0, p, 0, 0, p, 0},    // before 09:30: wait
            {9 * 60 + 30, 0, p, 1, 9, a, 1},
            {20 * 60, 0, p, 1, 9, a, 1},
            {20 * 60 + 1, 0, p, 0, 9, a, 1},    // after 20:00: skipped, schedule moves on
            {12 * 60, 1, p, 1, 9, g, 1},
            {12 * 60, 0, a, 0, 5, ae, 1},       // anti-pregnancy notices are off by default
            {12 * 60, 0, ae, 0, 14, p, 1},
            {12 * 60, 1, g, 1, 5, ge, 1},
            {12 * 60, 1, ge, 1, 14, p, 1},
            {12 * 60, 2, p, 0, 0, p, 0},        // the state gates each content
            {12 * 60, 1, a, 0, 0, a, 0},
            {12 * 60, 2, ae, 0, 0, ae, 0},
            {12 * 60, 0, g, 0, 0, g, 0},
            {12 * 60, 3, ge, 0, 0, ge, 0},
            {12 * 60, 2, b, 1, 0, b, 1},        // the due date notice goes out once
            {12 * 60, 0, 0, 0, 0, 0, 0},
        };
        // For each row, set the clock and state and mark yesterday as last notified, so today
        // counts as not yet handled. Then make the row's content due today and compare posted
        // count, next date, next content and last date with the row. For example, the 20:01 row
        // posts nothing, yet it still moves the next date 9 days on and sets last to today.
        for (int[] c : cases) {
            int today = clockAt(c[0]);
            Configs.setCurState(c[1]);
            Configs.setLastNotifyDate(today - 1);
            due(today, c[2]);
            // Baseline count, since notifications pile up across rows within the test.
            int posted = notices().size();
            NotifyJobService.checkForNotification(app);
            assertEquals(posted + c[3], notices().size());
            assertEquals(today + c[4], Configs.getNextNotifyDate());
            assertEquals(c[5], Configs.getNextNotifyContentId());
            // c[6] is 1 only where the check used up today, moving last from today - 1 to today.
            assertEquals(today - 1 + c[6], Configs.getLastNotifyDate());
            // Once a day at most, and only on the stored date.
            due(today, c[2]);
            // Same content due again. Each row that used up today now has last = today, and every
            // other row is still before the window or gated, so nothing new is posted.
            NotifyJobService.checkForNotification(app);
            assertEquals(posted + c[3], notices().size());
        }
        // After the table, a reminder due tomorrow is left alone: the next date stays, and last
        // keeps the today - 1 the final row left.
        int today = clockAt(12 * 60);
        Configs.setCurState(0);
        due(today + 1, p);
        NotifyJobService.checkForNotification(app);
        assertEquals(today + 1, Configs.getNextNotifyDate());
        assertEquals(today - 1, Configs.getLastNotifyDate());
    }

    @Test
    public void scheduleAndTheFallbackPoller() {
        // schedule takes an activity, and a bare SActivityBase serves as one.
        SActivityBase activity = Robolectric.buildActivity(SActivityBase.class).create().get();
        assertTrue(NotifyJobService.schedule(activity));
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The first pending job; the asserts pin its target service, persistence, 20-minute period
        // and lack of a network requirement.
        JobInfo info = scheduler.getAllPendingJobs().get(0);
        assertEquals(NotifyJobService.class.getName(), info.getService().getClassName());
        assertTrue(info.isPersisted());
        assertTrue(info.isPeriodic());
        assertEquals(20 * 60 * 1000, info.getIntervalMillis());
        assertEquals(JobInfo.NETWORK_TYPE_NONE, info.getNetworkType()); // the check runs offline

        // The clock is set before the service is created so the alarm-driven check sees noon.
        int today = clockAt(12 * 60);
        // Creating the service registers the receiver for the minute action and arms an exact
        // RTC_WAKEUP alarm.
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(MainService.ACTION_MINUTE_NOTIFICATION)));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        // The trigger time is a whole multiple of 6000 ms.
        assertEquals(0, alarm.triggerAtTime % 6000);
        // The alarm's broadcast runs the check and arms the next alarm.
        due(today, R.string.period_notify_content);
        // Firing only queues the broadcast; idling the main looper delivers it, so the check has
        // run before the asserts.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notices().size());
        assertEquals(today, Configs.getLastNotifyDate());
        // Exactly one alarm is pending after the fire, the one the receiver armed next.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The clear action stops the service.
        app.sendBroadcast(new Intent(MainService.ACTION_CLEAR_NOTIFICATION));
        shadowOf(Looper.getMainLooper()).idle();
        // The clear action makes the service ask to stop itself, which the shadow records as the
        // next stopped service.
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // Destroying the service unregisters its minute receiver.
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(MainService.ACTION_MINUTE_NOTIFICATION)));
    }
}
