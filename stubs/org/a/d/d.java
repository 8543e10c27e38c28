// Stand-in for the chart library (AFreeChart-like) under the names the app calls: solid colour paint type (SolidColor), an ARGB int.
package org.a.d;

public class d {

    private final int color;

    public d(int argb) {
        color = argb;
    }

    public int getColor() {
        return color;
    }
}
