// Stand-in for Google Maps v2's GoogleMap: holds the camera (target, zoom), the markers and
// polylines added, and a camera-change listener. Camera moves are applied at once (an animated move
// too); the listener is then told once, later, on the main thread. a(boolean) keeps a flag that the
// car page sets while its map is expanded; nothing here reads it.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    public static final float MIN_ZOOM = 0f;
    public static final float MAX_ZOOM = 21f;
    static final float TILE_DP = 256f;

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable redraw = new Runnable() {
        public void run() {
            if (view != null) {
                view.invalidate();
            }
        }
    };
    private final Runnable cameraChanged = new Runnable() {
        public void run() {
            changePending = false;
            OnCameraChangeListener current = listener;
            if (current != null) {
                current.onCameraChange(getCameraPosition());
            }
        }
    };
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2f;
    private boolean interactive = true;
    private OnCameraChangeListener listener;
    private boolean changePending;
    private View view;

    public void a(boolean interactive) {
        this.interactive = interactive;
    }

    public void moveCamera(CameraUpdate update) {
        apply(update);
    }

    public void animateCamera(CameraUpdate update) {
        apply(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, redraw);
        markers.add(marker);
        redraw.run();
        return marker;
    }

    /**
     * Returns nothing here, while Google Maps' addPolyline returns the Polyline it adds.
     */
    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
        redraw.run();
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.listener = listener;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        redraw.run();
    }

    /**
     * The real GoogleMap has no such getter; here it gives a read-only view of the live list.
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public List<PolylineOptions> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public boolean isInteractive() {
        return interactive;
    }

    void attach(View view) {
        this.view = view;
    }

    private void apply(CameraUpdate update) {
        if (update.position != null) {
            target = update.position.target;
            zoom = clampZoom(update.position.zoom);
        } else {
            fit(update.bounds, update.padding);
        }
        redraw.run();
        if (!changePending) {
            changePending = true;
            handler.post(cameraChanged);
        }
    }

    private void fit(LatLngBounds bounds, int padding) {
        double x1 = worldX(bounds.southwest.longitude);
        double x2 = worldX(bounds.northeast.longitude);
        double y1 = worldY(bounds.southwest.latitude);
        double y2 = worldY(bounds.northeast.latitude);
        target = new LatLng(latitudeAt((y1 + y2) / 2), (x1 + x2) / 2 * 360.0 - 180.0);
        int width = view == null ? 0 : view.getWidth() - 2 * padding;
        int height = view == null ? 0 : view.getHeight() - 2 * padding;
        // With no view, or a view not yet laid out, this stub centres on the bounds and keeps the
        // old zoom; Google Maps throws an IllegalStateException instead.
        if (width <= 0 || height <= 0) {
            return;
        }
        double tile = TILE_DP * view.getResources().getDisplayMetrics().density;
        double zx = log2(width / (Math.abs(x2 - x1) * tile));
        double zy = log2(height / (Math.abs(y2 - y1) * tile));
        zoom = clampZoom((float) Math.min(zx, zy));
    }

    private static float clampZoom(float z) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    static double worldX(double longitude) {
        return longitude / 360.0 + 0.5;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latitudeAt(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }
}
