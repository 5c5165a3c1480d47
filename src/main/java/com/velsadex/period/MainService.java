/*
 * Runs reminder checks from a started service when the job scheduler cannot be used. A Timer
 * broadcasts ACTION_MINUTE_NOTIFICATION at once and then every CHECK_INTERVAL milliseconds, and a
 * one-shot wall-clock alarm sends the same action at the next interval boundary. The service's own
 * receiver handles that action by running NotifyJobService.checkForNotification and re-arming the
 * alarm. A manual time or date change restarts both sources, and ACTION_CLEAR_NOTIFICATION makes
 * the service stop itself.
 */
package com.velsadex.period;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.velsadex.slib.android.SBuild;

import java.util.Timer;
import java.util.TimerTask;

public class MainService extends Service {
    private static final String TAG = "MainService";
    private static final boolean DEBUG = false;

    public static final String ACTION_MINUTE_NOTIFICATION = "period.action.MINUTE_NOTIFICATION";
    public static final String ACTION_CLEAR_NOTIFICATION = "period.action.CLEAR_NOTIFICATION";

    /**
     * In milliseconds; both the Timer period and the alarm rounding use it.
     */
    private static final int CHECK_INTERVAL = 6000;

    private BasicReceiver mBasicReceiver;
    private AlarmManager mAlarmManager;
    private PendingIntent mPi;
    private Timer mTimer;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "MainService onCreate.");
        super.onCreate();

        Configs.load(this);

        // The receiver must be registered before the timer starts, because the timer's first
        // broadcast is sent immediately.
        registerBasicReceiver();
        startTimer();
        startAlarmManager();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "MainService onDestroy.");
        super.onDestroy();

        stopTimer();
        unregisterBasicReceiver();
    }

    private class BasicReceiver extends BroadcastReceiver {
        static final String TAG = "BasicReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    // The alarm is one-shot, so it is re-armed after each check to keep checks
                    // coming.
                    case ACTION_MINUTE_NOTIFICATION:
                        NotifyJobService.checkForNotification(getBaseContext());
                        startAlarmManager();
                        break;
                    // Stopping the service leads to onDestroy, which cancels the timer and
                    // unregisters this receiver.
                    case ACTION_CLEAR_NOTIFICATION:
                        Intent stopIntent = new Intent(MainService.this, MainService.class);
                        stopService(stopIntent);
                        break;
                    // Both the timer and the RTC alarm are laid out against the old clock, so both
                    // are restarted from the new time.
                    case Intent.ACTION_TIME_CHANGED:
                    case Intent.ACTION_DATE_CHANGED:
                        Log.i(TAG, "ACTION_TIME_CHANGED/ACTION_DATE_CHANGED");
                        startTimer();
                        startAlarmManager();
                        break;
                }
            }
        }
    }
    private void registerBasicReceiver() {
        if (mBasicReceiver == null)
            mBasicReceiver = new BasicReceiver();

        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(ACTION_MINUTE_NOTIFICATION);
        filter.addAction(ACTION_CLEAR_NOTIFICATION);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        registerReceiver(mBasicReceiver, filter);
    }
    private void unregisterBasicReceiver() {
        if (mBasicReceiver != null) {
            unregisterReceiver(mBasicReceiver);
            mBasicReceiver = null;
        }
    }

    /**
     * Cancels any pending alarm first, so only one alarm is ever outstanding for mPi.
     */
    private void startAlarmManager() {
        stopAlarmManager();

        if (mAlarmManager == null) {
            mAlarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
            // The PendingIntent is built once with the alarm manager and reused, so cancel in
            // stopAlarmManager matches the one that was set.
            mPi = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_MINUTE_NOTIFICATION), 0);
        }

        // next multiple of CHECK_INTERVAL
        long startTs = (System.currentTimeMillis()/CHECK_INTERVAL + 1) * CHECK_INTERVAL;
        // Rounds up to the next whole multiple of CHECK_INTERVAL: at 1,000,003,500 ms, dividing by
        // 6000 gives 166667, adding 1 gives 166668, and multiplying back gives 1,000,008,000. From
        // KitKat on, plain set may be batched and delayed, so setExact is used there to keep the
        // boundary.
        if (SBuild.isKitKat())
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, startTs, mPi);
        else
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, startTs, mPi);
    }
    private void stopAlarmManager() {
        if (mAlarmManager != null) {
            mAlarmManager.cancel(mPi);
        }
    }

    /**
     * Any running Timer is cancelled first, so restarts never leave two timers broadcasting.
     */
    private void startTimer() {
        stopTimer();
        mTimer = new Timer();
        // Runs on the Timer's own background thread; the broadcast hands the work to the receiver,
        // which runs on the main thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent(ACTION_MINUTE_NOTIFICATION);
                sendBroadcast(intent);
            }
        }, 0, CHECK_INTERVAL);
    }
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
