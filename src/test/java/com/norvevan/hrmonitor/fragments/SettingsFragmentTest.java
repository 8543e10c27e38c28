package com.norvevan.hrmonitor.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevan.hrmonitor.Host;
import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.activities.HistoryActivity;
import com.norvevan.hrmonitor.activities.MainActivity;
import com.norvevan.hrmonitor.connection.ble.BluetoothLeService;
import com.norvevan.hrmonitor.data.database.DatabaseManager;
import com.norvevan.hrmonitor.storage.Header;
import com.norvevan.hrmonitor.storage.HeaderDao;
import com.norvevan.hrmonitor.storage.HeartRateSummaryDao;
import com.norvevan.hrmonitor.storage.HeartRateValue;
import com.norvevan.hrmonitor.storage.HeartRateValueDao;
import com.norvevan.hrmonitor.utils.AppPrefs;
import com.norvevan.hrmonitor.utils.TrackStatsCalculator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The history list, the third tab of the main screen, on sessions stored as MainActivity stores a recording.
 * The static helpers are shared with the tests of the session screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    static final long START = 1500000000000L;

    private MainActivity main;
    private SettingsFragment history;
    private ListView list;
    private long walk;
    private long rest;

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
     * Stores a session as MainActivity does when recording: the header, the readings 5 s apart (0 where a reading
     * has no fix) and, when asked, the summary.
     */
    public static long recordSession(long start, int[] bpm, double[][] fixes, boolean withSummary) {
        long headerId = new HeaderDao().insertHeader(new Header(start, 0));
        List<HeartRateValue> values = new ArrayList<>();
        for (int i = 0; i < bpm.length; i++) {
            long time = start + i * 5000L;
            double[] fix = fixes != null && fixes[i] != null ? fixes[i] : new double[3];
            values.add(new HeartRateValue(headerId, bpm[i], time, fix[0], fix[1], fix[2], fix[0] != 0 ? time : 0L));
        }
        new HeartRateValueDao().insertValues(values);
        if (withSummary) {
            TrackStatsCalculator calculator = new TrackStatsCalculator();
            calculator.loadTrack(headerId);
            calculator.getTotalTime();
        }
        return headerId;
    }

    /** Runs the main looper until the condition holds; loaders and loading tasks work on background threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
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

    @Before
    public void setUp() throws Exception {
        freshDatabase();
        AppPrefs.putString("PROFILE_WEIGHT", "70");
        walk = recordSession(START, new int[]{100, 120, 140, 160}, walk(4), true);
        AppPrefs.putString("PROFILE_WEIGHT", "0");
        rest = recordSession(START + 3600000L, new int[]{90, 95}, null, true);
        main = openHistoryList(2);
        history = (SettingsFragment) main.getSupportFragmentManager().getFragments().get(2);
        list = (ListView) main.findViewById(R.id.lvHistory);
    }

    private String[] row(int position) {
        View row = list.getChildAt(position);
        return new String[]{
                ((TextView) row.findViewById(R.id.tvDate)).getText().toString(),
                ((TextView) row.findViewById(R.id.tvInterval)).getText().toString(),
                ((TextView) row.findViewById(R.id.tvRowsCount)).getText().toString(),
                ((TextView) row.findViewById(R.id.tvAvgValue)).getText().toString(),
                ((TextView) row.findViewById(R.id.tvDistanceValue)).getText().toString(),
                ((TextView) row.findViewById(R.id.tvCaloriesValue)).getText().toString()};
    }

    private boolean gpsIcon(int position) {
        return list.getChildAt(position).findViewById(R.id.imgLocation).getVisibility() == View.VISIBLE;
    }

    private void selectAll() {
        shadowOf(main).clickMenuItem(R.id.action_select_all);
        ShadowLooper.idleMainLooper();
    }

    private AlertDialog actionDialog(int action) {
        assertTrue(history.actionMode.getMenu().performIdentifierAction(action, 0));
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void listShowsEverySessionNewestFirst() {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy H:mm:ss");
        assertEquals(format.format(new Date(START + 3600000L)) + " 5s 2 92 --- ---", String.join(" ", row(0)));
        assertFalse(gpsIcon(0));
        assertEquals(format.format(new Date(START)) + " 15s 4 130 333.57m 25kcal", String.join(" ", row(1)));
        assertTrue(gpsIcon(1));
    }

    @Test
    public void tappingARowOpensThatSession() {
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(walk, intent.getLongExtra("headerId", -1));
    }

    @Test
    public void selectAllThenDeleteAfterConfirmationRemovesSessionsWithReadingsAndSummaries() throws Exception {
        selectAll();
        assertEquals(2, list.getCheckedItemCount());

        actionDialog(R.id.delete).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, new HeaderDao().countHeaders());

        actionDialog(R.id.delete).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getCount() == 0);
        assertEquals(0, new HeaderDao().countHeaders());
        for (long session : new long[]{walk, rest}) {
            assertNull(new HeartRateValueDao().getValuesByHeaderId(session));
            assertNull(new HeartRateSummaryDao().getSummaryByHeaderId(session));
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvEmptyList).getVisibility());
    }

    @Test
    public void addCommentOnOneSession() {
        selectAll();
        assertFalse(history.actionMode.getMenu().findItem(R.id.add_comment).isEnabled());
        list.setItemChecked(0, false);
        ShadowLooper.idleMainLooper();
        assertTrue(history.actionMode.getMenu().findItem(R.id.add_comment).isEnabled());

        AlertDialog dialog = actionDialog(R.id.add_comment);
        ((EditText) dialog.findViewById(R.id.etComment)).setText(" hills ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("hills", new HeartRateSummaryDao().getSummaryByHeaderId(walk).getComment());
        assertEquals("", new HeartRateSummaryDao().getSummaryByHeaderId(rest).getComment());
        assertNull(history.actionMode);
    }
}
