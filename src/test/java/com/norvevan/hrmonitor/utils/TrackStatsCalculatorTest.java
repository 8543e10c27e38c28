/*
 * Records sessions with readings 5 s apart and no stored summary, then has TrackStatsCalculator
 * compute and store one and reads it back. The tests cover the heart-rate count, min, max, average
 * and duration, the distance and elevation from GPS fixes (with a missing first fix and altitudes
 * below zero), and calories taken from the profile weight.
 */
package com.norvevan.hrmonitor.utils;

import com.norvevan.hrmonitor.storage.HeartRateSummary;
import com.norvevan.hrmonitor.storage.HeartRateSummaryDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.norvevan.hrmonitor.Sessions.START;
import static com.norvevan.hrmonitor.Sessions.freshDatabase;
import static com.norvevan.hrmonitor.Sessions.recordSession;
import static com.norvevan.hrmonitor.Sessions.walk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The summary TrackStatsCalculator computes and stores for a recorded session (readings 5 s apart).
 */
@RunWith(RobolectricTestRunner.class)
public class TrackStatsCalculatorTest {

    @Before
    public void setUp() throws Exception {
        // Each test records into an empty database.
        freshDatabase();
    }

    /** Records a session without a summary, then computes and stores it as the app does. */
    private static HeartRateSummary summaryOf(int[] bpm, double[][] fixes) {
        long headerId = recordSession(START, 5000L, bpm, fixes, false);
        TrackStatsCalculator calculator = new TrackStatsCalculator();
        calculator.loadTrack(headerId);
        // saveSummary must return a positive value; only then is the summary read back by header
        // id.
        assertTrue(calculator.saveSummary() > 0);
        return new HeartRateSummaryDao().getSummaryByHeaderId(headerId);
    }

    @Test
    public void heartRateStatisticsAndTime() {
        HeartRateSummary summary = summaryOf(new int[]{120, 95, 181, 101}, null);

        assertEquals(4, summary.getCountRows());
        assertEquals(95, summary.getHrMin());
        assertEquals(181, summary.getHrMax());
        // (120 + 95 + 181 + 101) / 4 = 124.25, stored as 124.
        assertEquals(124, summary.getHrAvg());
        // Four readings span three 5000 ms gaps.
        assertEquals(15000L, (long) summary.getTime());
        assertFalse(summary.isExistGpsLocation());
        // Without fixes, distance, elevation and calories are null, not zero.
        assertNull(summary.getDistance());
        assertNull(summary.getElevation());
        assertNull(summary.getCalories());
    }

    @Test
    public void distanceRunsFromTheFirstToTheLastFixAndElevationIsTheRangeOfTheAltitudesBelowSeaLevelToo() {
        double[][] fixes = walk(5);
        // Dropping the first fix leaves four; the expected 333.57 m matches what the history list
        // shows for walk(4).
        fixes[0] = null;
        fixes[1][2] = -400;
        fixes[2][2] = -410;
        fixes[3][2] = -405;
        fixes[4][2] = -404;

        HeartRateSummary summary = summaryOf(new int[]{100, 110, 120, 130, 140}, fixes);

        assertTrue(summary.isExistGpsLocation());
        assertEquals(333.57, summary.getDistance(), 0.01);
        // The highest altitude minus the lowest: -400 - (-410) = 10.
        assertEquals(10.0, summary.getElevation(), 0);
    }

    @Test
    public void caloriesComeFromTheProfileWeightAndTheSpeed() {
        AppPrefs.putString("PROFILE_WEIGHT", "70");

        assertEquals(24867, summaryOf(new int[]{100, 120, 140, 160}, walk(4)).getCalories(), 1);
    }
}
