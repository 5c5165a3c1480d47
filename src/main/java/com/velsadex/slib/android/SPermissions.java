/*
 * Asks the user for the runtime permissions an activity still lacks, and shows a toast naming any
 * that were refused once the answer arrives. check tests each permission and requests all the
 * missing ones under one request code. While it waits, it keeps the activity in a static list
 * shared by all callers. If the same activity calls check again while it is still listed, the
 * activity is finished instead of being asked a second time. The activity leaves the list when a
 * later check finds nothing missing, or when onDestroy is called. onRequestPermissionsResult
 * handles only answers that carry this class's request code.
 */
package com.velsadex.slib.android;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.velsadex.slib.R;

import java.util.ArrayList;
import java.util.List;

public class SPermissions {
    private final static String TAG = "SPermissions";
    private static final boolean DEBUG = false;

    /**
     * Request code that onRequestPermissionsResult matches to recognise answers to its own
     * request.
     */
    private static final int REQUEST_CODE = 1000;

    /**
     * Activities whose permission request is still waiting for an answer. The list is static, so
     * an entry stays until check finds nothing missing or onDestroy removes it.
     */
    private static List<Activity> mWaitResultActivityList = new ArrayList<>();

    /**
     * Returns true when anything was missing, whether a request went out or the activity was
     * finished. Returns false when all are granted or either argument is null, so only false means
     * the caller may proceed.
     */
    public static boolean check(Activity parentActivity, List<String> permissionList) {
        if (parentActivity == null || permissionList == null) {
            return false;
        }
        List<String> needPermissionList = new ArrayList<>();
        for (String permission : permissionList) {
            int hasPermission = ContextCompat.checkSelfPermission(parentActivity, permission);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, permission);
                needPermissionList.add(permission);
            }
        }

        if (!needPermissionList.isEmpty()) {
            // A second call before the activity was cleared from the list finishes that activity
            // rather than asking again.
            if (mWaitResultActivityList.contains(parentActivity)) {
                parentActivity.finish();
            } else {
                mWaitResultActivityList.add(parentActivity);
                String[] permissions = new String[needPermissionList.size()];
                needPermissionList.toArray(permissions);
                ActivityCompat.requestPermissions(parentActivity, permissions, REQUEST_CODE);
            }
            return true;
        } else {
            //removing parentActivity if it is in mWaitResultActivityList
            mWaitResultActivityList.remove(parentActivity);
            return false;
        }
    }

    /**
     * Lets go of an activity that is destroyed, whether or not its request was answered.
     */
    public static void onDestroy(Activity activity) {
        mWaitResultActivityList.remove(activity);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE && permissions.length > 0 && grantResults.length > 0) {
            String needOpenPermission = "";
            for (int i = 0; i < permissions.length; i++) {
                // The i < grantResults.length test skips names that have no matching result. Each
                // refused permission contributes the text after its last dot, so
                // "android.permission.CAMERA" adds "CAMERA", and the names are joined with ", ".
                if (i < grantResults.length && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (!needOpenPermission.isEmpty()) {
                        needOpenPermission += ", ";
                    }
                    String[] permElements = permissions[i].split("\\.");
                    needOpenPermission += permElements[permElements.length - 1];
                }
            }
            if (!needOpenPermission.isEmpty()) {
                // Puts the joined names in place of the literal "XX" in the slib_need_permission
                // string; if nothing was refused, no toast appears.
                Toast.makeText(activity, activity.getString(R.string.slib_need_permission).replace("XX", needOpenPermission), Toast.LENGTH_LONG).show();
            }
        }
    }
}
