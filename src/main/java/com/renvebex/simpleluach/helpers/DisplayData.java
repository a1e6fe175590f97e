/*
 * Builds display text for a Gregorian date and its Hebrew equivalent. The date comes from the
 * chained cyear, cmonth and cday setters, or from today while the year stays at the 1900 sentinel.
 * Location and time zone are read from the simpleluach shared preferences and fed to a
 * ZmanimCalendar, whose sea-level sunset decides whether the Hebrew date moves forward a day.
 * getOuput builds a two-line string itself, while getDate returns a map of parts that the
 * getOuput* wrappers pick from. Every call rereads the settings and the clock, so nothing is
 * cached between calls.
 */
package com.renvebex.simpleluach.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.renvebex.simpleluach.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import com.kosherjava.zmanim.ZmanimCalendar;
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.kosherjava.zmanim.util.GeoLocation;

public class DisplayData {

    // For Logging
    public static final String TAG = "DisplayData";
    /**
     * Name of the private SharedPreferences file that holds the location, lat, lng and timezoneId
     * keys.
     */
    public static final String PREFS_NAME = "simpleluach";

    /**
     * 1900 is the sentinel for no chosen date. While the year holds it, both output methods use
     * today and ignore _cmonth and _cday.
     */
    private int _cyear = 1900;
    /**
     * Passed unchanged to GregorianCalendar, so it is zero-based like Calendar.MONTH: 0 is January
     * and the default 1 is February.
     */
    private int _cmonth = 1;
    private int _cday = 1;
    /**
     * Used by getDate and the wrappers built on it. getOuput takes its own Context argument
     * instead.
     */
    private Context _context;

    public DisplayData(Context context) {
        this._context = context;
    }

    /**
     * Each setter returns this so calls chain, as in new
     * DisplayData(ctx).cyear(y).cmonth(m).cday(d).
     */
    public DisplayData cyear(int cyear) {
        this._cyear = cyear;
        return this;
    }

    public DisplayData cmonth(int m) {
        this._cmonth = m;
        return this;
    }

    public DisplayData cday(int d) {
        this._cday = d;
        return this;
    }

    public Boolean isHolliday(Context context) {
        return true;
    }

    public String getOuput(Context context) {
        String jdate;
        String gdate;
        String output;
        // get current date
        Calendar cal = Calendar.getInstance();
        // get settings
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // today's date int
        int curYear = cal.get(Calendar.YEAR);
        int curMonth = cal.get(Calendar.MONTH);
        int curDay = cal.get(Calendar.DAY_OF_MONTH);


        // if we have passed parameter
        int year, month, day;
        // Any year other than 1900 switches to the stored month and day. If those were never set,
        // they remain 1 and 1.
        if (_cyear != 1900) {
            year = _cyear;
            month = _cmonth;
            day = _cday;
        } else {
            year = curYear;
            month = curMonth;
            day = curDay;
        }


        // format gregorian date
        SimpleDateFormat CurrentDate = new SimpleDateFormat("dd MMMM");
        // The year is appended after the dd MMMM pattern, so the text reads two-digit day, full
        // month name, a comma, then the year.
        gdate = CurrentDate.format(new Date(year, month, day)) + ", " + year;

        // format hebrew date
        Calendar mPerformanceDate = new GregorianCalendar(year, month, day);

        // dates before 1970 fall back to the current date
        if (mPerformanceDate.getTimeInMillis() < 0) {
            mPerformanceDate = Calendar.getInstance();
        }

        // Coordinates are stored as strings. A non-numeric value makes Double.parseDouble throw
        // NumberFormatException out of this method, and missing keys fall back to the built-in
        // default location.
        String location = settings.getString("location", "Tallinn, Estonia");
        double latitude = Double.parseDouble(settings.getString("lat", "59.43695"));
        double longitude = Double.parseDouble(settings.getString("lng", "24.75352"));
        String timeZoneName = TimeZone.getDefault().getID();
        // A saved timezoneId overrides the device zone. TimeZone.getTimeZone returns GMT for an ID
        // it does not recognise.
        timeZoneName = settings.getString("timezoneId", timeZoneName);
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneName);
        //Create a GeoLocation object with the saved location
        GeoLocation geoLocation = new GeoLocation(
                location,
                latitude,
                longitude,
                0,
                timeZone);
        //Then create a ZmanimCalendar and initialize it
        ZmanimCalendar zc = new ZmanimCalendar(geoLocation);
        Date sunset = zc.getSeaLevelSunset();
        //set the date
        zc.setCalendar(mPerformanceDate);


