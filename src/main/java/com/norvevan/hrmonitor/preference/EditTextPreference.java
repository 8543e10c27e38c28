/*
 * Text-entry preference for profile fields (weight, height, first and last name) and two integer
 * heart-rate settings (hr_max, ALERT_LEVEL). The values it shows are read from AppPrefs, not from
 * the preference's own text. Weight and height are converted to the unit system stored under
 * "MEASUREMENT_UNITS" each time a summary, row or dialog is built, so a change of units shows up
 * on the next bind. The dialog is filled in onBindDialogView and colored in showDialog. On a
 * positive close the entered text is only handed to the change listener before the summary is
 * refreshed, and persistString writes only the two integer keys.
 */
package com.norvevan.hrmonitor.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.utils.AppPrefs;
import com.norvevan.hrmonitor.utils.HrMonitorUtils;

import java.text.DecimalFormat;

public class EditTextPreference extends android.preference.EditTextPreference {
    /**
     * Bound in onBindDialogView; setMaxLength and onDialogClosed use it, so a dialog view must
     * have been bound before they run.
     */
    EditText editText;
    AlertDialog dialog;
    private Resources resources;
    private Resources.Theme theme;
    private final PreferenceStyler styler;
    /**
     * "m" selects kilograms and centimetres for labels and hints; any other value selects pounds
     * and inches.
     */
    private String units = "";

