/*
 * Builds a seven-column month grid of CalendarItem objects and appends them to the list given to
 * the constructor. printMonth works out the previous and next month and year. It adds the previous
 * month's last days to fill the first week from Sunday, then each day of the month, then
 * next-month days until the last row is full. createCalendarItem pairs each civil day with its
 * Jewish date and with holiday, semi-holiday, Shabbat and today flags, using the day-month order
 * and Israel holiday settings read once in the constructor.
 */
package com.renvebex.simpleluach.functions;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renvebex.simpleluach.helpers.Helpers;
import com.renvebex.simpleluach.items.CalendarItem;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;

public class CalendarFunctions {

    /**
     * Indexed from 0 for Sunday, matching DAY_OF_WEEK minus 1.
     */
    private final String weekdays[] = new String[] {"Sun", "Mon", "Tue",
            "Wed", "Thu", "Fri", "Sat"};
    private final String months[] = new String[] {"January", "February",
            "March", "April", "May", "June", "July", "August", "September",
            "October", "November", "December"};
    /**
     * February holds 28 here; printMonth adds the leap day.
     */
    private final int daysOfMonth[] = new int[] {31, 28, 31, 30, 31, 30, 31,
            31, 30, 31, 30, 31};

    private final int month, year;
    private int currentWeekDay;

    /**
     * Makes the first trailing day prevMonthDays - trailingSpaces + 1, so the last trailing day is
     * the previous month's final day.
     */
    private static final int DAY_OFFSET = 1;

    // days and week of current month
    private final List<CalendarItem> list;
    private int daysInMonth;
    private int currentDayOfMonth;
    private int prevMonthDays;

    private Helpers helpers;
    private Context context;
    private Boolean americanMonthDay;
    private Boolean israelHollidays;

    /**
     * Settings are read once here, so a later change takes effect only for a new instance.
     */
    public CalendarFunctions(Context context, List<CalendarItem> list, int mm, int yyyy) {
        this.list = list;
        month = mm;
        year = yyyy;
        this.context = context;
        helpers = new Helpers(context);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        americanMonthDay = settings.getBoolean("AmericanMonthDay", false);
        israelHollidays = settings.getBoolean("IsraelHollidays", false);
    }

    /**
     * mm is 1-based and is turned into the 0-based Calendar month at once. Items are appended, and
     * the final fill counts the whole list size, so the list should be empty on entry.
     */
    public void printMonth(int mm, int yyyy) {

        mm--;

        int trailingSpaces = 0;
        daysInMonth = getNumberOfDaysOfMonth(mm);
        int currentMonth = mm;

        GregorianCalendar cal = new GregorianCalendar(yyyy, currentMonth, 1);

        int prevYear = yyyy;
        int nextMonth = Calendar.JANUARY;
        int nextYear = yyyy;
        int prevMonth = Calendar.DECEMBER;
        // In December, prevMonth is November, nextMonth stays January and nextYear moves on by
        // one.
        if (currentMonth == Calendar.DECEMBER) {
            prevMonth = currentMonth - 1;
            prevMonthDays = getNumberOfDaysOfMonth(prevMonth);
            nextYear++;
            Log.d("luachHelpers", "*->PrevYear: "+prevYear+ " PrevMonth:"+prevMonth+ " NextMonth: "+nextMonth+" NextYear: "+nextYear);
        } else if (currentMonth == Calendar.JANUARY) {
            // In January the previous month is December of the year before and the next is
            // February; prevMonth keeps its starting DECEMBER value.
            prevYear--;
            nextMonth = Calendar.FEBRUARY;
            prevMonthDays = getNumberOfDaysOfMonth(Calendar.DECEMBER);
            Log.d("luachHelpers", "**--> PrevYear: "+prevYear+ " PrevMonth:"+Calendar.DECEMBER+ " NextMonth: "+nextMonth+" NextYear: "+nextYear);

        } else {
            prevMonth = currentMonth - 1;
            nextMonth = currentMonth + 1;
            prevMonthDays = getNumberOfDaysOfMonth(prevMonth);
            Log.d("luachHelpers", "***---> PrevYear: "+prevYear+ " PrevMonth:"+prevMonth+ " NextMonth: "+nextMonth+" NextYear: "+nextYear);
        }

        // Weekday of 1st day of given month
        int firstWeekDay = cal.get(GregorianCalendar.DAY_OF_WEEK) - 1;
        Log.d("luachHelpers", "Week Day:" + firstWeekDay + " is "
                + getWeekDayAsString(firstWeekDay));

        // Sunday gives 0 previous-month days and Saturday gives 6.
        trailingSpaces = firstWeekDay;

        Log.d("luachHelpers",
                "No. Trailing space to Add: " + trailingSpaces);
        Log.d("luachHelpers",
                "No. of Days in Previous Month: " + prevMonthDays);

        // In a leap year February gets its 29th day, and for March the previous month counts 29
        // days.
        if (cal.isLeapYear(cal.get(Calendar.YEAR)) && mm == Calendar.FEBRUARY)
            ++daysInMonth;
        else if (cal.isLeapYear(cal.get(Calendar.YEAR)) && mm == Calendar.MARCH)
            ++prevMonthDays;

        // Trailing Month days
        int startDay = prevMonthDays - trailingSpaces + DAY_OFFSET;

        // A month starting on Wednesday has 3 trailing days; with a 30-day previous month startDay
        // is 28, giving 28, 29 and 30.
        for (int i = 0; i < trailingSpaces; i++) {
            list.add(createCalendarItem(startDay + i, prevMonth, prevYear, false));
        }

        // Current Month Days
        for (int i = 1; i <= daysInMonth; i++) {
            currentDayOfMonth = i;
            list.add(createCalendarItem(i, currentMonth, yyyy, true));
        }

        // Leading Month days: the bound is re-evaluated as the list grows, filling the last week
        int i = 0;
        // With 33 items, 33 % 7 is 5, so days 1 and 2 are added until the size reaches 35. A size
        // that is already a multiple of 7 adds none.
        while (i < list.size() % 7) {
            i++;
            list.add(createCalendarItem(i, nextMonth, nextYear, false));
        }
    }

