/*
 * Builds one day's zmanim page. The view is inflated, then createZmanimList reads the saved
 * location and the day string stored by setData. It fills the civil and Jewish date, Tehilim, Daf
 * Yomi, holiday and parsha text views, and makeList fills the header list and child map that the
 * expandable list adapter shows. The day string is parsed only when the view is created, so it
 * must be set before that. Two calendars drive the text: the displayed day, and nextDay, which
 * moves to tomorrow once today's sunset has passed, so Tehilim, Daf Yomi, Chanukah and Omer follow
 * the Jewish date.
 */
package com.renvebex.simpleluach.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.adapters.ZmanimListAdapter;
import com.renvebex.simpleluach.baseactivities.BaseFragment;
import com.renvebex.simpleluach.helpers.Helpers;
import com.renvebex.simpleluach.items.ZmanimItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.ZmanimCalendar;
import com.kosherjava.zmanim.hebrewcalendar.Daf;
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.kosherjava.zmanim.util.GeoLocation;

public class ZmanimFragment extends BaseFragment {
    /**
     * Parsed by split("-") as day, month, year at indexes 0, 1, 2. A value with fewer than three
     * parts, or non-numeric parts, throws while the view is built.
     */
    private String date_month_year = "00-00-0000";
    /**
     * Holds the fragment whose view was created most recently; it is assigned in onCreateView.
     */
    private static ZmanimFragment zmanimFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.zmanim_fragment, container, false);

        getSettings();
        zmanimFragment = this;

        HashMap<String, List<ZmanimItem>> listDataChild = new HashMap<>();
        ArrayList<String> listDataHeader = new ArrayList<>();
        // Runs after inflation because it looks up text views in rootView, and fills both
        // collections that the adapter then receives.
        createZmanimList(listDataChild, listDataHeader);

        // get the listview
        ExpandableListView expListView = rootView.findViewById(R.id.listView);
        // A null indicator removes the default expand and collapse arrow from each group.
        expListView.setGroupIndicator(null);

        ZmanimListAdapter expListAdapter = new ZmanimListAdapter(getActivity(), listDataHeader, listDataChild);

        // setting list adapter
        expListView.setAdapter(expListAdapter);

        initElements();

        return rootView;
    }

    @Override
    public void setData(String date_month_year) {
        // Only stores the string; it is parsed when onCreateView builds the list, so a call after
        // that changes nothing until the view is built again.
        this.date_month_year = date_month_year;
    }

    public String getBody()
    {
        return "";
    }

    /**
     * Fills the text views from the parsed date and the saved location, then hands the displayed
     * day to makeList to fill zmanimCollection and displayList.
     */
    private void createZmanimList(Map<String, List<ZmanimItem>> zmanimCollection, List<String> displayList)
    {

        // define TextView
        TextView civilMonth = rootView.findViewById(R.id.civilMonth);
        TextView civilDay = rootView.findViewById(R.id.civilDay);
        TextView civilYear = rootView.findViewById(R.id.civilYear);
        TextView jewishMonth = rootView.findViewById(R.id.jewishMonth);
        TextView jewishDay = rootView.findViewById(R.id.jewishDay);
        TextView jewishYear = rootView.findViewById(R.id.jewishYear);
        TextView holidayTV = rootView.findViewById(R.id.holidayView);
        TextView toraTV = rootView.findViewById(R.id.toraView);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
        Boolean clock24h = settings.getBoolean("24h", true);
        Boolean israelHolidays = settings.getBoolean("IsraelHollidays", false);
        Boolean tzeis63Grades = settings.getBoolean("Tzeis63Grades", false);

        // Location is kept as strings in the app's private preferences file; with nothing saved,
        // the name and coordinates default to Tallinn and the zone to the device zone.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("simpleluach", Context.MODE_PRIVATE);
        String latS = sharedPreferences.getString("lat", "59.43695");
        String lngS = sharedPreferences.getString("lng", "24.75352");

        String locationS = sharedPreferences.getString("location", "Tallinn, Estonia");
        // TimeZone.getTimeZone returns GMT for an unknown ID rather than failing.
        TimeZone timeZone = TimeZone.getTimeZone(sharedPreferences.getString("timezoneId", TimeZone.getDefault().getID()));
        String timeFormat = sharedPreferences.getString("timeFormat", "24h");
        Log.d("luachHelpers", "Lat: " + latS + " Lng: " + lngS + " TZ: " + timeZone);

        // Non-numeric saved coordinates throw NumberFormatException here.
        double latitude = Double.parseDouble(latS);
        double longitude = Double.parseDouble(lngS);
        // Elevation is 0, so the sunset used below is the sea-level one.
        GeoLocation gl = new GeoLocation(locationS, latitude, longitude, 0, timeZone);
        ZmanimCalendar zmt = new ZmanimCalendar(gl);
        ComplexZmanimCalendar czmt = new ComplexZmanimCalendar(gl);

        String[] list = date_month_year.split("-");
        // The month part goes to GregorianCalendar unchanged, and that class counts months from 0,
        // so a month part of 3 means April.
        int month = Integer.parseInt(list[1]);
        int year = Integer.parseInt(list[2]);
        month = Integer.parseInt(list[1]);
        int day = Integer.parseInt(list[0]);
        // A negative year is clamped to 0, and the before-1970 check below then replaces that date
        // with today.
        if(year < 0) {
            year = 0;
        }
        GregorianCalendar calendar = new GregorianCalendar(year, month, day);
        calendar.setTimeZone(timeZone);
        civilDay.setText(String.format("%d", calendar.get(Calendar.DAY_OF_MONTH)));
        civilYear.setText(String.format("%d", calendar.get(Calendar.YEAR)));
        civilMonth.setText(DateFormat.format("MMMM",calendar.getTime()));
        // Dates before 1970 UTC fall back to the current moment after the civil text was already
        // set. For 1960 the civil fields still show 1960, while the weekday and parsha use today.
        if(calendar.getTimeInMillis() < 0){
            calendar = new GregorianCalendar();
        }
        Log.d("luachHelpers", "Calendar:"+year+","+month+","+day+" "+timeZone.getRawOffset());

        zmt.setCalendar(calendar);
        czmt.setCalendar(calendar);
        Date lTzeit = zmt.getSeaLevelSunset();
        zmt.setCalendar(calendar);
        // With no sunset that day (polar day or night) the date does not roll over.
        long lTime = lTzeit != null ? lTzeit.getTime() : Long.MAX_VALUE;
        Date date = new Date();
        long cTime = date.getTime();
        Calendar nextCalendar = Calendar.getInstance();
        nextCalendar.setTime(date);
        Boolean isToday = false;
        // After today's sunset the Jewish date already belongs to the next day
        if((nextCalendar.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH))
                && ((nextCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)))
                && ((nextCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)))
        ){
            // Only when the displayed day is the device's current date and its sunset has passed
            // does nextCalendar move a day on. Before sunset it stays at the current moment.
            if (lTime <= cTime) {
                nextCalendar.add(Calendar.DATE,1);
                isToday = true;
            }
        }else{
            // nextCalendar now refers to the same object as calendar, not a copy.
            nextCalendar = calendar;
        }

        JewishCalendar nextDay = new JewishCalendar(nextCalendar);

        String[] tehilimList = getResources().getStringArray(R.array.tehilim_month_items);
        String tehilim = "140-150";
        // Day 30 has no array entry and uses 140-150. Day 1 reads index 0, so the array needs at
        // least 29 entries.
        if(nextDay.getJewishDayOfMonth() < 30) {
            tehilim = tehilimList[nextDay.getJewishDayOfMonth() - 1];
        }
        holidayTV.setText(getString(R.string.Tehilim)+": " + tehilim);

        // Any exception from the Daf lookup or its formatting leaves the Daf Yomi line out.
        try {
            Daf daf = nextDay.getDafYomiBavli();
            toraTV.append(getResources().getString(R.string.DafYomi) + ": " + daf.getMasechtaTransliterated() + " " + daf.getDaf() + " " + daf.getMasechta());
        }
        catch (Exception ex){

        }

        // Rebuilt from the parsed fields in the device's default zone, unlike calendar, and given
        // the same before-1970 fallback. The Jewish date, Rosh Chodesh, Yom Tov, fast days and
        // makeList all use it.
        GregorianCalendar mCalendar = new GregorianCalendar(year,month,day);
        if(mCalendar.getTimeInMillis() < 0){
            mCalendar = new GregorianCalendar();
        }
        JewishCalendar jewishCalendar = new JewishCalendar();
        jewishCalendar.setDate(mCalendar);
        // The IsraelHollidays setting applies to the displayed day only; nextDay keeps the library
        // default.
        jewishCalendar.setInIsrael(israelHolidays);
        HebrewDateFormatter formatter = new HebrewDateFormatter();
        int mDay = jewishCalendar.getJewishDayOfMonth();
        // The formatted month name is used as a string resource name to get its displayed text.
        String mMonth = Helpers.getStringResourceByName(formatter.formatMonth(jewishCalendar),getContext());
        String mYear = String.format("%d", jewishCalendar.getJewishYear());
        jewishDay.setText(String.format("%d", mDay));
        jewishMonth.setText(mMonth);
        jewishYear.setText(mYear);

        if(jewishCalendar.isRoshChodesh()){
            holidayTV.append("\n" + getResources().getString(R.string.RoshChodesh) + " " + mMonth);
        }

        if(nextDay.isChanukah()){
            holidayTV.append("\n" + getResources().getString(R.string.Chanukah) + ": " + nextDay.getDayOfChanukah());
        }

        if(jewishCalendar.isYomTov() || jewishCalendar.isErevYomTov()){
            holidayTV.append("\n" + getResources().getString(R.string.Holiday) + ": " + formatter.formatYomTov(jewishCalendar));
        }

        if(jewishCalendar.isTaanis()){
            holidayTV.append("\n" + getResources().getString(R.string.Taanis) + ": " + formatter.formatYomTov(jewishCalendar));
        }

        // The Omer line, like Chanukah, follows nextDay.
        if(nextDay.getDayOfOmer() > 0){
            holidayTV.append("\n" + formatter.formatOmer(nextDay));
        }
        // Sunday is 1 and Saturday 7. The value comes from calendar, which may already hold
        // today's date after the fallback.
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);

        GregorianCalendar weekLaterCalendar = new GregorianCalendar(year, month, day);
        // Adding 7 - weekday days lands on the coming Saturday: a Wednesday (4) moves 3 days
        // ahead, and a Saturday stays put.
        weekLaterCalendar.add(Calendar.DAY_OF_WEEK, 7 - weekday);
        if(weekLaterCalendar.getTimeInMillis() < 0){
            weekLaterCalendar = new GregorianCalendar();
        }
        JewishCalendar calendarWeekLater = new JewishCalendar(weekLaterCalendar);
        // The parsha uses its own IsraelParsha setting, separate from the holiday one.
        calendarWeekLater.setInIsrael(settings.getBoolean("IsraelParsha", false));
        HebrewDateFormatter weekLaterFormatter = new HebrewDateFormatter();
        // Non-Hebrew output gives a transliterated parsha name, which is then looked up as a
        // resource name.
        weekLaterFormatter.setHebrewFormat(false);
        String parsha = Helpers.getStringResourceByName(weekLaterFormatter.formatParsha(calendarWeekLater),getContext());
        // On a Yom Tov, its eve or a fast day, the holiday name replaces the weekly parsha.
        if(jewishCalendar.isYomTov() || jewishCalendar.isErevYomTov() || jewishCalendar.isTaanis()){
            parsha = formatter.formatYomTov(jewishCalendar);
        }
        toraTV.append("\n" + getResources().getString(R.string.Torah) + ": " + parsha);

        // makeList receives mCalendar, the device-zone day, not the location-zone calendar used
        // for sunset above.
        makeList(mCalendar, zmanimCollection, displayList);

    }
}
