package com.norvevan.hrmonitor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevan.hrmonitor.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What a user does on a preference screen: tap a row, pick in its dialog, type, press a button. */
final class PreferenceRows {

    private PreferenceRows() {
    }

    static PreferenceFragment fragment(Activity activity) {
        ShadowLooper.idleMainLooper();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.flContainer);
    }

    /** Scrolls the row of the preference into view and taps it. */
    static void tap(PreferenceFragment fragment, String key) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.setSelection(i);
                ShadowLooper.idleMainLooper();
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                list.performItemClick(row, i, adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps entry {@code index} of the list in the open dialog. */
    static void pick(int index) {
        ListView list = dialog().getListView();
        list.performItemClick(list.getChildAt(index), index, index);
        ShadowLooper.idleMainLooper();
    }

    static void type(String text) {
        ((EditText) dialog().findViewById(android.R.id.edit)).setText(text);
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static String summary(PreferenceFragment fragment, String key) {
        return String.valueOf(fragment.findPreference(key).getSummary());
    }

    /** True when a view under {@code root} shows exactly {@code text} (e.g. a snackbar). */
    static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
