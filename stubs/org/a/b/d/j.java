// Stand-in for the chart library (AFreeChart-like) under the names the app calls: time series item (TimeSeriesDataItem): period and value.
package org.a.b.d;

public class j {

    private final e period;
    final double value;

    j(e period, double value) {
        this.period = period;
        this.value = value;
    }

    public e a() {
        return period;
    }
}
