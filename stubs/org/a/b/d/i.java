// Stand-in for the chart library (AFreeChart-like) under the names the app calls: time series collection (TimeSeriesCollection) holding one series; x = period start in ms.
package org.a.b.d;

import java.util.List;

public class i implements org.a.b.e.c {

    private final h series;
    private final List<j> fixed;

    public i(h series) {
        this(series, null);
    }

    private i(h series, List<j> fixed) {
        this.series = series;
        this.fixed = fixed;
    }

    private List<j> items() {
        return fixed != null ? fixed : series.d();
    }

    @Override
    public org.a.b.e.e snapshot() {
        return new i(series, series.d());
    }

    @Override
    public int getSeriesCount() {
        return 1;
    }

    @Override
    public String getSeriesName(int index) {
        return series.name;
    }

    @Override
    public int getItemCount(int index) {
        return items().size();
    }

    @Override
    public double getXValue(int index, int item) {
        return items().get(item).a().i();
    }

    @Override
    public double l(int index, int item) {
        return items().get(item).value;
    }
}
