/*
 * Writes batches of HeartRateValue samples to heart_ratevalues and reads back all samples of one
 * header in insertion order. Latitude, longitude, altitude and GPS time that are null or zero are
 * written as SQL NULL and read back as null, so a latitude of 0.0 is saved and returned as
 * missing. Each method opens the shared database, works inside one transaction, and in finally
 * ends the transaction and closes the database.
 */
package com.norvevan.hrmonitor.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.norvevan.hrmonitor.data.database.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class HeartRateValueDao {

    private SQLiteDatabase database;

    public HeartRateValueDao() {

    }

    public HeartRateValueDao open() {
        database = DatabaseManager.getInstance().openDatabase();
        return this;
    }

    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Inserts the whole list in one transaction. A SQLException rolls back the entire batch and is
     * only printed. A null list does nothing and does not open the database.
     */
    public void insertValues(List<HeartRateValue> values) {
        if (values != null) {
            open();
            try {
                database.beginTransaction();
                for (HeartRateValue value : values) {
                    Double lat = value.getLat();
                    Double lon = value.getLon();
                    Double alt = value.getAlt();
                    Long timeGps = value.getTimeGps();

                    ContentValues cv = new ContentValues();
                    cv.put("header_id", value.getHeaderId());
                    cv.put("heart_rate", value.getHeartRate());
                    // getTime() substitutes the current time when none is set, so such a sample is
                    // stored with the moment of insert.
                    cv.put("time", value.getTime());
                    if (lat == null || lat == 0)
                        cv.putNull("lat");
                    else
                        cv.put("lat", lat);

                    if (lon == null || lon == 0)
                        cv.putNull("lon");
                    else
                        cv.put("lon", lon);

                    if (alt == null || alt == 0)
                        cv.putNull("alt");
                    else
                        cv.put("alt", alt);

                    // A timeGps of 0 is treated as no GPS time and stored as NULL.
                    if (timeGps == null || timeGps == 0)
                        cv.putNull("time_gps");
                    else
                        cv.put("time_gps", timeGps);

                    database.insert("heart_ratevalues", null, cv);
                }
                database.setTransactionSuccessful();
            } catch (SQLException ex) {
                ex.printStackTrace();
            } finally {
                database.endTransaction();
                close();
            }
        }
    }

    /**
     * Returns the header's samples ordered by _id, which is insertion order. Returns null rather
     * than an empty list when there are none, and a possibly partial list if reading throws.
     */
    public ArrayList<HeartRateValue> getValuesByHeaderId(long headerId) {
        ArrayList<HeartRateValue> heartRateValues = new ArrayList<>();
        open();
        database.beginTransaction();
        Cursor cursor = null;
        try {
            String[] selectionArgs = {
                    String.valueOf(headerId)
            };
            cursor = database.query(
                    "heart_ratevalues",
                    null, "header_id =?", selectionArgs, null, null,
                    "_id asc"
            );
            // The early return skips setTransactionSuccessful; finally still ends the transaction
            // and closes the database.
            if (cursor.getCount() < 1) {
                cursor.close();
                return null;
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                HeartRateValue heartRateValue = cursorToValue(cursor);
                heartRateValues.add(heartRateValue);
                cursor.moveToNext();
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            database.endTransaction();
            close();
        }
        return heartRateValues;
    }

    /**
     * Expects a cursor on a full heart_ratevalues row. time is read without a null check, while
     * time_gps, lat, lon and alt map SQL NULL to null.
     */
    private HeartRateValue cursorToValue(Cursor cursor) {
        HeartRateValue heartRateValue = new HeartRateValue();
        heartRateValue.setId(cursor.getLong(
                cursor.getColumnIndex("_id")));

        heartRateValue.setHeaderId(cursor.getLong(
                cursor.getColumnIndex("header_id")));

        heartRateValue.setHeartRate(cursor.getInt(
                cursor.getColumnIndex("heart_rate")));

        // Setting a non-null time here keeps getTime from falling back to the current clock for
        // rows read from the table.
        heartRateValue.setTime(cursor.getLong(
                cursor.getColumnIndex("time")));

        int nIndex = cursor.getColumnIndex("time_gps");
        if (!cursor.isNull(nIndex))
            heartRateValue.setTimeGps(cursor.getLong(nIndex));
        else
            heartRateValue.setTimeGps(null);

        nIndex = cursor.getColumnIndex("lat");
        if (!cursor.isNull(nIndex))
            heartRateValue.setLat(cursor.getDouble(nIndex));
        else
            heartRateValue.setLat(null);

        nIndex = cursor.getColumnIndex("lon");
        if (!cursor.isNull(nIndex))
            heartRateValue.setLon(cursor.getDouble(nIndex));
        else
            heartRateValue.setLon(null);

        nIndex = cursor.getColumnIndex("alt");
        if (!cursor.isNull(nIndex))
            heartRateValue.setAlt(cursor.getDouble(nIndex));
        else
            heartRateValue.setAlt(null);

        return heartRateValue;
    }
}
