/*
 * Decides whether an ad check passes, using static settings shared by every caller. pass returns
 * true for a VIP account, when fewer than sMinInterval seconds have passed since the last ad time
 * stored in SConfigsBase, or on a clock-based sProbPass percent hit; otherwise it returns false.
 */
package com.velsadex.slib.strategy;

import android.util.Log;

import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SUserAccInfo;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SProbability;

public class SAdStrategy {
    private final static String TAG = "SAdStrategy";
    private final static boolean DEBUG = false;

    private static final int DEFAULT_MIN_INTERVAL = 10 * 60; //10 minutes
    private static final int DEFAULT_PROB_PASS = 5; //5%

    private static int sMinInterval = DEFAULT_MIN_INTERVAL;
    private static int sProbPass = DEFAULT_PROB_PASS;

    /**
     * minInterval is stored as given, while a probPass outside 0..100 is ignored so that
     * SProbability.hit never receives an argument it rejects.
     */
    public static void setup(int minInterval, int probPass) {
        sMinInterval = minInterval;
        if (probPass >= 0 && probPass <= 100) {
            sProbPass = probPass;
        }
    }

    public static boolean pass(SUserAccInfo accInfo) {
        int nowTime = SDateTime.getEpochTime();

        // VIP always pass.
        if (accInfo != null && accInfo.isVip()) {
            Log.i(TAG, "VIP PASS");
            return true;
        }

        // Not enough interval, pass.
        if (nowTime - SConfigsBase.getLastShowAdTime() < sMinInterval) {
            Log.i(TAG, "interval PASS");
            return true;
        }

        // Probability.
        if (SProbability.hit(sProbPass)) {
            Log.i(TAG, "Probability PASS");
            return true;
        }

        Log.i(TAG, "DENIED");
        return false;
    }
}
