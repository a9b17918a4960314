// Stand-in for com.google.android.gms.location.LocationSettingsStatusCodes (Google Play services
// location, not available here).
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {
    /** The settings do not suffice, and the user can change them. */
    public static final int RESOLUTION_REQUIRED = 6;

    private LocationSettingsStatusCodes() {
    }
}
