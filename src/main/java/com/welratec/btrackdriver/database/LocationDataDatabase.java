/*
 * Keeps driver location strings, status entries and today's trip schedule in a local SQLite file
 * spread across five tables, each keyed by an autoincrement id. Callers share the process-wide
 * instance returned by getInstance. The data methods go through openDatabase, which lazily opens
 * one writable connection, keeps it in the db field and reuses it, because closeDatabase leaves it
 * open. Location strings are queued by the insert methods, read back oldest first in batches of
 * fifty, and removed by id lists that the caller formats. Trip detail rows are written two per
 * trip that is scheduled for the current weekday, and are deleted by trip id.
 */
package com.welratec.btrackdriver.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welratec.btrackdriver.model.LocationDataModel;
import com.welratec.btrackdriver.model.TripOverviewItem;

import java.util.ArrayList;
import java.util.Calendar;

public class LocationDataDatabase extends SQLiteOpenHelper {

    /**
     * The cached connection that all methods share. It stays null until the first openDatabase
     * call.
     */
    private SQLiteDatabase db;

    private final static String TABLE_HISTORY_LOCATION = "historylocationData";

    private final static String TABLE_LIVE_LOCATION = "livelocationData";

    private final static String TABLE_STATUS = "statusData";

    private final static String TABLE_TRIP_DETAIL = "tripDetailData";

    private final static String TABLE_TRIP_TEMP = "tripTempData";

    public static final double SPACE_KB = 1024.0;

    private final static String DATABASE_NAME = "driverDB.DB";

    private static LocationDataDatabase singleDataBase;

    /**
     * The first call builds the helper on the application context, so no Activity is held for the
     * life of the process. Later calls return the same object whatever context they pass.
     */
    public static LocationDataDatabase getInstance(Context context) {
        if (singleDataBase == null) {
            singleDataBase = new LocationDataDatabase(context.getApplicationContext());
        }
        return singleDataBase;
    }

    public LocationDataDatabase(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }


