// Stand-in for Google Maps' BitmapDescriptor, for running the app under Robolectric without
// Google Play services / Pushwoosh.
package com.google.android.gms.maps.model;

/** A marker image: here the drawable resource it comes from. */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
