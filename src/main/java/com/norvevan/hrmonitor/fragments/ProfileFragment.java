/*
 * Shows and edits the user's profile settings (names, birthday, height, weight, date/time formats
 * and measurement units) as a preference screen backed by AppPrefs. onCreate inflates the screen,
 * caches each preference and routes its edits to onPreferenceChange, which checks and converts
 * values before saving them. While the fragment is resumed, onSharedPreferenceChanged reacts to
 * stored changes by refreshing summaries and updating the cached dateFormat and measurementUnits
 * fields. Birthday is edited through a DatePicker dialog opened from onPreferenceClick and stored
 * as epoch milliseconds.
 */
package com.norvevan.hrmonitor.fragments;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.preference.EditTextPreference;
import com.norvevan.hrmonitor.preference.UnitPreference;
import com.norvevan.hrmonitor.utils.HrMonitorUtils;
import com.norvevan.hrmonitor.utils.AppPrefs;
import com.norvevan.hrmonitor.views.MessageDialog;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ProfileFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private EditTextPreference firstNamePreference;
    private EditTextPreference lastNamePreference;
    private UnitPreference dateFormatPreference;
    private UnitPreference timeFormatPreference;
    private UnitPreference unitsPreference;
    private EditTextPreference heightPreference;
    private EditTextPreference weightPreference;
    private Preference birthdayPreference;
    private Preference genderPreference;
    private Resources resources;
    private String dateFormat;

    /**
     * Unit system used to interpret entered height and weight: "i" turns on the pound and inch
     * conversions, and any other value leaves input as entered. It starts as "m", is reloaded in
     * loadSettings and is replaced when MEASUREMENT_UNITS changes.
     */
    private String measurementUnits = "m";

    public ProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Formats the stored birthday with the given SimpleDateFormat pattern and shows it as the
     * birthday summary. With the default "dd.MM.yyyy", a birthday on 5 March 1990 shows as
     * "05.03.1990".
     */
    private void updateBirthdaySummary(String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        //Set summary to Preference
        Long milliseconds = getBirthday();
        Timestamp timeStampDate = new Timestamp(milliseconds);
        Date birthday = new Date(timeStampDate.getTime());

        if (birthdayPreference != null)
            if (milliseconds == 0) {
                birthdayPreference.setSummary(resources.getString(R.string.unspecified));
            } else {
                birthdayPreference.setSummary(formatter.format(birthday));
            }

    }

    /**
     * Must run before updateBirthdaySummary in onCreate, because it fills dateFormat, which that
     * method uses.
     */
    private void loadSettings() {
        dateFormat = AppPrefs.getString("FORMAT_DATE", "dd.MM.yyyy");
        measurementUnits = AppPrefs.getString("MEASUREMENT_UNITS", "m");
    }


    private Long getBirthday() {
        return AppPrefs.getLong("PROFILE_BIRTHDAY", 0L);
    }

    private void showBirthdayPicker() {
        // Used only when no birthday is stored: the picker then opens at the current time minus a
        // fixed offset.
        Long defaultDate = new Date().getTime() - 788940000000L;

        // A saved birthday takes priority over that fallback.
        long date = AppPrefs.getLong("PROFILE_BIRTHDAY", defaultDate);

        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(date);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        MessageDialog dialog = new MessageDialog(getActivity());

        final DatePicker datePicker = new DatePicker(getActivity());
        // Calendar.MONTH and DatePicker both count months from zero, so the value passes through
        // unchanged.
        datePicker.updateDate(year, month, day);
        dialog.setView(datePicker);

        dialog.setNegativeButton(resources.getString(R.string.cancel), null);

        dialog.setPositiveButton(resources.getString(R.string.save),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Calendar calendar = Calendar.getInstance();
                        // Calendar.getInstance starts at the current moment and set() replaces
                        // only year, month and day, so the stored milliseconds keep the time of
                        // day at which Save was pressed.
                        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());

                        AppPrefs.putLong("PROFILE_BIRTHDAY", calendar.getTimeInMillis());

                        // Uses the dateFormat field as it is now, which may have changed since the
                        // dialog was opened.
                        updateBirthdaySummary(dateFormat);
                    }
                }
        );
        dialog.show();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() returns a view only after the view has been created, so the list styling
        // happens here and not in onCreate.
        ListView listView = (ListView) getView().findViewById(android.R.id.list);
        listView.setDivider(null);
        listView.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The locale is applied before the XML is inflated so that titles and summaries load in
        // the chosen language.
        HrMonitorUtils.setLocale(AppPrefs.getString("language", "en"), getActivity());
        addPreferencesFromResource(R.xml.profile_preference);

        resources = getResources();
        PreferenceManager manager = getPreferenceManager();
        // Loaded before the preferences are looked up, because updateBirthdaySummary below and the
        // unit checks depend on these fields.
        loadSettings();

        firstNamePreference = (EditTextPreference) manager.findPreference("PROFILE_FIRST_NAME");
        firstNamePreference.setSummary(AppPrefs.getString("PROFILE_FIRST_NAME", ""));
        firstNamePreference.setOnPreferenceChangeListener(this);

        lastNamePreference = (EditTextPreference) manager.findPreference("PROFILE_LAST_NAME");
        lastNamePreference.setSummary(AppPrefs.getString("PROFILE_LAST_NAME", ""));
        lastNamePreference.setOnPreferenceChangeListener(this);

        // Gender gets the click listener, but onPreferenceClick does nothing for it except consume
        // the click.
        genderPreference = manager.findPreference("PROFILE_GENDER");
        genderPreference.setOnPreferenceClickListener(this);

        dateFormatPreference = (UnitPreference) manager.findPreference("FORMAT_DATE");
        dateFormatPreference.setOnPreferenceChangeListener(this);

        timeFormatPreference = (UnitPreference) manager.findPreference("FORMAT_TIME");
        timeFormatPreference.setOnPreferenceChangeListener(this);

        unitsPreference = (UnitPreference) manager.findPreference("MEASUREMENT_UNITS");
        unitsPreference.setOnPreferenceChangeListener(this);

        birthdayPreference = manager.findPreference("PROFILE_BIRTHDAY");
        birthdayPreference.setOnPreferenceClickListener(this);

        updateBirthdaySummary(dateFormat);

        heightPreference = (EditTextPreference) manager.findPreference("PROFILE_HEIGHT");
        heightPreference.setOnPreferenceChangeListener(this);
        // Height and weight summaries come from the preference's own updateSummary, which is
        // called again whenever the units change.
        heightPreference.updateSummary();

        weightPreference = (EditTextPreference) manager.findPreference("PROFILE_WEIGHT");
        weightPreference.setOnPreferenceChangeListener(this);
        weightPreference.updateSummary();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so changes are only heard while the fragment
        // is in the foreground.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    public void showInvalidDataError() {
        View v = getView();
        String message = resources.getString(R.string.incorrect_data);
        HrMonitorUtils.showSnackbar(v, message, Snackbar.LENGTH_LONG, resources.getString(R.string.close));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Stays true for keys that end with break (the names) and for keys with no case (formats,
        // units), so those changes are accepted.
        boolean isChangeAccepted = true;
        try {
            switch (preference.getKey()) {
                case "PROFILE_WEIGHT": {
                    Integer minWeight = resources.getInteger(R.integer.min_weight);
                    Integer maxWeight = resources.getInteger(R.integer.max_weight);

                    // An empty or non-numeric entry throws NumberFormatException here; the catch
                    // below turns it into a rejected change.
                    Double value = Double.parseDouble(newValue.toString());

                    // For example, 150 lb becomes 150 × 0.45359243 ≈ 68.04 kg, and that converted
                    // value is checked against the bounds.
                    if (measurementUnits.equals("i")) {
                        // pounds to kilograms
                        value = value * 0.45359243;
                    }
                    if ((value < minWeight) || value > maxWeight) {
                        showInvalidDataError();
                        return false;
                    } else { // correct value
                        // The kilogram value goes to AppPrefs; returning true also lets the
                        // preference persist the raw newValue under its own key.
                        AppPrefs.putString("PROFILE_WEIGHT", value.toString());
                        return true;
                    }
                }
                case "PROFILE_HEIGHT": {
                    // An empty height is rejected without showing the error snackbar.
                    if (newValue.equals("")) {
                        return false;
                    } else {
                        Double value = Double.parseDouble(newValue.toString());
                        Integer minHeight = resources.getInteger(R.integer.min_height);
                        Integer maxHeight = resources.getInteger(R.integer.max_height);

                        // For example, 70 in becomes 70 × 2.54 = 177.8 cm before the min/max
                        // check.
                        if (measurementUnits.equals("i")) {
                            // inches to centimeters
                            value = value * 2.54;
                        }

                        if ((value < minHeight) || value > maxHeight) {
                            showInvalidDataError();
                            return false;
                        } else {
                            AppPrefs.putString("PROFILE_HEIGHT", value.toString());
                            return true;
                        }
                    }
                }
                case "PROFILE_FIRST_NAME":
                    AppPrefs.putString("PROFILE_FIRST_NAME", newValue.toString());
                    break;

                case "PROFILE_LAST_NAME":
                    AppPrefs.putString("PROFILE_LAST_NAME", newValue.toString());
                    break;

            }
        } catch (Exception e) {
            // Any failure, such as a parse error or a missing resource, rejects the change, so the
            // preference keeps its old value.
            e.printStackTrace();
            isChangeAccepted = false;
        }
        return isChangeAccepted;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only the birthday opens a dialog; returning true marks every click as handled.
        if (preference.getKey().equals("PROFILE_BIRTHDAY"))
            showBirthdayPicker();

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is done here and removed in onPause, so the listener is active only while
        // the fragment is resumed.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        int index;
        String[] entries;
        String[] values;
        String value;
        try {
            // If the value under this key is not a String, SharedPreferences throws
            // ClassCastException and the method returns early, without hiding the keyboard.
            value = sharedPreferences.getString(key, "");
        } catch (Exception e) {
            return;
        }

        if (key.equals("FORMAT_DATE")) {
            // Maps the stored value to its position so that the readable label from the entries
            // array can be used; -1 (unknown value) leaves the summary as it was.
            index = dateFormatPreference.findIndexOfValue(value);
            entries = resources.getStringArray(R.array.date_foramt_entries);
            if (index > -1) {
                dateFormatPreference.setSummary(entries[index]);
            }
            // The cached format is updated even when no matching entry exists, and the birthday
            // summary is redrawn with it.
            dateFormat = value;
            updateBirthdaySummary(dateFormat);
        } else if (key.equals("FORMAT_TIME")) {
            index = timeFormatPreference.findIndexOfValue(value);
            entries = resources.getStringArray(R.array.time_format_entries);
            if (index > -1) {
                timeFormatPreference.setSummary(entries[index]);
            }
        } else if (key.equals("MEASUREMENT_UNITS")) {
            index = unitsPreference.findIndexOfValue(value);
            entries = resources.getStringArray(R.array.measurement_unit_entries);
            values = resources.getStringArray(R.array.measurement_unit_values);
            if (index > -1) {
                unitsPreference.setSummary(entries[index]);
                // Relies on the entries and values arrays being in the same order as the
                // preference's values.
                measurementUnits = values[index];
            }
            // Both summaries are refreshed even when the index lookup fails.
            heightPreference.updateSummary();
            weightPreference.updateSummary();

        } else if (key.equals("PROFILE_WEIGHT") || key.equals("PROFILE_HEIGHT")) {
        } else if (key.equals("PROFILE_FIRST_NAME")) {
            // Keeps the text in the edit dialog in step with the stored name.
            firstNamePreference.setText(value);
        } else if (key.equals("PROFILE_LAST_NAME")) {
            lastNamePreference.setText(value);
        }

        // Runs after each change that gets past the getString read, including keys with no branch
        // above.
        HrMonitorUtils.hideKeyboard(getActivity());
    }

}
