package com.renvebex.simpleluach.items;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A synagogue as the service sends it: {"id", "name", "address", "location": {"lat", "lng"}}.
 * Two synagogues are equal when their ids are, so the map can skip ones it already shows.
 */
public class Synagogue {

    private String id;
    private String name;
    private String address;
    private Location location;

    public Synagogue(JSONObject json) throws JSONException {
        id = json.getString("id");
        name = json.getString("name");
        address = json.getString("address");
        JSONObject loc = json.getJSONObject("location");
        location = new Location(loc.getDouble("lat"), loc.getDouble("lng"));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public Location getLocation() {
        return location;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Synagogue)) return false;
        return id != null && id.equals(((Synagogue) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
