// Stand-in for the chart library (AFreeChart-like) under the names the app calls: rectangle insets (RectangleInsets: top, left, bottom, right).
package org.a.f;

import android.graphics.RectF;

public class h {

    private final double top;
    private final double left;
    private final double bottom;
    private final double right;

    public h(double top, double left, double bottom, double right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    public RectF trim(RectF area) {
        return new RectF((float) (area.left + left), (float) (area.top + top),
                (float) (area.right - right), (float) (area.bottom - bottom));
    }
}
