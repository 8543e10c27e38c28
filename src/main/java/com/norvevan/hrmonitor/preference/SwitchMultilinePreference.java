/*
 * A switch preference that PreferenceStyler restyles on every bind, with a wrapping title, the
 * summary hidden and its background left as it is.
 */
package com.norvevan.hrmonitor.preference;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;

public class SwitchMultilinePreference extends SwitchPreference {

	private PreferenceStyler styler;

	public SwitchMultilinePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		styler = new PreferenceStyler(context, getTitle());
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		if (styler != null) {
			styler.stylePreferenceView(view, false, -1);
		}
	}
}
