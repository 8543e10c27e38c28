/*
 * Tests the recording schedule screen, whose two rows are edited with an hours, minutes and
 * seconds picker dialog and stored in AppPrefs as whole seconds. The tests check the defaults
 * (interval 3600 s, duration 600 s), the lowest value each row accepts, and the rule that the
 * duration must be shorter than the interval. A refused value opens an error dialog, which is read
 * with message and closed with the negative button, and the stored value stays unchanged.
 */
package com.norvevan.hrmonitor.activities;

import android.content.DialogInterface;
import android.preference.PreferenceFragment;
import android.widget.NumberPicker;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.norvevan.hrmonitor.activities.PreferenceRows.*;
import static com.norvevan.hrmonitor.Host.listensToGpsWhileOpen;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecordingScheduleActivityTest {

    private RecordingScheduleActivity activity;
    private PreferenceFragment schedule;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(RecordingScheduleActivity.class).setup().get();
        schedule = fragment(activity);
    }

    /** Opens the row's time-duration picker, turns the wheels to h:m:s and presses OK. */
    private void set(String key, int hours, int minutes, int seconds) {
        // The wheels are set straight on the picker without idling; only the positive press
        // commits the value and runs the looper.
        tap(schedule, key);
        ((NumberPicker) dialog().findViewById(R.id.hours)).setValue(hours);
        ((NumberPicker) dialog().findViewById(R.id.minutes)).setValue(minutes);
        ((NumberPicker) dialog().findViewById(R.id.seconds)).setValue(seconds);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void intervalAndDurationAreSetWithThePicker() {
        tap(schedule, "schedule_interval_between_start_measurement");
        // The picker opens on the stored value, so the 3600 s default shows as 1 hour; the
        // negative button closes it without storing anything.
        assertEquals(1, ((NumberPicker) dialog().findViewById(R.id.hours)).getValue());
        press(DialogInterface.BUTTON_NEGATIVE);

        set("schedule_interval_between_start_measurement", 2, 30, 0);
        set("schedule_measurement_duration", 0, 20, 15);

        // 2:30:00 is 2×3600 + 30×60 = 9000 s, and 0:20:15 is 20×60 + 15 = 1215 s.
        assertEquals(9000, AppPrefs.getInt("schedule_interval_between_start_measurement", 0));
        assertEquals(1215, AppPrefs.getInt("schedule_measurement_duration", 0));
    }

    @Test
    public void valuesBelowTheMinimumAreRefusedWithTheErrorDialog() {
        set("schedule_interval_between_start_measurement", 0, 0, 59);
        // The latest dialog is now the error dialog, not the picker, so message reads the error
        // text.
        assertEquals(activity.getString(R.string.error_msg_interval_less), message());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3600, AppPrefs.getInt("schedule_interval_between_start_measurement", 0));

        set("schedule_measurement_duration", 0, 0, 59);
        assertEquals(activity.getString(R.string.error_msg_duration_less), message());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(600, AppPrefs.getInt("schedule_measurement_duration", 0));

        set("schedule_measurement_duration", 0, 1, 0);
        set("schedule_interval_between_start_measurement", 0, 1, 1);
        // 61 s is accepted only because the duration was lowered to 60 s just before; against the
        // 600 s default it would break the shorter-than-interval rule, as the 300 s case below
        // does.
        assertEquals(61, AppPrefs.getInt("schedule_interval_between_start_measurement", 0));
        // 60 s is the lowest duration accepted, one second above the refused 59.
        assertEquals(60, AppPrefs.getInt("schedule_measurement_duration", 0));
    }

    @Test
    public void stopsListeningToGpsWhenClosed() {
        listensToGpsWhileOpen(Robolectric.buildActivity(RecordingScheduleActivity.class), true);
    }

    @Test
    public void aDurationNotShorterThanTheIntervalIsRefused() {
        set("schedule_measurement_duration", 1, 0, 0);
        // 1:00:00 is 3600 s, equal to the default interval, so an equal duration also counts as
        // not shorter and is refused.
        assertEquals(activity.getString(R.string.error_msg_duration_equal_interval), message());
        press(DialogInterface.BUTTON_NEGATIVE);
        set("schedule_interval_between_start_measurement", 0, 5, 0);
        // Five minutes is 300 s, below the 600 s duration; the interval row refuses it with its
        // own message.
        assertEquals(activity.getString(R.string.error_duration_less_interval), message());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3600, AppPrefs.getInt("schedule_interval_between_start_measurement", 0));
        assertEquals(600, AppPrefs.getInt("schedule_measurement_duration", 0));
    }
}
