// Stand-in for Google Maps v2's MarkerOptions (named o here): icon, anchor (fractions of the icon,
// default bottom centre) and position of a marker to add.
package com.google.android.gms.maps.b;

public final class o {
    private a_2 icon;
    private float anchorU = 0.5f;
    private float anchorV = 1.0f;
    private i position;

    public o a(a_2 icon) {
        this.icon = icon;
        return this;
    }

    public o a(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public o a(i position) {
        this.position = position;
        return this;
    }

    public a_2 getIcon() {
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public i getPosition() {
        return position;
    }
}
