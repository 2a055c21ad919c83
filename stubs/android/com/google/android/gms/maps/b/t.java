// Stand-in for Google Maps v2's PolylineOptions (named t here): points, width in px and ARGB colour
// of a line to add.
package com.google.android.gms.maps.b;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class t {
    private final List<i> points = new ArrayList<i>();
    private float width = 10f;
    private int color = 0xFF000000;

    public t a(i from, i to) {
        points.add(from);
        points.add(to);
        return this;
    }

    public t a(float width) {
        this.width = width;
        return this;
    }

    public t a(int color) {
        this.color = color;
        return this;
    }

    public List<i> getPoints() {
        return Collections.unmodifiableList(points);
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }
}
