// Stand-in for Google Maps v2's CameraUpdateFactory (named b_2 here): makes camera updates a_2.
package com.google.android.gms.maps;

import com.google.android.gms.maps.b.CameraPosition;
import com.google.android.gms.maps.b.j;

public final class b_2 {

    private b_2() {
    }

    public static a_2 a(CameraPosition position) {
        return new a_2(position, null, 0);
    }

    public static a_2 a(j bounds, int padding) {
        return new a_2(null, bounds, padding);
    }
}
