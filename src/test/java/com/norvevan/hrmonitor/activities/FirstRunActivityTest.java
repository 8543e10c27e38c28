/*
 * Covers the terms screen: its two links, the close button with back ignored, and the path from
 * ticking acceptance through a new profile to the main screen. NoExitFirstRunActivity overrides
 * exitApp to only set a flag, so closing can be observed in the test. The profile result is fed
 * back to the terms screen twice by hand, first with no profile stored and then with a first name
 * and a weight, showing that only a filled profile moves on.
 */
package com.norvevan.hrmonitor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstRunActivityTest {

    /** The terms screen with exitApp recorded instead of ending the test's JVM. */
    public static class NoExitFirstRunActivity extends FirstRunActivity {
        /**
         * Read by the test after the close button is clicked.
         */
        boolean exited;

        @Override
        public void exitApp() {
            exited = true;
        }
    }

    private FirstRunActivity terms;

    @Before
    public void setUp() {
        terms = Robolectric.buildActivity(FirstRunActivity.class).setup().get();
    }

    @Test
    public void linksOpenTheirPages() {
        terms.findViewById(R.id.tvTermOfUse).performClick();
        Intent intent = shadowOf(terms).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(terms.getString(R.string.link_term_of_use), intent.getDataString());

        terms.findViewById(R.id.tvConfidentiality).performClick();
        assertEquals(terms.getString(R.string.link_confidentiality), shadowOf(terms).getNextStartedActivity().getDataString());
    }

    @Test
    public void closeEndsTheAppAndBackIsIgnored() {
        NoExitFirstRunActivity screen = Robolectric.buildActivity(NoExitFirstRunActivity.class).setup().get();
        // Back is swallowed: the screen does not start finishing.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.btnClose).performClick();
        assertTrue(screen.exited);
    }

    @Test
    public void createNowOpensProfileAndACompleteProfileOpensMainScreen() {
        terms.findViewById(R.id.btnAccept).performClick();
        assertNull("no dialog while the box is unticked", ShadowAlertDialog.getLatestDialog());

        ((CheckBox) terms.findViewById(R.id.chAccept)).setChecked(true);
        terms.findViewById(R.id.btnAccept).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the work started by the positive button run before the started activity is
        // read.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult forResult = shadowOf(terms).getNextStartedActivityForResult();
        assertEquals(ProfileActivity.class.getName(), forResult.intent.getComponent().getClassName());
        // The profile screen is started for a result with first_run set to true; in this mode its
        // toolbar carries a done action.
        assertTrue(forResult.intent.getBooleanExtra("first_run", false));

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, forResult.intent).setup().get();
        assertNotNull(((Toolbar) profile.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_done));
        shadowOf(profile).clickMenuItem(R.id.action_done);
        assertTrue(profile.isFinishing());
        // Done finishes the profile with RESULT_OK even though nothing was filled in.
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        // Cleared so the null check after the first result sees only what that result starts.
        shadowOf(terms).clearNextStartedActivities();

        // Profile still empty: the terms screen stays.
        shadowOf(terms).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        assertNull(shadowOf(terms).getNextStartedActivity());
        assertFalse(terms.isFinishing());

        // With a first name and a weight stored, the same result stores the acceptance, opens the
        // main screen and finishes the terms screen.
        AppPrefs.putString("PROFILE_FIRST_NAME", "Ann");
        AppPrefs.putString("PROFILE_WEIGHT", "60");
        // The original request intent is passed back so the result matches the request it answers.
        shadowOf(terms).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        assertTrue(AppPrefs.getBoolean("accept_condition", false));
        assertEquals(MainActivity.class.getName(), shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
        assertTrue(terms.isFinishing());
    }
}
