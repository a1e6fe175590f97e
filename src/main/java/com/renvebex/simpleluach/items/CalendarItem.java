/*
 * Plain holder for what one cell of the month grid shows: its civil and Jewish day labels, the
 * Jewish month name, the cell's flags, and its Gregorian day, month and year. Every field starts
 * unset and is filled one at a time through its setter. Nothing here checks the values or links
 * them to each other.
 */
package com.renvebex.simpleluach.items;

import java.util.GregorianCalendar;

/**
 * One cell of the month grid. month is 0-based, as in Calendar.
 */
public class CalendarItem {

    private String civilDate;
    private String jewishDate;
    private String jewishMonth;
    private GregorianCalendar gregorianCalendar;
    /**
     * The five flags are boxed Booleans, so each reads as null rather than false until it is set.
     * A caller that tests an unset flag directly in an if gets a NullPointerException from
     * unboxing.
     */
    private Boolean today;
    private Boolean holiday;
    private Boolean semiHoliday;
    private Boolean shabbat;
    private Boolean currentMonth;
    /**
     * day, month and year are stored apart from gregorianCalendar. Setting one side leaves the
     * other unchanged, so a caller has to set both to keep them in step.
     */
    private int day;
    private int month;
    private int year;

    public String getCivilDate() {
        return civilDate;
    }

    public void setCivilDate(String civilDate) {
        this.civilDate = civilDate;
    }

    public String getJewishDate() {
        return jewishDate;
    }

    public void setJewishDate(String jewishDate) {
        this.jewishDate = jewishDate;
    }

    public String getJewishMonth() {
        return jewishMonth;
    }

    public void setJewishMonth(String jewishMonth) {
        this.jewishMonth = jewishMonth;
    }

    public void setGregorianCalendar(GregorianCalendar gregorianCalendar) {
        this.gregorianCalendar = gregorianCalendar;
    }

    public Boolean getToday() {
        return today;
    }

    public void setToday(Boolean today) {
        this.today = today;
    }

    public Boolean getHoliday() {
        return holiday;
    }

    public void setHoliday(Boolean holiday) {
        this.holiday = holiday;
    }

    public Boolean getSemiHoliday() {
        return semiHoliday;
    }

    public void setSemiHoliday(Boolean semiHoliday) {
        this.semiHoliday = semiHoliday;
    }

    public Boolean getShabbat() {
        return shabbat;
    }

    public void setShabbat(Boolean shabbat) {
        this.shabbat = shabbat;
    }

    public Boolean getCurrentMonth() {
        return currentMonth;
    }

    public void setCurrentMonth(Boolean currentMonth) {
        this.currentMonth = currentMonth;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
