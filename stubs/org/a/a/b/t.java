// Stand-in for the chart library (AFreeChart-like) under the names the app calls: number tick unit (NumberTickUnit): the step between ticks.
package org.a.a.b;

public class t {

    final double size;

    public t(double size) {
        this.size = size;
    }
}
