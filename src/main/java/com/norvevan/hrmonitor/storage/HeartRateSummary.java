/*
 * Data holder for one heart_rate_summary row, linked to a header through headerId and filled by
 * HeartRateSummaryDao. Distance, elevation, time and calories are boxed so that null can mean no
 * value. The DAO also stores a zero distance, elevation or calories as null.
 */
package com.norvevan.hrmonitor.storage;

public class HeartRateSummary {

    long id;
    long headerId;
    /**
     * Null means no distance; a 0.0 saved through the DAO also reads back as null.
     */
    Double distance;
    Double elevation;
    Long time;
    int hrMax;
    int hrMin;
    int hrAvg;
    int countRows;
    /**
     * Stored as an integer column and read back as true when the stored value is greater than 0.
     */
    boolean existGpsLocation;
    Integer calories;
    String comment;

    public HeartRateSummary() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getHeaderId() {
        return headerId;
    }

    public void setHeaderId(long headerId) {
        this.headerId = headerId;
    }

    public void setElevation(Double elevation) {
        this.elevation = elevation;
    }

    public Double getElevation() {
        return elevation;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Double getDistance() {
        return distance;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Long getTime() {
        return time;
    }

    public void setHrMax(int hrMax) {
        this.hrMax = hrMax;
    }

    public void setHrMin(int hrMin) {
        this.hrMin = hrMin;
    }

    public void setHrAvg(int hrAvg) {
        this.hrAvg = hrAvg;
    }

    public void setCalories(Integer calories) {
        this.calories = calories;
    }

    public int getHrMax() {
        return hrMax;
    }

    public int getHrMin() {
        return hrMin;
    }

    public int getHrAvg() {
        return hrAvg;
    }

    public Integer getCalories() {
        return calories;
    }

    public void setCountRows(int countRows) {
        this.countRows = countRows;
    }

    public int getCountRows() {
        return countRows;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Never returns null, so callers and the DAO get an empty string when no comment was set.
     */
    public String getComment() {
        return (comment == null) ? "" : comment;
    }

    public void setExistGpsLocation(boolean existGps) {
        existGpsLocation = existGps;
    }
    public boolean isExistGpsLocation() { return existGpsLocation; }

}
