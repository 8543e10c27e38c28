// Stand-in for the chart library (AFreeChart-like) under the names the app calls: bar renderer (XYBarRenderer): one bar per item from zero to its value, bar width by the margin.
package org.a.a.h.b;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class d extends e {

    private boolean drawOutline;
    private double margin;

    // setDrawBarOutline
    public void b(boolean draw) {
        drawOutline = draw;
    }

    public void a(double margin) {
        this.margin = margin;
    }

    @Override
    public void draw(Canvas canvas, RectF area, org.a.a.b.l xAxis, org.a.a.b.r yAxis, org.a.b.e.e data) {
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
        outline.setStyle(Paint.Style.STROKE);
        Paint label = createLabelPaint();
        float base = yAxis.valueToY(0, area);
        for (int s = 0; s < data.getSeriesCount(); s++) {
            fill.setColor(getSeriesColor(s));
            outline.setColor(getOutlineColor(s));
            int count = data.getItemCount(s);
            for (int i = 0; i < count; i++) {
                float x = xAxis.valueToX(data.getXValue(s, i), area);
                // The library takes bar edges from the dataset's x intervals. Here the slot is the
                // gap to the next item, or to the previous one for the last item, or 1% of the
                // width for a lone item.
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
