// Stand-in for Google Maps v1's Projection: turns microdegrees into screen pixels of its MapView,
// Web-Mercator with 256 px tiles, the map centre in the middle of the view.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
    private static final double TILE = 256;
    private final MapView view;

    Projection(MapView view) {
        this.view = view;
    }

    public Point toPixels(GeoPoint in, Point out) {
        if (out == null) {
            out = new Point();
        }
        double world = TILE * Math.pow(2, view.getZoomLevel());
        GeoPoint center = view.getMapCenter();
        double dx = (worldX(in.getLongitudeE6()) - worldX(center.getLongitudeE6())) * world;
        double dy = (worldY(in.getLatitudeE6()) - worldY(center.getLatitudeE6())) * world;
        out.x = (int) Math.round(view.getWidth() / 2.0 + dx);
        out.y = (int) Math.round(view.getHeight() / 2.0 + dy);
        return out;
    }

    private static double worldX(int lonE6) {
        return lonE6 / 1E6 / 360.0 + 0.5;
    }

    private static double worldY(int latE6) {
        double lat = Math.max(-85.0511, Math.min(85.0511, latE6 / 1E6));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
