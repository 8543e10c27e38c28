// Stand-in for the chart library (AFreeChart-like) under the names the app calls: text anchor constants (TextAnchor); m = the anchor the zone labels use.
package org.a.f;

public class l {

    public static final l m = new l();

    private l() {
    }
}
