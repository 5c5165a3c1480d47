/*
 * Decides each day whether to post the next scheduled reminder, and then works out the one after
 * it. On Lollipop and later, schedule registers a persisted periodic job, and onStartJob loads the
 * settings and runs checkForNotification. MainService calls the same static check when the job
 * cannot be scheduled. The schedule lives in Configs as a next day value, a content string id and
 * a last-notified day. checkForNotification acts only once next equals the current day, and
 * setNextNotifyParams then moves next forward through the cycle of reminder kinds.
 */
package com.velsadex.period;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.android.SBuild;
import com.velsadex.slib.android.SNotification;
import com.velsadex.slib.utils.SDateTime;

public class NotifyJobService extends JobService {
    private static final String TAG = "NotifyJobService";
    private static final boolean DEBUG = false;

    public static final int JOB_ID = 10000;
    /**
     * The job period is 20 minutes in milliseconds. The two clock bounds are 20 * 60 = 1200 and 9
     * * 60 + 30 = 570, compared against SDateTime.getClock.
     */
    private static final long INTERVAL = 20 * 1000 * 60; // 20 min
    private static final int NOTIFY_TIME_BEFORE = 20 * 60;
    private static final int NOTIFY_TIME_CLOCK = 9 * 60 + 30;

    /**
     * Counts successful schedules in this process, so each new call uses the next job id: 10000,
     * then 10001, and so on.
     */
    private static int id;

    public static boolean schedule(SActivityBase parent) {
        if (SBuild.isLollipop()) {
            JobScheduler scheduler = (JobScheduler) parent.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler != null) {
                ComponentName serviceName = new ComponentName(parent, NotifyJobService.class);

                JobInfo.Builder builder = new JobInfo.Builder(JOB_ID + id % 10000, serviceName);
                builder.setPeriodic(INTERVAL);
                builder.setPersisted(true);
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
                builder.setRequiresDeviceIdle(false);
                builder.setRequiresCharging(false);

                // Returns RESULT_SUCCESS or RESULT_FAILURE; only success advances id and reports
                // true.
                int result = scheduler.schedule(builder.build());

                if (result == JobScheduler.RESULT_SUCCESS) {
                    Log.i(TAG, "提醒后台服务初始化完毕....");
                    id++;
                    return true;
                }
            } else
                Log.e(TAG, "系统不支持JobScheduler！");
        }
        // Reached before Lollipop, when no scheduler is returned or when scheduling fails; the
        // caller then falls back to MainService.
        return false;
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        if (SBuild.isLollipop()) {
            Log.i(TAG, "onStartJob:" + params.getJobId());
            // The job may start in a process where no activity has run, so the settings must be
            // loaded here before checkForNotification reads them.
            Configs.load(this);
            checkForNotification(getBaseContext());
            // The work is done synchronously, so the job is finished without a reschedule, and
            // false tells the system nothing is still running.
            jobFinished(params, false);
        }

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (SBuild.isLollipop())
            Log.i(TAG, "onStopJob:" + params.getJobId());
        // Returning false asks the system not to retry this stopped run.
        return false;
    }

    public static void checkForNotification(Context context) {
        final int strId = Configs.getNextNotifyContentId();
        final int last = Configs.getLastNotifyDate();
        Log.i(TAG, "last:" + last);
        final int next = Configs.getNextNotifyDate();
        Log.i(TAG, "next:" + next);
        final int state = Configs.getCurState();
        final int depoch = DataController.getDepoch(0);
        // Each case first returns without changing anything when the current state excludes that
        // reminder kind. Otherwise it reads that kind's on/off setting; an unknown id, including
        // 0, turns the notification off.
        boolean needNotify = true;
        switch (strId) {
            case R.string.period_notify_content:
                if (state == Configs.STATE_PREG)
                    return;
                needNotify = Configs.needNotifyPeriod();
                break;
            case R.string.anti_preg_notify_content:
            case R.string.anti_preg_egg_day_content:
                if (state == Configs.STATE_PREP_PREG || state == Configs.STATE_PREG)
                    return;
                needNotify = Configs.needNotifyAntiPreg();
                break;
            case R.string.preg_notify_content:
            case R.string.preg_egg_day_content:
                // Pregnancy reminders apply only while preparing for pregnancy.
                if (state != Configs.STATE_PREP_PREG)
                    return;
                needNotify = Configs.needNotifyPreg();
                break;
            // This kind has no on/off setting, so needNotify stays true.
            case R.string.after_preg_notify_content:
                break;
            default:
                needNotify = false;
                break;
        }

        int clock = SDateTime.getClock(SDateTime.getEpochTime());
        Log.i(TAG, "needNotify:" + needNotify);
        Log.i(TAG, "clock:" + clock);
        Log.i(TAG, "strId:" + strId);
        // Fires at most once per day: the day must be past the last-notified day, equal to the
        // scheduled day and not before clock value 570, with some content scheduled.
        if (depoch > last && next == depoch && clock >= NOTIFY_TIME_CLOCK && strId != 0) {
            // The notification is only posted between clock values 570 and 1200, and only when
            // that kind is enabled; otherwise the day is consumed silently.
            if (needNotify && clock <= NOTIFY_TIME_BEFORE) {
                SNotification notification = new SNotification(context, R.drawable.ic_notification, R.mipmap.ic_launcher_round,
                        true, true);
                notification.send(context.getString(R.string.app_name), context.getString(strId), MainActivity.class);
            }
            // The schedule moves forward and the day is marked done even when nothing was posted,
            // so a disabled kind does not block the reminders after it.
            setNextNotifyParams(strId, state, depoch, next);
            Configs.setLastNotifyDate(depoch);
        }
    }

    /**
     * Leaves the schedule unchanged in STATE_PREG and for content ids with no case below, since
     * step then stays 0.
     */
    private static void setNextNotifyParams(int strId, int state, int depoch, int next) {
        if (state == Configs.STATE_PREG)
            return;

        int step;
        final int pCircle = Configs.getPeriodCircle();
        // One pass of the cycle adds (pCircle - 19) + 5 + 14 = pCircle days. For a 28-day cycle it
        // goes period, then +9 to the pre-fertile reminder, +5 to the egg-day reminder and +14
        // back to period. The loop keeps stepping until next passes depoch, so a stale schedule
        // catches up.
        while (true) {
            step = 0;
            switch (strId) {
                case R.string.period_notify_content:
                    // The period reminder leads to the pregnancy or the anti-pregnancy branch,
                    // chosen by the current state.
                    step = pCircle - 19;
                    strId = (state == Configs.STATE_PREP_PREG ? R.string.preg_notify_content : R.string.anti_preg_notify_content);
                    break;
                case R.string.anti_preg_notify_content:
                    step = 5;
                    strId = R.string.anti_preg_egg_day_content;
                    break;
                case R.string.anti_preg_egg_day_content:
                case R.string.preg_egg_day_content:
                    step = 14;
                    strId = R.string.period_notify_content;
                    break;
                case R.string.preg_notify_content:
                    step = 5;
                    strId = R.string.preg_egg_day_content;
                    break;
            }
            // Stops here with nothing stored when a cycle of 19 days or less makes the first step
            // zero or negative.
            if (step <= 0)
                return;

            next += step;
            // Returns the first scheduled day strictly after the current one, together with the
            // content id for that day.
            if (next > depoch)
                break;
        }

        Configs.setNextNotifyDate(next);
        Configs.setNextNotifyContentId(strId);
        Log.i(TAG, "-next:" + next);
        Log.i(TAG, "-strId:" + strId);
    }
}
