// Stand-in for the chart library (AFreeChart-like) under the names the app calls: time series (TimeSeries): items sorted by period, a repeated period replaces the value; thread-safe.
package org.a.b.d;

import java.util.ArrayList;
import java.util.List;

public class h {

    final String name;
    private final List<j> items = new ArrayList<>();
    private int maxItemCount = Integer.MAX_VALUE;

    public h(String name) {
        this.name = name;
    }

    public synchronized void a(int max) {
        maxItemCount = max;
        trim();
    }

    public synchronized void a(e period, double value) {
        int index = indexOf(period.i());
        if (index >= 0) {
            items.set(index, new j(period, value));
        } else {
            items.add(-index - 1, new j(period, value));
            trim();
        }
    }

    public synchronized List<j> d() {
        return new ArrayList<>(items);
    }

    public synchronized void b(e period) {
        int index = indexOf(period.i());
        if (index >= 0) {
            items.remove(index);
        }
    }

    public synchronized void e() {
        items.clear();
    }

    private void trim() {
        while (items.size() > maxItemCount) {
            items.remove(0);
        }
    }

    // Binary search by time: the index, or -(insertion point) - 1.
    private int indexOf(long time) {
        int low = 0;
        int high = items.size() - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            long t = items.get(mid).a().i();
            if (t < time) {
                low = mid + 1;
            } else if (t > time) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -low - 1;
    }
}
