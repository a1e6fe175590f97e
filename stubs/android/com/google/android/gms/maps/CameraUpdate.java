// Stand-in for Google Maps' CameraUpdate, for running the app under Robolectric without
// Google Play services / Pushwoosh.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move: the position the camera ends at. */
public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
