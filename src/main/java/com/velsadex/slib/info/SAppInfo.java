/*
 * Reads the running app's display label and version name from the package manager, returning an
 * empty string when the lookup fails.
 */
package com.velsadex.slib.info;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class SAppInfo {
    private static final String TAG = "SAppInfo";
    private static final boolean DEBUG = false;

    /**
     * Any exception, including one from a null activity, is caught and printed, leaving the empty
     * default.
     */
    public static String getName(Activity activity) {
        PackageManager packageManager;
        ApplicationInfo applicationInfo;
        String appName = "";

        try {
            packageManager = activity.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), 0);
            appName = packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * Only a missing package is caught; other exceptions, such as from a null activity, reach the
     * caller.
     */
    public static String getVer(Activity activity) {
        PackageInfo pi;
        String ver = "";
        try {
            pi = activity.getPackageManager().getPackageInfo(activity.getApplication().getPackageName(), 0);
            ver = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ver;
    }
}
