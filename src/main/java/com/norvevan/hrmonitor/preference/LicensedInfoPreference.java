/*
 * Purchase preference that shows which in-app items are bought and opens a dialog with one radio
 * button per item. It stores nothing itself: the bought state comes from AppPrefs and is used for
 * the summary and to disable the buttons of items already owned. When the positive button is
 * clicked inside SettingsActivity, it asks the activity to start the purchase of the checked item
 * using its SKU string.
 */
package com.norvevan.hrmonitor.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.activities.SettingsActivity;
import com.norvevan.hrmonitor.utils.AppPrefs;

public class LicensedInfoPreference extends DialogPreference implements DialogInterface.OnClickListener {
    private final PreferenceStyler styler;
    Resources resources;
    RadioButton licensedButton;
    RadioButton exportButton;
    TextView summaryView;
    Context context;

    public LicensedInfoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_arrow);
        styler = new PreferenceStyler(context, getTitle());
        resources = context.getResources();
        this.context = context;

        // Nothing is persisted; the state shown comes from AppPrefs.
        setPersistent(false);

        setNegativeButtonText(resources.getString(R.string.cancel));
        setPositiveButtonText(resources.getString(R.string.buy));
        setDialogLayoutResource(R.layout.buy_list_view);
        setTitle(resources.getString(R.string.purchases));
    }


    /**
     * With neither item bought, the text is the no-purchases string. With both bought, it is the
     * "bought" label, then ": ", then the lowercased license and export labels joined by ", ". The
     * span covers the whole text.
     */
    private SpannableString buildSummary() {
        boolean export = AppPrefs.isExportPurchased();
        boolean licensed = AppPrefs.isLicensedPurchased();

        String summary;

        if (!(export || licensed))
            summary = resources.getString(R.string.no_purchases);
        else {
            summary = resources.getString(R.string.bought) + ": " +
                    (licensed ? (resources.getString(R.string.license_acc).
                            toLowerCase() + ", ") : "") +
                    (export ? (resources.getString(R.string.export).toLowerCase())
                            : "");
        }

        SpannableString summarySpan = new SpannableString(summary);

        summarySpan.setSpan(new TextAppearanceSpan(getContext(),
                R.style.PreferenceTitleTextViewSecondLine), 0, summary.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return summarySpan;
    }

    public void updateSummary() {
        setSummary(buildSummary());
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        exportButton = view.findViewById(R.id.rbExport);
        // Items already owned are disabled so they cannot be chosen again.
        exportButton.setEnabled(!AppPrefs.isExportPurchased());

        licensedButton = view.findViewById(R.id.rbLicensed);
        licensedButton.setEnabled(!AppPrefs.isLicensedPurchased());
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        if (styler != null) styler.stylePreferenceView(view, true, -1);

        summaryView = view.findViewById(android.R.id.summary);

        SpannableString summarySpan = buildSummary();

        // The summary is made visible and set on every bind, so it follows AppPrefs even though no
        // summary attribute is needed.
        summaryView.setVisibility(View.VISIBLE);
        summaryView.setText(summarySpan);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // Only the positive button counts, and only when the preference is hosted by
            // SettingsActivity, because the buy methods are called on that activity.
            if (which == DialogInterface.BUTTON_POSITIVE && getContext() instanceof SettingsActivity) {
                SettingsActivity activity = (SettingsActivity) getContext();

                // The license option is checked first; export is considered only when license is
                // not checked, and each purchase is skipped if that item is already owned.
                if (licensedButton.isChecked()) {
                    if (!AppPrefs.isLicensedPurchased())
                        activity.buyLicensed(resources.getString(R.string.sku_licensed));
                } else if (exportButton.isChecked()) {
                    if (!AppPrefs.isExportPurchased())
                        activity.buyExport(resources.getString(R.string.sku_export));
                }
            }
        } catch (Exception e) {
            // Any exception from the purchase request is printed and goes no further.
            e.printStackTrace();
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        builder.getContext().setTheme(R.style.AppThemeHolo_PreferenceTheme_AlertDialog);
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);

        // getDialog returns the new dialog only after super.showDialog has created it, so the
        // styler runs after that call.
        styler.styleDialog(getDialog());
    }
}
