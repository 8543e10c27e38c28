/*
 * Reads and writes the header table and deletes headers together with the heart_ratevalues and
 * heart_rate_summary rows that point to them through header_id. Every method except cursorToHeader
 * first calls open(), does its work inside a transaction, and in finally ends the transaction and
 * calls close(). The database field is reassigned by each open() and is only used between open()
 * and close(). Read methods turn each cursor row into a Header through cursorToHeader.
 */
package com.norvevan.hrmonitor.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.norvevan.hrmonitor.data.database.DatabaseManager;

import java.util.ArrayList;

public class HeaderDao {

    /**
     * Handle from the shared DatabaseManager, and null until open() first runs.
     */
    private SQLiteDatabase database;

    public HeaderDao() {

    }

    /**
     * Returns this so the call can be chained; each method here pairs it with exactly one close().
     */
    public HeaderDao open() {
        database = DatabaseManager.getInstance().openDatabase();
        return this;
    }

    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Returns the new row id, or -1 when an exception is caught. The header's own id field is
     * neither read nor updated.
     */
    public long insertHeader(Header header) {
        open();
        database.beginTransaction();
        long headerId = -1;
        try {
            ContentValues cv = new ContentValues();
            cv.put("date", header.getDate());
            cv.put("measuring_type_id", header.getMeasuringTypeId());
            headerId = database.insert("header", null, cv);
            database.setTransactionSuccessful();
            Log.d("DatabaseHelper", "Insert new header ID=" + headerId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
            close();
        }
        return headerId;
    }

    /**
     * Deletes up to deleteItems headers with the earliest dates, along with their values and
     * summaries, in one transaction. A SQLException rolls all of it back and returns false. A
     * deleteItems of zero or less deletes nothing and returns true.
     */
    public boolean deleteOldestHeaders(int deleteItems) {
        open();
        database.beginTransaction();
        try {
            if (deleteItems > 0) {
                Cursor cursor = database.query(
                        "header",
                        null, null, null, null, null,
                        "date asc",
                        String.valueOf(deleteItems)
                );
                cursor.moveToFirst();
                // Builds the ids as text with a trailing comma, so rows 3, 7 and 9 give "3,7,9,".
                String headerIds = "";
                while (!cursor.isAfterLast()) {
                    long headerId = cursor.getLong(cursor.getColumnIndex("_id"));
                    headerIds += headerId + ",";
                    cursor.moveToNext();
                }
                if (cursor != null)
                    cursor.close();

                // Keeps the text before the last comma, so "3,7,9," becomes "3,7,9" for the IN
                // list.
                headerIds = headerIds.substring(0, headerIds.lastIndexOf(","));
                String query = String.format(
                        "DELETE FROM %s WHERE %s IN (%s)",
                        "header",
                        "_id",
                        headerIds
                );
                // All three deletes share the transaction, so a failure in a later one also undoes
                // the earlier ones.
                database.execSQL(query);
                query = String.format(
                        "DELETE FROM %s WHERE %s IN (%s)",
                        "heart_ratevalues", "header_id", headerIds);
                database.execSQL(query);
                query = String.format(
                        "DELETE FROM %s WHERE %s IN (%s)",
                        "heart_rate_summary", "header_id", headerIds);
                database.execSQL(query);
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
            close();
        }
        return true;
    }

    /**
     * Deletes the given headers and every value and summary linked to them. Ids are joined with ",
     * ", so {"4","5"} becomes IN (4, 5). Child rows are deleted first and the headers last, all in
     * one transaction. Exceptions are not caught here: the transaction is ended without being
     * marked successful, the database is closed, and the exception reaches the caller. Returns -1
     * whenever it completes.
     */
    public long deleteHeadersByIds(String[] headerIds) {
        open();
        database.beginTransaction();
        try {
            String headerIdsStr = TextUtils.join(", ", headerIds);

            String query = String.format(
                    "DELETE FROM %s WHERE %s IN (%s);",
                    "heart_rate_summary",
                    "header_id", headerIdsStr
            );
            database.execSQL(query);

            query = String.format(
                    "DELETE FROM %s WHERE %s IN (%s);",
                    "heart_ratevalues",
                    "header_id", headerIdsStr
            );
            database.execSQL(query);

            query = String.format(
                    "DELETE FROM %s WHERE %s IN (%s);",
                    "header",
                    "_id", headerIdsStr
            );
            database.execSQL(query);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            close();
        }
        return -1;
    }

    /**
     * Returns all headers with the newest date first. Returns null rather than an empty list when
     * the table is empty, and a possibly partial list if reading a row throws.
     */
    public ArrayList<Header> getAllHeaders() {
        ArrayList<Header> headers = new ArrayList<>();
        open();
        database.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = database.query(
                    "header",
                    null, null, null, null, null, "date desc"
            );
            if (cursor.getCount() < 1) {
                cursor.close();
                return null;
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Header header = cursorToHeader(cursor);
                headers.add(header);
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
        return headers;
    }

    /**
     * count(*) always yields exactly one row, so reading column 0 of the first row is valid even
     * for an empty table, which gives 0.
     */
    public int countHeaders() {
        int count = 0;
        open();
        database.beginTransaction();
        try {
            String query = "SELECT count(*) FROM header";
            Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
            database.setTransactionSuccessful();
            Log.d("DatabaseHelper", "Values count rows =" + count);
        } finally {
            database.endTransaction();
            close();
        }
        return count;
    }

    /**
     * Returns one row per header, highest id first, together with its summary columns. The LEFT
     * JOIN keeps headers that have no summary, and their summary columns come back null. GROUP BY
     * h._id keeps a single row when a header has several summaries. The cursor is returned on its
     * first row, and the caller must close it.
     */
    public Cursor queryHeadersWithSummary(String sort, String filter) {
        open();
        database.beginTransaction();
        Cursor cursor = null;
        try {
            String query = "SELECT  h._id, h.date, n.distance, n.calories, n.time, n.hr_avg, n.is_exist_gps_location, n.count_rows " +
                    "FROM header h " +
                    "LEFT JOIN heart_rate_summary n  on h._id = n.header_id " +
                    "GROUP BY  h._id " +
                    "ORDER BY h._id DESC";
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return cursor;
        } finally {
            database.endTransaction();
            close();
        }
        return cursor;
    }

    /**
     * Needs a cursor on a row that has _id, date and measuring_type_id. The 0 passed as the date
     * is replaced by setDate before the header is returned.
     */
    public Header cursorToHeader(Cursor cursor) {
        Header header = new Header(0, cursor.getLong(cursor.getColumnIndex("measuring_type_id")));
        header.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        header.setDate(cursor.getLong(cursor.getColumnIndex("date")));
        return header;
    }
}
