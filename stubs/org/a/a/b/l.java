// Stand-in for the chart library (AFreeChart-like) under the names the app calls: date axis (DateAxis): min..max date (the span of the data until a range is set), tick labels through the DateFormat override.
package org.a.a.b;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class l extends Axis {

    private static final long[] UNITS = {1000, 2000, 5000, 10000, 15000, 30000, 60000, 120000, 300000,
            600000, 900000, 1800000, 3600000, 7200000, 21600000, 43200000, 86400000};

    private volatile Date minDate = new Date(0);
    private volatile Date maxDate = new Date(1);
    // Data of the plot the range follows until a range is set (auto range, as DateAxis does).
    private volatile org.a.b.e.e autoRangeData;
    private DateFormat format;

    public void a(DateFormat format) {
        this.format = format;
    }

    public void a(Date date) {
        if (date == null) {
            throw new IllegalArgumentException("Null 'date' argument.");
        }
        autoRange();
        autoRangeData = null;
        minDate = date;
    }

    public void b(Date date) {
        if (date == null) {
            throw new IllegalArgumentException("Null 'date' argument.");
        }
        autoRange();
        autoRangeData = null;
        maxDate = date;
    }

    public Date D() {
        autoRange();
        return minDate;
    }

    public Date E() {
        autoRange();
        return maxDate;
    }

    public void setAutoRangeData(org.a.b.e.e dataset) {
        autoRangeData = dataset;
    }

    // While the range follows the data: from the first to the last x value.
    private void autoRange() {
        org.a.b.e.e data = autoRangeData;
        if (data != null) {
            data = data.snapshot();
            int count = data.getItemCount(0);
            if (count > 0) {
                minDate = new Date((long) data.getXValue(0, 0));
                maxDate = new Date((long) data.getXValue(0, count - 1));
            }
        }
    }

    public float valueToX(double value, RectF area) {
        long min = minDate.getTime();
        double range = Math.max(1, maxDate.getTime() - min);
        return (float) (area.left + (value - min) / range * area.width());
    }

    // Height the tick labels need below the data area.
    public float space() {
        return createTickTextPaint(Paint.Align.CENTER).getFontSpacing() + 6;
    }

    public void draw(Canvas canvas, RectF area, Paint gridPaint) {
        autoRange();
        Paint text = createTickTextPaint(Paint.Align.CENTER);
        DateFormat f = format != null ? format : new SimpleDateFormat("H:mm:ss");
        long min = minDate.getTime();
        long max = maxDate.getTime();
        float labelWidth = text.measureText(f.format(maxDate)) + 20;
        long unit = UNITS[UNITS.length - 1];
        for (long u : UNITS) {
            if ((max - min) / u * labelWidth <= area.width()) {
                unit = u;
                break;
            }
        }
        long offset = TimeZone.getDefault().getOffset(min);
        for (long tick = (min + offset + unit - 1) / unit * unit - offset; tick <= max; tick += unit) {
            float x = valueToX(tick, area);
            if (gridPaint != null) {
                canvas.drawLine(x, area.top, x, area.bottom, gridPaint);
            }
            canvas.drawText(f.format(new Date(tick)), x, area.bottom + 3 - text.ascent(), text);
        }
        canvas.drawLine(area.left, area.bottom, area.right, area.bottom, createLinePaint());
    }
}
