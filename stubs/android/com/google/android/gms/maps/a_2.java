// Stand-in for Google Maps v2's CameraUpdate (named a_2 here): either a camera position, or bounds
// to fit into the map's view with a padding in px; the map c applies it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.b.CameraPosition;
import com.google.android.gms.maps.b.j;

public final class a_2 {
    final CameraPosition position;
    final j bounds;
    final int padding;

    a_2(CameraPosition position, j bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }
}
