/*
 * One heart-rate sample mapped to an XML element whose children follow the @Order list; only
 * heart_rate is required, and null optional fields are left out. The setters convert raw values:
 * timestamps become formatted strings, and altitude passes through getDistanceWithUnit.
 */
package com.norvevan.hrmonitor.export2;

import com.norvevan.hrmonitor.utils.AppPrefs;
import com.norvevan.hrmonitor.utils.HrMonitorUtils;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root
@Order(elements = {"heart_rate", "lat", "lon", "alt", "time_gps", "time"})
public class TrainingPoint {

    @Element(name = "heart_rate", required = true)
    int heartRate;
    @Element(name = "lat", required = false)
    Double lat;
    @Element(name = "lon", required = false)
    Double lon;
    @Element(name = "alt", required = false)
    Double alt;
    @Element(name = "time_gps", required = false)
    String timeGps;
    @Element(name = "time", required = false)
    String time;

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setTimeGps(Long timeGps) {
        this.timeGps = timeGps != null ? HrMonitorUtils.formatTimestamp(timeGps) : null;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public void setTime(Long time) {
        // The pattern comes from the date and time preferences, e.g. the defaults give "dd.MM.yyyy
        // H:mm:ss"; it is rebuilt on every call, so a changed preference applies to later points.
        StringBuilder dateTimeFormat = new StringBuilder(AppPrefs.getString("FORMAT_DATE", "dd.MM.yyyy")).append(" ").append(AppPrefs.getString("FORMAT_TIME", "H:mm:ss"));
        this.time = HrMonitorUtils.formatTime(time, dateTimeFormat.toString(), false);
    }

    public void setAlt(Double alt) {
        // A null altitude stays null; otherwise the value entry of getDistanceWithUnit is cast
        // straight to Double, while TrainingActivity parses the same entry from its string form.
        this.alt = alt != null ? (Double) HrMonitorUtils.getDistanceWithUnit(alt, false).get("value") : alt;
    }
}
