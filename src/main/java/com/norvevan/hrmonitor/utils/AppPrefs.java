/*
 * Gives static typed getters and setters over the app's default SharedPreferences. Each call looks
 * the preferences up again from the application instance, and every put uses apply. The purchase
 * checks read one of two boolean keys and return false while a key is unset.
 */
package com.norvevan.hrmonitor.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norvevan.hrmonitor.HRMonitorApp;

/*
 * Static access to the default SharedPreferences of the application, the same file the
 * preference screens persist into.
 */
public class AppPrefs {

    /**
     * Not used by any method in this class.
     */
    public static final int DEFAULT_HR_MAX = 190;
    public static final Boolean DEFAULT_WAVE_LOCK = Boolean.FALSE;

    public enum PrefKey {
        EXPORT
    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(HRMonitorApp.getInstance());
    }

    public static String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        // apply changes the in-memory values at once and writes them to disk in the background, so
        // it does not block the caller.
        getPreferences().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    /**
     * This and the next three methods read the same "licensed" key, so they always return the same
     * value.
     */
    public static boolean isLicensed() {
        return getBoolean("licensed", false);
    }

    public static boolean isLicensedPurchased() {
        return getBoolean("licensed", false);
    }

    public static boolean isPremium() {
        return getBoolean("licensed", false);
    }

    public static boolean isAdFree() {
        return getBoolean("licensed", false);
    }

    /**
     * This and the next two methods all read the "export" key.
     */
    public static boolean isExportVersion() {
        return getBoolean("export", false);
    }

    public static boolean isExportPurchased() {
        return getBoolean("export", false);
    }

    public static boolean isPurchased() {
        return getBoolean("export", false);
    }
}
