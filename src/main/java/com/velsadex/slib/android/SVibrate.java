/*
 * Vibrates the device through the system vibrator service, either for a fixed number of
 * milliseconds or by a timing pattern that can repeat; each call looks the service up again.
 */
package com.velsadex.slib.android;

import android.content.Context;
import android.os.Vibrator;

/**
 * NEEDED USAGE:
 *
 * <uses-permission android:name="android.permission.VIBRATE" />
 */
public class SVibrate {
    private final static String TAG = "SVibrate";

    private static final boolean DEBUG = false;

    public static void vibrate(Context context, long milliseconds) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    public static void vibrate(Context context, long[] pattern, int repeat) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // In the Vibrator API, repeat is the index in pattern to loop back to, and -1 plays the
        // pattern once.
        vib.vibrate(pattern, repeat);
    }
}
