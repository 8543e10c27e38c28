// Stand-in for the chart library (AFreeChart-like) under the names the app calls: interval XY dataset (IntervalXYDataset), the dataset type of the bar chart.
package org.a.b.e;

public interface c extends e {
}
