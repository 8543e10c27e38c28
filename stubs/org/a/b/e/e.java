// Stand-in for the chart library (AFreeChart-like) under the names the app calls: XY dataset (XYDataset); l = y value of an item.
package org.a.b.e;

public interface e {

    int getSeriesCount();

    String getSeriesName(int series);

    int getItemCount(int series);

    double getXValue(int series, int item);

    double l(int series, int item);

    // A fixed copy for one drawing pass while other threads change the data.
    e snapshot();
}
