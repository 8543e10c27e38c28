// Stand-in for the chart library (AFreeChart-like) under the names the app calls: layer constants (Layer); a = FOREGROUND.
package org.a.f;

public class d {

    public static final d a = new d();

    private d() {
    }
}
