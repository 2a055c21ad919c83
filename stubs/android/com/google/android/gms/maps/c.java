// Stand-in for Google Maps v2's GoogleMap (named c here): holds the camera (target, zoom), the
// markers and polylines added, and a camera-change listener. Camera moves are applied at once (an
// "animated" move too); the listener is then told once, later, on the main thread.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.b.i;
import com.google.android.gms.maps.b.j;
import com.google.android.gms.maps.b.n;
import com.google.android.gms.maps.b.o;
import com.google.android.gms.maps.b.t;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class c {
    public static final float MIN_ZOOM = 0f;
    public static final float MAX_ZOOM = 21f;
    static final float TILE_DP = 256f;

    private final List<n> markers = new ArrayList<n>();
    private final List<t> polylines = new ArrayList<t>();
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
            e current = listener;
            if (current != null) {
                current.a();
            }
        }
    };
    private i target = new i(0, 0);
    private float zoom = 2f;
    private boolean interactive = true;
    private e listener;
    private boolean changePending;
    private View view;

    public void a(boolean interactive) {
        this.interactive = interactive;
    }

    public void a(a_2 update) {
        apply(update);
    }

    public void b(a_2 update) {
        apply(update);
    }

    public n a(o options) {
        n marker = new n(options, redraw);
        markers.add(marker);
        redraw.run();
        return marker;
    }

    public void a(t options) {
        polylines.add(options);
        redraw.run();
    }

    public void a(e listener) {
        this.listener = listener;
    }

    public void b() {
        markers.clear();
        polylines.clear();
        redraw.run();
    }

    public List<n> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public List<t> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    public i getTarget() {
        return target;
    }

    public float getZoom() {
        return zoom;
    }

    public boolean isInteractive() {
        return interactive;
    }

    void attach(View view) {
        this.view = view;
    }

    private void apply(a_2 update) {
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

    private void fit(j bounds, int padding) {
        double x1 = worldX(bounds.southwest.longitude);
        double x2 = worldX(bounds.northeast.longitude);
        double y1 = worldY(bounds.southwest.latitude);
        double y2 = worldY(bounds.northeast.latitude);
        target = new i(latitudeAt((y1 + y2) / 2), (x1 + x2) / 2 * 360.0 - 180.0);
        int width = view == null ? 0 : view.getWidth() - 2 * padding;
        int height = view == null ? 0 : view.getHeight() - 2 * padding;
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
}
