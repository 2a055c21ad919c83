// Stand-in for Google Maps v2's OnCameraChangeListener (named e here): told after the camera moved.
package com.google.android.gms.maps;

public interface e {
    void a();
}
