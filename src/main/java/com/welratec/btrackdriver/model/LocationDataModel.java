package com.welratec.btrackdriver.model;

/**
 * One row of a LocationDataDatabase payload table: its id and the stored record string.
 */
public class LocationDataModel {

    private int id;
    private String data;

    public LocationDataModel(int id, String data) {
        this.id = id;
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public String getData() {
        return data;
    }
}
