// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Play services maps, not served for
// the support libraries): a recorded camera move that GoogleMap.moveCamera/animateCamera applies.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    /** The new target, or null when bounds is set. */
    final LatLng target;
    /** The new zoom, or null to keep the current one (or to fit bounds). */
    final Float zoom;
    /** Bounds to fit, with padding pixels on each side, or null. */
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
