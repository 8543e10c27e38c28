/*
 * Exercises, under Robolectric, the history list that MainActivity holds as fragment index 2,
 * using two sessions stored before each test. The first has four readings with GPS fixes and was
 * recorded with a profile weight of 70; the second has two readings, no fixes and a weight of 0.
 * The helpers read a row's six text fields and its location icon, pick select-all from the
 * activity menu, and fire an action-mode item and return the dialog it opens. After each step that
 * posts work to the main thread, the test idles the main looper; for deletion it polls with
 * waitFor until the list is empty.
 */
package com.norvevan.hrmonitor.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.activities.HistoryActivity;
import com.norvevan.hrmonitor.activities.MainActivity;
import com.norvevan.hrmonitor.storage.HeaderDao;
import com.norvevan.hrmonitor.storage.HeartRateSummaryDao;
import com.norvevan.hrmonitor.storage.HeartRateValueDao;
import com.norvevan.hrmonitor.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.norvevan.hrmonitor.Host.waitFor;
import static com.norvevan.hrmonitor.Sessions.START;
import static com.norvevan.hrmonitor.Sessions.freshDatabase;
import static com.norvevan.hrmonitor.Sessions.openHistoryList;
import static com.norvevan.hrmonitor.Sessions.recordSession;
import static com.norvevan.hrmonitor.Sessions.walk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The history list, the third tab of the main screen, on sessions stored as MainActivity stores a recording.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private MainActivity main;
    /**
     * Its actionMode field gives the selection menu and is null again once a comment has been
     * saved.
     */
    private SettingsFragment history;
    private ListView list;
    /**
     * Header ids returned by recordSession, used to check what each action stored or removed for
     * that session.
     */
    private long walk;
    private long rest;

    @Before
    public void setUp() throws Exception {
        freshDatabase();
        // The weight is read at recording time, so each session keeps its own: the expected rows
        // show 25kcal for the walk and --- for the rest.
        AppPrefs.putString("PROFILE_WEIGHT", "70");
        walk = recordSession(START, 5000L, new int[]{100, 120, 140, 160}, walk(4), true);
        AppPrefs.putString("PROFILE_WEIGHT", "0");
        // Starts 3600000 ms (one hour) after the walk, so it is the newer session and appears at
        // position 0.
        rest = recordSession(START + 3600000L, 5000L, new int[]{90, 95}, null, true);
        main = openHistoryList(2);
        history = (SettingsFragment) main.getSupportFragmentManager().getFragments().get(2);
        list = (ListView) main.findViewById(R.id.lvHistory);
    }

    /**
     * getChildAt counts from the first visible row, which equals the adapter position here because
     * both rows fit without scrolling.
     */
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

    /**
     * Needs an open action mode, that is, at least one checked row; the assert fails if the menu
     * does not handle the item.
     */
    private AlertDialog actionDialog(int action) {
        assertTrue(history.actionMode.getMenu().performIdentifierAction(action, 0));
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void listShowsEverySessionNewestFirst() {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy H:mm:ss");
        // Two readings 5 s apart give an interval of 5s, and (90 + 95) / 2 = 92.5 is shown as 92.
        assertEquals(format.format(new Date(START + 3600000L)) + " 5s 2 92 --- ---", String.join(" ", row(0)));
        assertFalse(gpsIcon(0));
        // Four readings give 3 × 5 s = 15s and an average of 520 / 4 = 130;
        // TrackStatsCalculatorTest stores 24867 calories for this same walk, which shows as
        // 25kcal.
        assertEquals(format.format(new Date(START)) + " 15s 4 130 333.57m 25kcal", String.join(" ", row(1)));
        assertTrue(gpsIcon(1));
    }

    @Test
    public void tappingARowOpensThatSession() {
        // Position 1 is the older walk, so its header id must reach HistoryActivity.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
        // The default of -1 makes a missing headerId extra fail the check.
        assertEquals(walk, intent.getLongExtra("headerId", -1));
    }

    @Test
    public void selectAllThenDeleteAfterConfirmationRemovesSessionsWithReadingsAndSummaries() throws Exception {
        selectAll();
        assertEquals(2, list.getCheckedItemCount());

        // Cancelling the confirmation must leave both sessions stored.
        actionDialog(R.id.delete).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, new HeaderDao().countHeaders());

        // This second call needs the action mode to stay open after the cancel, because
        // actionDialog reads history.actionMode.
        actionDialog(R.id.delete).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The list empties after the positive click, not at once, so the test polls instead of
        // idling the looper once.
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
        // With two rows checked, commenting is disabled; unchecking the newer rest session leaves
        // only the walk checked.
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
        // Saving the comment also ends the action mode.
        assertNull(history.actionMode);
    }
}
