// Stand-in for the chart library (AFreeChart-like) under the names the app calls: rectangle anchor constants (RectangleAnchor); c = TOP_LEFT.
package org.a.f;

public class f {

    public static final f c = new f();

    private f() {
    }
}
