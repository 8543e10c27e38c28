/*
 * Plain holder for one row of the header table, with its row id, date and measuring type id;
 * HeaderDao writes and reads these rows.
 */
package com.norvevan.hrmonitor.storage;

public class Header {

    long id;
    long date;
    long measuringTypeId;

    public Header() {
    }

    /**
     * The id stays 0 here and is set separately through setId.
     */
    public Header(long date, long measuringTypeId) {
        this.measuringTypeId = measuringTypeId;
        this.date = date;
    }

    public Header(long id, long date, long measuringTypeId) {
        this.id = id;
        this.measuringTypeId = measuringTypeId;
        this.date = date;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMeasuringTypeId() {
        return measuringTypeId;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDate() {
        return date;
    }
}