    /**
     * Runs when driverDB.DB does not exist yet, and from onUpgrade once the old tables are dropped;
     * schema edits reach installed copies only by raising the version passed to super above 1.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising and never reuses them after deletes, so the readers'
        // order by id follows insertion order.
        String createLocDataQuery = "CREATE TABLE " + TABLE_HISTORY_LOCATION + " (id integer primary key autoincrement, data TEXT)";
        db.execSQL(createLocDataQuery);

        String createLiveLocDataQuery = "CREATE TABLE " + TABLE_LIVE_LOCATION + " (id integer primary key autoincrement, data TEXT)";
        db.execSQL(createLiveLocDataQuery);

        String createTempDataQuery = "CREATE TABLE " + TABLE_TRIP_TEMP + " (id integer primary key autoincrement, data TEXT)";
        db.execSQL(createTempDataQuery);

        String createStatusDataQuery = "CREATE TABLE " + TABLE_STATUS + " (id integer primary key autoincrement, status TEXT,time TEXT)";
        db.execSQL(createStatusDataQuery);

        // The trip start and end columns are declared TEXT. They are filled with the millisecond
        // getters' values and read back both as long and as string.
        String createTripDetailDataQuery = "CREATE TABLE " + TABLE_TRIP_DETAIL + " (id integer primary key autoincrement, trip_id integer,trip_start_time TEXT,trip_end_time TEXT)";
        db.execSQL(createTripDetailDataQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped, so an upgrade discards all queued rows before onCreate rebuilds
        // the empty schema.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY_LOCATION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LIVE_LOCATION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRIP_TEMP);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATUS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRIP_DETAIL);
        onCreate(db);
    }

    private void openDatabase() {
        // A cached handle that was closed elsewhere, for example by the helper's close(), is
        // replaced. An open handle is reused as is.
        if (db != null) {
            if (!db.isOpen()) {
                db = getWritableDatabase();
            }
        } else {
            db = getWritableDatabase();
        }
    }

    private void closeDatabase() {
        // The shared connection is kept open.
    }

    public void insertLocationData(String data) {

        openDatabase();
        ContentValues values = new ContentValues();
        values.put("data", data);
        // The row id returned by insert is not used. Callers learn the ids only by reading rows
        // back through getLocationData.
        db.insert(TABLE_HISTORY_LOCATION, null, values);
        closeDatabase();
    }

    public void insertLiveLocationData(String data) {

        openDatabase();
        ContentValues values = new ContentValues();
        values.put("data", data);
        db.insert(TABLE_LIVE_LOCATION, null, values);
        closeDatabase();
    }

    public void insertTempData(String data) {

        openDatabase();
        ContentValues values = new ContentValues();
        values.put("data", data);
        db.insert(TABLE_TRIP_TEMP, null, values);
        closeDatabase();
    }

    public void insertStatusData(String status, String time) {

        openDatabase();
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("time", time);
        db.insert(TABLE_STATUS, null, values);
        closeDatabase();
    }

    public void insertTripDetailData(ArrayList<TripOverviewItem.TripDetail> _trip_detail) {
        // An empty list opens nothing and writes nothing.
        if (_trip_detail.size() > 0) {
            openDatabase();
            for (int i = 0; i < _trip_detail.size(); i++) {

                boolean flag = false;
                ArrayList<Integer> scheduleDays = _trip_detail.get(i).getScheduleDays();
                // A trip whose schedule days are null or empty is never stored.
                if (scheduleDays != null && scheduleDays.size() > 0) {

                    for (int j = 0; j < scheduleDays.size(); j++) {
                        Calendar calendar = Calendar.getInstance();
                        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so schedule days
                        // must use that numbering. For example, a trip that lists 2 is stored only
                        // when this runs on a Monday.
                        if (scheduleDays.get(j) == calendar.get(Calendar.DAY_OF_WEEK)) {
                            flag = true;
                            break;
                        }
                    }
                }

                if (flag) {
                    ContentValues startTripValues = new ContentValues();
                    startTripValues.put("trip_id", _trip_detail.get(i).getTripDefinitionId());
                    startTripValues.put("trip_start_time", _trip_detail.get(i).getTripStartTimeMillies());
                    startTripValues.put("trip_end_time", _trip_detail.get(i).getTripEndTimeMillies());

                    // The drop leg becomes a second row with the same trip_id. Each scheduled trip
                    // therefore yields two rows, and deleting by that trip id removes both.
                    ContentValues dropTripValues = new ContentValues();
                    dropTripValues.put("trip_id", _trip_detail.get(i).getTripDefinitionId());
                    dropTripValues.put("trip_start_time", _trip_detail.get(i).getDropTripStartTimeMillies());
                    dropTripValues.put("trip_end_time", _trip_detail.get(i).getDropTripEndTimeMillies());

                    // No transaction wraps the loop, so each insert commits on its own.
                    db.insert(TABLE_TRIP_DETAIL, null, startTripValues);
                    db.insert(TABLE_TRIP_DETAIL, null, dropTripValues);
                }
            }
            closeDatabase();
        }
    }


    public ArrayList<LocationDataModel> getLocationData() {
        openDatabase();

        ArrayList<LocationDataModel> arrayList = new ArrayList<>();
        try {
            // Returns the fifty lowest ids, so repeated cycles of reading and then deleting those
            // ids drain the table in insertion order.
            Cursor res = db.rawQuery("SELECT * FROM " + TABLE_HISTORY_LOCATION + " order by id limit 50", null);
            // On an empty table moveToFirst leaves the cursor past the end, so the loop is skipped
            // and an empty list is returned.
            res.moveToFirst();
            while (!res.isAfterLast()) {
                LocationDataModel model = null;
                int id = res.getInt(res.getColumnIndex("id"));
                String data = res.getString(res.getColumnIndex("data"));

                model = new LocationDataModel(id, data);

                arrayList.add(model);
                res.moveToNext();
            }
            res.close();
            closeDatabase();
        } catch (Exception e) {
            // Any exception is printed rather than thrown, and the rows added before the failure
            // are still returned.
            e.printStackTrace();
            closeDatabase();
        }
        return arrayList;
    }

    public ArrayList<LocationDataModel> getLiveLocationData() {
        openDatabase();

        ArrayList<LocationDataModel> arrayList = new ArrayList<>();
        try {
            // Uses the same fifty-row, lowest-id batching as getLocationData, applied to the live
            // table.
            Cursor res = db.rawQuery("SELECT * FROM " + TABLE_LIVE_LOCATION + " order by id limit 50", null);
            res.moveToFirst();
            while (!res.isAfterLast()) {
                LocationDataModel model = null;
                int id = res.getInt(res.getColumnIndex("id"));
                String data = res.getString(res.getColumnIndex("data"));
                model = new LocationDataModel(id, data);
                arrayList.add(model);
                res.moveToNext();
            }
            res.close();
            closeDatabase();
        } catch (Exception e) {
            closeDatabase();
            e.printStackTrace();
        }
        return arrayList;
    }

    public ArrayList<TripOverviewItem.TripDetail> getTripDetailData() {
        openDatabase();
        ArrayList<TripOverviewItem.TripDetail> _trip_detail = new ArrayList<>();
        try {
            // This query has no limit or order, so every stored trip row comes back, two for each
            // scheduled trip.
            Cursor res = db.rawQuery("SELECT * FROM " + TABLE_TRIP_DETAIL, null);
            res.moveToFirst();
            while (!res.isAfterLast()) {
                TripOverviewItem.TripDetail model = null;
                int _trip_id = res.getInt(res.getColumnIndex("trip_id"));
                // Each time column is read both as a long and as a string, because the TripDetail
                // constructor takes both forms.
                long _trip_start_time = res.getLong(res.getColumnIndex("trip_start_time"));
                long _trip_end_time = res.getLong(res.getColumnIndex("trip_end_time"));
                String _sTrip_start_time = res.getString(res.getColumnIndex("trip_start_time"));
                String _sTrip_end_time = res.getString(res.getColumnIndex("trip_end_time"));
                model = new TripOverviewItem.TripDetail(_trip_id, _trip_start_time, _trip_end_time, _sTrip_start_time, _sTrip_end_time);
                _trip_detail.add(model);
                res.moveToNext();
            }
            res.close();
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            closeDatabase();
        }
        return _trip_detail;
    }

    public void deleteLocationData(String ids) {
        try {
            openDatabase();
            // ids is spliced into the SQL as an already formatted list. For example, "3,4,5"
            // becomes id in (3,4,5). A malformed list raises an SQLException, which is caught and
            // printed.
            db.execSQL("DELETE from " + TABLE_HISTORY_LOCATION + " Where " + "id in (" + ids + ")");
            closeDatabase();
        } catch (SQLException sqlEx) {
            sqlEx.printStackTrace();
            closeDatabase();
        }
    }

    public void deleteLiveLocationData(String ids) {
        try {
            openDatabase();
            // Takes the same comma-separated id list as deleteLocationData, applied to the live
            // table.
            db.execSQL("DELETE from " + TABLE_LIVE_LOCATION + " Where " + "id in (" + ids + ")");
            closeDatabase();
        } catch (SQLException sqlEx) {
            sqlEx.printStackTrace();
            closeDatabase();
        }
    }

    public void deleteStatusData() {
        try {
            openDatabase();
            // Empties the whole status table. No row is kept.
            db.execSQL("DELETE from " + TABLE_STATUS);
            closeDatabase();
        } catch (SQLException sqlEx) {
            sqlEx.printStackTrace();
        }
    }

    public void deleteTripDetailData(String tripIds) {
        try {
            openDatabase();
            // tripIds is matched against trip_id, not the row id, so both the start row and the
            // drop row of each listed trip are removed.
            db.execSQL("DELETE from " + TABLE_TRIP_DETAIL + " Where trip_id in (" + tripIds + ")");
            closeDatabase();
        } catch (SQLException sqlEx) {
            sqlEx.printStackTrace();
            closeDatabase();
        }
    }

    private void deleteFirstStatusData() {
        try {
            openDatabase();
            // The subquery picks the single lowest id, which is the oldest status row. An empty
            // table deletes nothing.
            db.execSQL("DELETE from " + TABLE_STATUS + " WHERE id in (select id  from " + TABLE_STATUS + " order by id LIMIT 1)");
            closeDatabase();
        } catch (SQLException sqlEx) {
            sqlEx.printStackTrace();
        }
    }

}
