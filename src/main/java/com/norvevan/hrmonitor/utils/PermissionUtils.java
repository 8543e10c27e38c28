/*
 * Thin helpers over the support library for checking and requesting runtime permissions one at a
 * time and for reading a request's result array. Requests go either through an activity or through
 * a fragment, and the result lands in that caller's own callback.
 */
package com.norvevan.hrmonitor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkPermission(Context context, String permission) {
        // Gives the same result as hasPermission.
        return hasPermission(context, permission);
    }

    public static void requestPermission(Activity activity, int requestCode, String permission) {
        // The result is delivered to the activity's onRequestPermissionsResult with this
        // requestCode.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * Asks through the fragment, so the result comes to its onRequestPermissionsResult.
     */
    public static void requestPermission(Fragment fragment, int requestCode, String permission) {
        fragment.requestPermissions(new String[]{permission}, requestCode);
    }

    /**
     * True when there is at least one result and every result is granted.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        // A single denied entry makes the whole result false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
