// Stand-in for Google Maps v2's CameraPosition.Builder (named c here): a(i) target, a(float) zoom,
// a() builds the CameraPosition.
package com.google.android.gms.maps.b;

public final class c {
    private i target = new i(0, 0);
    private float zoom;

    public c a(i target) {
        this.target = target;
        return this;
    }

    public c a(float zoom) {
        this.zoom = zoom;
        return this;
    }

    public CameraPosition a() {
        return new CameraPosition(target, zoom);
    }
}
