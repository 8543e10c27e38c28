// Stand-in for the chart library (AFreeChart-like) under the names the app calls: XY plot (XYPlot): dataset, date and number axes, renderer, gridlines, range markers, annotations.
package org.a.a.g;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Lays out and paints the plot, but unlike the library's XYPlot its setters notify no listeners.
 */
public class s {

    private final org.a.b.e.e dataset;
    private final org.a.a.b.l domainAxis;
    private final org.a.a.b.r rangeAxis;
    private final org.a.a.h.b.e renderer;
    private final List<r> markers = new CopyOnWriteArrayList<>();
    private final List<org.a.a.a.e> annotations = new CopyOnWriteArrayList<>();
    private org.a.f.h insets;
    private org.a.d.d background;
    private Float domainGridStroke = 0.5f;
    private org.a.d.d domainGridPaint;
    private Float rangeGridStroke = 0.5f;
    private org.a.d.d rangeGridPaint;

    public s(org.a.b.e.e dataset, org.a.a.b.l domainAxis, org.a.a.b.r rangeAxis, org.a.a.h.b.e renderer) {
        this.dataset = dataset;
        this.domainAxis = domainAxis;
        domainAxis.setAutoRangeData(dataset);
        this.rangeAxis = rangeAxis;
        this.renderer = renderer;
    }

    public void a(org.a.f.h insets) {
        this.insets = insets;
    }

    public void a(org.a.d.d paint) {
        background = paint;
    }

    public void a(Float stroke) {
        domainGridStroke = stroke;
    }

    public void b(org.a.d.d paint) {
        domainGridPaint = paint;
    }

    public void b(Float stroke) {
        rangeGridStroke = stroke;
    }

    public void c(org.a.d.d paint) {
        rangeGridPaint = paint;
    }

    public org.a.a.h.b.e m() {
        return renderer;
    }

    public org.a.a.b.l c() {
        return domainAxis;
    }

    public org.a.a.b.r g() {
        return rangeAxis;
    }

    public void a(r marker) {
        markers.add(marker);
    }

    public boolean b(r marker) {
        return markers.remove(marker);
    }

    // Range markers of a layer; all markers are in the foreground layer. Null when there are none.
    public Collection<r> a(org.a.f.d layer) {
        // Whatever the layer, this returns a copy. Once every marker is removed it gives null
        // again, while the library keeps returning an empty unmodifiable view.
        return markers.isEmpty() ? null : new ArrayList<>(markers);
    }

    public void a(org.a.a.a.e annotation) {
        annotations.add(annotation);
    }

    public org.a.b.e.e getDataset() {
        return dataset;
    }

    public void draw(Canvas canvas, RectF area) {
        RectF plotArea = insets != null ? insets.trim(area) : new RectF(area);
        if (background != null) {
            Paint fill = new Paint();
            fill.setColor(background.getColor());
            canvas.drawRect(plotArea, fill);
        }
        RectF dataArea = new RectF(plotArea.left + rangeAxis.space(), plotArea.top,
                plotArea.right, plotArea.bottom - domainAxis.space());
        domainAxis.draw(canvas, dataArea, gridPaint(domainGridPaint, domainGridStroke));
        rangeAxis.draw(canvas, dataArea, gridPaint(rangeGridPaint, rangeGridStroke));
        canvas.save();
        canvas.clipRect(dataArea);
        if (dataset != null) {
            renderer.draw(canvas, dataArea, domainAxis, rangeAxis, dataset.snapshot());
        }
        for (r marker : markers) {
            marker.draw(canvas, dataArea, rangeAxis);
        }
        canvas.restore();
        for (org.a.a.a.e annotation : annotations) {
            annotation.draw(canvas, dataArea);
        }
    }

    private Paint gridPaint(org.a.d.d paint, Float stroke) {
        Paint grid = new Paint();
        grid.setStyle(Paint.Style.STROKE);
        grid.setColor(paint != null ? paint.getColor() : Color.LTGRAY);
        // A null paint or stroke falls back to a solid 0.5 light-gray line, whereas the library
        // rejects null gridline paints and strokes and dashes its default gridline.
        grid.setStrokeWidth(stroke != null ? stroke : 0.5f);
        return grid;
    }
}
