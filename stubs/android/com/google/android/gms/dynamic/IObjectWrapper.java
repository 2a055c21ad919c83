// Stand-in for Google Play services' IObjectWrapper, which the app's interface
// com.google.android.gms.maps.b.a.m takes as an argument; nothing else uses it.
package com.google.android.gms.dynamic;

public interface IObjectWrapper {
}
