/*
 * Sessions are written straight into a fresh database with Sessions.recordSession, then opened
 * from the history list, and the statistics strip is read back as one string. setUp resets the
 * database and stores a profile weight of 70 before each test.
 */
package com.norvevan.hrmonitor.activities;

import android.content.Intent;
import android.widget.TextView;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.storage.HeartRateSummary;
import com.norvevan.hrmonitor.storage.HeartRateSummaryDao;
import com.norvevan.hrmonitor.storage.HeartRateValue;
import com.norvevan.hrmonitor.storage.HeartRateValueDao;
import com.norvevan.hrmonitor.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static com.norvevan.hrmonitor.Host.listensToGpsWhileOpen;
import static com.norvevan.hrmonitor.Sessions.START;
import static com.norvevan.hrmonitor.Sessions.freshDatabase;
import static com.norvevan.hrmonitor.Sessions.openHistoryList;
import static com.norvevan.hrmonitor.Sessions.openSession;
import static com.norvevan.hrmonitor.Sessions.recordSession;
import static com.norvevan.hrmonitor.Sessions.walk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The session screen opened from the history list: the statistics strip, and the summary computed for a session
 * that has none.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    /**
     * Four readings: min 100, max 160, average 520 / 4 = 130.
     */
    private static final int[] BPM = {100, 120, 140, 160};

    @Before
    public void setUp() throws Exception {
        freshDatabase();
        AppPrefs.putString("PROFILE_WEIGHT", "70");
    }

    /**
     * Joins the texts of the eight strip views in order (count, min, max, average, time, distance,
     * elevation, calories) with single spaces, so one comparison covers them all.
     */
    private static String strip(HistoryActivity session) {
        int[] ids = {R.id.tvCountRows, R.id.tvMinValue, R.id.tvMaxValue, R.id.tvAvgValue, R.id.tvTime,
                R.id.tvDistanceValue, R.id.tvElevationValue, R.id.tvCaloriesValue};
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            texts.append(' ').append(((TextView) session.findViewById(id)).getText());
        }
        return texts.toString().trim();
    }

    @Test
    public void stripShowsTheStatisticsOfTheOpenedSession() throws Exception {
        recordSession(START, 5000L, BPM, walk(4), true);

        HistoryActivity session = openSession(openHistoryList(1), 0);

        // Readings 5 s apart over walk(4) give 3 × 5 s = 00:15, three 0.001-degree steps north
        // come to 333.57m, and altitude 500 to 503 gives 3m.
        assertEquals("4 100 160 130 00:15 333.57m 3m 24kcal", strip(session));
        recordSession(START + 5000000L, 1300000L, BPM, null, true);
        // The later session is row 0, and its 3 × 1,300,000 ms = 3,900,000 ms show as 65:00, with
        // minutes not folded into hours.
        assertEquals("65:00", ((TextView) openSession(openHistoryList(2), 0).findViewById(R.id.tvTime)).getText().toString());
    }

    @Test
    public void readingStoredWithoutAnyFixCountsInTheSession() throws Exception {
        long headerId = recordSession(START, 5000L, BPM, walk(4), false);
        // A fifth reading with no fix at 20 s raises the count to 5 and the time to 00:20 and
        // keeps the average at (520 + 130) / 5 = 130, while distance and elevation stay as the
        // four fixes give them.
        new HeartRateValueDao().insertValues(Collections.singletonList(
                new HeartRateValue(headerId, 130, START + 20000L, null, null, null, null)));

        HistoryActivity session = openSession(openHistoryList(1), 0);

        assertEquals("5 100 160 130 00:20 333.57m 3m 24kcal", strip(session));
    }

    @Test
    public void sessionWithoutSummaryGetsOneComputedWhenOpened() throws Exception {
        long headerId = recordSession(START, 5000L, BPM, walk(4), false);
        // Recorded without a summary, so the history screen has to compute one when it opens.
        assertNull(new HeartRateSummaryDao().getSummaryByHeaderId(headerId));

        HistoryActivity session = openSession(openHistoryList(1), 0);

        assertEquals("4 100 160 130 00:15 333.57m 3m 24kcal", strip(session));
        HeartRateSummary summary = new HeartRateSummaryDao().getSummaryByHeaderId(headerId);
        assertEquals(4, summary.getCountRows());
        assertEquals(130, summary.getHrAvg());
        // The stored summary carries the same count, average and 15000 ms duration that the strip
        // shows.
        assertEquals(15000L, (long) summary.getTime());
    }

    @Test
    public void stopsListeningToGpsWhenClosed() {
        long headerId = recordSession(START, 5000L, BPM, walk(4), true);
        // Built directly with the headerId extra rather than opened from the history list.
        listensToGpsWhileOpen(Robolectric.buildActivity(HistoryActivity.class, new Intent().putExtra("headerId", headerId)), true);
    }
}
