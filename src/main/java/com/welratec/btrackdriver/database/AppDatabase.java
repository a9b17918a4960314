package com.welratec.btrackdriver.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

/**
 * Room database holding the GPS records not yet acknowledged by the server. It has its own file;
 * driverDB.DB belongs to LocationDataDatabase.
 */
@Database(entities = {GPSData.class}, version = 1)
public abstract class AppDatabase extends RoomDatabase {

    private final static String DATABASE_NAME = "gpsDataDB.DB";

    private static volatile AppDatabase singleDataBase;

    public abstract GPSDataDao getGPSDataDao();

    /**
     * Built once from the application context, so the shared instance never holds on to an
     * Activity. Queries must run off the main thread.
     */
    public static AppDatabase getDatabase(Context context) {
        if (singleDataBase == null) {
            synchronized (AppDatabase.class) {
                if (singleDataBase == null) {
                    singleDataBase = Room.databaseBuilder(context.getApplicationContext(),
                            AppDatabase.class, DATABASE_NAME).build();
                }
            }
        }
        return singleDataBase;
    }
}
