/*
 * Hosts the app's four tab pages and keeps the shared DataController in step with the device clock
 * while the activity is in the foreground. On creation it loads the settings, starts background
 * reminder checks and builds the controller, then returns the tab descriptions that getSTabPage
 * turns into fragments by index. While resumed, a receiver watches minute ticks and time or date
 * changes; it refreshes the controller and the visible page when the value from
 * DataController.getDepoch(0) moves on. The receiver is registered in onResume and removed in
 * onPause, so no updates arrive in the background.
 */
package com.velsadex.period;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.velsadex.slib.activity.tab.STabActivityBase;
import com.velsadex.slib.activity.tab.STabFragmentBase;
import com.velsadex.slib.activity.tab.STabPageInfo;

public class MainActivity extends STabActivityBase {
    private static final String TAG = "MainActivity";
    private static final boolean DEBUG = false;
    private static void log(String msg) {
    }

    private DataController mDc;
    private int mCurDepoch = 0;

    @Override
    protected STabPageInfo[] onFrameworkCreate(Bundle savedInstanceState) {
        // Must come first so the static settings are readable before the services or the
        // controller may touch them.
        Configs.load(this);

        initServices();
        init();

        // The array order defines the tab order, and getSTabPage must map the same indices to the
        // matching fragments.
        STabPageInfo[] pages = new STabPageInfo[4];
        pages[0] = new STabPageInfo();
        pages[0].titleResId = R.string.app_name;
        pages[0].titleColorResId = R.color.colorPrimary;
        pages[0].pageBgIconResId = R.drawable.img_heart_d;
        pages[0].pageHiIconResId = R.drawable.img_heart_h;
        pages[0].tabNameResId = R.string.today;

        pages[1] = new STabPageInfo();
        pages[1].titleResId = R.string.period_calendar;
        pages[1].titleColorResId = R.color.colorPrimary;
        pages[1].pageBgIconResId = R.drawable.img_calendar_d;
        pages[1].pageHiIconResId = R.drawable.img_calendar_h;
        pages[1].tabNameResId = R.string.calendar;

        pages[2] = new STabPageInfo();
        pages[2].titleResId = R.string.period_records;
        pages[2].titleColorResId = R.color.colorPrimary;
        pages[2].pageBgIconResId = R.drawable.img_data_d;
        pages[2].pageHiIconResId = R.drawable.img_data_h;
        pages[2].tabNameResId = R.string.records;

        pages[3] = new STabPageInfo();
        pages[3].titleResId = R.string.me;
        pages[3].titleColorResId = R.color.colorPrimary;
        pages[3].pageBgIconResId = R.drawable.img_beauty_d;
        pages[3].pageHiIconResId = R.drawable.img_beauty_h;
        pages[3].tabNameResId = R.string.me;

        return pages;
    }

    @Override
    protected STabFragmentBase getSTabPage(int pageIndex) {
        // Indices 0 to 3 match the four entries built in onFrameworkCreate; any other index gets
        // null.
        switch (pageIndex) {
            case 0:
                return PageToday.newInstance(pageIndex);
            case 1:
                return PageCalendar.newInstance(pageIndex);
            case 2:
                return PageRecords.newInstance(pageIndex);
            case 3:
                return PageMe.newInstance(pageIndex);
        }
        return null;
    }

    @Override
    protected void onResume() {
        // Taken before the receiver is registered, so the first minute tick compares against the
        // value current at resume.
        mCurDepoch = DataController.getDepoch(0);
        registerBasicReceiver();
        super.onResume();
        // Refreshes the controller on every resume, because time may have passed while the
        // receiver was unregistered.
        mDc.update();
    }

    @Override
    protected void onPause() {
        unregisterBasicReceiver();
        super.onPause();
    }

    /**
     * ACTION_TIME_TICK arrives once a minute and only to receivers registered at runtime, which is
     * why this receiver is registered in code rather than in the manifest.
     */
    private class BasicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case Intent.ACTION_TIME_TICK:
                        int depoch = DataController.getDepoch(0);
                        // Skips the refresh on most ticks and acts only when the day value differs
                        // from the one last recorded.
                        if (depoch != mCurDepoch) {
                            mDc.update();
                            mCurDepoch = depoch;
                            updateCurrentPage();
                        }
                        break;
                    // A manual clock or date change refreshes unconditionally, without checking
                    // the day value first.
                    case Intent.ACTION_TIME_CHANGED:
                    case Intent.ACTION_DATE_CHANGED:
                        mDc.update();
                        updateCurrentPage();
                        break;
                }
            }
        }
    }

    private BasicReceiver mBasicReceiver;
    /**
     * Paired with unregisterBasicReceiver; that method nulls the field, so each resume creates a
     * fresh receiver instance.
     */
    private void registerBasicReceiver() {
        if (mBasicReceiver == null)
            mBasicReceiver = new BasicReceiver();

        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        registerReceiver(mBasicReceiver, filter);
    }
    /**
     * The null check keeps a second call from unregistering a receiver that is no longer
     * registered, which would throw.
     */
    private void unregisterBasicReceiver() {
        if (mBasicReceiver != null) {
            unregisterReceiver(mBasicReceiver);
            mBasicReceiver = null;
        }
    }

    private void initServices() {
        // schedule returns false before Lollipop, when no JobScheduler is available or when
        // scheduling fails; only then is MainService started to run the checks instead.
        if (!NotifyJobService.schedule(this)) {
            Intent intent = new Intent(this, MainService.class);
            startService(intent);
        }
    }

    private void init() {
        mDc = new DataController(this);
    }

    /**
     * Returns null until onFrameworkCreate has run init.
     */
    public DataController getDc() {
        return mDc;
    }
}
