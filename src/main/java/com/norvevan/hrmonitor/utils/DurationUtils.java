/*
 * Converts between an hours/minutes/seconds duration and milliseconds with plain integer
 * arithmetic.
 */
package com.norvevan.hrmonitor.utils;

public class DurationUtils {

    public static long toMillis(int hours, int minutes, int seconds) {
        // Long factors keep large hour counts from overflowing int. Example: 1 h 2 min 3 s gives
        // (60 + 2) * 60 + 3 = 3723 s, so 3723000 ms.
        return ((hours * 60L + minutes) * 60L + seconds) * 1000L;
    }

    public static int getHours(long millis) {
        // Total hours, not wrapped at 24.
        return (int) (millis / 3600000L);
    }

    public static int getMinutes(long millis) {
        // Example: 3723000 / 60000 = 62, and 62 % 60 = 2.
        return (int) (millis / 60000L % 60);
    }

    public static int getSeconds(long millis) {
        return (int) (millis / 1000L % 60);
    }
}
