// Stand-in for the chart library (AFreeChart-like) under the names the app calls: length adjustment constants (LengthAdjustmentType); b = EXPAND.
package org.a.f;

public class e {

    public static final e b = new e();

    private e() {
    }
}
