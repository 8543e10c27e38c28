/*
 * Builds alert dialogs with the app's dialog style and, once shown, recolours the negative and
 * positive buttons, tints the title divider when one exists and centres the message text. The
 * styling has to happen inside show, because the buttons and views exist only after the dialog has
 * been created.
 */
package com.norvevan.hrmonitor.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.norvevan.hrmonitor.R;

public class MessageDialog extends AlertDialog.Builder {

    private Context context;
    private AlertDialog dialog;
    Resources r;
    Resources.Theme th;

    public MessageDialog(Context context) {
        super(context, R.style.AppThemeHolo_PreferenceTheme_AlertDialog);
        this.context = context;
        th = this.context.getTheme();
        r = context.getResources();
    }

    @Override
    public AlertDialog show() {
        dialog = super.show();


        // Looks up the platform's title divider id by name; if the platform has no such view,
        // findViewById gives null and the checks below skip the divider.
        int dividerId = r.getIdentifier("titleDivider", "id", "android");
        View divider = dialog.findViewById(dividerId);

        // The theme-aware getColor needs API 23, so older versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundColor(r.getColor(R.color.ruby, th));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(r.getColor(R.color.primary, th));

            if (divider != null) {
                divider.setBackgroundColor(r.getColor(R.color.blue_grey_heather, th));
                divider.setMinimumHeight(1);
            }
        } else {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundColor(r.getColor(R.color.ruby));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(r.getColor(R.color.primary));

            if (divider != null) {
                divider.setBackgroundColor(r.getColor(R.color.blue_grey_heather));
                divider.setMinimumHeight(1);
            }
        }

        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        if (message != null)
            message.setGravity(Gravity.CENTER);

        return dialog;
    }
}
