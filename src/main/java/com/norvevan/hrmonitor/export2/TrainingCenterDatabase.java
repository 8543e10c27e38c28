/*
 * Root HeartRate XML document holding one inline heart_rate_header element per TrainingActivity;
 * setRecords rejects an empty list with IllegalArgumentException.
 */
package com.norvevan.hrmonitor.export2;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "HeartRate")
public class TrainingCenterDatabase {

    @ElementList(inline = true, type = TrainingActivity.class, entry = "heart_rate_header")
    private List<TrainingActivity> records;

    public void setRecords(List<TrainingActivity> records) {
        if (records.isEmpty()) {
            throw new IllegalArgumentException("empty_collection");
        }
        this.records = records;
    }
}
