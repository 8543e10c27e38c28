/*
 * Records one session with three readings and no position fixes, writes the comment "morning run"
 * into its stored summary, opens it from the history list and selects the details tab. The test
 * then edits the comment through the dialog and checks three results: the tab shows the trimmed
 * text, the summary row holds it, and a success message is visible. It then checks that the
 * comment survives a recreated screen. setUp runs before the test, so the database holds exactly
 * this one session.
 */
package com.norvevan.hrmonitor.fragments;

import android.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.activities.HistoryActivity;
import com.norvevan.hrmonitor.storage.HeartRateSummary;
import com.norvevan.hrmonitor.storage.HeartRateSummaryDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static com.norvevan.hrmonitor.Host.shows;
import static com.norvevan.hrmonitor.Host.waitFor;
import static com.norvevan.hrmonitor.Sessions.START;
import static com.norvevan.hrmonitor.Sessions.freshDatabase;
import static com.norvevan.hrmonitor.Sessions.openHistoryList;
import static com.norvevan.hrmonitor.Sessions.openSession;
import static com.norvevan.hrmonitor.Sessions.recordSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The details tab of the session screen: the session's comment.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsFragmentTest {

    /**
     * Id returned by recordSession, used after the edit to read the summary back straight from the
     * database.
     */
    private long headerId;

    @Before
    public void setUp() throws Exception {
        freshDatabase();
        // Readings are 5000 ms apart, as the chart test's x values show; null gives the session no
        // position fixes.
        headerId = recordSession(START, 5000L, new int[]{100, 120, 140}, null, true);
        HeartRateSummaryDao summaries = new HeartRateSummaryDao();
        HeartRateSummary summary = summaries.getSummaryByHeaderId(headerId);
        // The comment is set through the DAO, not the screen, so the first assertion checks
        // loading alone.
        summary.setComment("morning run");
        summaries.updateSummary(summary);
    }

    @Test
    public void detailsTabShowsTheCommentAndEditingSavesIt() throws Exception {
        HistoryActivity session = openSession(openHistoryList(1), 0);
        ((TabLayout) session.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // Runs the queued main-thread work so the tab switch and the comment load finish before
        // tvComment is read.
        ShadowLooper.idleMainLooper();
        TextView comment = (TextView) session.findViewById(R.id.tvComment);
        assertEquals("morning run", comment.getText().toString());

        session.findViewById(R.id.fabEdit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText text = (EditText) dialog.findViewById(R.id.etAlertDialog);
        assertEquals("morning run", text.getText().toString());
        // The surrounding spaces are removed on save: the checks below expect "evening run" both
        // on screen and in the database.
        text.setText(" evening run ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("evening run", comment.getText().toString());
        assertEquals("evening run", new HeartRateSummaryDao().getSummaryByHeaderId(headerId).getComment());
        assertTrue(shows(session.getWindow().getDecorView(), session.getString(R.string.save_comment_successfully)));

        // Turning the device recreates the screen; the kept details tab shows the comment again.
        ActivityController<HistoryActivity> turned = Robolectric.buildActivity(HistoryActivity.class, session.getIntent()).setup();
        // Waits until the row count has replaced its "---" placeholder, so the data load is done
        // before the activity is recreated.
        waitFor(() -> !((TextView) turned.get().findViewById(R.id.tvCountRows)).getText().toString().equals("---"));
        turned.recreate();
        ((TabLayout) turned.get().findViewById(R.id.tabLayout)).getTabAt(2).select();
        // Lets the recreated screen finish switching tabs before the comment is read.
        ShadowLooper.idleMainLooper();
        assertEquals("evening run", ((TextView) turned.get().findViewById(R.id.tvComment)).getText().toString());
    }
}
