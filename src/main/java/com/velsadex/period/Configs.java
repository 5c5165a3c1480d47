/*
 * Keeps the app's period-tracking settings and notification scheduling state in one private
 * SharedPreferences file, behind static getters and setters. load must run once per process before
 * any other call, because every accessor reads the static sSp field and would throw a
 * NullPointerException while it is still null. Each getter returns a fixed default when its key
 * has never been written. Setters write through apply, so later getters in the same process see
 * the new value at once. The bounds helpers at the end only report limits; no setter here checks
 * or clamps its argument.
 */
package com.velsadex.period;

import android.content.Context;
import android.content.SharedPreferences;

import com.velsadex.slib.info.SConfigsBase;

public class Configs extends SConfigsBase {
    private static final String TAG = "Configs";
    private static final boolean DEBUG = false;

    /**
     * Name of the preferences file; changing it would leave every stored value behind in the old
     * file.
     */
    private static final String CONFIG_SP_NAME = "PERIOD";
    private static SharedPreferences sSp = null;
    /**
     * Each constant's name, via Enum.toString, is the preference key, so renaming a constant
     * silently drops whatever was stored under the old name.
     */
    private enum CFG{
        CUR_STATE,
        PERIOD_DURATION,
        PERIOD_CIRCLE,
        PERIOD_NOTIFY,
        AITI_PREG_NOTIFY,
        PREG_NOTIFY,
        DUE_DATE,
        SWIPE_GUIDE_ON,
        LAST_NOFITY_DATE,
        NEXT_NOFITY_DATE,
        NEXT_NOTIFY_CONTENT_ID
    }
    /**
     * Values stored under CUR_STATE; NotifyJobService compares against STATE_PREP_PREG and
     * STATE_PREG to decide which reminders apply.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREP_PREG = 1;
    public static final int STATE_PREG = 2;
    public static final int STATE_HOT_MOM = 3;
    /**
     * 40 weeks of 7 days, so 280.
     */
    public static final int DEF_PREGNANT_LENGTH = 40*7;
    public static final int DEF_PERIOD_DURATION = 7;
    public static final int DEF_PERIOD_CIRCLE = 28;
    /**
     * Bounds handed out by the getters below; the setters do not enforce them.
     */
    private static final int MIN_PERIOD_CIRCLE = 21;
    private static final int MAX_PERIOD_CIRCLE = 99;
    private static final int MIN_PERIOD_DURATION = 2;
    private static final int MAX_PERIOD_DURATION = 14;

    private void log(String msg) {
    }

    /**
     * Repeated calls are harmless because the preferences object is fetched only while sSp is
     * still null.
     */
    public static void load(Context context) {
        if (sSp == null)
            sSp = context.getSharedPreferences(CONFIG_SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns STATE_NORMAL until a state has been saved.
     */
    public static int getCurState() {
        return sSp.getInt(CFG.CUR_STATE.toString(), STATE_NORMAL);
    }
    public static void setCurState(int state) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(CFG.CUR_STATE.toString(), state);
        // apply updates memory immediately and writes to disk in the background, so it returns
        // without waiting for storage.
        editor.apply();
    }

    public static int getPeriodDuration() {
        return sSp.getInt(CFG.PERIOD_DURATION.toString(), DEF_PERIOD_DURATION);
    }
    public static void setPeriodDuration(int value) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(CFG.PERIOD_DURATION.toString(), value);
        editor.apply();
    }

    public static int getPeriodCircle() {
        return sSp.getInt(CFG.PERIOD_CIRCLE.toString(), DEF_PERIOD_CIRCLE);
    }
    public static void setPeriodCircle(int value) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(CFG.PERIOD_CIRCLE.toString(), value);
        editor.apply();
    }

    /**
     * Period reminders default to on, anti-pregnancy reminders to off and pregnancy reminders to
     * on.
     */
    public static boolean needNotifyPeriod() {
        return sSp.getBoolean(CFG.PERIOD_NOTIFY.toString(), true);
    }
    public static void setNotifyPeriod(boolean value) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(CFG.PERIOD_NOTIFY.toString(), value);
        editor.apply();
    }

    public static boolean needNotifyAntiPreg() {
        return sSp.getBoolean(CFG.AITI_PREG_NOTIFY.toString(), false);
    }
    public static void setNotifyAntiPreg(boolean value) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(CFG.AITI_PREG_NOTIFY.toString(), value);
        editor.apply();
    }

    public static boolean needNotifyPreg() {
        return sSp.getBoolean(CFG.PREG_NOTIFY.toString(), true);
    }
    public static void setNotifyPreg(boolean value) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(CFG.PREG_NOTIFY.toString(), value);
        editor.apply();
    }

    /**
     * A result of 0 means no due date has been stored.
     */
    public static int getDueDate() {
        return sSp.getInt(CFG.DUE_DATE.toString(), 0);
    }
    public static void setDueDate(int value) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(CFG.DUE_DATE.toString(), value);
        editor.apply();
    }

    public static boolean isSwipeGuideOn() {
        return sSp.getBoolean(CFG.SWIPE_GUIDE_ON.toString(), true);
    }
    public static void setSwipeGuideOn(boolean value) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(CFG.SWIPE_GUIDE_ON.toString(), value);
        editor.apply();
    }

    /**
     * 0 until set; NotifyJobService only fires when the current day value is greater than this, so
     * each day gets at most one notification.
     */
    public static int getLastNotifyDate() {
        return sSp.getInt(CFG.LAST_NOFITY_DATE.toString(), 0);
    }
    public static void setLastNotifyDate(int value) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(CFG.LAST_NOFITY_DATE.toString(), value);
        editor.apply();
    }

    public static int getNextNotifyDate() {
        return sSp.getInt(CFG.NEXT_NOFITY_DATE.toString(), 0);
    }
    public static void setNextNotifyDate(int value) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(CFG.NEXT_NOFITY_DATE.toString(), value);
        editor.apply();
    }

    /**
     * 0 means no reminder is scheduled, and NotifyJobService skips its check in that case.
     */
    public static int getNextNotifyContentId() {
        return sSp.getInt(CFG.NEXT_NOTIFY_CONTENT_ID.toString(), 0);
    }
    public static void setNextNotifyContentId(int value) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(CFG.NEXT_NOTIFY_CONTENT_ID.toString(), value);
        editor.apply();
    }

    public static int getPeriodCircleMax() {
        return MAX_PERIOD_CIRCLE;
    }
    public static int getPeriodCircleMin() {
        return MIN_PERIOD_CIRCLE;
    }
    /**
     * Leaves 19 days of the cycle outside the period, then caps the result at MAX_PERIOD_DURATION:
     * a 28-day cycle gives 28 - 19 = 9, a 40-day cycle gives 21, capped to 14, and the minimum
     * cycle of 21 gives 2, which equals the minimum duration.
     */
    public static int getPeriodDurationMax(int forCircle) {
        int max = forCircle - (19);
        return (max >= MAX_PERIOD_DURATION ? MAX_PERIOD_DURATION : max);
    }
    public static int getPeriodDurationMin() {
        return MIN_PERIOD_DURATION;
    }
}
