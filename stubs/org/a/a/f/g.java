// Stand-in for the chart library (AFreeChart-like) under the names the app calls: item label generator (XYItemLabelGenerator): label text of one item.
package org.a.a.f;

public interface g {

    String a(org.a.b.e.e dataset, int series, int item);
}
