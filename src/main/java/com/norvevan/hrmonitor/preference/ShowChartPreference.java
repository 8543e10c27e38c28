/*
 * A list preference for the chart mode whose dialog commits a choice as soon as an entry is
 * tapped, with the OK button removed. A tap that switches the chart between off (stored "no_show")
 * and on shows a restart warning; confirming writes SHOW_CHART straight to AppPrefs and finishes
 * the hosting Activity with RESULT_OK and a "preference" extra of "SHOW_CHART". Any other tap goes
 * through the usual ListPreference path: a simulated positive click, then dismissal, then
 * onDialogClosed. PreferenceStyler restyles both the row and the dialog.
 */
package com.norvevan.hrmonitor.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.utils.AppPrefs;
import com.norvevan.hrmonitor.views.MessageDialog;

public class ShowChartPreference extends ListPreference {

	private final PreferenceStyler styler;
	/**
	 * Index of the chosen entry: set from the current value when the dialog is built, overwritten
	 * by a direct tap, and -1 when the current value is not among the entry values.
	 */
	private int selectedIndex;

	public ShowChartPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		setWidgetLayoutResource(R.layout.preference_arrow);

		styler = new PreferenceStyler(context, getTitle());
		
		setNegativeButtonText(context.getResources().getString(R.string.cancel));
	}

	private void finishWithChartSetting() {
		// The cast requires the preference to be shown from an Activity context; any other context
		// throws ClassCastException.
		Activity context = (Activity) getContext();
		if (context != null) {
			Intent intent = new Intent();
			intent.putExtra("preference", "SHOW_CHART");
			context.setResult(Activity.RESULT_OK, intent);
			context.finish();
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		if (styler != null) {
			// The summary is shown and keeps its background.
			styler.stylePreferenceView(view, true, -1);
		}
	}

	@Override
	public void onDialogClosed(boolean positiveResult) {
		// Guards against -1 and missing entry values; callChangeListener lets a listener veto the
		// new value before it is stored.
		if (positiveResult && (selectedIndex >= 0)
				&& (getEntryValues() != null)) {
			String value = getEntryValues()[selectedIndex].toString();
			if (callChangeListener(value)) {
				setValue(value);
			}
		}
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		builder.getContext().setTheme(
				R.style.AppThemeHolo_PreferenceTheme_AlertDialog);

		selectedIndex = findIndexOfValue(getValue());
		builder.setSingleChoiceItems(getEntries(), selectedIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Read on every tap, defaulting to "bars". Entry 0 counts as the off
						// choice: with "bars" stored, tapping 0 warns and tapping 2 applies
						// directly; with "no_show" stored, any tap other than 0 warns.
						String showChartType = AppPrefs.getString(
								"SHOW_CHART", "bars");
						// Switching the chart on or off needs a restart, so ask first
						if ((showChartType.equals("no_show") && which != 0)
								|| (!showChartType.equals("no_show") && which == 0)) {

							final Resources res = getContext().getResources();
							MessageDialog warningDialog = new MessageDialog(
									getContext());
							warningDialog.setIcon(android.R.drawable.stat_sys_warning);
							warningDialog.setTitle(res.getString(R.string.warning));
							warningDialog.setMessage(res
									.getString(R.string.warning_system_restart_message_show_shart));
							// Choosing No closes only the warning, since no dismiss is called on
							// the list dialog in this branch.
							warningDialog.setPositiveButton(res
									.getString(R.string.yes),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											// Maps the tapped index to the stored string without
											// going through setValue or the change listener; an
											// index above 2 writes nothing but still finishes the
											// Activity.
											switch (which) {
											case 0:
												AppPrefs.putString(
														"SHOW_CHART",
														"no_show");
												break;
											case 1:
												AppPrefs.putString(
														"SHOW_CHART",
														"bars");
												break;
											case 2:
												AppPrefs.putString(
														"SHOW_CHART",
														"line");
												break;
											}
											finishWithChartSetting();
										}
									});
							warningDialog.setNegativeButton(res.getString(R.string.no),
									null);
							warningDialog.show();
						} else {
							selectedIndex = which;
							// Recording a positive click before dismissing makes the base dialog
							// call onDialogClosed(true), which reads selectedIndex, so
							// selectedIndex must be set first.
							ShowChartPreference.this.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
							dialog.dismiss();
						}
					}
				});
		// With commit-on-tap there is nothing for an OK button to confirm.
		builder.setPositiveButton(null, null);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}

	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);

		// Styling runs after super.showDialog because the dialog's window and buttons exist only
		// once it is shown.
		styler.styleDialog(getDialog());
	}
}
