/*
 * Static wrappers over android.util.Log. Each one-argument variant logs under the fixed TAG; log
 * and logTagged write at debug level just like the two debug overloads.
 */
package com.norvevan.hrmonitor.utils;

import android.util.Log;

/*
 * android.util.Log with a default tag for the calls that pass none.
 */
public class AppLog {

    /**
     * Used only by the overloads that take no tag.
     */
    private static final String TAG = "HRMonitor";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logTagged(String tag, String msg) {
        Log.d(tag, msg);
    }
}
