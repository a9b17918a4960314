// Stand-in for com.google.android.gms.maps.model.Circle (Google Play services maps, not served for
// the support libraries). The stand-in GoogleMap keeps circles in a list; they are not drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> map;
    private final LatLng center;
    private final double radius;

    /** Made by the stand-in GoogleMap; map is its list of circles, which remove() leaves. */
    public Circle(CircleOptions options, List<Circle> map) {
        this.map = map;
        this.center = options.center;
        this.radius = options.radius;
    }

    public void remove() {
        map.remove(this);
    }
}
