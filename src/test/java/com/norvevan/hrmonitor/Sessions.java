package com.norvevan.hrmonitor;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevan.hrmonitor.activities.HistoryActivity;
import com.norvevan.hrmonitor.activities.MainActivity;
import com.norvevan.hrmonitor.connection.ble.BluetoothLeService;
import com.norvevan.hrmonitor.data.database.DatabaseManager;
import com.norvevan.hrmonitor.storage.Header;
import com.norvevan.hrmonitor.storage.HeaderDao;
import com.norvevan.hrmonitor.storage.HeartRateValue;
import com.norvevan.hrmonitor.storage.HeartRateValueDao;
import com.norvevan.hrmonitor.utils.TrackStatsCalculator;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.norvevan.hrmonitor.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Recorded sessions for the tests: stored as MainActivity stores them, and the history screens that show them. */
public final class Sessions {

    /** 2017-07-14 02:40:00 UTC. */
    public static final long START = 1500000000000L;

    private Sessions() {
    }

    /** Each test gets its own database file: DatabaseManager keeps its helper in a static field across tests. */
    public static void freshDatabase() throws Exception {
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A fix per reading: north along a meridian, 0.001 degree (about 111 m) and 1 m up per reading. */
    public static double[][] walk(int readings) {
        double[][] fixes = new double[readings][];
        for (int i = 0; i < readings; i++) {
            fixes[i] = new double[]{48.0 + i * 0.001, 11.0, 500.0 + i};
        }
        return fixes;
    }

    /**
     * Stores a session as MainActivity does when recording: the header, the readings {@code step} ms apart and, when
     * asked, the summary. A fix is {lat, lon, alt} taken with its reading, or {lat, lon, alt, ms taken before it};
     * a reading without a fix (null) gets 0 for all.
     */
    public static long recordSession(long start, long step, int[] bpm, double[][] fixes, boolean withSummary) {
        long headerId = new HeaderDao().insertHeader(new Header(start, 0));
        List<HeartRateValue> values = new ArrayList<>();
        for (int i = 0; i < bpm.length; i++) {
            long time = start + i * step;
            double[] fix = fixes != null && fixes[i] != null ? fixes[i] : new double[3];
            long fixTime = fix[0] == 0 ? 0L : fix.length > 3 ? time - (long) fix[3] : time;
            values.add(new HeartRateValue(headerId, bpm[i], time, fix[0], fix[1], fix[2], fixTime));
        }
        new HeartRateValueDao().insertValues(values);
        if (withSummary) {
            TrackStatsCalculator calculator = new TrackStatsCalculator();
            calculator.loadTrack(headerId);
            calculator.saveSummary();
        }
        return headerId;
    }

    /** The main screen with its history tab selected and the list loaded. */
    public static MainActivity openHistoryList(final int sessions) throws Exception {
        Host.bindService(BluetoothLeService.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        final ListView list = (ListView) main.findViewById(R.id.lvHistory);
        waitFor(() -> list.getCount() == sessions);
        return main;
    }

    /** Taps a row of the history list and opens the session screen it starts, loaded. */
    public static HistoryActivity openSession(MainActivity main, int row) throws Exception {
        ListView list = (ListView) main.findViewById(R.id.lvHistory);
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
        HistoryActivity session = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        final TextView count = (TextView) session.findViewById(R.id.tvCountRows);
        waitFor(() -> !count.getText().toString().equals("---"));
        return session;
    }
}
