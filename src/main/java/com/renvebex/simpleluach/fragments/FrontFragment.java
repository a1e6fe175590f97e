/*
 * Builds the home screen: today's civil date, the zmanim list, the Jewish date, a line for Tehilim
 * or the day's holiday, and shortcuts to other screens. One Calendar made at the start is shared
 * by all the steps and captured by the click listeners. The zmanim list is built from it first;
 * after that it moves a day ahead if sunset has passed, so the Jewish date and both openZmanim
 * taps use the shifted day. The holiday line is written several times in a fixed order, and the
 * last matching case is what shows.
 */
package com.renvebex.simpleluach.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvebex.simpleluach.CompassActivity;
import com.renvebex.simpleluach.EruvActivity;
import com.renvebex.simpleluach.MapsActivity;
import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.SettingsActivity;
import com.renvebex.simpleluach.SimpleLuachActivity;
import com.renvebex.simpleluach.ZmanimActivity;
import com.renvebex.simpleluach.adapters.ZmanimListAdapter;
import com.renvebex.simpleluach.baseactivities.BaseFragment;
import com.renvebex.simpleluach.helpers.Helpers;
import com.renvebex.simpleluach.items.ZmanimItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;

public class FrontFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.front_layout, container, false);

        initElements();

        //set current date
        final Calendar gregorianCalendar = Calendar.getInstance(Locale.getDefault());

        getSettings();

        //set Israel Hollidays setting to static class, so we can refer to it from outside.
        Helpers.IsraelHollidaysStat = IsraelHollidays;

        //set onclicklistener to date section
        LinearLayout dateSection = (LinearLayout) rootView.findViewById(R.id.dateSection);
        dateSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openZmanim(gregorianCalendar);
            }
        });

        final TextView vCivilMonthView = (TextView) rootView.findViewById(R.id.civilMonth);
        final TextView vCivilDayView = (TextView) rootView.findViewById(R.id.civilDay);
        final TextView vCivilYearView = (TextView) rootView.findViewById(R.id.civilYear);

        final TextView vJewishMonthView = (TextView) rootView.findViewById(R.id.jewishMonth);
        final TextView vJewishDayView = (TextView) rootView.findViewById(R.id.jewishDay);
        final TextView vJewishYearView = (TextView) rootView.findViewById(R.id.jewishYear);

        final TextView hollidayView = (TextView) rootView.findViewById(R.id.holidayView);

        TextView toraView = (TextView) rootView.findViewById(R.id.toraView);

        // Formatted with %d in the default locale, so the digits follow the device locale.
        String dayOfMonth = String.format("%d", gregorianCalendar.get(Calendar.DATE));
        String year = String.format("%d", gregorianCalendar.get(Calendar.YEAR));
        // "MMMM" yields the full month name in the device language.
        CharSequence month = DateFormat.format("MMMM", gregorianCalendar.getTime());

        vCivilDayView.setText(dayOfMonth);
        vCivilYearView.setText(year);
        vCivilMonthView.setText(month);

        // Filled by makeList while the calendar still holds today, so the zmanim list is never
        // shifted to tomorrow.
        final HashMap<String, List<ZmanimItem>> listDataChild = new HashMap<>();
        final ArrayList<String> listDataHeader = new ArrayList<>();

        //generate the list of zmanim
        makeList(gregorianCalendar, listDataChild, listDataHeader);

        final ExpandableListView expListView = (ExpandableListView) rootView.findViewById(R.id.listView);

        // preparing list data
        expListView.setGroupIndicator(null);
        ZmanimListAdapter listAdapter = new ZmanimListAdapter(getActivity(), listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);

        // After today's sea-level sunset the Jewish date belongs to the next civil day. With no
        // sunset that day (polar day or night) it stays today's.
        Date end = zc.getSeaLevelSunset();
        Boolean IsNight = end != null && new Date().after(end);
        //if it is night now, we show the Jewish date of the next day

        if (IsNight) {
            // Changes the shared calendar itself, not a copy. From here on, the listeners open
            // zmanim for the next day.
            gregorianCalendar.add(Calendar.DATE, 1);
        }

        //we need to show the Jewish date at sunset so the date should be + 1 day than the real one
        JewishCalendar jewishCalendar = new JewishCalendar();
        jewishCalendar.setDate(gregorianCalendar);

        HebrewDateFormatter hdf = new HebrewDateFormatter();

        int dayOfMonthH = jewishCalendar.getJewishDayOfMonth();
        String monthH = Helpers.getStringResourceByName(hdf.formatMonth(jewishCalendar), getContext());
        String yearH = String.format("%d", jewishCalendar.getJewishYear());

        vJewishDayView.setText(String.format("%d", dayOfMonthH));
        vJewishMonthView.setText(monthH);
        vJewishYearView.setText(yearH);

        //show the Tehilim for the current day
        String[] tehilimMonthItems = getResources().getStringArray(R.array.tehilim_month_items);
        // Days 1 to 29 take entry day−1 of tehilim_month_items, so day 5 reads index 4, and the
        // array needs at least 29 entries. Day 30 keeps "140-150".
        String Tehilim = "140-150";
        if (dayOfMonthH < 30) Tehilim = tehilimMonthItems[dayOfMonthH - 1];
        // Default text. Each check below overwrites it, so the last true case wins: a Yom Tov that
        // is also an Omer day shows the Omer count.
        hollidayView.setText(getString(R.string.Tehilim) + ": " + Tehilim);

        //if a hollidays or special situations today, show it
        if (jewishCalendar.isChanukah()) {
            hollidayView.setText(String.format("%s: %d", getResources().getString(R.string.Chanukah), jewishCalendar.getDayOfChanukah()));
        }

        if (jewishCalendar.isYomTov() || jewishCalendar.isErevYomTov()) {
            hollidayView.setText(String.format("%s: %s", getResources().getString(R.string.Holiday), hdf.formatYomTov(jewishCalendar)));
        }

        // A fast day reuses formatYomTov for its name and replaces any Yom Tov text set just
        // before.
        if (jewishCalendar.isTaanis()) {
            hollidayView.setText(String.format("%s: %s", getResources().getString(R.string.Taanis), hdf.formatYomTov(jewishCalendar)));
        }

        if (jewishCalendar.getDayOfOmer() > 0) {
            hollidayView.setText(hdf.formatOmer(jewishCalendar));
        }

        // Underlined so it reads as a link. Tapping it opens the same zmanim screen as the date
        // section.
        toraView.setPaintFlags(toraView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        toraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openZmanim(gregorianCalendar);
            }
        });


        LinearLayout shortcutEruv = (LinearLayout) rootView.findViewById(R.id.shortcutEruv);
        LinearLayout shortcutMinyans = (LinearLayout) rootView.findViewById(R.id.shortcutMinyans);
        LinearLayout shortcutCompass = (LinearLayout) rootView.findViewById(R.id.shortcutCompass);
        LinearLayout shortcutSettings = (LinearLayout) rootView.findViewById(R.id.shortcutSettings);
        LinearLayout shortcutKosherGator = (LinearLayout) rootView.findViewById(R.id.shortcutKosherGator);

        shortcutEruv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), EruvActivity.class);
                startActivity(i);
            }
        });

        shortcutMinyans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), MapsActivity.class);
                startActivity(i);
            }
        });

        shortcutCompass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), CompassActivity.class);
                startActivity(i);
            }
        });

        shortcutSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), SettingsActivity.class);
                // Unlike the other shortcuts, this one is started for a result under
                // REQUEST_PREFERENCES_CHANGED, so the returned result can be matched to the
                // settings screen.
                startActivityForResult(i, SimpleLuachActivity.REQUEST_PREFERENCES_CHANGED);
            }
        });

        shortcutKosherGator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager pm = getContext().getPackageManager();
                String kosherGatorPackage = "com.renvebex.koshergator";

                // If the package is not installed, its store page opens. Otherwise its launch
                // intent, which can be null for a package with no launcher activity, is started
                // only when present.
                if (!Helpers.isPackageInstalled(kosherGatorPackage, pm))
                    Helpers.startMarket(getActivity(), kosherGatorPackage);
                else {
                    Intent LaunchIntent = pm.getLaunchIntentForPackage(kosherGatorPackage);
                    if (LaunchIntent != null) getContext().startActivity(LaunchIntent);
                }
            }
        });

        return rootView;
    }

    private void openZmanim(Calendar calendar) {
        // Built from Calendar fields with no padding, and MONTH counts from 0. So the fifth day of
        // the third month becomes "5-2-" followed by the year.
        String dDate = calendar.get(Calendar.DATE) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.YEAR);

        Intent i = new Intent(getContext(), ZmanimActivity.class);
        i.putExtra("DATE_TAG", dDate);
        startActivity(i);
    }
}
