package common.constants;

import java.io.Serializable;

/**
 * One eruv of the list, passed to the details screen as the "EruvItem" extra. coordinates and
 * eruvCheckItem stay null when the server sends none; an ad row carries only its name.
 */
public class EruvItem implements Serializable {

    private String name;
    private String location;
    private String phone;
    private String email;
    private String url;
    /**
     * Names the eruv's KML on the server and its cached file.
     */
    private String key;
    /**
     * Epoch milliseconds of the last KML change; a cached file older than this is fetched again.
     */
    private Long updated;
    private Coordinates coordinates;
    private EruvCheckItem eruvCheckItem;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Long getUpdated() {
        return updated;
    }

    public void setUpdated(Long updated) {
        this.updated = updated;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    public EruvCheckItem getEruvCheckItem() {
        return eruvCheckItem;
    }

    public void setEruvCheckItem(EruvCheckItem eruvCheckItem) {
        this.eruvCheckItem = eruvCheckItem;
    }
}
