// Stand-in for the chart library (AFreeChart-like) under the names the app calls: XY item renderer (XYItemRenderer), the type of the bar and line renderers.
package org.a.a.h.b;

import android.graphics.Canvas;
import android.graphics.RectF;

public interface e {

    void draw(Canvas canvas, RectF area, org.a.a.b.l xAxis, org.a.a.b.r yAxis, org.a.b.e.e data);

    int getSeriesColor(int series);

    boolean isSeriesInLegend(int series);
}
