// Stand-in for the chart library (AFreeChart-like) under the names the app calls: point shape (x, y, width, height around the data point), drawn as an oval.
package org.a.d.a;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class e {

    private final RectF bounds;

    public e(float x, float y, float w, float h) {
        bounds = new RectF(x, y, x + w, y + h);
    }

    public void draw(Canvas canvas, float x, float y, Paint paint) {
        RectF r = new RectF(bounds);
        r.offset(x, y);
        canvas.drawOval(r, paint);
    }
}
