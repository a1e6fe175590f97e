/*
 * Serializable bean for one personal date. It holds identifiers, name, notes, type, Jewish and
 * Gregorian date strings, two flags, an update time and an optional next occurrence. Because it
 * travels as an Intent extra, every field goes through Java serialization, the Calendar included.
 * The receiving screen works on the deserialized object, not on the sender's instance, so changes
 * there do not reach the sender.
 */
package com.renvebex.simpleluach.items;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A personal date (DATES row). Passed between screens as the "MyDateItem" extra. The two flags
 * are primitives, so an item read without them counts as not after sunset and not trashed.
 */
public class MyDateItem implements Serializable {

    private String id;
    private String uniqueId;
    private String name;
    private String notes;
    private String type;
    private String jdate;
    /**
     * gdate and gdateString are set separately, and neither is derived from the other or from
     * jdate. No date format is checked here.
     */
    private String gdate;
    private String gdateString;
    private boolean isAfterSunset = false;
    private boolean trash = false;
    /**
     * updated is a boxed Long, so it stays null until set. Callers that unbox it before then get a
     * NullPointerException.
     */
    private Long updated;
    /**
     * The next Gregorian occurrence, set when the list is grouped by month.
     */
    private Calendar calendar;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getJdate() {
        return jdate;
    }

    public void setJdate(String jdate) {
        this.jdate = jdate;
    }

    public String getGdate() {
        return gdate;
    }

    public void setGdate(String gdate) {
        this.gdate = gdate;
    }

    public String getGdateString() {
        return gdateString;
    }

    public void setGdateString(String gdateString) {
        this.gdateString = gdateString;
    }

    public boolean getIsAfterSunset() {
        return isAfterSunset;
    }

    public void setIsAfterSunset(boolean isAfterSunset) {
        this.isAfterSunset = isAfterSunset;
    }

    public boolean getTrash() {
        return trash;
    }

    public void setTrash(boolean trash) {
        this.trash = trash;
    }

    public Long getUpdated() {
        return updated;
    }

    public void setUpdated(Long updated) {
        this.updated = updated;
    }

    /**
     * This can return null for an item that has not been through month grouping, so callers
     * outside that list must check before using it.
     */
    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }
}
