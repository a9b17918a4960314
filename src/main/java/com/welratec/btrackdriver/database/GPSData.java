package com.welratec.btrackdriver.database;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * One stored GPS record waiting to be sent as history. id 0 lets SQLite assign the next rowid.
 */
@Entity(tableName = "gps_data")
public class GPSData {

    @PrimaryKey(autoGenerate = true)
    private int id;

    private String data;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
