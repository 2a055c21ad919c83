// Stand-in for Google Maps v2's LatLngBounds.Builder (named k here): a(i) takes in a point,
// a() gives the smallest bounds holding all points taken in.
package com.google.android.gms.maps.b;

public final class k {
    private double south = Double.POSITIVE_INFINITY;
    private double north = Double.NEGATIVE_INFINITY;
    private double west = Double.POSITIVE_INFINITY;
    private double east = Double.NEGATIVE_INFINITY;

    public k a(i point) {
        south = Math.min(south, point.latitude);
        north = Math.max(north, point.latitude);
        west = Math.min(west, point.longitude);
        east = Math.max(east, point.longitude);
        return this;
    }

    public j a() {
        if (south > north) {
            throw new IllegalStateException("no points included");
        }
        return new j(new i(south, west), new i(north, east));
    }
}
