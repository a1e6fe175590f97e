/*
 * Robolectric tests for the Today, Calendar and Holidays tabs and the single-day screen. Jerusalem
 * is both the default time zone and the stored location. Expected dates, holidays, Torah readings
 * and zmanim are computed with the zmanim library and compared with the views' text and colours.
 * Background loads are settled after each action. Two tests hold queued AsyncTask work through
 * ShadowPausedAsyncTask so they can run it after further taps, or after the activity is destroyed.
 */
package com.renvebex.simpleluach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.kosherjava.zmanim.ZmanimCalendar;
import com.kosherjava.zmanim.hebrewcalendar.Daf;
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.kosherjava.zmanim.hebrewcalendar.JewishDate;
import com.kosherjava.zmanim.util.GeoLocation;
import com.renvebex.simpleluach.fragments.FrontFragment;
import com.renvebex.simpleluach.fragments.HollidaysFragment;
import com.renvebex.simpleluach.fragments.MyJewishDatesFragment;
import com.renvebex.simpleluach.fragments.SimpleJewishCalendarFragment;
import com.renvebex.simpleluach.fragments.ZmanimFragment;
import com.renvebex.simpleluach.functions.DatesFunctions;
import com.renvebex.simpleluach.items.HollidayItem;
import com.renvebex.simpleluach.items.MyDateItem;
import com.renvebex.simpleluach.items.ZmanimItem;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The Today, Calendar and Holidays tabs and the day view, for a stored Jerusalem location. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    private static final TimeZone JERUSALEM = TimeZone.getTimeZone("Asia/Jerusalem");
    /**
     * Captured when the test instance is created, before storeLocation changes the default, so
     * restoreZone can put it back.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();
    private Context app;

    @Before
    public void storeLocation() {
        // Makes Calendar.getInstance in both the test and the app use Jerusalem time, matching the
        // stored "timezoneId".
        TimeZone.setDefault(JERUSALEM);
        Tasks.install();
        app = RuntimeEnvironment.getApplication();
        // Writes latitude, longitude, place name and zone id into the "simpleluach" preferences.
        app.getSharedPreferences("simpleluach", 0).edit().putString("lat", "31.7767").putString("lng", "35.2345")
                .putString("location", "Jerusalem").putString("timezoneId", JERUSALEM.getID()).commit();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void todayTabShowsDatesZmanimAndOpensTheDay() {
        SimpleLuachActivity a = start();
        Calendar now = Calendar.getInstance();
        View root = fragment(a, FrontFragment.class).getView();
        assertEquals(String.valueOf(now.get(Calendar.DATE)), text(root, R.id.civilDay));

        ZmanimCalendar zc = zmanim(now);
        ExpandableListView list = root.findViewById(R.id.listView);
        assertZman(list, a.getString(R.string.NetzhaChama), hhmm(zc.getSunrise()));

        // After sunset the Jewish day, its Tehilim or holiday line and the opened day are tomorrow's.
        if (new Date().after(zc.getSeaLevelSunset())) now.add(Calendar.DATE, 1);
        JewishCalendar jc = new JewishCalendar();
        jc.setDate(now);
        HebrewDateFormatter hdf = new HebrewDateFormatter();
        int d = jc.getJewishDayOfMonth();
        // Later checks override earlier ones: the Tehilim line is replaced by Chanukah, then by a
        // holiday or its eve, then by a fast, and last by the Omer count. Days 1 to 29 index the
        // month array at d - 1, and day 30 reads "140-150".
        String line = a.getString(R.string.Tehilim) + ": " + (d < 30 ? a.getResources().getStringArray(R.array.tehilim_month_items)[d - 1] : "140-150");
        if (jc.isChanukah()) line = a.getString(R.string.Chanukah) + ": " + jc.getDayOfChanukah();
        if (jc.isYomTov() || jc.isErevYomTov()) line = a.getString(R.string.Holiday) + ": " + hdf.formatYomTov(jc);
        if (jc.isTaanis()) line = a.getString(R.string.Taanis) + ": " + hdf.formatYomTov(jc);
        if (jc.getDayOfOmer() > 0) line = hdf.formatOmer(jc);
        assertEquals(line, text(root, R.id.holidayView));

        root.findViewById(R.id.dateSection).performClick();
        // DATE_TAG is day-month-year with Calendar's zero-based month, so 2 November 2024 becomes
        // "2-10-2024".
        assertOpensDay(a, now.get(Calendar.DATE) + "-" + now.get(Calendar.MONTH) + "-" + now.get(Calendar.YEAR));
    }

    @Test
    public void calendarTabPagesMonthsAndColoursDays() {
        SimpleLuachActivity a = start();
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        Tasks.settle();
        a.findViewById(R.id.select_month).performClick();
        pickMonth(2024, Calendar.OCTOBER);
        View root = fragment(a, SimpleJewishCalendarFragment.class).getView();
        GridView grid = root.findViewById(R.id.calendar);
        int red = app.getColor(R.color.red);
        assertEquals("October 2024", text(root, R.id.currentMonth));
        // 35 cells is five Sunday-first weeks: 29 September to 2 November, with days outside the
        // month in gray.
        assertEquals(35, grid.getAdapter().getCount());
        assertCell(grid, 0, "29.09", "26", Color.GRAY);
        assertCell(grid, 2, "01.10", "28", Color.BLACK);
        assertCell(grid, 3, "02.10", "29", app.getColor(R.color.semiHoliday)); // Erev Rosh Hashana
        assertCell(grid, 4, "03.10", "1", red); // Rosh Hashana
        assertCell(grid, 6, "05.10", "3", red); // Shabbat
        // Cell 34 belongs to the next month, yet it is expected in the semi-holiday colour rather
        // than gray.
        assertCell(grid, 34, "02.11", "1", app.getColor(R.color.semiHoliday)); // Shabbat Rosh Chodesh, next month

        root.findViewById(R.id.nextMonth).performClick();
        Tasks.settle();
        assertEquals("November 2024", text(root, R.id.currentMonth));
        assertEquals(35, grid.getAdapter().getCount());
        // November's grid starts on Sunday 27 October.
        assertCell(grid, 0, "27.10", "25", Color.GRAY);

        // The month button's own picker, then back across the new year.
        root.findViewById(R.id.currentMonth).performClick();
        pickMonth(2025, Calendar.JANUARY);
        assertEquals("January 2025", text(root, R.id.currentMonth));
        root.findViewById(R.id.prevMonth).performClick();
        Tasks.settle();
        assertEquals("December 2024", text(root, R.id.currentMonth));
        // 1 December 2024 is a Sunday in cell 0, so 26 December falls in cell 25 and 3 January in
        // cell 33.
        assertCell(grid, 25, "26.12", "25", red); // Chanukah
        assertCell(grid, 33, "03.01", "3", Color.GRAY);

        grid.getAdapter().getView(25, null, grid).findViewById(R.id.calendar_day_gridcell).performClick();
        // Month 11 is December in the zero-based DATE_TAG.
        assertOpensDay(a, "26-11-2024");
    }

    @Test
    public void twoQuickMonthTapsShowTheSecondMonthOnce() {
        SimpleLuachActivity a = start();
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        Tasks.settle();
        a.findViewById(R.id.select_month).performClick();
        pickMonth(2024, Calendar.OCTOBER);
        View root = fragment(a, SimpleJewishCalendarFragment.class).getView();
        // Both loads start before either runs.
        List<Runnable> held = new ArrayList<>();
        // From here AsyncTask work is only collected. Both taps queue their loads, which then run
        // in tap order. December must show once, with 35 cells rather than a doubled grid.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        root.findViewById(R.id.nextMonth).performClick();
        root.findViewById(R.id.nextMonth).performClick();
        for (Runnable r : held) r.run();
        Tasks.settle();
        GridView grid = root.findViewById(R.id.calendar);
        assertEquals("December 2024", text(root, R.id.currentMonth));
        assertEquals(35, grid.getAdapter().getCount());
        assertCell(grid, 25, "26.12", "25", app.getColor(R.color.red));
    }

    @Test
    public void holidaysTabLeftWhileLoadingDoesNotCrash() {
        // The Holidays load is held, the activity is destroyed, and only then does the load run.
        // The test passes if nothing throws.
        ActivityController<SimpleLuachActivity> c = Robolectric.buildActivity(SimpleLuachActivity.class).setup();
        Tasks.settle();
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ((ViewPager) c.get().findViewById(R.id.viewpager)).setCurrentItem(3, false);
        c.pause().stop().destroy();
        for (Runnable r : held) r.run();
        Tasks.settle();
    }

    @Test
    public void holidaysTabListsTheComingYearByMonth() {
        SimpleLuachActivity a = start();
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(3, false);
        Tasks.settle();
        ExpandableListAdapter list = ((ExpandableListView) fragment(a, HollidaysFragment.class).getView()
                .findViewById(R.id.listView)).getExpandableListAdapter();
        StringBuilder shown = new StringBuilder(), want = new StringBuilder();
        for (int g = 0; g < list.getGroupCount(); g++)
            for (int c = 0; c < list.getChildrenCount(g); c++) {
                HollidayItem h = (HollidayItem) list.getChild(g, c);
                if (!h.getName().equals(a.getString(R.string.AddAds)))
                    shown.append(list.getGroup(g)).append(' ').append(h.getGregorianDate()).append(' ').append(h.getName()).append('\n');
            }
        String[] months = new DateFormatSymbols().getMonths();
        HebrewDateFormatter hdf = new HebrewDateFormatter();
        Calendar day = Calendar.getInstance();
        JewishCalendar jc = new JewishCalendar();
        Set<String> groups = new HashSet<>();
        for (int i = 0; i <= 365; i++) {
            day.add(Calendar.DATE, 1);
            jc.setDate(day);
            // Each row reads month name, year and two-digit day, as the shown rows combine group
            // title and Gregorian date.
            String at = months[day.get(Calendar.MONTH)] + " " + day.get(Calendar.YEAR) + String.format(" %02d ", day.get(Calendar.DATE));
            if (jc.isYomTov() || jc.isTaanis()) want.append(at).append(hdf.formatYomTov(jc)).append('\n');
            if (jc.isChanukah()) want.append(at).append(a.getString(R.string.Chanukah)).append(": ").append(jc.getDayOfChanukah()).append('\n');
            if (jc.isYomTov() || jc.isTaanis() || jc.isChanukah()) groups.add(at.substring(0, at.length() - 4));
        }
        assertEquals(want.toString(), shown.toString());
        assertEquals(groups.size(), list.getGroupCount());
    }

    @Test
    public void dayViewShowsTheDayAndItsOwnDates() {
        // Both dates are from 5761, yet the 5785 day must list only the 1 Cheshvan one, so
        // matching is by Jewish day and month only.
        saveDate("Cheshvan guest", new JewishCalendar(5761, JewishDate.CHESHVAN, 1));
        saveDate("Next day guest", new JewishCalendar(5761, JewishDate.CHESHVAN, 2));
        // Saturday 2 November 2024 is 1 Cheshvan 5785, Rosh Chodesh.
        Intent open = new Intent(app, ZmanimActivity.class).putExtra("DATE_TAG", "2-10-2024");
        ZmanimActivity a = Robolectric.buildActivity(ZmanimActivity.class, open).setup().get();
        Tasks.settle();
        assertEquals("November 2, 2024", ((Toolbar) a.findViewById(R.id.action_bar)).getTitle().toString());

        View root = fragment(a, ZmanimFragment.class).getView();
        // text joins the five views with single spaces.
        assertEquals("2 November 1 Cheshvan 5785", text(root, R.id.civilDay, R.id.civilMonth, R.id.jewishDay, R.id.jewishMonth, R.id.jewishYear));
        Daf daf = new JewishCalendar(new GregorianCalendar(2024, Calendar.NOVEMBER, 2)).getDafYomiBavli();
        // The holiday and Torah views are joined with a space, so the Rosh Chodesh line follows
        // "1-9" after a line break.
        assertEquals("Tehilim: 1-9\nRosh Chodesh Cheshvan Daf Yomi: " + daf.getMasechtaTransliterated() + " " + daf.getDaf() + " "
                + daf.getMasechta() + "\nTorah: Noach", text(root, R.id.holidayView, R.id.toraView));
        ZmanimCalendar zc = zmanim(new GregorianCalendar(2024, Calendar.NOVEMBER, 2));
        ExpandableListView list = root.findViewById(R.id.listView);
        assertZman(list, a.getString(R.string.NetzhaChama), hhmm(zc.getSunrise()));
        assertZman(list, a.getString(R.string.Havdala), hhmm(zc.getTzais()));

        ExpandableListAdapter dates = ((ExpandableListView) fragment(a, MyJewishDatesFragment.class).getView()
                .findViewById(R.id.listView)).getExpandableListAdapter();
        // Both the group count and the first group's child count must be 1.
        assertEquals(1, dates.getGroupCount() * dates.getChildrenCount(0));
        assertEquals("Cheshvan guest", ((MyDateItem) dates.getChild(0, 0)).getName());
    }

    @Test
    public void dayViewCandleLightingTakesThePreferredMinutesOnce() {
        // With 22 preferred minutes, the expected time is sunset minus 40 minutes, that is 40 *
        // 60000 milliseconds. The label carries the Jerusalem suffix.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("candleLightTime", "22").commit();
        // Friday 1 November 2024, lit 18 + 22 minutes before sunset.
        ZmanimActivity a = Robolectric.buildActivity(ZmanimActivity.class,
                new Intent(app, ZmanimActivity.class).putExtra("DATE_TAG", "1-10-2024")).setup().get();
        Tasks.settle();
        Date sunset = zmanim(new GregorianCalendar(2024, Calendar.NOVEMBER, 1)).getSeaLevelSunset();
        assertZman(fragment(a, ZmanimFragment.class).getView().findViewById(R.id.listView),
                a.getString(R.string.LightingCandles) + " (" + a.getString(R.string.Jerusalem) + ")", hhmm(new Date(sunset.getTime() - 40 * 60000)));
    }

    @Test
    public void northPoleTodayAndDayViewListNoSunrise() {
        // At the pole the sun neither rises nor sets on any day; the start sets the alarms too.
        app.getSharedPreferences("simpleluach", 0).edit().putString("lat", "90").putString("lng", "0")
                .putString("location", "North Pole").putString("timezoneId", "UTC").commit();
        SimpleLuachActivity a = start();
        // Sunrise must still be listed, with an empty time.
        assertZman(fragment(a, FrontFragment.class).getView().findViewById(R.id.listView), a.getString(R.string.NetzhaChama), "");
        ZmanimActivity day = Robolectric.buildActivity(ZmanimActivity.class,
                new Intent(app, ZmanimActivity.class).putExtra("DATE_TAG", "21-5-2024")).setup().get();
        Tasks.settle();
        assertZman(fragment(day, ZmanimFragment.class).getView().findViewById(R.id.listView), a.getString(R.string.NetzhaChama), "");
    }

    private SimpleLuachActivity start() {
        SimpleLuachActivity a = Robolectric.buildActivity(SimpleLuachActivity.class).setup().get();
        Tasks.settle();
        return a;
    }

    /**
     * Returns the first fragment of the type in the support fragment manager, or fails naming the
     * missing type.
     */
    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    /**
     * Saves a date with its Gregorian parts as year-month-day from the library calendar and its
     * Jewish date as day and month name. The name doubles as uniqueId.
     */
    private void saveDate(String name, JewishCalendar j) {
        MyDateItem item = new MyDateItem();
        item.setName(name);
        item.setNotes("");
        item.setGdateString("");
        item.setType("birthday");
        item.setGdate(j.getGregorianYear() + "-" + j.getGregorianMonth() + "-" + j.getGregorianDayOfMonth());
        item.setJdate(j.getJewishDayOfMonth() + " " + new HebrewDateFormatter().formatMonth(j));
        item.setUniqueId(name);
        item.setUpdated(1L);
        new DatesFunctions(app).save(item);
    }

    /**
     * Same coordinates as the stored location at elevation 0, so times match what the screens
     * compute for Jerusalem.
     */
    private static ZmanimCalendar zmanim(Calendar day) {
        ZmanimCalendar zc = new ZmanimCalendar(new GeoLocation("Jerusalem", 31.7767, 35.2345, 0, JERUSALEM));
        zc.setCalendar(day);
        return zc;
    }

    private static String hhmm(Date time) {
        // "k" is hour 1 to 24 without padding, e.g. "6:05"; Jerusalem time regardless of the
        // device zone.
        SimpleDateFormat f = new SimpleDateFormat("k:mm");
        f.setTimeZone(JERUSALEM);
        return f.format(time);
    }

    /**
     * The latest dialog must be the month picker. The chosen day is 15; the assertions afterwards
     * check only the year and month.
     */
    private static void pickMonth(int year, int month) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Tasks.settle();
    }

    private static String text(View root, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(s.length() == 0 ? "" : " ").append(((TextView) root.findViewById(id)).getText());
        return s.toString();
    }

    /**
     * Day numbers and the hex colour go into one comparison so a failure shows all three together.
     */
    private static void assertCell(GridView grid, int position, String civil, String jewish, int colour) {
        View cell = grid.getAdapter().getView(position, null, grid);
        int shown = ((TextView) cell.findViewById(R.id.calendar_day_gridcell)).getCurrentTextColor();
        assertEquals(civil + " " + jewish + " " + Integer.toHexString(colour),
                text(cell, R.id.normal_day, R.id.calendar_day_gridcell) + " " + Integer.toHexString(shown));
    }

    /** The zman is listed with its time under the group of its hour. */
    private static void assertZman(ExpandableListView list, String name, String time) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++)
            for (int c = 0; c < a.getChildrenCount(g); c++)
                if (((ZmanimItem) a.getChild(g, c)).getName().equals(name)) {
                    // The group title must be the time's hour followed by ":00", e.g. time "6:05"
                    // is expected under "6:00".
                    assertEquals(name, time.split(":")[0] + ":00 " + time, a.getGroup(g) + " " + ((ZmanimItem) a.getChild(g, c)).getTime());
                    return;
                }
        fail(name + " is not listed");
    }

    private static void assertOpensDay(FragmentActivity a, String dateTag) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Class name and DATE_TAG are compared as one string, so a wrong target or tag shows both.
        assertEquals(ZmanimActivity.class.getName() + " " + dateTag, next.getComponent().getClassName() + " " + next.getStringExtra("DATE_TAG"));
    }
}
