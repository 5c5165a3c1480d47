/*
 * Shows the platform time picker at a hour and minute given by the caller and reports the chosen
 * time to a listener. showDialog stores the time and the listener on a new instance.
 * onCreateDialog builds a TimePickerDialog from them in place of the base layout dialog, and the
 * instance receives the picker's callback.
 */
package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class STimePicker extends SDialogBase implements TimePickerDialog.OnTimeSetListener {
    private final static boolean DEBUG = false;
    private final static String TAG = "STimePicker";

    private int mHour;
    private int mMin;
    private OnTimeSetListener mOnTimeSetListener;

    private void setTime(int hour, int min) {
        mHour = hour;
        mMin = min;
    }

    private void setOnTimeSetListener(OnTimeSetListener l) {
        mOnTimeSetListener = l;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        // The given time is used only when both the hour and the minute are valid. Otherwise the
        // picker uses the current time, so hour 25 with minute 30 opens at the current hour and
        // minute.
        if ((mHour >= 0) && (mHour < 24) && (mMin >= 0) && (mMin < 60)) {
            calendar.set(Calendar.HOUR_OF_DAY, mHour);
            calendar.set(Calendar.MINUTE, mMin);
        }

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        Context context = getContext();
        if (context == null) throw new IllegalArgumentException("获取不到Context，无法创建对话框！");

        // The 12- or 24-hour display follows the device setting, while the hour is passed and
        // returned in 0..23.
        return new TimePickerDialog(context, this, hour, min, DateFormat.is24HourFormat(context));
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int min) {
        // The chosen time is kept, so a later onCreateDialog on this instance starts from it.
        mHour = hour;
        mMin = min;
        if (mOnTimeSetListener != null) {
            mOnTimeSetListener.onTimeSet(hour, min);
        }
    }

    /**
     * 必要なデータを用意して表示
     * @param activity  アクティビティ
     * @param hour      初期値（時）
     * @param min       初期値（分）
     * @param listener  コールバック
     */
    public static void showDialog(AppCompatActivity activity, int hour, int min, OnTimeSetListener listener) {
        STimePicker tp = new STimePicker();
        tp.setTime(hour, min);
        tp.setOnTimeSetListener(listener);
        tp.show(activity.getSupportFragmentManager(), TAG);
    }

    public interface OnTimeSetListener {
        void onTimeSet(int hour, int min);
    }

    private void log(String s) {
        if (!DEBUG) return;
        Log.d(TAG, s);
    }
}
