package com.renvebex.simpleluach.common.items;

/**
 * A device position; (0, 0) stands for "no location".
 */
public class LocationItem {

    public final double lat;
    public final double lng;

    public LocationItem(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
