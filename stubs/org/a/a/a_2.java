// Stand-in for the chart library (AFreeChart-like) under the names the app calls: chart (JFreeChart-like): background and border around its XY plot.
package org.a.a;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class a_2 {

    private final org.a.a.g.s plot;
    private org.a.d.d background;
    private boolean borderVisible;

    public a_2(org.a.a.g.s plot) {
        this.plot = plot;
    }

    public org.a.a.g.s d() {
        return plot;
    }

    public void a(org.a.d.d paint) {
        background = paint;
    }

    public void a(boolean visible) {
        borderVisible = visible;
    }

    public void draw(Canvas canvas, RectF area) {
        Paint paint = new Paint();
        if (background != null) {
            paint.setColor(background.getColor());
            canvas.drawRect(area, paint);
        }
        plot.draw(canvas, area);
        if (borderVisible) {
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(area, paint);
        }
    }
}
