// Stand-in for the chart library (AFreeChart-like) under the names the app calls: XY item renderer (AbstractXYItemRenderer), the base of the bar and line renderers: series paints, legend flags and item labels.
package org.a.a.h.b;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.HashMap;
import java.util.Map;

public abstract class e {

    private final Map<Integer, org.a.d.d> seriesPaints = new HashMap<>();
    private final Map<Integer, org.a.d.d> outlinePaints = new HashMap<>();
    private final Map<Integer, Boolean> inLegend = new HashMap<>();
    private org.a.d.a.c labelFont;
    private org.a.d.d labelPaint;
    protected boolean labelsVisible;
    protected org.a.a.f.g labelGenerator;

    public void a(int series, org.a.d.d paint) {
        seriesPaints.put(series, paint);
    }

    public void b(int series, org.a.d.d paint) {
        outlinePaints.put(series, paint);
    }

    // setSeriesVisibleInLegend
    public void a(int series, boolean visible) {
        inLegend.put(series, visible);
    }

    public void a(org.a.d.a.c font) {
        labelFont = font;
    }

    public void a(boolean visible) {
        labelsVisible = visible;
    }

    public void a(org.a.d.d paint) {
        labelPaint = paint;
    }

    public void a(org.a.a.f.g generator) {
        labelGenerator = generator;
    }

    public int getSeriesColor(int series) {
        org.a.d.d paint = seriesPaints.get(series);
        // Every unset series is red here, whereas the library gives each unset series its own
        // colour from the plot's drawing supplier.
        return paint != null ? paint.getColor() : Color.RED;
    }

    public boolean isSeriesInLegend(int series) {
        return !Boolean.FALSE.equals(inLegend.get(series));
    }

    protected int getOutlineColor(int series) {
        org.a.d.d paint = outlinePaints.get(series);
        // This falls back to the series colour, while the library falls back to its gray base
        // outline paint.
        return paint != null ? paint.getColor() : getSeriesColor(series);
    }

    protected Paint createLabelPaint() {
        Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (labelFont != null) {
            labelFont.applyTo(label);
        }
        label.setColor(labelPaint != null ? labelPaint.getColor() : Color.BLACK);
        label.setTextAlign(Paint.Align.CENTER);
        return label;
    }

    public abstract void draw(Canvas canvas, RectF area, org.a.a.b.l xAxis, org.a.a.b.r yAxis, org.a.b.e.e data);
}
