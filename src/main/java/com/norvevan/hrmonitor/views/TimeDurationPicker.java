/*
 * Compound view that inflates three NumberPickers for hours, minutes and seconds and turns them
 * into a duration in whole seconds. The timeUnits setting, from XML or setTimeUnits, decides which
 * pickers show, and updateFields hides and zeroes the others. setDuration splits seconds into the
 * pickers through DurationUtils and getDuration combines them back, while setTime is where a
 * change is reported to the DurationListener.
 */
package com.norvevan.hrmonitor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.utils.DurationUtils;

/*
 * Control for picking a time duration in hours, minutes and seconds.
 */

public class TimeDurationPicker extends FrameLayout {

    private final NumberPicker hoursPicker;
    private final NumberPicker minutesPicker;
    private final NumberPicker secondsPicker;
    private TextView hoursLabel, secondsLabel;

    // 0 shows all pickers, 1 hides seconds, 2 hides hours
    private int timeUnits = 0;

    private DurationListener listener = null;

    public TimeDurationPicker(Context context) {
        this(context, null);
    }

    public TimeDurationPicker(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.timeDurationPickerStyle);
    }

    public TimeDurationPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflates the layout into this FrameLayout; the pickers and labels below are found in it
        // by id.
        inflate(context, R.layout.time_duration_picker, this);

        hoursPicker = (NumberPicker) findViewById(R.id.hours);
        minutesPicker = (NumberPicker) findViewById(R.id.minutes);
        secondsPicker = (NumberPicker) findViewById(R.id.seconds);
        hoursLabel = (TextView) findViewById(R.id.hoursLabel);
        secondsLabel = (TextView) findViewById(R.id.secondsLabel);

        TypedArray attributesArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.TimeDurationPicker, defStyle, 0);
        try {
            readTimeUnits(attributesArray, R.styleable.TimeDurationPicker_timeUnits);
        } finally {
            attributesArray.recycle();
        }

        // Fields are configured after timeUnits is read, so the XML choice decides which pickers
        // are visible.
        updateFields();

        // Re-applies the pickers' current values; the listener is still null here, so nothing is
        // reported.
        setTime(hoursPicker.getValue(), minutesPicker.getValue(), secondsPicker.getValue());
    }

    /*
     * Shows or hides the hour and second pickers according to the time units
     * and sets the ranges of all pickers.
     */

    private void updateFields() {
        if (timeUnits == 1 || timeUnits == 0) {
            hoursPicker.setVisibility(VISIBLE);
            hoursLabel.setVisibility(VISIBLE);
        } else {
            // A hidden picker is reset to 0 so it adds nothing to the duration.
            hoursPicker.setValue(0);
            hoursPicker.setVisibility(GONE);
            hoursLabel.setVisibility(GONE);
        }

        if (timeUnits == 2 || timeUnits == 0) {
            secondsPicker.setVisibility(VISIBLE);
            secondsLabel.setVisibility(VISIBLE);
        } else {
            secondsPicker.setValue(0);
            secondsPicker.setVisibility(GONE);
            secondsLabel.setVisibility(GONE);
        }

        // Ranges are set on every call: 0 to 23 hours and 0 to 59 minutes and seconds.
        hoursPicker.setMaxValue(23);
        hoursPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);
        minutesPicker.setMinValue(0);
        secondsPicker.setMaxValue(59);
        secondsPicker.setMinValue(0);
    }

    private void setTime(int hours, int minutes, int seconds) {
        hoursPicker.setValue(hours);
        minutesPicker.setValue(minutes);
        secondsPicker.setValue(seconds);
        // This is the only caller of notifyListener, so a listener hears of changes made through
        // setDuration.
        notifyListener();
    }

    private void readTimeUnits(TypedArray attributesArray, int attrIndex) {
        if (attributesArray.hasValue(attrIndex)) {
            // Without the attribute, timeUnits keeps 0 and all pickers show.
            timeUnits = attributesArray.getInt(attrIndex, 0);
        }
    }

    private void notifyListener() {
        if (listener != null) {
            final long millis = DurationUtils.toMillis(
                    hoursPicker.getValue(),
                    minutesPicker.getValue(),
                    secondsPicker.getValue());
            // Reports the duration in seconds, computed the same way as getDuration.
            listener.onDurationChanged(this, (int) millis / 1000);
        }
    }

    public int getDuration() {
        final long millis = DurationUtils.toMillis(
                hoursPicker.getValue(),
                minutesPicker.getValue(),
                secondsPicker.getValue());
        return (int) millis / 1000;
    }

    public void setDuration(int seconds) {
        // Seconds become milliseconds for DurationUtils, e.g. 90 becomes 90000, which is then
        // split into hours, minutes and seconds.
        final long millis = seconds * 1000;
        setTime(DurationUtils.getHours(millis),
                DurationUtils.getMinutes(millis),
                DurationUtils.getSeconds(millis));
    }

    public void setTimeUnits(int unit) {
        this.timeUnits = unit;
        // Changing units at once hides and zeroes pickers but does not notify the listener.
        updateFields();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) { super.onRestoreInstanceState(state); }

    public static class SavedState extends View.BaseSavedState {
        String text;

        protected SavedState() {
            super((Parcel) null);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(text);
        }
    }

    public interface DurationListener {

        /**
         * The duration passed here is in whole seconds.
         */
        void onDurationChanged(TimeDurationPicker view, int duration);
    }
}
