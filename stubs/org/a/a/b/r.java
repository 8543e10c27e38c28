// Stand-in for the chart library (AFreeChart-like) under the names the app calls: number axis (NumberAxis): lower..upper bound, tick unit, NumberFormat override.
package org.a.a.b;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.text.NumberFormat;

public class r extends Axis {

    private double lower = 0;
    private double upper = 1;
    private NumberFormat format;
    private t tickUnit;
    private org.a.d.d labelPaint;

    public void a(org.a.d.d paint) {
        labelPaint = paint;
    }

    public void f(double upper) {
        this.upper = upper;
    }

    public void e(double lower) {
        this.lower = lower;
    }

    public void a(NumberFormat format) {
        this.format = format;
    }

    public void a(t unit) {
        tickUnit = unit;
    }

    public float valueToY(double value, RectF area) {
        double range = upper - lower;
        if (range <= 0) {
            range = 1;
        }
        return (float) (area.bottom - (value - lower) / range * area.height());
    }

    // Width the tick labels need left of the data area.
    public float space() {
        Paint text = createTickTextPaint(Paint.Align.RIGHT);
        NumberFormat f = numberFormat();
        return Math.max(text.measureText(f.format(lower)), text.measureText(f.format(upper))) + 8;
    }

    public void draw(Canvas canvas, RectF area, Paint gridPaint) {
        Paint text = createTickTextPaint(Paint.Align.RIGHT);
        NumberFormat f = numberFormat();
        double unit = tickUnit != null ? tickUnit.size : (upper - lower) / 5;
        if (unit > 0) {
            for (double v = Math.ceil(lower / unit) * unit; v <= upper + unit * 1e-6; v += unit) {
                float y = valueToY(v, area);
                if (gridPaint != null) {
                    canvas.drawLine(area.left, y, area.right, y, gridPaint);
                }
                canvas.drawText(f.format(v), area.left - 4, y - (text.ascent() + text.descent()) / 2, text);
            }
        }
        canvas.drawLine(area.left, area.top, area.left, area.bottom, createLinePaint());
    }

    private NumberFormat numberFormat() {
        return format != null ? format : NumberFormat.getInstance();
    }
}
