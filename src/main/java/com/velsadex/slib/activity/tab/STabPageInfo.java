/*
 * Plain holder of resource ids describing one tab: title text and title bar color, nav label, and
 * nav icons. STabActivityBase shows pageHiIconResId for the current tab and pageBgIconResId for
 * the others.
 */
package com.velsadex.slib.activity.tab;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.Log;

public class STabPageInfo {
    private static final String TAG = "STabPageInfo";
    private static final boolean DEBUG = false;

    @ColorRes
    public int titleColorResId;
    @StringRes
    public int tabNameResId;
    @DrawableRes
    public int pageBgIconResId;
    @DrawableRes
    public int pageHiIconResId;
    @StringRes
    public int titleResId;

    private static void log(String text) {
        if (DEBUG)Log.d(TAG, text);
    }
}
