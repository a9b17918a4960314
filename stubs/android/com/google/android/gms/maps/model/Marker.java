// Stand-in for com.google.android.gms.maps.model.Marker (Google Play services maps, not served for
// the support libraries). The stand-in GoogleMap shows it as an icon view on the map's frame.
package com.google.android.gms.maps.model;

public final class Marker {
    private final Runnable onMoved;
    private final Runnable onRemoved;
    private LatLng position;
    private Object tag;
    private boolean removed;

    /** Made by the stand-in GoogleMap, which is told when the marker moves or is removed. */
    public Marker(MarkerOptions options, Runnable onMoved, Runnable onRemoved) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = options.getPosition();
        this.onMoved = onMoved;
        this.onRemoved = onRemoved;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
        if (!removed) {
            onMoved.run();
        }
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        if (!removed) {
            removed = true;
            onRemoved.run();
        }
    }
}
