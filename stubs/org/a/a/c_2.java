// Stand-in for the chart library (AFreeChart-like) under the names the app calls: chart factory (ChartFactory): XY bar chart and time series line chart with a date and a number axis.
package org.a.a;

public class c_2 {

    // createXYBarChart(title, xLabel, dateAxis, yLabel, dataset, orientation, legend, tooltips, urls)
    public static a_2 a(String title, String xLabel, boolean dateAxis, String yLabel, org.a.b.e.c dataset,
                        org.a.a.g.m orientation, boolean legend, boolean tooltips, boolean urls) {
        return new a_2(new org.a.a.g.s(dataset, new org.a.a.b.l(), new org.a.a.b.r(), new org.a.a.h.b.d()));
    }

    // createTimeSeriesChart(title, timeLabel, valueLabel, dataset, legend, tooltips, urls)
    public static a_2 a(String title, String timeLabel, String valueLabel, org.a.b.e.e dataset,
                        boolean legend, boolean tooltips, boolean urls) {
        return new a_2(new org.a.a.g.s(dataset, new org.a.a.b.l(), new org.a.a.b.r(), new org.a.a.h.b.g()));
    }
}
