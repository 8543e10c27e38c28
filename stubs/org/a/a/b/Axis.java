// Stand-in for the chart library (AFreeChart-like) under the names the app calls: the axis base (Axis) of the date and number axes: fonts, tick label paint, axis line.
package org.a.a.b;

import android.graphics.Color;
import android.graphics.Paint;

public abstract class Axis {

    private org.a.d.a.c labelFont;
    private org.a.d.a.c tickFont;
    private org.a.d.d tickPaint;
    private org.a.d.d linePaint;
    private float lineStroke = 1f;

    public void a(org.a.d.a.c font) {
        labelFont = font;
    }

    public void b(org.a.d.a.c font) {
        tickFont = font;
    }

    public void c(org.a.d.d paint) {
        tickPaint = paint;
    }

    public void b(org.a.d.d paint) {
        linePaint = paint;
    }

    public void a(float stroke) {
        lineStroke = stroke;
    }

    protected Paint createTickTextPaint(Paint.Align align) {
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (tickFont != null) {
            tickFont.applyTo(text);
        }
        text.setColor(tickPaint != null ? tickPaint.getColor() : Color.DKGRAY);
        text.setTextAlign(align);
        return text;
    }

    protected Paint createLinePaint() {
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setColor(linePaint != null ? linePaint.getColor() : Color.GRAY);
        line.setStrokeWidth(lineStroke);
        return line;
    }
}
