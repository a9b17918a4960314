// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Play services maps, not
// served for the support libraries): a support Fragment whose view is a plain FrameLayout that the
// stand-in GoogleMap draws its markers on.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        map = new GoogleMap(frame);
        for (OnMapReadyCallback callback : waiting) {
            handOver(callback);
        }
        waiting.clear();
        return frame;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    /** Hands the map over on the main thread (posted), as soon as the fragment's view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null) {
            handOver(callback);
        } else {
            waiting.add(callback);
        }
    }

    private void handOver(final OnMapReadyCallback callback) {
        final GoogleMap ready = map;
        handler.post(() -> callback.onMapReady(ready));
    }
}
