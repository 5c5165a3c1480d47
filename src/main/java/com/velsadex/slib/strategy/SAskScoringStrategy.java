/*
 * Decides when to ask the user to rate the app, then shows the prompt. check runs a fixed chain of
 * gates backed by SConfigsBase: already rated, too many refusals, a one-minute cooldown, an open
 * counter and then a chance test. When every gate allows it, an SPromptWindow is attached to the
 * activity's decor view, and its close callback writes the answer back into SConfigsBase for later
 * calls to read.
 */
package com.velsadex.slib.strategy;

import android.support.annotation.NonNull;
import android.util.Log;
import android.view.ViewGroup;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.android.SHttpLink;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SProbability;
import com.velsadex.slib.widget.SOnWindowClosed;
import com.velsadex.slib.widget.SPromptWindow;

public class SAskScoringStrategy {
    private final static String TAG = "SAskScoringStrategy";
    private final static boolean DEBUG = false;

    private static final int DEFAULT_MIN_INTERVAL = 60; //1 minutes
    private static final int DEFAULT_OPEN_TIMES = 3;
    private static final int DEFAULT_PROB_PASS = 10; //10%
    private static final int DEFAULT_SAY_NO_TIMES = 3;

    private static int sOpenTimes = DEFAULT_OPEN_TIMES;
    private static int sProbPass = DEFAULT_PROB_PASS;
    private static int sSayNoTimes = DEFAULT_SAY_NO_TIMES;

    /**
     * As in SAdStrategy, an out-of-range probPass keeps the previous value, while openTimes and
     * sayNoTimes are stored unchecked.
     */
    public static void setup(int openTimes, int probPass, int sayNoTimes) {
        sOpenTimes = openTimes;
        if (probPass >= 0 && probPass <= 100) {
            sProbPass = probPass;
        }
        sSayNoTimes = sayNoTimes;
    }

    public static boolean check(@NonNull final SActivityBase activity) {
        if (SConfigsBase.isAlreadyScored()) {
            return false;
        }

        if (SConfigsBase.getScoreSayNoCount() >= sSayNoTimes) {
            Log.i(TAG, "never ask PASS");
            return false;
        }

        int nowTime = SDateTime.getEpochTime();

        // Not enough interval, pass.
        if (nowTime - SConfigsBase.getLastShowAskScoreTime() < DEFAULT_MIN_INTERVAL) {
            Log.i(TAG, "interval PASS");
            return false;
        }

        // The time is stamped before the counter and probability gates, so a call that then
        // declines still starts a new one-minute cooldown.
        SConfigsBase.setLastShowAskScoreTime(nowTime);

        // Counter.
        int checkCount = SConfigsBase.getScoreCheckCount();
        // With the default of 3, the first three calls past the cooldown store counts 1, 2 and 3
        // and return false. The fourth stores 4 and always shows the prompt, and later calls reach
        // the probability branch.
        if (checkCount < sOpenTimes) {
            checkCount++;
            SConfigsBase.setScoreCheckCount(checkCount);
            Log.i(TAG, "openTimes PASS " + checkCount);
            return false;
        } else if (checkCount == sOpenTimes) {
            SConfigsBase.setScoreCheckCount(++checkCount);
            //always need ask.
        } else {
            // Probability.
            if (SProbability.hit(100 - sProbPass)) {
                Log.i(TAG, "Probability PASS");
                return false;
            }
        }

        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        SPromptWindow window = new SPromptWindow(decorView);
        window.setupButtons(activity.getString(R.string.slib_later),
                SPromptWindow.BUTTON_DIMMED,
                activity.getString(R.string.slib_like_go_score),
                SPromptWindow.BUTTON_HIGHLIGHT,
                activity.getString(R.string.slib_unlike_go_score),
                SPromptWindow.BUTTON_DIMMED
        );
        window.setOnWindowClosed(new SOnWindowClosed() {
            @Override
            public void onClosed(int button) {
                // The first button counts a refusal, capped at sSayNoTimes, which the gate above
                // uses to stop asking; the other two buttons both mark the app as rated and open
                // its market page.
                if (button == SPromptWindow.ANSWER_BUTTON1) {
                    int sayNoCount = SConfigsBase.getScoreSayNoCount();
                    if (sayNoCount < sSayNoTimes) {
                        SConfigsBase.setScoreSayNoCount(++sayNoCount);
                    }
                } else if (button == SPromptWindow.ANSWER_BUTTON2 || button == SPromptWindow.ANSWER_BUTTON3) {
                    SConfigsBase.setAlreadyScored(true);
                    SHttpLink.visitMarketDetail(activity);
                }
            }
        });
        String appName = SAppInfo.getName(activity);
        window.open(SPromptWindow.TYPE_VERTICAL,
                activity.getString(R.string.slib_like_app).replace("X", appName),
                activity.getString(R.string.slib_score_app_please));
        return true;
    }
}
