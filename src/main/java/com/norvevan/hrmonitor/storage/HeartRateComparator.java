/*
 * Orders HeartRateValue objects by heart rate, lowest first. compare casts both arguments, so any
 * other type throws ClassCastException.
 */
package com.norvevan.hrmonitor.storage;

import java.util.Comparator;

public class HeartRateComparator implements Comparator {
    public int compareHeartRate(HeartRateValue item1, HeartRateValue item2) {
        return item1.getHeartRate().compareTo(item2.getHeartRate());
    }

    @Override
    public int compare(Object item1, Object item2) {
        return compareHeartRate((HeartRateValue) item1, (HeartRateValue) item2);
    }
}
