/*
 * Plain row preference with an arrow widget that only adjusts its summary when bound. After
 * styling, the "_profile_show" key shows the stored first name when the profile is complete and a
 * no-data string otherwise. "PROFILE_BIRTHDAY" only has its summary made visible. Any other key,
 * or no key at all, keeps the superclass binding.
 */
package com.norvevan.hrmonitor.preference;

import android.content.Context;
import android.content.res.Resources;
import android.preference.Preference;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.utils.AppPrefs;
import com.norvevan.hrmonitor.utils.HrMonitorUtils;

public class PreferenceArrowRight extends Preference {

    PreferenceStyler styler;
    private final Resources resources;

    public PreferenceArrowRight(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_arrow);
        styler = new PreferenceStyler(context, getTitle());
        resources = context.getResources();
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Styling runs before the key check, so a row without a key is still styled.
        if (styler != null) styler.stylePreferenceView(view, false, -1);

        String key = getKey();

        if (key == null) return;

        TextView summaryView = null;
        SpannableString summarySpan;
        String summary;

        switch (key) {
            case "_profile_show":
                summaryView = view.findViewById(android.R.id.summary);
                // If the profile counts as complete but no first name is stored, the default "" is
                // shown.
                summary = HrMonitorUtils.isProfileComplete() ?
                        AppPrefs.getString("PROFILE_FIRST_NAME", "") :
                        resources.getString(R.string.no_data);

                summarySpan = new SpannableString(summary);
                // The second-line text appearance is applied across the whole summary, whichever
                // string was chosen.
                summarySpan.setSpan(new TextAppearanceSpan(getContext(),
                        R.style.PreferenceTitleTextViewSecondLine), 0,
                        summary.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                summaryView.setText(summarySpan);
                summaryView.setVisibility(View.VISIBLE);
                break;
            case "PROFILE_BIRTHDAY":
                summaryView = view.findViewById(android.R.id.summary);
                // Its text comes from whatever set this preference's summary; this case only makes
                // sure the view is shown.
                summaryView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
