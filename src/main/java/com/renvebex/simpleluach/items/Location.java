package com.renvebex.simpleluach.items;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A point sent to and read from the synagogue service as {"lat": ..., "lng": ...}.
 */
public class Location {

    private double lat;
    private double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("lat", lat);
        json.put("lng", lng);
        return json;
    }
}
