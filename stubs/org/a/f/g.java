// Stand-in for the chart library (AFreeChart-like) under the names the app calls: rectangle edge constants (RectangleEdge); a = TOP.
package org.a.f;

public class g {

    public static final g a = new g();

    private g() {
    }
}
