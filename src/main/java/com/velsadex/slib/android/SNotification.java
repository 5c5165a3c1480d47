/*
 * Posts a notification with a title, text, small and large icon, and optional sound, vibration and
 * tap-to-open Activity. Each instance takes its own notification id from a static counter, so
 * repeated sends from one instance replace its earlier notification. On Android O and later, sound
 * and vibration are set on a shared notification channel; on earlier versions they are set as
 * builder defaults.
 */
package com.velsadex.slib.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.Settings;
import android.support.annotation.DrawableRes;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.velsadex.slib.R;

/**
 * 简化的Notification封装
 *
 * 1. 支持震动/铃声/通知
 * 2. 自动兼容Android O
 * 3. 支持实现跳转
 */

public class SNotification {
    private static final boolean DEBUG = false;
    private static final String TAG = "SNotification";

    /**
     * Next id to hand out; each constructor call takes the current value and adds one.
     */
    private static int sId = 1000;

    private Context mContext;
    @DrawableRes
    private int mIconSmall;

    @DrawableRes
    private int mIconLarge;

    private int mId;

    private boolean mNeedVib, mNeedRing;

    /**
     * SNotification构造函数
     */
    public SNotification(Context context, @DrawableRes int iconSmall, @DrawableRes int iconLarge, boolean needRing, boolean needVib) {
        mContext = context;
        mIconSmall = iconSmall;
        mIconLarge = iconLarge;
        mNeedRing = needRing;
        mNeedVib = needVib;
        // Every instance gets a distinct id, so notifications from different instances sit side by
        // side.
        mId = sId;
        sId++;
    }

    /**
     * 提交通知，不触发跳转
     */
    public void send(String title, String text) {
        send(title, text, null);
    }

    /**
     * 提交通知
     * @param jumpTo 限定必须是Activity
     */
    public void send(String title, String text, Class<?> jumpTo) {
        if (mContext == null) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            Log.e(TAG, "系统不支持创建NotificationManager!");
            return;
        }

        NotificationCompat.Builder builder;
        if (SBuild.isOreo()) {
            // Every instance uses the same channel id, and the system keeps the sound and
            // vibration of an existing channel when it is created again, so the settings of the
            // first instance to send win.
            NotificationChannel channel = new NotificationChannel("channel_1", mContext.getString(R.string.slib_notification),
                    (mNeedVib || mNeedRing) ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            if (mNeedRing) {
                channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            }
            channel.setDescription("出自示例团队的提示");
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(mNeedVib);
            channel.setVibrationPattern(new long[]{100, 200, 100, 200, 100});
            notificationManager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(mContext, "channel_1");
        } else {
            builder = new NotificationCompat.Builder(mContext);
            // Maps the two switches to builder defaults: both give DEFAULT_ALL, one gives just
            // sound or just vibration, neither gives 0.
            int flag = 0;
            if (mNeedRing && mNeedVib) {
                flag = NotificationCompat.DEFAULT_ALL;
            } else if (mNeedRing) {
                flag = NotificationCompat.DEFAULT_SOUND;
            } else if (mNeedVib) {
                flag = NotificationCompat.DEFAULT_VIBRATE;
            } else {
                flag = 0;
            }
            builder.setDefaults(flag);
        }

        //setSmallIcon是必须的，不然异常
        builder.setSmallIcon(mIconSmall)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), mIconLarge))
                .setPriority(Notification.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(text)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());

        if (jumpTo != null) {
            Intent intent = new Intent();
            intent.setClass(mContext, jumpTo);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // All instances use request code 0 with FLAG_UPDATE_CURRENT, so a later send to the
            // same Activity updates the existing pending intent rather than adding one.
            PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pi);
        }

        Notification notification = builder.build();
        // Replaces every flag that build() set with just ongoing and auto-cancel.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
        // Reusing this instance's id replaces its previous notification instead of adding another.
        notificationManager.notify(mId, notification);
    }

    /**
     * 移除全部通知
     */
    public void cancel() {
        if (mContext == null) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            Log.e(TAG, "系统不支持创建NotificationManager!");
            return;
        }

        // cancelAll clears every notification of the app, including those posted by other
        // instances.
        notificationManager.cancelAll();
    }
}
