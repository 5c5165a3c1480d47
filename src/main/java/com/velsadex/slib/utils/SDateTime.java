/*
 * Converts between epoch seconds, local minute-of-day clocks, day numbers and formatted
 * timestamps. getEpochTime supplies whole seconds, which getClock and getDepoch shift by the
 * default time zone's offset. getDepochWeekday and getWeekdayNameResId turn a day number into a
 * weekday name resource, with index 0 as Sunday.
 */
package com.velsadex.slib.utils;

import android.support.annotation.StringRes;

import com.velsadex.slib.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SDateTime {
    private final static String TAG = "SDateTime";
    private final static boolean DEBUG = false;

    public final static int CLOCK_VALUE_MAX = 24 * 60;

    private final static int DEPOCH_FIRST_WEEKDAY = 4;

    private final static long DAY_MILLISECOND = 24 * 60 * 60 * 1000;

    /**
     * clock is minutes since midnight and wraps past one day, so 1500 gives "01:00"; negative
     * input returns an empty string.
     */
    public static String getClockString(int clock) {
        String clockString = "";
        if (clock >= 0) {
            clock %= CLOCK_VALUE_MAX;
            return String.format(Locale.US, "%02d:%02d", clock / 60, clock % 60);
        }
        return clockString;
    }

    /**
     * Uses the default zone's offset at epochTime. For example, at UTC+8 epochTime 0 gives
     * (0 + 28800) / 60 = 480, which is 08:00.
     */
    public static int getClock(int epochTime) {
        return (epochTime + TimeZone.getDefault().getOffset(epochTime * 1000L) / 1000) / 60 % CLOCK_VALUE_MAX;
    }

    public static int getEpochTime() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static String getTimestampSuffix() {
        // This uses the default locale and time zone, so the 14-digit result is local wall-clock
        // time.
        SimpleDateFormat fmt = (SimpleDateFormat)SimpleDateFormat.getInstance();
        fmt.applyPattern("yyyyMMddHHmmss");
        return fmt.format(new Date());
    }

    public static boolean isTimestampSuffix(String str) {
        if (str == null)
            return false;

        // Anything not exactly 14 characters is rejected; otherwise the string is rebuilt as
        // "yyyy-MM-dd HH:mm:ss" and SimpleDateFormat decides, with only a ParseException returning
        // false.
        final int len = "yyyyMMddHHmmss".length();
        if (str.length() != len)
            return false;

        String yyyy = str.substring(0, 4);
        String MM = str.substring(4, 6);
        String DD = str.substring(6, 8);
        String hh = str.substring(8, 10);
        String mm = str.substring(10, 12);
        String ss = str.substring(12, 14);

        String dateStr = yyyy + "-" + MM + "-" + DD;
        String timeStr = hh + ":" + mm + ":" + ss;
        String dateTimeStr = dateStr + " " + timeStr;
        try {
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTimeStr);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    @SuppressWarnings("WrongConstant")
    @StringRes
    public static int getWeekdayNameResId(Calendar calendar) {
        // Calendar numbers DAY_OF_WEEK from 1 for Sunday, so subtracting 1 maps Sunday to index 0.
        return getWeekdayNameResId(calendar.get(Calendar.DAY_OF_WEEK) - 1);
    }

    @StringRes
    public static int getWeekdayNameResId(int index) {
        switch (index) {
            case 0:
                return R.string.slib_ww0;
            case 1:
                return R.string.slib_ww1;
            case 2:
                return R.string.slib_ww2;
            case 3:
                return R.string.slib_ww3;
            case 4:
                return R.string.slib_ww4;
            case 5:
                return R.string.slib_ww5;
            case 6:
                return R.string.slib_ww6;
        }
        // Any index outside 0..6 yields 0 instead of a resource id.
        return 0;
    }

    public static int getDepochWeekday(int depoch) {
        // Day 0 is 1 January 1970, a Thursday, hence the base of 4; day 3 gives (4 + 3) % 7 = 0,
        // which is Sunday.
        return (DEPOCH_FIRST_WEEKDAY + depoch) % 7;
    }

    /**
     * Passing 0 means now. Days are counted in the default zone's offset at epochTime. For
     * example, at UTC+8, 86399 gives (86399 + 28800) / 86400 = 1.
     */
    public static int getDepoch(int epochTime) {
        // A real epochTime of 0 is therefore read as the current time.
        if (epochTime == 0)
            epochTime = getEpochTime();
        // epochTime is in seconds, so divide by seconds per day.
        return (int) ((epochTime + TimeZone.getDefault().getOffset(epochTime * 1000L) / 1000) / (DAY_MILLISECOND / 1000));
    }
}
