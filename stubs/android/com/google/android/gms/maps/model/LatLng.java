// Stand-in for Google Maps v2's LatLng: a position in degrees; latitude is kept within -90..90 and
// longitude wrapped into -180..180.
package com.google.android.gms.maps.model;

/**
 * No equals here, so two LatLngs are equal only when they are the same object; Google Maps
 * compares coordinates.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        if (longitude >= -180.0 && longitude <= 180.0) {
            this.longitude = longitude;
        } else {
            this.longitude = ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        }
    }

    @Override
    public String toString() {
        return "(" + latitude + "," + longitude + ")";
    }
}
