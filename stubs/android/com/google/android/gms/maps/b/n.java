// Stand-in for Google Maps v2's Marker (named n here): a marker on the map made from options o.
// It takes the icon and position that its options hold when it is added; later changes to the
// options don't reach it, only its own a(...) setters do.
package com.google.android.gms.maps.b;

public final class n {
    private final o options;
    private final Runnable onChange;
    private a_2 icon;
    private i position;

    public n(o options, Runnable onChange) {
        this.options = options;
        this.onChange = onChange;
        icon = options.getIcon();
        position = options.getPosition();
    }

    public void a(a_2 icon) {
        this.icon = icon;
        onChange.run();
    }

    public void a(i position) {
        this.position = position;
        onChange.run();
    }

    public a_2 getIcon() {
        return icon;
    }

    public i getPosition() {
        return position;
    }

    public float getAnchorU() {
        return options.getAnchorU();
    }

    public float getAnchorV() {
        return options.getAnchorV();
    }

    public o getOptions() {
        return options;
    }
}
