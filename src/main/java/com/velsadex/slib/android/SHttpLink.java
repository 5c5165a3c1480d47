/*
 * Sends the user to this app's store listing through a market: view intent, and only logs a
 * warning when no installed app can open it.
 */
package com.velsadex.slib.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.velsadex.slib.activity.SActivityBase;

/**
 * Opens pages outside the app.
 */
public class SHttpLink {
    private static final String TAG = "SHttpLink";

    /**
     * Opens this app's page in the app store.
     */
    public static void visitMarketDetail(SActivityBase activity) {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starts the store in its own task rather than on this activity's back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // startActivity throws here when nothing handles the market scheme, so the tap
            // silently does nothing.
            Log.w(TAG, "No app store to open " + uri);
        }
    }
}
