// Stand-in for Google Maps v2's Marker: a marker on the map made from MarkerOptions. It takes the
// icon and position that its options hold when it is added; later changes to the options don't
// reach it, only its own setters do.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private final Runnable onChange;
    private BitmapDescriptor icon;
    private LatLng position;

    public Marker(MarkerOptions options, Runnable onChange) {
        this.options = options;
        this.onChange = onChange;
        icon = options.getIcon();
        position = options.getPosition();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        onChange.run();
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public float getAnchorU() {
        return options.getAnchorU();
    }

    public float getAnchorV() {
        return options.getAnchorV();
    }

    public MarkerOptions getOptions() {
        return options;
    }
}
