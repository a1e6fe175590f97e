// Stand-in for Google Maps' CameraUpdateFactory, for running the app under Robolectric without
// Google Play services / Pushwoosh.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition);
    }
}
