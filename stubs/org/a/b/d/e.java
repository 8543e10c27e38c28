// Stand-in for the chart library (AFreeChart-like) under the names the app calls: millisecond time period (Millisecond); i = epoch ms.
package org.a.b.d;

import java.util.Date;

public class e {

    private final long time;

    public e() {
        this(new Date());
    }

    public e(Date date) {
        time = date.getTime();
    }

    public long i() {
        return time;
    }
}
