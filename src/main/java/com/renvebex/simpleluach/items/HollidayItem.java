package com.renvebex.simpleluach.items;

import java.util.Calendar;

/**
 * One row of the holidays list (and of a personal date's future occurrences). An ad row carries
 * only its name.
 */
public class HollidayItem {

    private String name;
    private String jewishDate;
    private String gregorianDate;
    private Calendar calendar;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJewishDate() {
        return jewishDate;
    }

    public void setJewishDate(String jewishDate) {
        this.jewishDate = jewishDate;
    }

    public String getGregorianDate() {
        return gregorianDate;
    }

    public void setGregorianDate(String gregorianDate) {
        this.gregorianDate = gregorianDate;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }
}