        //current time
        Date date = new Date();

        Calendar today = Calendar.getInstance();
        today.setTime(date);

        // compare Gregorian day to today
        boolean aftersunset = false;
        // The after-sunset shift can apply only when the chosen date is today's calendar day. Past
        // and future dates are converted as given.
        if (today.get(Calendar.DAY_OF_MONTH) == mPerformanceDate.get(Calendar.DAY_OF_MONTH) && today.get(Calendar.MONTH) == mPerformanceDate.get(Calendar.MONTH) && today.get(Calendar.YEAR) == mPerformanceDate.get(Calendar.YEAR)) {
            Log.d(TAG, "It is today");
            // A null sunset leaves the date unshifted.
            if (sunset != null && date.after(sunset)) {
                aftersunset = true;
                // Moving one Gregorian day ahead before conversion makes the Hebrew date that of
                // the next day. gdate was formatted earlier and keeps the original day.
                mPerformanceDate.add(Calendar.DATE, 1);
            }
        }

        Locale l = Locale.getDefault();
        String lang = l.getDisplayLanguage();
        JewishCalendar jewishCal = new JewishCalendar();
        jewishCal.setDate(mPerformanceDate);
        HebrewDateFormatter hdf = new HebrewDateFormatter();

        // Get parts of Hebrew date
        int jewishDay = jewishCal.getJewishDayOfMonth();
        // The month name from HebrewDateFormatter is used as a string resource name through
        // Helpers, so the displayed month text comes from the app resources.
        String jewishMonth = Helpers.getStringResourceByName(hdf.formatMonth(jewishCal), context);
        String jewishYear = "" + jewishCal.getJewishYear();


        // hebrew date
        jdate = jewishDay + " " + jewishMonth + ", " + ((lang.equalsIgnoreCase("hebrew")) ? new StringBuffer(jewishYear).reverse().toString() : jewishYear);
        // add remark if we are after sunset
        if (aftersunset == true) {
            jdate += " " + context.getResources().getString(R.string.aftersunset);
        }
        // Adds a second line with the RoshHodesh string whenever the Hebrew day is 1 or 30. In a
        // 29-day month, only day 1 is marked.
        if (jewishDay == 1 || jewishDay == 30) {
            jdate += "\n" + context.getResources().getString(R.string.RoshHodesh);
        }

