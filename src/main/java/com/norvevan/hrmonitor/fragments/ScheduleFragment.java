/*
 * Settings screen for scheduled measurements, built from an XML preference resource, that checks
 * the interval between measurement starts and the measurement duration before either is saved.
 * onCreate wires both TimeDurationPreference entries to onPreferenceChange, which pairs the
 * proposed value with the other setting's stored value and hands both to validateSchedule.
 * validateSchedule gets a verdict from checkScheduleResult and shows an error dialog when it is
 * not RESULT_OK; a false return rejects the change, so the old value stays.
 */
package com.norvevan.hrmonitor.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;
import android.widget.ListView;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.preference.TimeDurationPreference;
import com.norvevan.hrmonitor.utils.AppPrefs;
import com.norvevan.hrmonitor.views.MessageDialog;

public class ScheduleFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    enum ScheduleCheckResult { RESULT_OK, ERROR_DURATION_LESS_INTERVAL, ERROR_INTERVAL_LESS, ERROR_DURATION_LESS, ERROR_DURATION_EQUAL_INTERVAL }
    TimeDurationPreference scheduleIntervalPreference;
    TimeDurationPreference scheduleDurationPreference;
    private Resources resources;

    public static ScheduleFragment newInstance() {
        return new ScheduleFragment();
    }

    public ScheduleFragment() {
    }

    /**
     * Returns true only for RESULT_OK; every other result shows its own message in a dialog that
     * has just a close button.
     */
    private boolean validateSchedule(int duration, int interval) {
        boolean isValid = false;
        MessageDialog messageDialog = new MessageDialog(getActivity());
        messageDialog.setNegativeButton(resources.getString(R.string.close), null);
        ScheduleCheckResult checkResult = checkScheduleResult(duration, interval);
        switch (checkResult){
            case RESULT_OK:
                isValid = true;
                break;
            case ERROR_INTERVAL_LESS:
                messageDialog.setMessage(resources.getString(R.string.error_msg_interval_less));
                messageDialog.show();
                break;
            case ERROR_DURATION_LESS_INTERVAL:
                messageDialog.setMessage(resources.getString(R.string.error_duration_less_interval));
                messageDialog.show();
                break;
            case ERROR_DURATION_LESS:
                messageDialog.setMessage(resources.getString(R.string.error_msg_duration_less));
                messageDialog.show();
                break;
            case ERROR_DURATION_EQUAL_INTERVAL:
                messageDialog.setMessage(resources.getString(R.string.error_msg_duration_equal_interval));
                messageDialog.show();
                break;
        }
        return isValid;
    }
    /**
     * Compares each value with its minimum from integer resources, interval first, so when both
     * are too small only ERROR_INTERVAL_LESS is returned; then the duration must be shorter than
     * the interval.
     */
    private ScheduleCheckResult checkScheduleResult(int durationTime, int intervalTime){
        ScheduleCheckResult result = ScheduleCheckResult.RESULT_OK;
        int minInterval = resources.getInteger(R.integer.min_schedule_interval_between_start_measurement);
        int minDuration = resources.getInteger(R.integer.min_schedule_measurement_duration);
        if (intervalTime < minInterval) {
            result = ScheduleCheckResult.ERROR_INTERVAL_LESS;
        }
        else if (durationTime < minDuration) {
            result = ScheduleCheckResult.ERROR_DURATION_LESS;
        }
        else if (durationTime == intervalTime) {
            result = ScheduleCheckResult.ERROR_DURATION_EQUAL_INTERVAL;
        }
        else if (durationTime > intervalTime) {
            result = ScheduleCheckResult.ERROR_DURATION_LESS_INTERVAL;
        }
        return result;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Strips the divider and padding from the preference list view, which must already exist,
        // which is why this runs here rather than in onCreate.
        ListView list = (ListView) getView().findViewById(android.R.id.list);
        list.setDivider(null);
        list.setPadding(0,0,0,0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.recording_sheldure);
        // Resources are cached for the validation methods; the casts below assume both keys exist
        // in the XML as TimeDurationPreference entries.
        resources = getResources();
        scheduleIntervalPreference = (TimeDurationPreference)findPreference("schedule_interval_between_start_measurement");
        scheduleIntervalPreference.setOnPreferenceChangeListener(this);
        scheduleDurationPreference = (TimeDurationPreference)findPreference("schedule_measurement_duration");
        scheduleDurationPreference.setOnPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object objValue) {
        boolean isValid = true;
        switch (preference.getKey()){
            case "schedule_interval_between_start_measurement":
                isValid = validateSchedule(AppPrefs.getInt("schedule_measurement_duration", resources.getInteger(R.integer.schedule_measurement_duration)),
                        Integer.parseInt(objValue.toString()));
                break;
            case "schedule_measurement_duration":
                isValid = validateSchedule(Integer.parseInt(objValue.toString()),
                        AppPrefs.getInt("schedule_interval_between_start_measurement", resources.getInteger(R.integer.schedule_interval_between_start_measurement)));
                break;
        }
        return isValid;
    }
}
