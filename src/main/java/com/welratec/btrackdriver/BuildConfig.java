package com.welratec.btrackdriver;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.myschoolbusdriver.myschoolbusdriver";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "myschoolbusdriver";
    public static final int VERSION_CODE = 14;
    public static final String VERSION_NAME = "2.3";
}
