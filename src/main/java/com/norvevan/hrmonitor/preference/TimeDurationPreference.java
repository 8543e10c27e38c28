/*
 * Edits an int-seconds duration in a dialog holding a fresh picker each time it opens. The field
 * duration carries the committed value: it is loaded from storage or the default, pushed into the
 * picker when the dialog binds, and replaced only when OK is pressed and the change listener
 * accepts the new value.
 */
package com.norvevan.hrmonitor.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import com.norvevan.hrmonitor.views.TimeDurationPicker;

/*
 * Dialog preference for a duration stored as int seconds, picked with a TimeDurationPicker.
 */
public class TimeDurationPreference extends DialogPreference {

    private TimeDurationPicker picker;
    private int duration;

    public TimeDurationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setPositiveButtonText(android.R.string.ok);
        this.setNegativeButtonText(android.R.string.cancel);
    }

    @Override
    protected View onCreateDialogView() {
        // no id: the picker's state is not saved or restored by the view hierarchy
        picker = new TimeDurationPicker(getContext());
        return picker;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // The picker is new for each dialog, so the last committed value must be set on it here.
        picker.setDuration(duration);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            int value = picker.getDuration();
            // If the listener returns false, both the field and the stored value stay as they
            // were.
            if (this.callChangeListener(value)) {
                duration = value;
                this.persistInt(value);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default attribute read as an int, 0 when it cannot be read as one.
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            // With nothing stored yet, the current field value (0 on a new object) is the
            // fallback.
            duration = this.getPersistedInt(duration);
        } else {
            duration = (Integer) defaultValue;
            // The default is written at once, so later reads find a stored value.
            this.persistInt(duration);
        }
    }
}
