// Stand-in for com.google.android.gms.maps.UiSettings (Google Play services maps, not served for
// the support libraries). The stand-in map has no toolbar to show; the setting is only kept.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        this.mapToolbarEnabled = enabled;
    }
}
