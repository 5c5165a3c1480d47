/*
 * Shows a date picker dialog whose start date and optional lower and upper limits come from
 * yyyy-MM-dd strings, and passes the picked date to the caller's listener. The static showDialog
 * stores the strings and the listener on a new instance and shows it. Later, onCreateDialog parses
 * them to build a platform DatePickerDialog, which replaces the layout-based dialog of
 * SDialogBase. The instance itself receives the platform's date callback and forwards it.
 */
package com.velsadex.slib.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日付選択ダイアログ
 */

public class SDatePicker extends SDialogBase implements DatePickerDialog.OnDateSetListener {
    private final static boolean DEBUG = false;
    private final static String TAG = "SDatePicker";

    /**
     * These are raw yyyy-MM-dd strings that are parsed only when the dialog is built, so a string
     * that fails to parse just means no start date or no limit.
     */
    private String mCurDate;
    private String mMinDate;
    private String mMaxDate;
    private OnDateSetListener mOnDateSetListener;

    private void setDate(String date, String min, String max) {
        mCurDate = date;
        mMinDate = min;
        mMaxDate = max;
    }

    private void setOnDateSetListener(OnDateSetListener l) {
        mOnDateSetListener = l;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date initDate;
        try {
            // A start string that fails to parse falls back to the current date and time.
            initDate = dateFormat.parse(mCurDate);
        } catch (ParseException e) {
            initDate = new Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(initDate);

        long minDate = 0;
        try {
            Date d = dateFormat.parse(mMinDate);
            Calendar minCal = Calendar.getInstance();
            minCal.setTime(d);
            minDate = minCal.getTimeInMillis();
            // A start on or before the lower limit is moved up to the limit, so a start one week
            // before the limit opens the picker on the limit's day. The minDate > 0 test ignores
            // limits that are not after the 1970 epoch.
            if ((minDate > 0) && (!calendar.after(minCal))) {
                calendar = (Calendar) minCal.clone();
                log("min " + calendar.get(Calendar.MONTH) + " " + calendar.get(Calendar.DATE) + " " + calendar.get(Calendar.HOUR_OF_DAY));
            }
        } catch (ParseException e) {
        }
        long maxDate = 0;
        try {
            Date d = dateFormat.parse(mMaxDate);
            Calendar maxCal = Calendar.getInstance();
            maxCal.setTime(d);
            maxDate = maxCal.getTimeInMillis();
        } catch (ParseException e) {
        }

        // Calendar months are zero-based, as DatePickerDialog expects, so no conversion is needed.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        Context context = getContext();
        if (context == null) throw new IllegalArgumentException("获取不到Context，无法创建对话框！");

        DatePickerDialog dialog = new DatePickerDialog(context, this, year, month, day);
        DatePicker datePicker = dialog.getDatePicker();
        // A value of zero stands for an unparsed limit, so only parsed limits after the epoch
        // reach the picker.
        if (minDate > 0) datePicker.setMinDate(minDate);
        if (maxDate > 0) datePicker.setMaxDate(maxDate);

        return dialog;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // The picker's month is zero-based and is forwarded unchanged, so March reaches the
        // listener as 2.
        log("onDateSet " + year + " " + month + " " + day);
        if (mOnDateSetListener != null) {
            mOnDateSetListener.onDateSet(year, month, day);
        }
    }

    /**
     * 必要なデータを用意して表示
     * @param activity  アクティビティ
     * @param date      初期値（yyyy-MM-dd）
     * @param min       最小の日付（yyyy-MM-dd、解析できない場合は制限なし）
     * @param max       最大の日付（yyyy-MM-dd、解析できない場合は制限なし）
     * @param listener  コールバック
     */
    public static void showDialog(AppCompatActivity activity, String date, String min, String max, OnDateSetListener listener) {
        // Each call creates a fresh instance and shows it under the same tag. The values set here
        // live only in fields.
        SDatePicker dp = new SDatePicker();
        dp.setDate(date, min, max);
        dp.setOnDateSetListener(listener);
        dp.show(activity.getSupportFragmentManager(), TAG);
    }

    public interface OnDateSetListener {
        void onDateSet(int year, int month, int day);
    }

    private void log(String s) {
        if (!DEBUG) return;
        Log.d(TAG, s);
    }
}
