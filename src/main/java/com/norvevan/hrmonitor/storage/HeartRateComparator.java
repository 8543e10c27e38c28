package com.norvevan.hrmonitor.storage;

import java.util.Comparator;

public class HeartRateComparator implements Comparator {
    public int compareHeartRate(HeartRateValue item1, HeartRateValue item2) {
        return item1.getHeartRate().compareTo(item2.getHeartRate());
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        return compareHeartRate((HeartRateValue) arg0, (HeartRateValue) arg1);
    }
}
