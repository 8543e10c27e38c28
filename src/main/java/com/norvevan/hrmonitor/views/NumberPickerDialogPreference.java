/*
 * Preference that stores an integer chosen with a NumberPicker in a dialog, kept within a minimum
 * and maximum read from XML attributes. Every change goes through setValue, which clamps, persists
 * and notifies only when the value really changes. The picker is loaded from the current range and
 * value when the dialog is bound and read back only on OK, after the change listener agrees. The
 * range and value also survive instance-state saving through a SavedState parcel.
 */
package com.norvevan.hrmonitor.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.norvevan.hrmonitor.R;

public class NumberPickerDialogPreference extends DialogPreference {

    private NumberPicker numberPicker;
    private int minValue;
    private int maxValue;
    private int value;

    public NumberPickerDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources.Theme theme = context.getTheme();
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.NumberPickerDialogPreference, 0, 0);
        try {
            // The minimum is set while the maximum is still 0, so a minValue of 5 already clamps
            // the value to 5 and persists it; the maximum of 100 then leaves 5 as it is.
            this.setMinValue(typedArray.getInteger(R.styleable.NumberPickerDialogPreference_minValue, 0));
            this.setMaxValue(typedArray.getInteger(R.styleable.NumberPickerDialogPreference_maxValue, 100));
        } finally {
            typedArray.recycle();
        }
        this.setDialogLayoutResource(R.layout.preference_number_picker_dialog);
        this.setPositiveButtonText(android.R.string.ok);
        this.setNegativeButtonText(android.R.string.cancel);
        this.setDialogIcon(null);
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        // Raising the minimum pulls the value up to it, e.g. value 3 with a new minimum of 5
        // becomes 5.
        this.setValue(Math.max(value, this.minValue));
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        this.setValue(Math.min(value, this.maxValue));
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        // Max is applied before min, so the minimum wins if the bounds cross: min 10, max 5, input
        // 7 gives 10; with a range of 0 to 100, input 150 gives 100.
        int correctedLevel = Math.max(Math.min(value, this.maxValue), this.minValue);
        // An equal value skips persisting and notifyChanged, so setting the same value again
        // writes nothing.
        if (correctedLevel != this.value) {
            this.value = correctedLevel;
            this.persistInt(correctedLevel);
            this.notifyChanged();
        }
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        TextView textViewMessage = (TextView) view.findViewById(R.id.text_dialog_message);
        textViewMessage.setText(this.getDialogMessage());
        numberPicker = (NumberPicker) view.findViewById(R.id.number_picker);
        numberPicker.setMinValue(minValue);
        numberPicker.setMaxValue(maxValue);
        numberPicker.setValue(value);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            int newValue = numberPicker.getValue();
            // A listener returning false vetoes the choice and the stored value stays as it was.
            if (this.callChangeListener(newValue)) {
                this.setValue(newValue);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a state of exactly this SavedState class is unpacked; anything else goes straight
        // to the superclass.
        if (state == null || !state.getClass().equals(NumberPickerDialogPreference.SavedState.class)) {
            super.onRestoreInstanceState(state);
        } else {
            NumberPickerDialogPreference.SavedState savedState = (NumberPickerDialogPreference.SavedState) state;
            // Min and max are restored before the value so that it is clamped to the restored
            // range rather than the current one.
            this.setMinValue(savedState.minValue);
            this.setMaxValue(savedState.maxValue);
            this.setValue(savedState.value);
            super.onRestoreInstanceState(savedState.getSuperState());
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState savedState = new SavedState(parcelable);
        savedState.minValue = this.getMinValue();
        savedState.maxValue = this.getMaxValue();
        savedState.value = this.getValue();
        return savedState;
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Takes the persisted int, 0 if none, or the XML default from onGetDefaultValue; either
        // way setValue clamps it to the range.
        this.setValue(restorePersistedValue ? this.getPersistedInt(0) : (Integer) defaultValue);
    }

    private static class SavedState extends BaseSavedState {
        int minValue;
        int maxValue;
        int value;

        public SavedState(Parcel source) {
            super(source);
            this.minValue = source.readInt();
            this.maxValue = source.readInt();
            this.value = source.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields follow the superclass state in the same order the Parcel constructor reads
            // them; changing one order without the other mixes up the values.
            super.writeToParcel(dest, flags);
            dest.writeInt(this.minValue);
            dest.writeInt(this.maxValue);
            dest.writeInt(this.value);
        }
    }
}
