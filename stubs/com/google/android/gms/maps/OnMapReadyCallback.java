// Stand-in for Google Play services maps' OnMapReadyCallback, written from the app's callers.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
