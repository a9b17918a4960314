// Stand-in for com.google.android.gms.maps.model.Polyline (Google Play services maps, not served
// for the support libraries). The stand-in GoogleMap keeps polylines in a list; they are not drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> map;
    private final List<LatLng> points;

    /** Made by the stand-in GoogleMap; map is its list of polylines, which remove() leaves. */
    public Polyline(PolylineOptions options, List<Polyline> map) {
        this.map = map;
        this.points = new ArrayList<>(options.points);
    }

    public void remove() {
        map.remove(this);
    }
}
