// Stand-in for Google Maps' Projection, for running the app under Robolectric without
// Google Play services / Pushwoosh.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** Web Mercator (256 dp tiles) centred on the camera target in a view of the given size. */
public final class Projection {
    private final CameraPosition camera;
    private final int width, height;
    private final double worldSize;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.worldSize = 256 * density * Math.pow(2, camera.zoom);
    }

    public Point toScreenLocation(LatLng location) {
        LatLng t = camera.target;
        return new Point((int) Math.round(width / 2.0 + x(location) - x(t)), (int) Math.round(height / 2.0 + y(location) - y(t)));
    }

    private double x(LatLng p) {
        return (p.longitude + 180) / 360 * worldSize;
    }

    private double y(LatLng p) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, p.latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }
}
