/*
 * Maps one recorded training to an XML element through Simple XML annotations: the header date and
 * summary statistics become attributes, and the recorded points become inline value elements. The
 * constructor copies everything from a Header and an optional HeartRateSummary, and setPoints must
 * then receive a non-empty list.
 */
package com.norvevan.hrmonitor.export2;

import com.norvevan.hrmonitor.storage.Header;
import com.norvevan.hrmonitor.storage.HeartRateSummary;
import com.norvevan.hrmonitor.utils.HrMonitorUtils;

import java.util.List;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class TrainingActivity {

    @Attribute(name = "date")
    private final String date;

    @Attribute(name = "time")
    private final String time;


    @Attribute(name = "elevation", required = false)
    private final Double elevation;

    @Attribute(name = "distance", required = false)
    private final Double distance;

    @Attribute(name = "hrMax", required = false)
    private final int hrMax;

    @Attribute(name = "hrMin", required = false)
    private final int hrMin;

    @Attribute(name = "hrAvg", required = false)
    private final int hrAvg;

    @Attribute(name = "kcals", required = false)
    private final Integer kcals;

    @Attribute(name = "countRows", required = false)
    private final int rowCount;


    @ElementList(inline = true, type = TrainingPoint.class, entry = "value")
    private List<TrainingPoint> points;

    public TrainingActivity(Header header, HeartRateSummary summary) {

        date = HrMonitorUtils.formatTimestamp(header.getDate());

        if (summary != null) {

            // Duration as mm:ss without an hour field, so minutes go past 59, e.g. 3,725,000 ms
            // gives "62:05".
            time = DurationFormatUtils.formatDuration(summary.getTime(), "mm:ss");


            // Distances pass through getDistanceWithUnit and keep only its value entry, parsed
            // back to a Double; a null summary value stays null, so the optional attribute is left
            // out.
            elevation = summary.getElevation() != null ? Double.valueOf(HrMonitorUtils.getDistanceWithUnit(summary.getElevation(), false).get("value").toString()) : null;

            distance = summary.getDistance() != null ? Double.valueOf(HrMonitorUtils.getDistanceWithUnit(summary.getDistance(), false).get("value").toString()) : null;

            hrMax = summary.getHrMax();
            hrMin = summary.getHrMin();
            hrAvg = summary.getHrAvg();
            // Calories use integer division by 1000, and results below 1 become null, e.g. 850
            // gives null and 2500 gives 2.
            kcals = summary.getCalories() != null && summary.getCalories()/1000 > 0 ? summary.getCalories()/1000 : null;
            rowCount = summary.getCountRows();
        } else {
            // Without a summary the time is empty and the statistics are zero rather than null.
            time = "";
            elevation = 0d;
            distance = 0d;
            hrMax = hrMin = hrAvg = kcals = rowCount = 0;
        }
    }

    public void setPoints(List<TrainingPoint> points) {
        // An empty list throws IllegalArgumentException, and a null list throws
        // NullPointerException here.
        if (points.isEmpty()) {
            throw new IllegalArgumentException("empty_collection");
        }
        this.points = points;
    }

}
