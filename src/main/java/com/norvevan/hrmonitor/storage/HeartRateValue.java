/*
 * Holds one heart rate sample with its header link and an optional GPS fix made of lat, lon, alt
 * and timeGps, stored in heart_ratevalues by HeartRateValueDao. The location fields are boxed so
 * that null means no fix.
 */
package com.norvevan.hrmonitor.storage;

import java.util.Date;

public class HeartRateValue {

    long id;
    long headerId;
    int heartRate;
    /**
     * HeartRateValueDao writes getTime(), so a value with no time is stored with the clock reading
     * at insert.
     */
    Long time;
    Double lat;
    Double lon;
    Double alt;
    Long timeGps;

    public HeartRateValue() {
    }

    /**
     * The id stays 0 and is set only through setId, as the DAO does when it reads rows.
     */
    public HeartRateValue(long headerId, int heartRate, Long time, Double lat, Double lon, Double alt, Long timeGps) {
        this.headerId = headerId;
        this.heartRate = heartRate;
        this.time = time;
        this.lat = lat;
        this.lon = lon;
        this.alt = alt;
        this.timeGps = timeGps;
    }

    public long getHeaderId() {
        return headerId;
    }

    public void setHeaderId(long headerId) {
        this.headerId = headerId;
    }

    public void setHeartRate(int value) {
        heartRate = value;
    }

    /**
     * Boxes the int so that HeartRateComparator can call compareTo; the result is never null.
     */
    public Integer getHeartRate() {
        return heartRate;
    }

    public void setId(long id) {
        this.id = id;
    }

    // Stored time, or the current time when none is set
    public Long getTime() {
        return (time == null) ? new Date().getTime() : time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLat() { return lat; }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public Double getLon() { return lon; }

    public void setAlt(Double alt) {
        this.alt = alt;
    }

    public Double getAlt() { return alt; }

    public void setTimeGps(Long timeGps) {this.timeGps = timeGps;}

    public Long getTimeGps() {
        return timeGps;
    }
}
