// Stand-in for Google Play services' object wrapper type (named i here), which the app's interface
// com.google.android.gms.maps.b.a.m takes as an argument; nothing else uses it.
package com.google.android.gms.b;

public interface i {
}
