// Stand-in for the chart library (AFreeChart-like) under the names the app calls: bar renderer (XYBarRenderer): one bar per item from zero to its value, bar width by the margin.
package org.a.a.h.b;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.HashMap;
import java.util.Map;

public class d implements e {

    private final Map<Integer, org.a.d.d> seriesPaints = new HashMap<>();
    private final Map<Integer, org.a.d.d> outlinePaints = new HashMap<>();
    private final Map<Integer, Boolean> inLegend = new HashMap<>();
    private boolean drawOutline;
    private org.a.d.a.c labelFont;
    private boolean labelsVisible;
    private org.a.d.d labelPaint;
    private org.a.a.f.g labelGenerator;
    private double margin;

    public void a(int series, org.a.d.d paint) {
        seriesPaints.put(series, paint);
    }

    // setSeriesVisibleInLegend
    public void a(int series, boolean visible) {
        inLegend.put(series, visible);
    }

    // setDrawBarOutline
    public void b(boolean draw) {
        drawOutline = draw;
    }

    public void b(int series, org.a.d.d paint) {
        outlinePaints.put(series, paint);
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

    public void a(double margin) {
        this.margin = margin;
    }

    @Override
    public int getSeriesColor(int series) {
        org.a.d.d paint = seriesPaints.get(series);
        return paint != null ? paint.getColor() : Color.RED;
    }

    @Override
    public boolean isSeriesInLegend(int series) {
        return !Boolean.FALSE.equals(inLegend.get(series));
    }

    @Override
    public void draw(Canvas canvas, RectF area, org.a.a.b.l xAxis, org.a.a.b.r yAxis, org.a.b.e.e data) {
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
        outline.setStyle(Paint.Style.STROKE);
        Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (labelFont != null) {
            labelFont.applyTo(label);
        }
        label.setColor(labelPaint != null ? labelPaint.getColor() : Color.BLACK);
        label.setTextAlign(Paint.Align.CENTER);
        float base = yAxis.valueToY(0, area);
        for (int s = 0; s < data.getSeriesCount(); s++) {
            fill.setColor(getSeriesColor(s));
            org.a.d.d outlinePaint = outlinePaints.get(s);
            outline.setColor(outlinePaint != null ? outlinePaint.getColor() : getSeriesColor(s));
            int count = data.getItemCount(s);
            for (int i = 0; i < count; i++) {
                float x = xAxis.valueToX(data.getXValue(s, i), area);
                float slot = area.width() / 100;
                if (i + 1 < count) {
                    slot = xAxis.valueToX(data.getXValue(s, i + 1), area) - x;
                } else if (i > 0) {
                    slot = x - xAxis.valueToX(data.getXValue(s, i - 1), area);
                }
                float left = x + (float) (slot * margin / 2);
                float width = Math.max(1f, (float) (slot * (1 - margin)));
                float y = yAxis.valueToY(data.l(s, i), area);
                RectF bar = new RectF(left, Math.min(y, base), left + width, Math.max(y, base));
                canvas.drawRect(bar, fill);
                if (drawOutline) {
                    canvas.drawRect(bar, outline);
                }
                if (labelsVisible && labelGenerator != null) {
                    canvas.drawText(labelGenerator.a(data, s, i), bar.centerX(), bar.top - 4, label);
                }
            }
        }
    }
}
