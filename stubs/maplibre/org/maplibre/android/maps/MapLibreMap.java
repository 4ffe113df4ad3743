/*
 * Stand-in for the MapLibre map renderer (its native renderer cannot run here): only the members this
 * project calls, keeping their state in memory and calling back; it draws nothing.
 */
package org.maplibre.android.maps;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.location.LocationComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * The map: its style, camera, projection and location component. Camera moves and style loads end on
 * the main looper.
 */
public final class MapLibreMap {
    public interface OnMapClickListener {
        /** True when the click was handled. */
        boolean onMapClick(LatLng point);
    }

    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }

    private static final double MAX_ZOOM = 25.5;

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Projection projection = new Projection(this);
    private final LocationComponent locationComponent = new LocationComponent();
    private final List<OnMapClickListener> clickListeners = new ArrayList<>();
    private Style style;
    private int styleLoads;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private double minZoom;
    private Runnable pendingMove;
    private CancelableCallback pendingCallback;

    MapLibreMap(MapView mapView) {
        this.mapView = mapView;
    }

    public MapView getMapView() {
        return mapView;
    }

    /** Null while a style loads. */
    public Style getStyle() {
        return style;
    }

    /**
     * Replaces the style with the builder's, which is read at once (a malformed style throws) and
     * becomes the map's style, telling the callback, unless another style is set before that.
     */
    public void setStyle(Style.Builder builder, Style.OnStyleLoaded callback) {
        Style loaded = builder.build();
        style = null;
        int load = ++styleLoads;
        handler.post(() -> {
            if (load != styleLoads) return;
            style = loaded;
            callback.onStyleLoaded(loaded);
        });
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update, CancelableCallback callback) {
        cancelPendingMove();
        cameraPosition = clamp(update.getCameraPosition(this));
        if (callback != null) callback.onFinish();
    }

    /** The camera reaches the update's position after the duration; a new move before that cancels it. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        cancelPendingMove();
        CameraPosition target = clamp(update.getCameraPosition(this));
        pendingCallback = callback;
        pendingMove = () -> {
            pendingMove = null;
            pendingCallback = null;
            cameraPosition = target;
            if (callback != null) callback.onFinish();
        };
        handler.postDelayed(pendingMove, durationMs);
    }

    public double getMinZoomLevel() {
        return minZoom;
    }

    public void setMinZoomPreference(double minZoom) {
        this.minZoom = minZoom;
        cameraPosition = clamp(cameraPosition);
    }

    public Projection getProjection() {
        return projection;
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        clickListeners.add(listener);
    }

    /** A tap on the map view at the view's pixel (x, y): the listeners hear of it until one handles it. */
    void onTap(float x, float y) {
        LatLng point = projection.fromScreenLocation(new PointF(x, y));
        for (OnMapClickListener listener : new ArrayList<>(clickListeners)) {
            if (listener.onMapClick(point)) return;
        }
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    private CameraPosition clamp(CameraPosition position) {
        double zoom = Math.max(minZoom, Math.min(MAX_ZOOM, position.zoom));
        return new CameraPosition(position.target, zoom, position.tilt, position.bearing);
    }

    private void cancelPendingMove() {
        if (pendingMove == null) return;
        handler.removeCallbacks(pendingMove);
        CancelableCallback cancelled = pendingCallback;
        pendingMove = null;
        pendingCallback = null;
        if (cancelled != null) cancelled.onCancel();
    }
}
