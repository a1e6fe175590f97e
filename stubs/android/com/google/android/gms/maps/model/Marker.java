// Stand-in for Google Maps' Marker, for running the app under Robolectric without
// Google Play services / Pushwoosh.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/** A marker on a stand-in GoogleMap (made by GoogleMap.addMarker); it keeps its options. */
public final class Marker {
    private final GoogleMap map;
    private final MarkerOptions options;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLng getPosition() { return options.getPosition(); }
    public String getTitle() { return options.getTitle(); }
    public String getSnippet() { return options.getSnippet(); }

    /** Takes the marker (and its info window, if shown) off the map. */
    public void remove() {
        map.removeMarker(this);
    }

    /** Asks the map's InfoWindowAdapter for this marker's window again and shows it. */
    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.getShownMarker() == this;
    }
}
