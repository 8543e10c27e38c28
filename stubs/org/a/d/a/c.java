// Stand-in for the chart library (AFreeChart-like) under the names the app calls: font (family, style 0 plain / 1 bold / 2 italic, size in px).
package org.a.d.a;

import android.graphics.Paint;
import android.graphics.Typeface;

public class c {

    private final String family;
    private final int style;
    private final int size;

    public c(String family, int style, int size) {
        this.family = family;
        this.style = style;
        this.size = size;
    }

    public void applyTo(Paint paint) {
        paint.setTypeface(Typeface.create(family, style));
        paint.setTextSize(size);
    }
}
