/*
 * Stores and loads HeartRateSummary objects in the heart_rate_summary table, which can hold
 * several summaries per header through header_id. insertSummary and updateSummary build the same
 * ContentValues, where a null or zero distance, elevation or calories becomes SQL NULL.
 * cursorToSummary turns SQL NULL back into null, so a summary saved with distance 0.0 reads back
 * with distance null. Each data method opens the database, works inside a transaction, and in
 * finally ends the transaction and closes the database.
 */
package com.norvevan.hrmonitor.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norvevan.hrmonitor.data.database.DatabaseManager;

public class HeartRateSummaryDao {

    /**
     * Set by open() and used only between open() and close().
     */
    private SQLiteDatabase database;

    public HeartRateSummaryDao() {

    }

    public HeartRateSummaryDao open() {
        database = DatabaseManager.getInstance().openDatabase();
        return this;
    }

    public void close() { DatabaseManager.getInstance().closeDatabase(); }

    /**
     * Returns the new row id. Returns -1 for a null summary, or when the insert throws and the
     * transaction is rolled back.
     */
    public long insertSummary(HeartRateSummary heartRateSummary) {
        if (heartRateSummary != null) {
            open();
            database.beginTransaction();
            long summaryId = -1;
            try {
                ContentValues cv = new ContentValues();
                Double distance = heartRateSummary.getDistance();
                Double elevation = heartRateSummary.getElevation();
                Integer calories = heartRateSummary.getCalories();

                cv.put("header_id", heartRateSummary.getHeaderId());
                // Zero counts as no value, so a distance of 0.0 is written as NULL, exactly like a
                // missing distance.
                if (distance == null || distance == 0)
                    cv.putNull("distance");
                else
                    cv.put("distance", distance);

                if (elevation == null || elevation == 0)
                    cv.putNull("elevation");
                else
                    cv.put("elevation", elevation);

                // Calories of 0 are likewise stored as NULL.
                if (calories == null || calories == 0)
                    cv.putNull("calories");
                else
                    cv.put("calories", calories);

                // A null time is written as NULL; the zero check used above does not apply to
                // time.
                cv.put("time", heartRateSummary.getTime());
                cv.put("hr_max", heartRateSummary.getHrMax());
                cv.put("hr_min", heartRateSummary.getHrMin());
                cv.put("hr_avg", heartRateSummary.getHrAvg());
                cv.put("count_rows", heartRateSummary.getCountRows());
                // getComment never returns null, so an unset comment is stored as an empty string.
                cv.put("comment", heartRateSummary.getComment());
                cv.put("is_exist_gps_location", heartRateSummary.isExistGpsLocation());

                summaryId = database.insert("heart_rate_summary", null, cv);
                database.setTransactionSuccessful();
                Log.d("DatabaseHelper", "Insert new heart rate summary ID=" + summaryId);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
                close();
            }
            return summaryId;
        }
        return -1;
    }

