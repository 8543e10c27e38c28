// Stand-in for the chart library (AFreeChart-like) under the names the app calls: line renderer (XYLineAndShapeRenderer): a line through the items, optional shapes at the points.
package org.a.a.h.b;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws all line segments of a series before its shapes and labels.
 */
public class g extends e {

    private static final org.a.d.a.e DEFAULT_SHAPE = new org.a.d.a.e(-3f, -3f, 6f, 6f);

    private final Map<Integer, org.a.d.a.e> shapes = new HashMap<>();
    private final Map<Integer, Float> strokes = new HashMap<>();
    private boolean shapesVisible;
    private boolean linesVisible = true;
    private boolean shapesFilled = true;
    private boolean drawOutlines = true;

    // setBaseShapesVisible
    public void c(boolean visible) {
        shapesVisible = visible;
    }

    // setBaseLinesVisible
    public void d(boolean visible) {
        linesVisible = visible;
    }

    // setBaseShapesFilled
    public void b(boolean filled) {
        shapesFilled = filled;
    }

    // setDrawOutlines
    public void e(boolean draw) {
        drawOutlines = draw;
    }

    public void a(int series, org.a.d.a.e shape) {
        shapes.put(series, shape);
    }

    public void a(int series, float stroke) {
        strokes.put(series, stroke);
    }

    @Override
    public void draw(Canvas canvas, RectF area, org.a.a.b.l xAxis, org.a.a.b.r yAxis, org.a.b.e.e data) {
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStyle(Paint.Style.STROKE);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
        outline.setStyle(Paint.Style.STROKE);
        Paint label = createLabelPaint();
        for (int s = 0; s < data.getSeriesCount(); s++) {
            int count = data.getItemCount(s);
            float[] xs = new float[count];
            float[] ys = new float[count];
            for (int i = 0; i < count; i++) {
                xs[i] = xAxis.valueToX(data.getXValue(s, i), area);
                ys[i] = yAxis.valueToY(data.l(s, i), area);
            }
            line.setColor(getSeriesColor(s));
            Float stroke = strokes.get(s);
            line.setStrokeWidth(stroke != null ? stroke : 1f);
            fill.setColor(getSeriesColor(s));
            // The library outlines shapes in the series paint unless told to use the outline
            // paint, but here the outline colour is always used.
            outline.setColor(getOutlineColor(s));
            // Every series without its own shape gets one 6-pixel square, where the library draws
            // a different shape for each series.
            org.a.d.a.e shape = shapes.containsKey(s) ? shapes.get(s) : DEFAULT_SHAPE;
            for (int i = 0; i < count; i++) {
                if (linesVisible && i > 0) {
                    canvas.drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i], line);
                }
            }
            for (int i = 0; i < count; i++) {
                if (shapesVisible) {
                    if (shapesFilled) {
                        shape.draw(canvas, xs[i], ys[i], fill);
                    }
                    if (drawOutlines) {
                        shape.draw(canvas, xs[i], ys[i], outline);
                    }
                }
                if (labelsVisible && labelGenerator != null) {
                    canvas.drawText(labelGenerator.a(data, s, i), xs[i], ys[i] - 8, label);
                }
            }
        }
    }
}
