// Stand-in for the chart library (AFreeChart-like) under the names the app calls: legend title (LegendTitle): a colour box and the name of each series of the plot.
package org.a.a.j;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the legend straight from the plot's own dataset and renderer.
 */
public class c {

    private final org.a.a.g.s plot;
    private org.a.d.a.c itemFont;
    private org.a.d.d background;
    private org.a.d.d itemPaint;
    private org.a.f.g position;

    public c(org.a.a.g.s plot) {
        this.plot = plot;
    }

    public void a(org.a.d.a.c font) {
        itemFont = font;
    }

    public void a(org.a.d.d paint) {
        background = paint;
    }

    public void b(org.a.d.d paint) {
        itemPaint = paint;
    }

    public void a(org.a.f.g edge) {
        // The edge is stored but never read, so items always stack one per line, while the library
        // lays them out in a row for a top or bottom edge.
        position = edge;
    }

    // Draws the items in a box whose top-left corner is (left, top).
    public void draw(Canvas canvas, float left, float top, float maxWidth) {
        org.a.b.e.e data = plot.getDataset();
        if (data == null) {
            return;
        }
        List<Integer> series = new ArrayList<>();
        for (int s = 0; s < data.getSeriesCount(); s++) {
            if (plot.m().isSeriesInLegend(s)) {
                series.add(s);
            }
        }
        if (series.isEmpty()) {
            return;
        }
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (itemFont != null) {
            itemFont.applyTo(text);
        }
        float line = text.getFontSpacing();
        float box = line * 0.6f;
        float textWidth = 0;
        for (int s : series) {
            textWidth = Math.max(textWidth, text.measureText(data.getSeriesName(s)));
        }
        RectF frame = new RectF(left, top, left + Math.min(maxWidth, textWidth + box + 12), top + series.size() * line + 8);
        Paint fill = new Paint();
        if (background != null) {
            fill.setColor(background.getColor());
            canvas.drawRect(frame, fill);
        }
        text.setColor(itemPaint != null ? itemPaint.getColor() : Color.BLACK);
        float y = top + 4;
        for (int s : series) {
            fill.setColor(plot.m().getSeriesColor(s));
            canvas.drawRect(left + 4, y + (line - box) / 2, left + 4 + box, y + (line + box) / 2, fill);
            canvas.drawText(data.getSeriesName(s), left + box + 8, y - text.ascent(), text);
            y += line;
        }
    }
}
