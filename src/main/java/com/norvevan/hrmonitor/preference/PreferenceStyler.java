/*
 * Colors the buttons and title divider of a preference dialog, and restyles a bound preference
 * row. For the row it lets the title wrap, shows or hides the summary below the title, formats the
 * title through HrMonitorUtils.formatCapitalized, and picks text colors from each view's enabled
 * state. The title is copied once in the constructor, so a later title change on the preference
 * does not reach this styler. Every color lookup branches on API level: Marshmallow and newer pass
 * a theme to getColor, older levels use the deprecated one-argument form.
 */
package com.norvevan.hrmonitor.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.utils.HrMonitorUtils;

/**
 * Styles preference views and their dialogs.
 */
public class PreferenceStyler {

	private final Context context;
	/**
	 * Snapshot of the preference title taken in the constructor; toString on a null title throws
	 * here.
	 */
	private final String title;
	private final Resources resources;
	/**
	 * Theme used by the Marshmallow-and-newer color lookups in stylePreferenceView; styleDialog
	 * reads its own local copy.
	 */
	private final Resources.Theme theme;

	public PreferenceStyler(final Context context, final CharSequence title) {
		this.context = context;
		this.title = title.toString();

		resources = context.getResources();
		theme = context.getTheme();
	}

	@SuppressWarnings("deprecation")
	protected void styleDialog(Dialog dialog) {
		final Resources res = this.context.getResources();
		final Resources.Theme theme = this.context.getTheme();
		final Window window = dialog.getWindow();

		// Framework dialog views have no public R ids, so they are found by name in the "android"
		// package at runtime; the divider may be absent, which is why it is null-checked below.
		final View dialogTitleDivider = window.findViewById(res.getIdentifier(
				"titleDivider", "id", "android"));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// In an AlertDialog, button2 is the negative button (ruby) and button1 the positive
			// one (primary).
			window.findViewById(res.getIdentifier("button2", "id", "android"))
					.setBackgroundColor(res.getColor(R.color.ruby, theme));

			window.findViewById(res.getIdentifier("button1", "id", "android"))
					.setBackgroundColor(res.getColor(R.color.primary, theme));

			if (dialogTitleDivider != null) {
				dialogTitleDivider.setBackgroundColor(res.getColor(
						R.color.blue_grey_heather, theme));
				// A minimum height of 1 pixel keeps the divider visible as a thin colored line.
				dialogTitleDivider.setMinimumHeight(1);
			}
		} else {
			window.findViewById(res.getIdentifier("button2", "id", "android"))
					.setBackgroundColor(res.getColor(R.color.ruby));

			window.findViewById(res.getIdentifier("button1", "id", "android"))
					.setBackgroundColor(res.getColor(R.color.primary));

			if (dialogTitleDivider != null) {
				dialogTitleDivider.setBackgroundColor(res
						.getColor(R.color.blue_grey_heather));
				dialogTitleDivider.setMinimumHeight(1);
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void stylePreferenceView(View view, boolean showSummary,
			int summaryBackgroundColor) {

		final TextView titleTextView = (TextView) view
				.findViewById(android.R.id.title);
		final TextView summaryTextView = (TextView) view
				.findViewById(android.R.id.summary);

		// Lets long titles wrap onto several lines instead of being cut to one.
		titleTextView.setSingleLine(false);

		if (!showSummary) {
			summaryTextView.setVisibility(View.GONE);
		} else {
			summaryTextView.setVisibility(View.VISIBLE);
			// Padding values are raw pixels, not dp.
			summaryTextView.setPadding(5, 5, 5, 5);
			// New layout params place the summary under the title and align it to the title's
			// start edge; this cast-free use assumes the row's parent layout is a RelativeLayout.
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, android.R.id.title);
			params.addRule(RelativeLayout.ALIGN_START, android.R.id.title);
			summaryTextView.setLayoutParams(params);
			summaryTextView.setMinLines(1);

			// -1 means keep the existing background; any other value is read as a color resource
			// id, not a color.
			if (summaryBackgroundColor != -1) {
				summaryTextView
						.setBackgroundColor(context.getResources().getColor(
								summaryBackgroundColor));
			}
		}

		// The plain uppercase title is replaced a few lines below by the spanned version.
		titleTextView.setText(this.title.toUpperCase());
		// The index of the first newline, or -1 when there is none, is passed to formatCapitalized
		// together with two text styles, one of them named for a second line.
		int indexOfNewLine = title.indexOf("\n");

		CharSequence spannableText = HrMonitorUtils.formatCapitalized(context,
				title, indexOfNewLine,
				R.style.PreferenceTitleTextViewSecondLine,
				R.style.PreferenceTitleTextView);

		titleTextView.setText(spannableText, TextView.BufferType.SPANNABLE);

		// Colors are chosen per view from its enabled state, so a disabled preference shows both
		// title and summary in the disabled color.
		int currentTextColor = titleTextView.isEnabled() ? R.color.textColorPrimary
				: R.color.textColorPrimaryDisabled;

		int summaryTextColor = summaryTextView.isEnabled() ? R.color.white
				: R.color.textColorPrimaryDisabled;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			titleTextView.setTextColor(context.getResources().getColor(
					currentTextColor, theme));
			summaryTextView.setTextColor(context.getResources().getColor(
					summaryTextColor, theme));
		} else {
			titleTextView.setTextColor(context.getResources().getColor(
					currentTextColor));
			summaryTextView.setTextColor(context.getResources().getColor(
					summaryTextColor));
		}
	}

}
