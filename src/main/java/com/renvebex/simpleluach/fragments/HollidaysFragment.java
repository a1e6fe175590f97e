/*
 * Lists the holidays, fasts and Chanukah days of the coming year, grouped under civil month
 * headings in an expandable list. update() runs RetrieveHollidaysList, which fills its own map and
 * header list on a background thread through createHollidaysList. onPostExecute then swaps them
 * into the fields and hands them to the adapter, so the adapter only sees a finished result. Some
 * month lists also get an ad item, chosen by a running count of days.
 */
package com.renvebex.simpleluach.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.adapters.HollidaysListAdapter;
import com.renvebex.simpleluach.baseactivities.BaseFragment;
import com.renvebex.simpleluach.functions.UserFunctions;
import com.renvebex.simpleluach.items.HollidayItem;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.kosherjava.zmanim.util.GeoLocation;

public class HollidaysFragment extends BaseFragment {
    /**
     * Replaced wholesale by each finished task, never edited in place. The adapter gets the new
     * objects through setData.
     */
    private Map<String, List<HollidayItem>> hollidayItems = new HashMap<String, List<HollidayItem>>();
    private List<String> times = new ArrayList<String>();
    private HollidaysListAdapter expListAdapter;
    /**
     * Read in onCreateView on the UI thread, which runs before onActivityCreated starts the task
     * that uses it.
     */
    private String chanukahString;