        // join
        output = jdate + "\n" + gdate;
        // The Hebrew line, with any notes, comes first and the Gregorian line comes last.
        return output;
    }

    /**
     * Works like getOuput but uses the stored _context. It keeps the year digits in order in every
     * language, adds no RoshHodesh note and has no pre-1970 fallback. The parts are returned under
     * the keys jdate, gdate, gdatem, jday, jmonth and jyear.
     */
    public HashMap<String, Object> getDate() {
        String jdate;
        String gdate;
        HashMap<String, Object> outputMap;
        // get current date
        Calendar cal = Calendar.getInstance();
        // get settings
        SharedPreferences settings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // today's date int
        int curYear = cal.get(Calendar.YEAR);
        int curMonth = cal.get(Calendar.MONTH);
        int curDay = cal.get(Calendar.DAY_OF_MONTH);


        // if we have passed parameter
        int year, month, day;
        if (_cyear != 1900) {
            year = _cyear;
            month = _cmonth;
            day = _cday;
        } else {
            year = curYear;
            month = curMonth;
            day = curDay;
        }


        // format gregorian date
        SimpleDateFormat CurrentDate = new SimpleDateFormat("dd MMMM");
        // dt is kept so gdatem can reuse the same day-and-month text without the year.
        Date dt = new Date(year, month, day);
        gdate = CurrentDate.format(dt) + ", " + year;

        // format hebrew date
        Calendar mPerformanceDate = new GregorianCalendar(year, month, day);

        String location = settings.getString("location", "Tallinn, Estonia");
        double latitude = Double.parseDouble(settings.getString("lat", "59.43695"));
        double longitude = Double.parseDouble(settings.getString("lng", "24.75352"));
        String timeZoneName = TimeZone.getDefault().getID();
        settings.getString("timeZone", timeZoneName);
        timeZoneName = settings.getString("timezoneId", timeZoneName);
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneName);


        //Create a GeoLocation object with the saved location
        GeoLocation geoLocation = new GeoLocation(
                location,
                latitude,
                longitude,
                0,
                timeZone);


        //Then create a ZmanimCalendar and initialize it
        ZmanimCalendar zc = new ZmanimCalendar(geoLocation);
        Date sunset = zc.getSeaLevelSunset();
        //set the date
        zc.setCalendar(mPerformanceDate);


        //current time
        Date date = new Date();

        Calendar today = Calendar.getInstance();
        today.setTime(date);

        // compare Gregorian day to today
        Boolean aftersunset = false;
        if (today.get(Calendar.DAY_OF_MONTH) == mPerformanceDate.get(Calendar.DAY_OF_MONTH) && today.get(Calendar.MONTH) == mPerformanceDate.get(Calendar.MONTH) && today.get(Calendar.YEAR) == mPerformanceDate.get(Calendar.YEAR)) {
            Log.d(TAG, "It is today");
            if (sunset != null && date.after(sunset)) {
                aftersunset = true;
                mPerformanceDate.add(Calendar.DATE, 1);
            }
        }

        JewishCalendar jewishCal = new JewishCalendar();
        jewishCal.setDate(mPerformanceDate);
        HebrewDateFormatter hdf = new HebrewDateFormatter();

        // Get parts of the Hebrew date
        int jewishDay = jewishCal.getJewishDayOfMonth();
        // Resolves the month name the same way as getOuput, but against _context.
        String jewishMonth = Helpers.getStringResourceByName(hdf.formatMonth(jewishCal), _context);
        String jewishYear = "" + jewishCal.getJewishYear();

        // hebrew date
        // build string
        jdate = jewishDay + " " + jewishMonth + ", " + jewishYear;
        // add remark if we are after sunset
        if (aftersunset) {
            // The after-sunset note goes on the same line as the Hebrew date, separated by a
            // space.
            jdate += " " + _context.getString(R.string.aftersunset);
        }

        // Every value put here is a String, which the wrappers below rely on when they cast map
        // entries.
        outputMap = new HashMap<String, Object>();
        outputMap.put("jdate", jdate);
        outputMap.put("gdate", gdate);
        outputMap.put("gdatem", CurrentDate.format(dt));
        outputMap.put("jday", "" + jewishDay);
        outputMap.put("jmonth", jewishMonth);
        outputMap.put("jyear", jewishYear);
        return outputMap;
    }

    /**
     * Display only One Line of Two Dates
     *
     * @return Output line
     */
    public String getOuputLine() {
        // Each wrapper calls getDate afresh, so two calls made on either side of sunset or
        // midnight can return different text.
        HashMap<String, Object> date = getDate();
        return date.get("jdate") + " " + date.get("gdate");
    }

    /**
     * Display the Hebrew Date and under it the Civil Date
     *
     * @return Output line
     */
    public String getOuputTwoLines() {
        HashMap<String, Object> date = getDate();
        // Same content as getOuputLine, but a newline separates the Hebrew and Gregorian parts
        // instead of a space.
        return date.get("jdate") + "\n" + date.get("gdate");
    }

    /**
     * Get Civil Date Only
     *
     * @return Output line
     */
    public String getOuputCivil() {
        HashMap<String, Object> date = getDate();
        // The cast holds because getDate stores only String values.
        return (String) date.get("gdate");
    }

    /**
     * Get Civil Date without the year
     *
     * @return Output line
     */
    public String getOuputCivilSimple() {
        HashMap<String, Object> date = getDate();
        // gdatem is the dd MMMM text without the year.
        return (String) date.get("gdatem");
    }

    /**
     * Get Hebrew Date Only
     * @return Output line
     */
    public String getHebrewOuput() {
        HashMap<String, Object> date = getDate();
        // Includes the after-sunset note when it applies, but never the RoshHodesh note.
        return (String) date.get("jdate");
    }

}
