// Stand-in for Google Maps v1's MapView: a plain View (no tiles) holding the map centre and zoom
// that its MapController sets and its Projection reads.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    static final int MIN_ZOOM = 1;
    static final int MAX_ZOOM = 21;

    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection(this);
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoom = MIN_ZOOM;
    private boolean builtInZoomControls;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    public void setBuiltInZoomControls(boolean on) {
        builtInZoomControls = on;
    }

    public boolean hasBuiltInZoomControls() {
        return builtInZoomControls;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoom;
    }

    void moveTo(GeoPoint point) {
        center = point;
        invalidate();
    }

    int zoomTo(int level) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
        invalidate();
        return zoom;
    }
}