    /**
     * Updates the row whose _id equals the summary's id, not its header id, and rewrites every
     * column including header_id. Returns the number of rows changed, which is 0 when no row
     * matched or an exception was caught, and -1 for a null summary.
     */
    public int updateSummary(HeartRateSummary heartRateSummary) {
        if (heartRateSummary == null)
            return -1;

        open();
        database.beginTransaction();
        int result = 0;
        try {
            ContentValues cv = new ContentValues();
            Double distance = heartRateSummary.getDistance();
            Double elevation = heartRateSummary.getElevation();
            Integer calories = heartRateSummary.getCalories();

            cv.put("header_id", heartRateSummary.getHeaderId());
            if (distance == null || distance == 0)
                cv.putNull("distance");
            else
                cv.put("distance", distance);

            if (elevation == null || elevation == 0)
                cv.putNull("elevation");
            else
                cv.put("elevation", elevation);

            if (calories == null || calories == 0)
                cv.putNull("calories");
            else
                cv.put("calories", calories);

            cv.put("time", heartRateSummary.getTime());
            cv.put("hr_max", heartRateSummary.getHrMax());
            cv.put("hr_min", heartRateSummary.getHrMin());
            cv.put("hr_avg", heartRateSummary.getHrAvg());
            cv.put("count_rows", heartRateSummary.getCountRows());
            cv.put("comment", heartRateSummary.getComment());
            cv.put("is_exist_gps_location", heartRateSummary.isExistGpsLocation());

            String whereClause = "_id = ?";
            String[] whereArgs = {
                    String.valueOf(heartRateSummary.getId())
            };
            result = database.update("heart_rate_summary", cv, whereClause, whereArgs);
            database.setTransactionSuccessful();
            Log.d("DatabaseHelper", "Update heart rate summary ID=" + result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
            close();
        }
        return result;
    }

    /**
     * Picks the row with the highest _id for the header, so the newest summary wins when a header
     * has several. Returns null when the header has no summary or reading fails.
     */
    public HeartRateSummary getSummaryByHeaderId(long headerId) {
        open();
        database.beginTransaction();
        Cursor cursor = null;
        HeartRateSummary summary = null;
        try {
            String[] selectionArgs = {
                    String.valueOf(headerId)
            };
            cursor = database.query(
                    "heart_rate_summary",
                    null, "header_id =?", selectionArgs, null, null,
                    "_id desc"
            );
            // Returns before setTransactionSuccessful; the finally block still ends the
            // transaction and closes the database.
            if (cursor.getCount() < 1) {
                cursor.close();
                return null;
            }
            if (cursor.moveToFirst()) {
                summary = cursorToSummary(cursor);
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
        return summary;
    }

    /**
     * Expects a cursor positioned on a full heart_rate_summary row. Nullable columns are checked
     * with isNull, so SQL NULL becomes a Java null instead of a number.
     */
    private HeartRateSummary cursorToSummary(Cursor cursor) {
        HeartRateSummary heartRateSummary = new HeartRateSummary();
        heartRateSummary.setId(cursor.getLong(
                cursor.getColumnIndex("_id")));

        heartRateSummary.setHeaderId(cursor.getLong(
                cursor.getColumnIndex("header_id")));

        int nIndex = cursor.getColumnIndex("elevation");
        if (!cursor.isNull(nIndex))
            heartRateSummary.setElevation(cursor.getDouble(nIndex));
        else
            heartRateSummary.setElevation(null);

        nIndex = cursor.getColumnIndex("time");
        if (!cursor.isNull(nIndex))
            heartRateSummary.setTime(cursor.getLong(nIndex));
        else
            heartRateSummary.setTime(null);

        nIndex = cursor.getColumnIndex("distance");
        if (!cursor.isNull(nIndex))
            heartRateSummary.setDistance(cursor.getDouble(nIndex));
        else
            heartRateSummary.setDistance(null);

        nIndex = cursor.getColumnIndex("calories");
        if (!cursor.isNull(nIndex))
            heartRateSummary.setCalories(cursor.getInt(nIndex));
        else
            heartRateSummary.setCalories(null);

        heartRateSummary.setHrMax(cursor.getInt(
                cursor.getColumnIndex("hr_max")));

        heartRateSummary.setHrMin(cursor.getInt(
                cursor.getColumnIndex("hr_min")));

        heartRateSummary.setHrAvg(cursor.getInt(
                cursor.getColumnIndex("hr_avg")));

        heartRateSummary.setCountRows(cursor.getInt(
                cursor.getColumnIndex("count_rows")));

        // A NULL comment becomes an empty string, which matches what getComment returns for null.
        nIndex = cursor.getColumnIndex("comment");
        if (!cursor.isNull(nIndex))
            heartRateSummary.setComment(cursor.getString(nIndex));
        else
            heartRateSummary.setComment("");

        // A NULL flag reads as false, and any stored value above 0 reads as true.
        nIndex = cursor.getColumnIndex("is_exist_gps_location");
        if (!cursor.isNull(nIndex))
            heartRateSummary.setExistGpsLocation(cursor.getInt(nIndex) > 0);
        else
            heartRateSummary.setExistGpsLocation(false);

        return heartRateSummary;
    }
}
