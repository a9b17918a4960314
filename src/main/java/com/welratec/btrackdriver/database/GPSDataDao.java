/*
 * Declares Room access to the gps_data table: insert one row, delete a batch of rows matched by
 * entity, and read at most fifty rows in no set order.
 */
package com.welratec.btrackdriver.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.ArrayList;
import java.util.List;

@Dao
public interface GPSDataDao {

    @Insert
    void insertGPSData(GPSData gpsData);

    @Delete
    void deleteGPSData(ArrayList<GPSData> gpsData);

    @Query("SELECT * FROM gps_data LIMIT 50")
    List<GPSData> getAllHistoryGPSData();
}