    public EditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The two name fields get no arrow widget; every other key does.
        String key = getKey();
        if (!(key.equals("PROFILE_LAST_NAME") || key.equals("PROFILE_FIRST_NAME")))
            setWidgetLayoutResource(R.layout.preference_arrow);
        styler = new PreferenceStyler(context, getTitle());
        refreshUnits();
        resources = context.getResources();
        theme = context.getTheme();
    }

    private void refreshUnits() {
        // The default "m" applies when the unit setting has never been stored.
        units = AppPrefs.getString("MEASUREMENT_UNITS", "m");
    }

    /**
     * Builds the summary text for each key from AppPrefs; a key not listed here gives an empty
     * string.
     */
    private String buildSummary() {
        String summary = "";

        refreshUnits();

        switch (getKey()) {
            case "PROFILE_WEIGHT":
                Double value = getWeight(units);
                String unitLabel = this.units.equals("m") ?
                        resources.getString(R.string.kg) : resources.getString(R.string.unit_lb);
                // Zero, which is also what an unset weight parses to, shows the "unspecified"
                // string; otherwise "#.##" keeps at most two decimals, so 72.456 shows as "72.46"
                // and 72.0 as "72".
                summary = value != 0 ? String.format("%s %s", new DecimalFormat(
                        "#.##").format(value), unitLabel) :
                        resources.getString(R.string.unspecified);
                break;
            case "PROFILE_HEIGHT":
                value = getHeight(this.units);
                unitLabel = this.units.equals("m") ?
                        resources.getString(R.string.cm) : resources.getString(R.string.unit_in);
                summary = value != 0 ? String.format("%s %s", new DecimalFormat(
                        "#.##").format(value), unitLabel) :
                        resources.getString(R.string.unspecified);
                break;
            case "PROFILE_LAST_NAME":
                summary = AppPrefs.getString("PROFILE_LAST_NAME", "");
                break;
            case "PROFILE_FIRST_NAME":
                summary = AppPrefs.getString("PROFILE_FIRST_NAME", "");
                break;
            case "hr_max":
                summary = String.valueOf(AppPrefs.getInt("hr_max", AppPrefs.DEFAULT_HR_MAX));
                break;
            case "ALERT_LEVEL":
                summary = String.valueOf(AppPrefs.getInt("ALERT_LEVEL", 150));
                break;
            default:
                break;
        }

        return summary;
    }

    /**
     * Parses the stored height string (a non-numeric string makes parseDouble throw), divides it
     * by 100 and passes it to the distance helper, then takes the helper's "value" entry; for
     * example, a stored "180" is passed as 1.8.
     */
    public Double getHeight(String units) {
        // convert cm to m
        Double height = (Double) HrMonitorUtils.getDistanceWithUnit
                (Double.parseDouble(AppPrefs.getString("PROFILE_HEIGHT", "0")) / 100d, true)
                .get("value");

        // Only in metric mode is the helper's result multiplied back by 100, giving centimetres
        // for the summary and the dialog.
        if (units.equals("m"))
            height *= 100; // convert m to cm

        return height;
    }

    public void updateSummary() {
        setSummary(buildSummary());
    }

    /**
     * For the integer keys the persisted int is reloaded as text (-1 if none was stored); for
     * other keys the current text is kept. The summary is then rebuilt.
     */
    public void restoreValue() {
        setText(getPersistedString(getText()));
        updateSummary();
    }

    protected void setMaxLength(int maxLength) {
        // Replaces any filters already on the field, so this length limit is the only one left.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * The stored weight (default "0") is parsed and converted by the utility for the given unit
     * system.
     */
    public Double getWeight(String units) {
        // по умолчанию в кг
        return HrMonitorUtils.convertWeight(
                Double.parseDouble(AppPrefs.getString("PROFILE_WEIGHT", "0")), units);
    }

    public void openDialog() {
        // A null state opens a fresh dialog with no saved instance state to restore.
        showDialog(null);
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        String key = getKey();

        // Only hr_max and ALERT_LEVEL are read as ints; other keys get the supplied default back,
        // so no stored string is read here.
        return key.equals("hr_max") || key.equals("ALERT_LEVEL") ?
                String.valueOf(getPersistedInt(-1)) : defaultReturnValue;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        refreshUnits();

        editText = view.findViewById(android.R.id.edit);

        // If either view is missing, binding ends here and the input type and message stay as they
        // are.
        if (editText == null) return;

        TextView textMessage = view.findViewById(android.R.id.message);

        if (textMessage == null) return;

        boolean isMetric = units.equals("m");
        String hint;

        switch (getKey()) {
            case "PROFILE_WEIGHT":
                // Unsigned decimal input; the message and the prefilled value follow the current
                // unit system.
                editText.setInputType(
                        InputType.TYPE_CLASS_NUMBER
                                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                hint = isMetric ?
                        resources.getString(R.string.enter_weight_kg_message) :
                        resources.getString(R.string.enter_weight_lb_message);
                textMessage.setText(hint);

                // устанавливаем вес в соотвествие с выбранными еденицами измерения
                Double value = getWeight(units);

                // Zero leaves the field empty instead of showing "0".
                String text = value != 0 ?
                        new DecimalFormat("#.##").format(value)
                        : "";
                editText.setText(text);

                // Six characters fit a value such as "123.45".
                setMaxLength(6);

                break;
            case "PROFILE_HEIGHT":
                editText.setInputType(
                        InputType.TYPE_CLASS_NUMBER
                                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                hint = isMetric ?
                        resources.getString(R.string.enter_height_cm_message) :
                        resources.getString(R.string.enter_height_in_message);
                textMessage.setText(hint);

                // устанавливаем рост в соотвествие с выбранными еденицами измерения
                value = getHeight(this.units);

                text = value != 0 ?
                        new DecimalFormat("#.##").format(value)
                        : "";

                editText.setText(text);
                setMaxLength(6);
                break;
            case "hr_max":
                // The heart-rate keys take whole numbers with an optional sign, which
                // persistString then parses with Integer.valueOf.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;
            case "ALERT_LEVEL":
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;
            default:
                break;
        }

        resources = getContext().getResources();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        String key = getKey();

        // The name fields pass the raven color to the styler; all other keys pass -1.
        boolean isForExportData = key.equals("PROFILE_FIRST_NAME")
                || key.equals("PROFILE_LAST_NAME");

        if (styler != null) styler.stylePreferenceView
                (view, true, isForExportData ? R.color.raven : -1);

        refreshUnits();

        // Copies the value from AppPrefs into the preference text on each row bind, so the dialog
        // opens with the stored value. setText goes through persistString, which writes the
        // integer keys back as ints.
        switch (key) {
            case "PROFILE_WEIGHT":
                String currentWeight = "";

                Double value = getWeight(units);

                // A zero weight keeps the previous text instead of writing an empty one; height
                // below is handled the same way.
                if (value != 0) {
                    currentWeight = new DecimalFormat("#.##").format(value);
                    setText(currentWeight);
                }
                break;
            case "PROFILE_HEIGHT":
                String currentHeight = "";

                value = getHeight(units);

                if (value != 0) {
                    currentHeight = new DecimalFormat("#.##").format(value);
                    setText(currentHeight);
                }
                break;
            case "hr_max":
                setText(AppPrefs.getInt("hr_max", AppPrefs.DEFAULT_HR_MAX) + "");
                break;
            case "ALERT_LEVEL":
                setText(AppPrefs.getInt("ALERT_LEVEL", 150) + "");
                break;
            case "PROFILE_FIRST_NAME":
                setText(AppPrefs.getString("PROFILE_FIRST_NAME", ""));
                break;
            case "PROFILE_LAST_NAME":
                setText(AppPrefs.getString("PROFILE_LAST_NAME", ""));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // The superclass is not called, so no text is stored here. The change listener gets the
        // Editable, and the summary is rebuilt from AppPrefs only if the listener accepts it.
        if (positiveResult && callChangeListener(editText.getText())) {
            updateSummary();
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        builder.getContext().setTheme(R.style.AppThemeHolo_PreferenceTheme_AlertDialog);
        // Keeps a dialog created from the themed builder in the dialog field; showDialog styles
        // the dialog returned by getDialog instead.
        dialog = builder.create();
    }

    @Override
    protected boolean persistString(String value) {
        boolean result = false;

        try {
            String key = getKey();

            // For example, "185" becomes persistInt(185), while "" or "abc" throws, is printed and
            // returns false. Other keys report success without writing anything.
            if (key.equals("hr_max") || key.equals("ALERT_LEVEL"))
                result = persistInt(Integer.valueOf(value));
            else result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);

        Window window = getDialog().getWindow();

        // The title divider is looked up by its platform id name and is colored only if this
        // dialog layout has one.
        View titleDivider = window.findViewById(resources.getIdentifier("titleDivider", "id", "android"));

        if (titleDivider != null) titleDivider.setBackgroundColor(resources.getColor(R.color.divider_color));

        // setup button color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.findViewById(resources.getIdentifier("button2", "id", "android")).
                    setBackgroundColor(resources.getColor(R.color.ruby, theme));
            window.findViewById(resources.getIdentifier("button1", "id", "android")).
                    setBackgroundColor(resources.getColor(R.color.primary, theme));
        } else {
            window.findViewById(resources.getIdentifier("button2", "id", "android")).
                    setBackgroundColor(resources.getColor(R.color.ruby));
            window.findViewById(resources.getIdentifier("button1", "id", "android")).
                    setBackgroundColor(resources.getColor(R.color.primary));
        }
    }
}
