/*
 * Drives a preference screen in Robolectric tests the way a user would: it finds the preference
 * fragment in the container, taps a row by its preference key, then works on the most recently
 * shown dialog by picking a list entry, typing into its edit field, pressing a button or reading
 * its message. Steps that start UI work idle the main looper afterwards, so posted clicks, dialog
 * creation and change listeners have run before the test checks anything. The dialog helpers act
 * on whichever dialog was shown last, so they only make sense after a tap that opens one.
 */
package com.norvevan.hrmonitor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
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
        // Pending fragment transactions commit only when the looper runs, so without this idle the
        // lookup could return null.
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
                // setSelection scrolls the row into view, and the idle lets layout run; child
                // views are numbered from the first visible row, so row 12 with row 8 at the top
                // is child 4.
                list.setSelection(i);
                ShadowLooper.idleMainLooper();
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                list.performItemClick(row, i, adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached only when no adapter item is a preference with this key.
        throw new AssertionError("no row " + key);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps entry {@code index} of the list in the open dialog. */
    static void pick(int index) {
        ListView list = dialog().getListView();
        // The index is passed as both position and id, and getChildAt assumes the list is not
        // scrolled, so entry 3 must be the fourth child on screen.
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
        // String.valueOf turns a null summary into the text "null" instead of throwing.
        return String.valueOf(fragment.findPreference(key).getSummary());
    }
}
