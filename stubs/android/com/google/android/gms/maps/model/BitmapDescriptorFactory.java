// Stand-in for Google Maps' BitmapDescriptorFactory, for running the app under Robolectric without
// Google Play services / Pushwoosh.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
