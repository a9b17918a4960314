// Stand-in for com.google.android.gms.location.LocationCallback (Google Play services location, not
// available here). Subclasses override what they need.
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
