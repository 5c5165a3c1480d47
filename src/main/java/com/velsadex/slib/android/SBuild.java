/*
 * Static checks of whether the running Android SDK level is at least KitKat, Lollipop or Oreo;
 * each method compares Build.VERSION.SDK_INT with one version code.
 */
package com.velsadex.slib.android;

import android.os.Build;

/**
 * Checks of the running platform version.
 */
public class SBuild {
    public static boolean isKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
