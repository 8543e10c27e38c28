/*
 * Caches the latest data record and later forwards it downstream with a caller-supplied value, but
 * only when the caller's timestamp matches the cached one, so onNewData must run before
 * forwardIfCurrent.
 */
package com.dsi.ant.plugins.internal.timestamp;

import com.dsi.ant.plugins.antplus.pcc.SensorDataPcc;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;

import java.math.BigDecimal;
import java.util.EnumSet;

/**
 * Filter to pass up pair of Rx info which share the same timestamp
 */
public class TimestampFilter implements SensorDataPcc.IDataReceiver {

    private SensorDataPcc.IDataReceiver downstream;

    public TimestampFilter(SensorDataPcc.IDataReceiver nextInPipe) {
        downstream = nextInPipe;
    }

    /**
     * -1 means nothing is cached yet; a forwardIfCurrent call with -1 would still match and pass
     * null flags and status.
     */
    private long timestamp = -1;

    private EnumSet<EventFlag> flags;

    private int count;

    private long accumulated = -1;

    private SensorDataPcc.DataStatus status;

    @Override
    public void onNewData(long timestamp, EnumSet<EventFlag> flags, int patternCount,
            long accumulatedValue, BigDecimal value, SensorDataPcc.DataStatus status) {

        // Each call overwrites the whole cache, so only the newest record can be forwarded; the
        // value argument is not kept.
        this.timestamp = timestamp;

        this.flags = flags;
        this.count = patternCount;
        this.accumulated = accumulatedValue;
        this.status = status;
    }

    public void forwardIfCurrent(long timestamp, EnumSet<EventFlag> flags,
            BigDecimal value) {

        // Example: after onNewData with timestamp 500, forwardIfCurrent(500, ...) forwards, while
        // 499 drops the value silently.
        if (timestamp == this.timestamp) {
            downstream.onNewData(this.timestamp, this.flags, this.count, this.accumulated,
                    value, this.status);
        }

    }
}
