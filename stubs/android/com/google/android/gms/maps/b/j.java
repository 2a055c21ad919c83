// Stand-in for Google Maps v2's LatLngBounds (named j here): the south-west and north-east corners.
package com.google.android.gms.maps.b;

public final class j {
    public final i southwest;
    public final i northeast;

    public j(i southwest, i northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
