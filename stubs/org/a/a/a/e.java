// Stand-in for the chart library (AFreeChart-like) under the names the app calls: XY title annotation (XYTitleAnnotation): a legend placed at relative (x, y) of the data area.
package org.a.a.a;

import android.graphics.Canvas;
import android.graphics.RectF;

public class e {

    private final double x;
    private final double y;
    private final org.a.a.j.c title;
    private final org.a.f.f anchor;
    private double maxWidth = 1.0;

    public e(double x, double y, org.a.a.j.c title, org.a.f.f anchor) {
        this.x = x;
        this.y = y;
        this.title = title;
        this.anchor = anchor;
    }

    public void a(double maxWidth) {
        this.maxWidth = maxWidth;
    }

    // Relative coordinates: (0, 0) is the bottom-left, (1, 1) the top-right of the data area; the title's top-left sits there.
    public void draw(Canvas canvas, RectF area) {
        title.draw(canvas, (float) (area.left + x * area.width()), (float) (area.bottom - y * area.height()),
                (float) (maxWidth * area.width()));
    }
}
