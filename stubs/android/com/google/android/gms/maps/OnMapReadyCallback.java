// Stand-in for Google Maps' OnMapReadyCallback, for running the app under Robolectric without
// Google Play services / Pushwoosh.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
