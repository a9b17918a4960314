// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Play services maps, not
// served for the support libraries): the image a marker shows.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException("bitmap");
        }
        this.bitmap = bitmap;
    }

    /** Read by the stand-in GoogleMap to draw the marker. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
