/*
 * A list preference for measurement units, time format or date format, chosen by the preference
 * key, that commits a choice as soon as an entry is tapped. The label shown in the row's widget
 * comes from getUnitSummary, which finds the stored AppPrefs value in a values array and returns
 * the entry at the same index. onBindView writes that label on every bind, and onDialogClosed
 * stores the new value and then refreshes the summary.
 */
package com.norvevan.hrmonitor.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.utils.AppPrefs;

import java.util.Arrays;

public class UnitPreference extends ListPreference {

	private int selectedIndex;
	/**
	 * Text view with the app's own R.id.title, separate from the android.R.id.title view that the
	 * styler formats; it receives the unit label.
	 */
	TextView titleView;
	PreferenceStyler styler;
	Resources resources;

	public UnitPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		styler = new PreferenceStyler(context, getTitle());
		resources = context.getResources();

		setWidgetLayoutResource(R.layout.preference_widget_textview);

		setNegativeButtonText(resources.getText(R.string.cancel));

	}

	/**
	 * The values and entries arrays for each key must be parallel: if "m" sits at index 0 of the
	 * values array, the label is entries[0]. The result is empty when the key is not one of the
	 * three cases or the stored value is not in the array; switching on a null key throws
	 * NullPointerException.
	 */
	private String getUnitSummary() {
		String summary = "";
		switch (getKey()) {
		case "MEASUREMENT_UNITS":
			int unitIndex = Arrays.asList(
					resources
							.getStringArray(R.array.measurement_unit_values))
					.indexOf(
							AppPrefs.getString(
									"MEASUREMENT_UNITS",
									"m"));
			String[] measumentUnitEntries = resources
					.getStringArray(R.array.measurement_unit_entries);
			if (unitIndex > -1) {
				summary = measumentUnitEntries[unitIndex];
			}
			break;
		case "FORMAT_TIME":
			int timeFormatIndex = Arrays.asList(
					resources.getStringArray(R.array.time_format_values))
					.indexOf(
							AppPrefs.getString(
									"FORMAT_TIME",
									"H:mm:ss"));
			String[] timeFormatEntries = resources
					.getStringArray(R.array.time_format_entries);
			if (timeFormatIndex > -1) {
				summary = timeFormatEntries[timeFormatIndex];
			}
			break;
		case "FORMAT_DATE":
			int dateFormatIndex = Arrays.asList(
					resources.getStringArray(R.array.date_foramt_values))
					.indexOf(
							AppPrefs.getString(
									"FORMAT_DATE",
									"dd.MM.yyyy"));
			String[] dateFormatEntries = resources
					.getStringArray(R.array.date_foramt_entries);
			if (dateFormatIndex > -1) {
				summary = dateFormatEntries[dateFormatIndex];
			}
			break;
		}
		return summary;
	}

	/**
	 * Sets the standard summary from the same lookup used for the widget text.
	 */
	public void refreshSummary() {
		setSummary(getUnitSummary());
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		if (styler != null) {
			styler.stylePreferenceView(view, false, -1);
		}

		titleView = (TextView) view.findViewById(R.id.title);
		// Recomputed from AppPrefs on each bind, so a rebind shows the current stored choice.
		titleView.setText(getUnitSummary());
	}

	@Override
	public void onDialogClosed(boolean positiveResult) {
		if (positiveResult && (selectedIndex >= 0)
				&& (getEntryValues() != null)) {
			String value = getEntryValues()[selectedIndex].toString();
			if (callChangeListener(value)) {
				setValue(value);
				// The summary is recomputed only after setValue, so it is built after the new
				// value has been stored.
				refreshSummary();
			}
		}
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		builder.getContext().setTheme(
				R.style.AppThemeHolo_PreferenceTheme_AlertDialog);

		// -1 leaves no item checked when the stored value is not an entry value.
		selectedIndex = findIndexOfValue(getValue());
		builder.setSingleChoiceItems(getEntries(), selectedIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Same commit-on-tap order as in the chart preference: set the index,
						// record a positive click, then dismiss so onDialogClosed(true) runs.
						selectedIndex = which;
						UnitPreference.this.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
						dialog.dismiss();
					}
				});
	}

	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);

		// Applied after super.showDialog, once the dialog's buttons exist.
		styler.styleDialog(getDialog());
	}
}
