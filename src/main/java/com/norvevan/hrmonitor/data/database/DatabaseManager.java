/*
 * Keeps one SQLite database for the whole app behind a lazily created singleton, and counts how
 * many callers have it open. Callers pair each openDatabase with one closeDatabase: the first open
 * creates or opens the file through the nested helper, and the last close shuts it. The helper
 * builds three tables on first creation; detail rows point at a header row through a plain
 * header_id value.
 */
package com.norvevan.hrmonitor.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvevan.hrmonitor.HRMonitorApp;

/*
 * One shared writable database for all DAOs; opens are counted and the database is closed when
 * the last user closes it.
 */
public class DatabaseManager {

    private static final String DATABASE_NAME = "hrmonitor.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Created on the first getInstance call and reused for the rest of the process.
     */
    private static DatabaseManager instance;

    private final DatabaseHelper databaseHelper;
    private SQLiteDatabase database;
    /**
     * Number of openDatabase calls not yet matched by closeDatabase; the database is open only
     * while this is above zero.
     */
    private int openCounter = 0;

    private DatabaseManager(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager(HRMonitorApp.getInstance());
        }
        return instance;
    }

    /**
     * Only the first of overlapping opens touches the helper. Example: A opens (1, opened), B
     * opens (2, same object), A closes (1, still open), B closes (0, closed).
     */
    public synchronized SQLiteDatabase openDatabase() {
        openCounter++;
        if (openCounter == 1) {
            database = databaseHelper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        openCounter--;
        if (openCounter == 0) {
            database.close();
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // A null cursor factory gives the default cursors; onCreate runs only when the
            // database file does not exist yet.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // header_id in the other two tables holds a header._id, but no foreign key is
            // declared, so SQLite does not check it.
            db.execSQL("CREATE TABLE header (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, measuring_type_id INTEGER);");
            db.execSQL("CREATE TABLE heart_ratevalues (_id INTEGER PRIMARY KEY AUTOINCREMENT, header_id INTEGER, heart_rate INTEGER, "
                    + "time INTEGER, lat REAL, lon REAL, alt REAL, time_gps INTEGER);");
            db.execSQL("CREATE TABLE heart_rate_summary (_id INTEGER PRIMARY KEY AUTOINCREMENT, header_id INTEGER, distance REAL, elevation REAL, "
                    + "calories INTEGER, time INTEGER, hr_max INTEGER, hr_min INTEGER, hr_avg INTEGER, count_rows INTEGER, comment TEXT, "
                    + "is_exist_gps_location INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // version 1 is the only version
        }
    }
}
