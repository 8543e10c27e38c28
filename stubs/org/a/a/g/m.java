// Stand-in for the chart library (AFreeChart-like) under the names the app calls: plot orientation constants (PlotOrientation); b = VERTICAL.
package org.a.a.g;

public class m {

    public static final m b = new m();

    private m() {
    }
}
