package com.renvebex.simpleluach.items;

/**
 * One row of the zmanim list: the zman's display name and its formatted time.
 */
public class ZmanimItem {

    private String name;
    private String time;
    private boolean candleLighting;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isCandleLighting() {
        return candleLighting;
    }

    public void setCandleLighting(boolean candleLighting) {
        this.candleLighting = candleLighting;
    }
}
