// Stand-in for Google Maps v2's Marker (named n here): a marker on the map made from options o.
// Until its own a(...) setters are called it shows what its options hold now, so moving the
// options moves the marker (MainActivity moves its car marker that way).
package com.google.android.gms.maps.b;

public final class n {
    private final o options;
    private final Runnable onChange;
    private a_2 icon;
    private boolean iconSet;
    private i position;

    public n(o options, Runnable onChange) {
        this.options = options;
        this.onChange = onChange;
    }

    public void a(a_2 icon) {
        this.icon = icon;
        iconSet = true;
        onChange.run();
    }

    public void a(i position) {
        this.position = position;
        onChange.run();
    }

    public a_2 getIcon() {
        return iconSet ? icon : options.getIcon();
    }

    public i getPosition() {
        return position != null ? position : options.getPosition();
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
