// Stand-in for the chart library (AFreeChart-like) under the names the app calls: value marker (ValueMarker): a horizontal line at a value with a label.
package org.a.a.g;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class r {

    private final double value;
    private org.a.d.d paint;
    private float stroke = 1f;
    private org.a.f.e offsetType;
    private String label;
    private org.a.d.a.c labelFont;
    private org.a.d.d labelPaint;
    private org.a.f.f labelAnchor;
    private org.a.f.l textAnchor;

    public r(double value) {
        this.value = value;
    }

    public void a(org.a.d.d paint) {
        this.paint = paint;
    }

    public void a(float stroke) {
        this.stroke = stroke;
    }

    public void a(org.a.f.e type) {
        offsetType = type;
    }

    public void a(String label) {
        this.label = label;
    }

    public void a(org.a.d.a.c font) {
        labelFont = font;
    }

    public void b(org.a.d.d paint) {
        labelPaint = paint;
    }

    public void a(org.a.f.f anchor) {
        labelAnchor = anchor;
    }

    public void a(org.a.f.l anchor) {
        textAnchor = anchor;
    }

    // Line across the data area; the label sits above the line at its left end (top-left anchor).
    void draw(Canvas canvas, RectF area, org.a.a.b.r axis) {
        float y = axis.valueToY(value, area);
        if (y < area.top || y > area.bottom) {
            return;
        }
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setColor(paint != null ? paint.getColor() : Color.GRAY);
        line.setStrokeWidth(stroke);
        canvas.drawLine(area.left, y, area.right, y, line);
        if (label != null) {
            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            if (labelFont != null) {
                labelFont.applyTo(text);
            }
            text.setColor(labelPaint != null ? labelPaint.getColor() : Color.BLACK);
            canvas.drawText(label, area.left + 4, y - stroke / 2 - 4, text);
        }
    }
}
