// Stand-in for com.google.android.gms.maps.GoogleMap (Google Play services maps, not served for the
// support libraries). There are no tiles: the map is SupportMapFragment's plain FrameLayout, each
// marker is an ImageView child of it (its tag is the Marker) placed by a Web Mercator projection of
// the camera, and a tap on a marker view or on the frame reaches the listeners. Circles and
// polylines are kept in lists but not drawn. Everything runs on the main thread.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    /** Width of the whole world in dp at zoom 0; each zoom level doubles it. */
    private static final double WORLD_DP = 256.0;
    private static final double MAX_LATITUDE = 85.05112878;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        /** Returns true when it handled the tap; false lets the map centre on the marker. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final FrameLayout frame;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private MapStyleOptions mapStyle;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapLoadedCallback onMapLoadedCallback;
    private float touchX = Float.NaN;
    private float touchY = Float.NaN;

    GoogleMap(FrameLayout frame) {
        this.frame = frame;
        frame.setOnTouchListener((view, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                touchX = event.getX();
                touchY = event.getY();
            }
            return false;
        });
        frame.setOnClickListener(view -> {
            // A click without a touch (performClick) lands on the camera target.
            LatLng point = Float.isNaN(touchX) ? camera.target : fromScreen(touchX, touchY);
            touchX = Float.NaN;
            touchY = Float.NaN;
            if (onMapClickListener != null) {
                onMapClickListener.onMapClick(point);
            }
        });
        frame.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            placeMarkers();
            if (onMapLoadedCallback != null) {
                postMapLoaded();
            }
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Every style is taken; the stand-in draws no base map to style. */
    public boolean setMapStyle(MapStyleOptions style) {
        this.mapStyle = style;
        return true;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    /** Called back once, on the main thread, when the map's view has been laid out. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        this.onMapLoadedCallback = callback;
        if (callback != null && ViewCompat.isLaidOut(frame)) {
            postMapLoaded();
        }
    }

    private void postMapLoaded() {
        handler.post(() -> {
            OnMapLoadedCallback callback = onMapLoadedCallback;
            onMapLoadedCallback = null;
            if (callback != null) {
                callback.onMapLoaded();
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        final MarkerView view = new MarkerView(frame.getContext(), options.getAnchorU(), options.getAnchorV());
        if (options.getIcon() != null) {
            view.setImageBitmap(options.getIcon().getBitmap());
        } else {
            view.setImageResource(android.R.drawable.ic_menu_mylocation);
        }
        final Marker marker = new Marker(options, () -> place(view), () -> frame.removeView(view));
        view.setTag(marker);
        view.setOnClickListener(v -> {
            if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            }
        });
        frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        place(view);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker, circle and polyline. */
    public void clear() {
        for (int i = frame.getChildCount() - 1; i >= 0; i--) {
            Object tag = frame.getChildAt(i).getTag();
            if (tag instanceof Marker) {
                ((Marker) tag).remove();
            }
        }
        circles.clear();
        polylines.clear();
    }

    /** The camera target is kept at the centre of the frame less this padding. */
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        placeMarkers();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target;
        float zoom = camera.zoom;
        if (update.bounds != null) {
            target = update.bounds.getCenter();
            Float fit = fitZoom(update.bounds, update.padding);
            if (fit != null) {
                zoom = fit;
            }
        } else {
            target = update.target;
            if (update.zoom != null) {
                zoom = update.zoom;
            }
        }
        camera = CameraPosition.fromLatLngZoom(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
        placeMarkers();
    }

    /** Lands at once: the stand-in has no animation to run. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * The largest zoom at which bounds fits inside the frame less the map padding and padding on
     * each side, or null (zoom unchanged) while the frame has no room.
     */
    private Float fitZoom(LatLngBounds bounds, int padding) {
        double width = frame.getWidth() - paddingLeft - paddingRight - 2.0 * padding;
        double height = frame.getHeight() - paddingTop - paddingBottom - 2.0 * padding;
        if (width <= 0 || height <= 0) {
            return null;
        }
        double spanX = mercatorX(bounds.northeast.longitude) - mercatorX(bounds.southwest.longitude);
        double spanY = mercatorY(bounds.southwest.latitude) - mercatorY(bounds.northeast.latitude);
        double zoom = MAX_ZOOM;
        if (spanX > 0) {
            zoom = Math.min(zoom, log2(width / (spanX * worldSize(0))));
        }
        if (spanY > 0) {
            zoom = Math.min(zoom, log2(height / (spanY * worldSize(0))));
        }
        return (float) zoom;
    }

    private void placeMarkers() {
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof MarkerView) {
                place((MarkerView) frame.getChildAt(i));
            }
        }
    }

    /** Puts the anchor point of the marker's icon on the marker's position on screen. */
    private void place(MarkerView view) {
        LatLng position = ((Marker) view.getTag()).getPosition();
        Drawable icon = view.getDrawable();
        int width = icon == null ? 0 : icon.getIntrinsicWidth();
        int height = icon == null ? 0 : icon.getIntrinsicHeight();
        double size = worldSize(camera.zoom);
        double dx = mercatorX(position.longitude) - mercatorX(camera.target.longitude);
        if (dx > 0.5) {
            dx -= 1.0;
        } else if (dx < -0.5) {
            dx += 1.0;
        }
        double dy = mercatorY(position.latitude) - mercatorY(camera.target.latitude);
        view.setTranslationX((float) (centerX() + dx * size - view.anchorU * width));
        view.setTranslationY((float) (centerY() + dy * size - view.anchorV * height));
    }

    private LatLng fromScreen(float x, float y) {
        double size = worldSize(camera.zoom);
        double mx = mercatorX(camera.target.longitude) + (x - centerX()) / size;
        double my = mercatorY(camera.target.latitude) + (y - centerY()) / size;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * my)))), mx * 360.0 - 180.0);
    }

    private float centerX() {
        return paddingLeft + (frame.getWidth() - paddingLeft - paddingRight) / 2f;
    }

    private float centerY() {
        return paddingTop + (frame.getHeight() - paddingTop - paddingBottom) / 2f;
    }

    /** Width of the world in pixels at this zoom. */
    private double worldSize(float zoom) {
        return WORLD_DP * frame.getResources().getDisplayMetrics().density * Math.pow(2.0, zoom);
    }

    /** 0 at longitude -180, 1 at +180. */
    private static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** 0 at the north edge of the Web Mercator square, 1 at the south edge. */
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }

    /** A marker's view: its icon, and which point of it sits on the marker's position. */
    private static final class MarkerView extends ImageView {
        final float anchorU;
        final float anchorV;

        MarkerView(Context context, float anchorU, float anchorV) {
            super(context);
            this.anchorU = anchorU;
            this.anchorV = anchorV;
        }
    }
}
