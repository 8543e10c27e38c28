/*
 * Tests the profile preference screen through the PreferenceRows helpers. Each test taps rows and
 * fills in their dialogs, then checks both the value stored in AppPrefs and the summary shown on
 * the row. Weight and height go through a text dialog; a value outside the limits must bring up an
 * "Incorrect value" text in the window and leave the stored value as it was. Measurements are
 * always stored in metric, and in imperial mode the limits are checked against the converted
 * value, not the typed number.
 */
package com.norvevan.hrmonitor.activities;

import android.content.DialogInterface;
import android.preference.PreferenceFragment;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.norvevan.hrmonitor.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static com.norvevan.hrmonitor.Host.shows;
import static com.norvevan.hrmonitor.activities.PreferenceRows.*;
import static com.norvevan.hrmonitor.Host.listensToGpsWhileOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private ProfileActivity activity;
    private PreferenceFragment profile;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile = fragment(activity);
    }

    private void enter(String key, String value) {
        // The tap opens the edit dialog and typing replaces its text. The positive press commits
        // the value and idles the looper, so the preference listener has stored it and updated the
        // summary before any assertion.
        tap(profile, key);
        type(value);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private boolean refused() {
        // Searches the whole decor view, so the error text counts wherever it appears in the
        // window.
        return shows(activity.getWindow().getDecorView(), "Incorrect value");
    }

    @Test
    public void firstAndLastNameAreStoredAndShown() {
        enter("PROFILE_FIRST_NAME", "Anna");
        enter("PROFILE_LAST_NAME", "Berg");

        assertEquals("Anna", AppPrefs.getString("PROFILE_FIRST_NAME", ""));
        assertEquals("Berg", AppPrefs.getString("PROFILE_LAST_NAME", ""));
        assertEquals("Anna", summary(profile, "PROFILE_FIRST_NAME"));
        assertEquals("Berg", summary(profile, "PROFILE_LAST_NAME"));
    }

    @Test
    public void birthdayIsPickedFromTheDatePicker() {
        // With no birthday stored, the summary shows a placeholder text.
        assertEquals("Not set", summary(profile, "PROFILE_BIRTHDAY"));
        tap(profile, "PROFILE_BIRTHDAY");
        // The date picker is the first child of the dialog's custom frame, and its date is set
        // directly instead of by scrolling the wheels.
        DatePicker picker = (DatePicker) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0);
        picker.updateDate(1990, Calendar.MAY, 17);
        press(DialogInterface.BUTTON_POSITIVE);

        Calendar birthday = Calendar.getInstance();
        // The birthday is stored as epoch milliseconds; reading it through a default-zone Calendar
        // gives back the picked year, month and day.
        birthday.setTimeInMillis(AppPrefs.getLong("PROFILE_BIRTHDAY", 0));
        assertEquals(1990, birthday.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, birthday.get(Calendar.MONTH));
        assertEquals(17, birthday.get(Calendar.DAY_OF_MONTH));
        // With no date format chosen yet, the summary uses a day.month.year pattern.
        assertEquals("17.05.1990", summary(profile, "PROFILE_BIRTHDAY"));
    }

    @Test
    public void dateAndTimeFormatsAreStoredAndShown() {
        // A birthday is stored first so the test can check that its summary is redrawn after the
        // date format changes.
        AppPrefs.putLong("PROFILE_BIRTHDAY", new Calendar.Builder().setDate(1990, Calendar.MAY, 17).build().getTimeInMillis());
        tap(profile, "FORMAT_DATE");
        // Entry 3 of the date format list is stored as yyyy-MM-dd and entry 2 of the time list as
        // h:mm:ss a, as the asserts below check.
        pick(3);
        tap(profile, "FORMAT_TIME");
        pick(2);

        assertEquals("yyyy-MM-dd", AppPrefs.getString("FORMAT_DATE", ""));
        // Each format row shows a fixed sample date or time in the chosen pattern, and the
        // birthday row is redrawn in the new pattern: 1990-05-17.
        assertEquals("2024-12-31", summary(profile, "FORMAT_DATE"));
        assertEquals("1990-05-17", summary(profile, "PROFILE_BIRTHDAY"));
        assertEquals("h:mm:ss a", AppPrefs.getString("FORMAT_TIME", ""));
        assertEquals("12-hour (9:05:30 AM)", summary(profile, "FORMAT_TIME"));
    }

    @Test
    public void heightAndWeightWithinTheLimitsAreStoredInMetricAndOthersRefused() {
        // 20 kg and 250 cm are accepted, so the limits include them; 19 and 251, one step outside,
        // are refused further down.
        enter("PROFILE_WEIGHT", "20");
        enter("PROFILE_HEIGHT", "250");
        assertEquals(20.0, Double.parseDouble(AppPrefs.getString("PROFILE_WEIGHT", "0")), 0.001);
        assertEquals(250.0, Double.parseDouble(AppPrefs.getString("PROFILE_HEIGHT", "0")), 0.001);
        assertEquals("20 kg", summary(profile, "PROFILE_WEIGHT"));
        assertEquals("250 cm", summary(profile, "PROFILE_HEIGHT"));
        assertFalse(refused());

        // Because refused() looks at the whole window, the asserts after the next entries rely on
        // the stored values, not on the error text, to show those entries were rejected.
        enter("PROFILE_WEIGHT", "19");
        assertTrue(refused());
        enter("PROFILE_HEIGHT", "251");
        // An empty entry is refused as well and leaves the stored height at 250.
        enter("PROFILE_HEIGHT", "");
        assertEquals(20.0, Double.parseDouble(AppPrefs.getString("PROFILE_WEIGHT", "0")), 0.001);
        assertEquals(250.0, Double.parseDouble(AppPrefs.getString("PROFILE_HEIGHT", "0")), 0.001);
        assertEquals("20 kg", summary(profile, "PROFILE_WEIGHT"));
    }

    @Test
    public void imperialUnitsAreConvertedStoredMetricAndCheckedAgainstTheLimitsAfterConversion() {
        tap(profile, "MEASUREMENT_UNITS");
        // Entry 1 of the units list is stored as "i" and shown as Imperial; "m" is only the
        // default used when reading.
        pick(1);
        assertEquals("i", AppPrefs.getString("MEASUREMENT_UNITS", "m"));
        assertEquals("Imperial", summary(profile, "MEASUREMENT_UNITS"));

        enter("PROFILE_WEIGHT", "45");
        enter("PROFILE_HEIGHT", "20");
        // 45 lb × 0.45359237 ≈ 20.41 kg and 20 in × 2.54 = 50.8 cm are what get stored, while the
        // summaries keep the typed number with the imperial unit.
        assertEquals(20.41, Double.parseDouble(AppPrefs.getString("PROFILE_WEIGHT", "0")), 0.01);
        assertEquals(50.8, Double.parseDouble(AppPrefs.getString("PROFILE_HEIGHT", "0")), 0.001);
        assertEquals("45 lb", summary(profile, "PROFILE_WEIGHT"));
        assertEquals("20 in", summary(profile, "PROFILE_HEIGHT"));
        assertFalse(refused());

        // 40 lb is about 18.14 kg, below the 20 kg limit seen above, and 19 in is 48.26 cm; both
        // are refused, since the stored values stay at 20.41 and 50.8.
        enter("PROFILE_WEIGHT", "40");
        enter("PROFILE_HEIGHT", "19");
        assertTrue(refused());
        assertEquals(20.41, Double.parseDouble(AppPrefs.getString("PROFILE_WEIGHT", "0")), 0.01);
        assertEquals(50.8, Double.parseDouble(AppPrefs.getString("PROFILE_HEIGHT", "0")), 0.001);
    }

    @Test
    public void stopsListeningToGpsWhenClosed() {
        listensToGpsWhileOpen(Robolectric.buildActivity(ProfileActivity.class), true);
    }
}
