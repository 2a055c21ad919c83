// Stand-in for Google Maps v2's CameraPosition (the code never names it; built by c): the camera
// target and zoom.
package com.google.android.gms.maps.b;

public final class CameraPosition {
    public final i target;
    public final float zoom;

    public CameraPosition(i target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