    public int getCurrentWeekDay() {
        return currentWeekDay;
    }

    public void setCurrentWeekDay(int currentWeekDay) {
        this.currentWeekDay = currentWeekDay;
    }

    private String getMonthAsString(int i) {
        return months[i];
    }

    private String getWeekDayAsString(int i) {
        return weekdays[i];
    }

    private int getNumberOfDaysOfMonth(int i) {
        return daysOfMonth[i];
    }

    private CalendarItem createCalendarItem(int day, int month, int year, Boolean isCurrentMonth){
        CalendarItem calendarItem = new CalendarItem();
        // Today's fields are read before set() changes the date; set() keeps the current time of
        // day.
        GregorianCalendar mCalendar = new GregorianCalendar();
        int todayDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        int todayMonth = mCalendar.get(Calendar.MONTH);
        int todayYear = mCalendar.get(Calendar.YEAR);

        mCalendar.set(year, month, day);
        JewishCalendar jewishCalendar = new JewishCalendar();
        jewishCalendar.setInIsrael(israelHollidays);
        jewishCalendar.setDate(mCalendar);
        HebrewDateFormatter formatter = new HebrewDateFormatter();

        // Day and 1-based month are padded to two digits: day 5 of month 0 gives 05.01, or 01.05
        // with the American order.
        String tmpDay = "" + day;
        if(tmpDay.length() == 1){
            tmpDay = "0" + day;
        }

        String tmpMonth = "" + (month+1);
        if(tmpMonth.length() == 1){
            tmpMonth = "0" + tmpMonth;
        }

        String civilDate = tmpDay + "." + tmpMonth;
        if (americanMonthDay) {
            civilDate = tmpMonth + "." + tmpDay;
        }

        // Spaces are removed so the month name can serve as a resource name.
        calendarItem.setJewishMonth(helpers.getStringResourceByName(formatter.formatMonth(jewishCalendar).replace(" ","")));
        calendarItem.setJewishDate("" + jewishCalendar.getJewishDayOfMonth());
        calendarItem.setCivilDate(civilDate);
        calendarItem.setGregorianCalendar(mCalendar);
        // month is 0-based like Calendar.MONTH, so the two values compare directly.
        calendarItem.setToday((todayDay == day && todayMonth == month && todayYear == year));
        // Day 33 of the Omer also counts as a holiday.
        calendarItem.setHoliday(jewishCalendar.isYomTov() || jewishCalendar.isTaanis() || jewishCalendar.isChanukah() || jewishCalendar.getDayOfOmer() == 33);
        calendarItem.setSemiHoliday(jewishCalendar.isRoshChodesh() || jewishCalendar.isErevYomTov() || jewishCalendar.isCholHamoed());
        calendarItem.setShabbat(mCalendar.get(Calendar.DAY_OF_WEEK) == GregorianCalendar.SATURDAY);
        calendarItem.setCurrentMonth(isCurrentMonth);
        calendarItem.setDay(day);
        calendarItem.setMonth(month);
        calendarItem.setYear(year);

        return calendarItem;
    }

}
