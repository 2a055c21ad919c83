// Stand-in for Google Maps v1's MapController: moves and zooms the MapView it belongs to.
package com.google.android.maps;

public class MapController {
    private final MapView view;

    MapController(MapView view) {
        this.view = view;
    }

    public void setCenter(GeoPoint point) {
        view.moveTo(point);
    }

    public int setZoom(int zoomLevel) {
        return view.zoomTo(zoomLevel);
    }
}
