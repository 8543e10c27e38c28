/*
 * Checks the two problem screens. The write-mail button opens the report screen, and that screen's
 * send button wraps a mail intent in a chooser carrying the typed text and device details. The
 * back and no-question buttons finish their screen, and both screens stop listening to GPS when
 * closed. setUp runs the problem activity through its full start-up and then clears the activities
 * it started, so each test sees only what its own clicks start.
 */
package com.norvevan.hrmonitor.activities;

import android.content.Intent;
import android.os.Build;
import android.widget.EditText;

import com.norvevan.hrmonitor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.norvevan.hrmonitor.Host.listensToGpsWhileOpen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProblemActivityTest {

    private ProblemActivity problem;

    @Before
    public void setUp() {
        problem = Robolectric.buildActivity(ProblemActivity.class).setup().get();
        shadowOf(problem).clearNextStartedActivities();
    }

    @Test
    public void writeMailSendsTheReportThroughAMailChooser() {
        problem.findViewById(R.id.btnWriteMail).performClick();
        Intent next = shadowOf(problem).getNextStartedActivity();
        assertEquals(ProblemReportActivity.class.getName(), next.getComponent().getClassName());

        // The report screen is built from the captured intent so it receives whatever extras the
        // problem screen passed; its start list is cleared for the same reason as in setUp.
        ProblemReportActivity report = Robolectric.buildActivity(ProblemReportActivity.class, next).setup().get();
        shadowOf(report).clearNextStartedActivities();
        ((EditText) report.findViewById(R.id.etProblemText)).setText("No pulse shown");
        report.findViewById(R.id.btnSend).performClick();

        Intent chooser = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the mail intent itself in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject is the bracketed prefix followed directly by the localized title, with no
        // space between them.
        assertEquals("[Android,EN,hrmonitor]" + report.getString(R.string.problem_mail_title),
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The typed text comes first, followed by a blank line, and then the device lines such as
        // model and SDK level.
        assertTrue(body, body.startsWith("No pulse shown\n\n"));
        assertTrue(body, body.contains("Model: " + Build.MODEL + "\n"));
        assertTrue(body, body.contains("SDK: " + Build.VERSION.SDK_INT + "\n"));
    }

    @Test
    public void backAndNoQuestionGoBack() {
        problem.findViewById(R.id.btnNoQuestion).performClick();
        assertTrue(problem.isFinishing());

        // This screen is built without an intent, so the back button is checked on its own.
        ProblemReportActivity report = Robolectric.buildActivity(ProblemReportActivity.class).setup().get();
        report.findViewById(R.id.btnBack).performClick();
        assertTrue(report.isFinishing());
    }

    @Test
    public void bothScreensStopListeningToGpsWhenClosed() {
        listensToGpsWhileOpen(Robolectric.buildActivity(ProblemActivity.class), true);
        listensToGpsWhileOpen(Robolectric.buildActivity(ProblemReportActivity.class), true);
    }
}
