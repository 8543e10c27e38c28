/*
 * Shows the main settings screen and reacts to changes in language, heart-rate limits, sound
 * notification and recording mode. onCreate inflates the screen, caches the preferences and sets
 * their enabled state from the current values; onPreferenceChange then checks each edit and
 * toggles dependent preferences. Heart-rate values above 220 are not saved at once: a confirmation
 * dialog saves them through AppPrefs or restores the old value. A language change applies the
 * locale and finishes the activity with a result that names the changed preference. Clicks on the
 * profile and schedule items open their own activities.
 */
package com.norvevan.hrmonitor.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;
import android.widget.ListView;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.activities.ProfileActivity;
import com.norvevan.hrmonitor.activities.RecordingScheduleActivity;
import com.norvevan.hrmonitor.activities.SettingsActivity;
import com.norvevan.hrmonitor.preference.EditTextPreference;
import com.norvevan.hrmonitor.preference.TimeDurationPreference;
import com.norvevan.hrmonitor.utils.HrMonitorUtils;
import com.norvevan.hrmonitor.utils.AppPrefs;
import com.norvevan.hrmonitor.views.MessageDialog;

public class SettingsFragment2 extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private ListPreference sendFileFormatPreference;
    private ListPreference languagePreference;
    private ListPreference soundNotificationPreference;
    private EditTextPreference maxHeartRatePreference;
    private EditTextPreference alertLevelPreference;
    private Preference profilePreference;
    private Preference schedulePreference;
    private TimeDurationPreference durationPreference;
    private ListPreference recordingModePreference;
    private Resources resources;
    /**
     * Holds the parsed alert level between onPreferenceChange and the confirmation dialog's Yes
     * callback, which reads this field when clicked.
     */
    private int alertLevel;
    /**
     * Same role as alertLevel, for the maximum heart rate; a later edit made before the dialog is
     * answered would replace the value that Yes saves.
     */
    private Integer maxHeartRate = 0;

    public SettingsFragment2() {
        // Required empty public constructor
    }

    /**
     * Factory that returns a new fragment with no arguments.
     */
    public static SettingsFragment2 newInstance() {
        return new SettingsFragment2();
    }

    /**
     * Waits 100 ms on the main looper, then returns RESULT_OK with extra "preference"="language"
     * and finishes the activity, so the caller can react to the new locale. The delay lets
     * onPreferenceChange return true first, which lets the new value be saved before the activity
     * closes.
     */
    private void finishWithLanguageChange() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("preference", "language");
                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                getActivity().finish();
            }
        }, 100);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here because getView() is only available once the view exists.
        ListView listView = (ListView) getView().findViewById(android.R.id.list);
        listView.setDivider(null);

        int paddingPx = (int) (getResources().getDisplayMetrics().density * -5.0F + 0.5F);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings);
        // Needed so that the Up (home) button is delivered to onOptionsItemSelected.
        setHasOptionsMenu(true);

        resources = getResources();

        // Has no change listener; its summary is updated through onSharedPreferenceChanged.
        sendFileFormatPreference = (ListPreference) findPreference("SEND_FILE_FORMAT");

        profilePreference = getPreferenceScreen().findPreference("_profile_show");
        profilePreference.setOnPreferenceClickListener(this);

        languagePreference = (ListPreference) findPreference("language");
        languagePreference.setOnPreferenceChangeListener(this);

        soundNotificationPreference = (ListPreference) findPreference("HR_SOUND_NOTIFICATION");
        soundNotificationPreference.setOnPreferenceChangeListener(this);

        maxHeartRatePreference = (EditTextPreference) findPreference("hr_max");
        // The summary is read from AppPrefs, falling back to AppPrefs.DEFAULT_HR_MAX when nothing
        // is stored.
        maxHeartRatePreference.setSummary(String.valueOf(AppPrefs.getInt("hr_max", AppPrefs.DEFAULT_HR_MAX)));
        maxHeartRatePreference.setOnPreferenceChangeListener(this);

        alertLevelPreference = (EditTextPreference) findPreference("ALERT_LEVEL");
        // The alert level can be edited only for the two alert-level notification modes, matching
        // the rule in onPreferenceChange.
        alertLevelPreference.setEnabled(soundNotificationPreference.getValue().equals("above_alert_level")
                || soundNotificationPreference.getValue().equals("below_alert_level"));
        alertLevelPreference.setSummary(String.valueOf(AppPrefs.getInt("ALERT_LEVEL", 150)));
        alertLevelPreference.setOnPreferenceChangeListener(this);


        recordingModePreference = (ListPreference) findPreference("recording_mode");
        recordingModePreference.setOnPreferenceChangeListener(this);
        schedulePreference = getPreferenceScreen().findPreference("recording_schedule");
        schedulePreference.setOnPreferenceClickListener(this);
        // Schedule is enabled only in "schedule" mode and duration only in "period" mode;
        // "permanent" disables both, as in onPreferenceChange.
        schedulePreference.setEnabled(recordingModePreference.getValue().equals("schedule"));
        durationPreference = (TimeDurationPreference) findPreference("recording_duration");
        durationPreference.setEnabled(recordingModePreference.getValue().equals("period"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up opens SettingsActivity and marks the item as handled; other items go to the
                // superclass.
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                isHandled = true;
                break;
        }

        return isHandled ? isHandled : super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        try {
            switch (preference.getKey()) {
                case "language":
                    // Picking the language already stored is rejected, so the activity is not
                    // restarted for no change.
                    if (!AppPrefs.getString("language", "en").equals(newValue.toString())) {
                        HrMonitorUtils.setLocale(newValue.toString(), getActivity());
                        finishWithLanguageChange();
                        return true;
                    } else {
                        return false;
                    }
                case "hr_max": {
                    try {
                        // Non-numeric input rejects the change without any message.
                        maxHeartRate = Integer.parseInt(newValue.toString());
                    } catch (Exception e) {
                        return false;
                    }
                    // check max heart rate
                    if (maxHeartRate > 220) {
                        // Values above 220 need confirmation: Yes writes the value straight to
                        // AppPrefs and refreshes the summary; No restores the shown value.
                        MessageDialog dialog = new MessageDialog(getActivity());
                        dialog.setIcon(resources.getDrawable(android.R.drawable.stat_sys_warning));
                        dialog.setTitle(resources.getString(R.string.warning));
                        dialog.setMessage(resources.getString(R.string.warning_message_upper_value_heart_rate));
                        dialog.setPositiveButton(resources.getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AppPrefs.putInt("hr_max", maxHeartRate);
                                        maxHeartRatePreference.updateSummary();
                                    }
                                });
                        dialog.setNegativeButton(resources.getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Preference preference = findPreference("hr_max");
                                        preference.getOrder();
                                        maxHeartRatePreference.restoreValue();
                                    }
                                });
                        dialog.show();
                        // Returning false keeps the preference from updating itself now; the value
                        // is saved only if Yes is pressed.
                        return false;
                    } else {
                        try {
                            // Values up to 220 are saved at once. If the write throws, control
                            // reaches break and the method ends at return true.
                            AppPrefs.putInt("hr_max", maxHeartRate);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Leads to the final return true.
                break;

                case "ALERT_LEVEL": {
                    try {
                        // Same flow as hr_max: an unparseable value is rejected, values above 220
                        // need confirmation, and others are saved.
                        alertLevel = Integer.parseInt(newValue.toString());
                    } catch (Exception e) {
                        return false;
                    }
                    // check alert level against the upper heart rate value
                    if (alertLevel > 220) {
                        // The dialog uses the same heart-rate warning text as the hr_max check.
                        MessageDialog dialog = new MessageDialog(getActivity());
                        dialog.setIcon(resources.getDrawable(android.R.drawable.stat_sys_warning));
                        dialog.setTitle(resources.getString(R.string.warning));
                        dialog.setMessage(resources.getString(R.string.warning_message_upper_value_heart_rate));
                        dialog.setPositiveButton(resources.getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AppPrefs.putInt("ALERT_LEVEL", alertLevel);
                                        alertLevelPreference.updateSummary();
                                    }
                                });
                        dialog.setNegativeButton(resources.getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertLevelPreference.restoreValue();
                                    }
                                });
                        dialog.show();
                        // Keeps the edit pending until the dialog answer, as with hr_max.
                        return false;
                    } else {
                        try {
                            AppPrefs.putInt("ALERT_LEVEL", alertLevel);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

                case "HR_SOUND_NOTIFICATION":
                    try {
                        // For example, "above_alert_level" enables the alert level field and any
                        // other value disables it; the change is always accepted.
                        if (newValue.toString().equals("below_alert_level")
                                || newValue.toString().equals("above_alert_level")) {

                            alertLevelPreference.setEnabled(true);
                        } else {
                            alertLevelPreference.setEnabled(false);
                        }
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case "recording_mode":
                    try {
                        // Values other than these three leave the enabled state as it is; the
                        // change is still accepted at the end.
                        switch (newValue.toString()) {
                            case "period":
                                schedulePreference.setEnabled(false);
                                durationPreference.setEnabled(true);
                                break;
                            case "schedule":
                                schedulePreference.setEnabled(true);
                                durationPreference.setEnabled(false);
                                break;
                            case "permanent":
                                durationPreference.setEnabled(false);
                                schedulePreference.setEnabled(false);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    // Keys with no case here are rejected, so their new values are not saved.
                    return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in the handlers above rejects the change.
            return false;
        }
        return true;

    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Open the screen belonging to the clicked preference
        switch (preference.getKey()) {
            case "_profile_show":
                // Started from the activity, so the result is delivered to the activity and not to
                // this fragment.
                getActivity().startActivityForResult(new Intent(getActivity(), ProfileActivity.class), 0);
                break;

            case "recording_schedule":
                getActivity().startActivity(new Intent(getActivity(), RecordingScheduleActivity.class));
                break;
        }
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // Read again on each resume, so the summary shows a first name saved while the profile
        // screen was open.
        profilePreference.setSummary(AppPrefs.getString("PROFILE_FIRST_NAME", ""));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            // hr_max is ignored here. Only SEND_FILE_FORMAT changes the summary; ALERT_LEVEL and
            // other keys have no effect.
            if (!key.equals("hr_max")) {
                if (key.equals("SEND_FILE_FORMAT")) {
                    String fileFormat = sharedPreferences.getString(key, "");

                    // Looks up the display label by the stored value's index; -1 means the value
                    // is unknown, and the summary is then left unchanged.
                    int index = sendFileFormatPreference.findIndexOfValue(fileFormat);
                    String[] entries = resources.getStringArray(R.array.send_file_format_entries);
                    if (index > -1) {
                        sendFileFormatPreference.setSummary(entries[index]);
                    }
                } else if (key.equals("ALERT_LEVEL")) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
