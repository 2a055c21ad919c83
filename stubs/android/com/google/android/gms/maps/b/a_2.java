// Stand-in for Google Maps v2's BitmapDescriptor (named a_2 here): a marker picture, held as the
// drawable resource it comes from.
package com.google.android.gms.maps.b;

public final class a_2 {
    private final int resourceId;

    public a_2(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
