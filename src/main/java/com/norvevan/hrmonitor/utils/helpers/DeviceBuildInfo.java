/*
 * Static accessors for the running device's SDK level, model and manufacturer, read from
 * android.os.Build.
 */
package com.norvevan.hrmonitor.utils.helpers;

import android.os.Build;

public class DeviceBuildInfo {

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
