/*
 * Single-choice list preference whose dialog commits most keys as soon as an item is tapped, while
 * the "language" key waits for a Save button. The tapped index is kept in selectedIndex. It is
 * shared by the builder's click handler and onDialogClosed, which stores the matching entry value
 * if the change listener accepts it. For "language", the row's summary also gets a restart
 * warning.
 */
package com.norvevan.hrmonitor.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.norvevan.hrmonitor.R;

public class ListMultilinePreference extends ListPreference {
    PreferenceStyler styler;
    boolean restartPending = false;
    Resources resources;
    /**
     * Index of the last tapped entry, or -1 when the current value is not among the entry values.
     */
    private int selectedIndex;

    public ListMultilinePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_arrow);
        styler = new PreferenceStyler(context, getTitle());
        resources = context.getResources();
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        resources = view.getResources();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        String key = getKey();

        if (styler != null) styler.stylePreferenceView(view, true, -1);

        // show warning message on language select
        if (key.equals("language")) {
            TextView summaryView = view.findViewById(android.R.id.summary);

            // The warning is added on a new line after whatever summary the superclass bound, and
            // the span covers both lines.
            String summary = summaryView.getText() + "\n" +
                    resources.getString(R.string.warning_system_restart_message);

            SpannableString summarySpan = new SpannableString(summary);
            summarySpan.setSpan(new TextAppearanceSpan(getContext(),
                    R.style.PreferenceTitleTextViewSecondLine), 0,
                    summary.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            summaryView.setVisibility(View.VISIBLE);
            summaryView.setText(summarySpan);
            summaryView.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // The superclass is not called; a -1 index or missing entry values leave the stored value
        // unchanged.
        if (positiveResult && selectedIndex >= 0 && getEntryValues() != null) {
            String value = getEntryValues()[selectedIndex].toString();
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        builder.getContext().setTheme(R.style.AppThemeHolo_PreferenceTheme_AlertDialog);

        String key = getKey();

        // update selected index
        selectedIndex = findIndexOfValue(getValue());

        builder.setSingleChoiceItems(getEntries(), selectedIndex,
                (dialog, which) -> {
                    selectedIndex = which;
                    if (!key.equals("language")) {
                        // Reporting the positive button and then dismissing makes the framework
                        // call onDialogClosed(true), so a tap on any other key saves at once.
                        onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                });

        // For language a tap only records the index; the Save button commits it through the same
        // positive-click path.
        if (key.equals("language")) {
            builder.setPositiveButton(resources.getString(R.string.save),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ListMultilinePreference.this.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                            dialog.dismiss();
                        }
                    });
        }
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);

        styler.styleDialog(getDialog());
    }
}