    public HollidaysFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.hollidays_fragment, container, false);

        initElements();

        ExpandableListView expListView = (ExpandableListView) rootView.findViewById(R.id.listView);

        // preparing list data
        expListView.setGroupIndicator(null);
        expListAdapter = new HollidaysListAdapter(getActivity(), times, hollidayItems);
        expListView.setAdapter(expListAdapter);

        chanukahString = getContext().getResources().getString(R.string.Chanukah);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Loading starts before super.onActivityCreated, once the view and adapter from
        // onCreateView exist.
        update();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void update() {
        // From HONEYCOMB on, plain execute uses a serial executor. The thread pool lets this task
        // run without waiting behind other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new RetrieveHollidaysList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new RetrieveHollidaysList().execute();
        }
    }

    private class RetrieveHollidaysList extends AsyncTask<Void, Void, Void> {
        /**
         * Fresh for each task, so two overlapping runs never write into the same collections.
         */
        Map<String, List<HollidayItem>> hollidayItemsLocal = new HashMap<String, List<HollidayItem>>();
        List<String> timesLocal = new ArrayList<String>();

        @Override
        protected Void doInBackground(Void... voids) {
            createHollidaysList(hollidayItemsLocal, timesLocal);
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            // Progress is shown here and hidden again in onPostExecute.
            setProgress(true);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            times = timesLocal;
            hollidayItems = hollidayItemsLocal;

            expListAdapter.setData(times, hollidayItems);
            expListAdapter.notifyDataSetChanged();
            setProgress(false);
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }


    private void createHollidaysList(Map<String, List<HollidayItem>> listDataChild, List<String> listDataHeader)
    {
        // Runs on the background thread, where the fragment may already be detached; the view
        // keeps its context.
        UserFunctions userFunctions = new UserFunctions(rootView.getContext());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
        Boolean is24hFormat = preferences.getBoolean("24h", true);
        Boolean IsraelHollidaysList = preferences.getBoolean("IsraelHollidays", false);

        final SharedPreferences settings = rootView.getContext().getSharedPreferences("simpleluach", Context.MODE_PRIVATE);
        // Saved location values, with fixed defaults when none is stored. The coordinates are
        // strings, and Double.parseDouble throws NumberFormatException for text that is not a
        // number.
        String Lat = settings.getString("lat", "59.43695");
        String Lng = settings.getString("lng", "24.75352");
        String Location = settings.getString("location", "Tallinn, Estonia");
        String timeZoneID = settings.getString("timezoneId", TimeZone.getDefault().getID());
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneID);
        String timeFormat = settings.getString("timeFormat", "24h");

        Log.d("luachHelpers", "Lat: " + Lat + " Lng: " + Lng + " TZ: " + timeZone);

        double latitude = Double.parseDouble(Lat);
        double longtitude = Double.parseDouble(Lng);

        GeoLocation geoLocation = new GeoLocation(Location, latitude, longtitude, 0, timeZone);

        JewishCalendar jewishCalendar = new JewishCalendar();
        // Set from the IsraelHollidays preference, this changes which days the calendar reports as
        // Yom Tov.
        jewishCalendar.setInIsrael(IsraelHollidaysList);

        // Month names in the default locale, indexed by Calendar.MONTH, which counts from 0.
        String[] months = new DateFormatSymbols().getMonths();

        GregorianCalendar calendar = new GregorianCalendar();
        HebrewDateFormatter hdf = new HebrewDateFormatter();

        String heading = "";
        int hollidaysC = 0;
        // The calendar advances before each check, so the 366 passes cover tomorrow through 366
        // days ahead, and today is never listed.
        for (int i = 0; i <= 365; i++) {
            calendar.add(Calendar.DATE, 1);
            jewishCalendar.setDate(calendar);

            heading = months[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.YEAR);

            // A month heading is created on each day that lacks one and removed at the end of that
            // day if its list is still empty. Since days advance in order, headings stay
            // chronological, and a month with no holiday gets none.
            if (!listDataChild.containsKey(heading)) {
                listDataChild.put(heading, new ArrayList<HollidayItem>());
                listDataHeader.add(heading);
            }

            List<HollidayItem> hollidayItemList = listDataChild.get(heading);

            // Yom Tov and fast days share formatYomTov for their name. A Chanukah day adds a
            // second item, so one day can yield two.
            if (jewishCalendar.isYomTov() || jewishCalendar.isTaanis()) {
                hollidayItemList.add(createHollidayItem(calendar, jewishCalendar, hdf.formatYomTov(jewishCalendar)));
            }

            if (jewishCalendar.isChanukah()) {
                hollidayItemList.add(createHollidayItem(calendar, jewishCalendar, chanukahString + ": " + jewishCalendar.getDayOfChanukah()));
            }

            //Add an ads item to every tenth day with hollidays, unless ads are disabled

            if (hollidayItemList.size() > 0) {
                // An ad row is appended only when the month list holds exactly one item and the
                // counter is 10, 20, 30 and so on. The counter counts days whose month list is
                // non-empty. isAdded leaves it out once the screen is gone. The ad item carries
                // only the AddAds name.
                if(hollidayItemList.size() == 1 && hollidaysC % 10 == 0 && hollidaysC > 9 && isAdded() && !userFunctions.isNoAds()) {
                    HollidayItem hollidayItem = new HollidayItem();
                    hollidayItem.setName(rootView.getContext().getResources().getString(R.string.AddAds));
                    hollidayItemList.add(hollidayItem);
                }

                // Stores the same list object back. The count then rises on every later day of
                // that month too: a month whose only holiday falls on the 3rd adds to it on the
                // 3rd and on each following day.
                listDataChild.put(heading, hollidayItemList);
                hollidaysC = hollidaysC + 1;
            } else {
                // Drops the heading that was added earlier on this same day.
                listDataChild.remove(heading);
                listDataHeader.remove(heading);
            }
        }
    }

    /**
     * Stores the calendar object it is given, which the loop keeps advancing. Both date strings
     * are computed here, at call time.
     */
    private HollidayItem createHollidayItem(GregorianCalendar calendar, JewishCalendar jewishCalendar, String name)
    {
        HebrewDateFormatter hdf = new HebrewDateFormatter();

        HollidayItem hollidayItem = new HollidayItem();
        hollidayItem.setCalendar(calendar);
        hollidayItem.setName(name);

        // Keeps only the text before the first comma of the formatted Hebrew date.
        String jewishDate = hdf.format(jewishCalendar).replaceAll(",.*", "");
        hollidayItem.setJewishDate(jewishDate);

        // "dd" pads to two digits, so day 7 becomes "07".
        String gregorianDate = (new SimpleDateFormat("dd")).format(calendar.getTime());
        hollidayItem.setGregorianDate(gregorianDate);

        return hollidayItem;
    }
}
