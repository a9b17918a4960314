package com.welratec.btrackdriver;

/**
 * Each permission name starts with the application id from BuildConfig.
 */
public final class Manifest {
    public static final class permission {
        /**
		 * Permission to receive remote notifications from Google Play Services
		 */
		public static final String C2D_MESSAGE = "com.myschoolbusdriver.myschoolbusdriver.permission.C2D_MESSAGE";
    }
}
