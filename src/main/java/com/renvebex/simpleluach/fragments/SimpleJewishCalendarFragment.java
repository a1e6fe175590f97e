/*
 * Shows a month grid of day cells, each with a civil day number, a Jewish date and a Jewish month
 * name. The fragment keeps the month and year on display in _calendar and in the 1-based month and
 * year fields. The previous, next and date-picker controls move _calendar and start a
 * RetrieveCalendarView run. Each run builds a fresh list of CalendarItem in the background and
 * hands it to GridCellAdapter, which colours each cell by its flags. Tapping a cell opens
 * ZmanimActivity with that cell's date.
 */
package com.renvebex.simpleluach.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.ZmanimActivity;
import com.renvebex.simpleluach.baseactivities.BaseFragment;
import com.renvebex.simpleluach.functions.CalendarFunctions;
import com.renvebex.simpleluach.helpers.Helpers;
import com.renvebex.simpleluach.items.CalendarItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Its own onClick answers the month arrows and the month-name button; day cells are handled by
 * GridCellAdapter.
 */
public class SimpleJewishCalendarFragment extends BaseFragment implements View.OnClickListener {

    private Calendar _calendar;
    /**
     * month is 1-based (1 to 12), unlike Calendar.MONTH; both fields are re-derived from _calendar
     * at the start of each load.
     */
    private int month, year;

    private final DateFormat dateFormatter = new DateFormat();
    static final int DATE_DIALOG_ID = 3;
    private static final String dateTemplate = "MMMM yyyy";

    /**
     * Static handle set in onCreateView so other code can reach the live instance.
     */
    public static SimpleJewishCalendarFragment simpleJewishCalendarFragment;

    private FragmentActivity myContext;
    private GridView calendarView;
    private GridCellAdapter adapter;

    // Previous month button.
    private ImageView prevMonth;
    // Next month button.
    private ImageView nextMonth;

    // The Name of the Month, at the Top.
    private Button currentMonth;


    private static final String tag = "SimpleCalendarView";

    // The day cells of the displayed month.
    private List<CalendarItem> list;
    private CalendarFunctions calendarFunctions;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.calendar, container, false);

        initElements();

        simpleJewishCalendarFragment = this;


        _calendar = Calendar.getInstance(Locale.getDefault());
        // Calendar.MONTH counts from 0, so the +1 gives the 1-to-12 month used by onClick and
        // setGridCellAdapterToDate.
        month = _calendar.get(Calendar.MONTH) + 1;
        year = _calendar.get(Calendar.YEAR);
        Log.d(tag, "Calendar Instance:= Month: " + month + " "
                + "Year: " + year);

        // Initialize and set Action Listener for Previous Month Button.
        prevMonth = (ImageView) rootView.findViewById(R.id.prevMonth);
        prevMonth.setOnClickListener(this);

        // Initialize and set current month String
        currentMonth = (Button) rootView.findViewById(R.id.currentMonth);
        // The template gives the full month name followed by the four-digit year.
        currentMonth.setText(DateFormat.format(dateTemplate, _calendar.getTime()));

        currentMonth.setOnClickListener(this);

        // Initialize and set Action Listener for Next Month Button.
        nextMonth = (ImageView) rootView.findViewById(R.id.nextMonth);
        nextMonth.setOnClickListener(this);

        // Init empty GridView
        calendarView = (GridView) rootView.findViewById(R.id.calendar);

        // Get saved settings.
        getSettings();
        // Runs after getSettings, copying IsraelHollidays into the static Helpers field.
        Helpers.IsraelHollidaysStat = IsraelHollidays;

        // Starts empty, so the grid has zero cells until the first RetrieveCalendarView run
        // finishes and swaps in its own list.
        list = new ArrayList<>();
        // Each RetrieveCalendarView run makes its own CalendarFunctions in onPreExecute, bound to
        // its own list.
        calendarFunctions = new CalendarFunctions(rootView.getContext(), list, month, year);

        // The constructor reads the month and year fields, so it must come after they are set
        // above.
        adapter = new GridCellAdapter(rootView.getContext(), R.id.calendar_day_gridcell_layout);

        calendarView.setAdapter(adapter);

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The first load starts here, once onCreateView has set up _calendar and the adapter.
        calendarViewTask();

        super.onActivityCreated(savedInstanceState);
    }


    private void calendarViewTask() {
        // On API 11 and up the thread pool lets runs overlap instead of queuing. The run that
        // finishes last sets what the grid shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new RetrieveCalendarView().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            new RetrieveCalendarView().execute();
    }


    /**
     * Display the passed in date in the GridCellAdaptor
     *
     * @param month
     * @param year
     */
    public void setGridCellAdapterToDate(int month, int year) {

        // First day of the month, so a short month is not rolled over into the next one.
        _calendar.set(year, month - 1, 1);

        currentMonth.setText(DateFormat.format(dateTemplate, _calendar.getTime()));

        calendarViewTask();
    }

    /**
     * Redraws the month _calendar already holds, after calling getSettings again, without moving
     * to another month.
     */
    public void setGridCellAdapterToDate() {

        // Get saved settings.
        getSettings();

        currentMonth.setText(DateFormat.format(dateTemplate, _calendar.getTime()));

        calendarViewTask();
    }

    @Override
    public void onClick(View v) {
        // Steps back one month and wraps at January: month 1 of year Y becomes month 12 of year
        // Y-1.
        if (v == prevMonth) {
            if (month <= 1) {
                month = 12;
                year--;
            } else {
                month--;
            }

            Log.d(tag, "Setting Prev Month in GridCellAdapter: " + "Month: " + month + " Year: " + year);
            setGridCellAdapterToDate(month, year);
        } else if (v == nextMonth) {
            // month > 11 means December, so month 12 of year Y becomes month 1 of year Y+1.
            if (month > 11) {
                month = 1;
                year++;
            } else {
                month++;
            }

            Log.d(tag, "Setting Next Month in GridCellAdapter: " + "Month: " + month + " Year: " + year);
            setGridCellAdapterToDate(month, year);
        }

        // Separate if, since the month-name button is neither arrow. It opens a picker that starts
        // on today's date, not on the month shown.
        if (v == currentMonth) {
            // Get current year, month and day
            Calendar calendar = Calendar.getInstance();
            int mYear = calendar.get(Calendar.YEAR);
            int mMonth = calendar.get(Calendar.MONTH);
            int mDay = calendar.get(Calendar.DAY_OF_MONTH);

            // Create the new DatePickerDialog instance.
            // dateSetListener shows the month of the date the user selects.
            DatePickerDialog datePickerDialog = new DatePickerDialog(this.getContext(), dateSetListener, mYear, mMonth, mDay);

            // Setup the TITLE for the Dialog.
            datePickerDialog.setTitle(R.string.Calendar);
            // Setup the MESSAGE for the Dialog.
            datePickerDialog.setMessage(getResources().getString(R.string.selectMonth));
            // Display the dialog.
            datePickerDialog.show();
        }
    }

    /**
     * The picker gives a 0-based month, so m + 1 brings it to the 1-based form that
     * setGridCellAdapterToDate expects. Picking March gives m = 2, which becomes 3, and _calendar
     * is then set to day 1 of month index 2.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker v, int y, int m, int d) {
            setGridCellAdapterToDate(
                    m + 1,
                    y
            );
        }
    };

    @Override
    public void onDestroy() {
        Log.d(tag, "Destroying View ...");

        super.onDestroy();
    }


    // Inner Class
    public class GridCellAdapter extends BaseAdapter implements View.OnClickListener {
        private static final String tag = "GridCellAdapter";
        private final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy");

        /**
         * Filled by findNumberOfEventsPerMonth, which as written always returns an empty map.
         */
        private final HashMap eventsPerMonthMap;
        private final Context _context;

        /**
         * Shared by all cells: each getView call overwrites it with the button it is binding.
         */
        private Button gridcell;

        public int cday, cmonth, cyear;
        public GregorianCalendar gCal;

        public String body;

        public GridCellAdapter(Context context, int textViewResourceId) {
            _context = context;

            Log.d(tag, "==> Passed in Date FOR Month: " + month + " " + "Year: " + year);

            // Find Number of Events
            eventsPerMonthMap = findNumberOfEventsPerMonth(year, month);
        }

        /**
         * Replaces the fragment's own list field, so getCount, getItem and getView all read the
         * new list after this call.
         */
        public void setList(List<CalendarItem> list) {
            SimpleJewishCalendarFragment.this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public CalendarItem getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns an empty map of events for the given month.
         *
         * @param year
         * @param month
         */
        @SuppressWarnings({"unchecked"})
        private HashMap findNumberOfEventsPerMonth(int year, int month) {
            HashMap<Integer, Integer> map = new HashMap<>();

            return map;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // Inflates a cell only when there is no recycled view to reuse. A reused row keeps its
            // old colours and background, which is why every colour and the background are set
            // again below.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.calendar_day_gridcell, parent, false);
            }

            RelativeLayout gridcellLayout = row.findViewById(R.id.calendar_day_gridcell_layout);
            // Get a reference to the Day gridcell Button. We will use this later
            gridcell = row.findViewById(R.id.calendar_day_gridcell);
            gridcell.setOnClickListener(this);

            // Get the item of this day cell.
            CalendarItem calendarItem = list.get(position);

            ((TextView) row.findViewById(R.id.normal_day)).setText(calendarItem.getCivilDate());
            TextView j_month = row.findViewById(R.id.jewish_month);
            j_month.setText(calendarItem.getJewishMonth());
            // Set the Day GridCell
            gridcell.setText(calendarItem.getJewishDate());
            // The tag is the date string onClick sends to ZmanimActivity, built as day-month-year.
            gridcell.setTag(calendarItem.getDay() + "-" + calendarItem.getMonth() + "-" + calendarItem.getYear());
            gridcell.setTextColor(Color.GRAY);

            j_month.setTextColor(Color.GRAY);


            // Gray marks days from the neighbouring months that fill out the grid; days of the
            // shown month are black.
            if (calendarItem.getCurrentMonth() == false) {
                gridcell.setTextColor(Color.GRAY);

                j_month.setTextColor(Color.GRAY);
            } else {
                gridcell.setTextColor(Color.BLACK);

                j_month.setTextColor(Color.BLACK);
            }


            gridcellLayout.setBackgroundResource(R.drawable.calendar_button_selector);

            // Today gets the static text colour and the orange background, but only within the
            // shown month.
            if (calendarItem.getToday() && calendarItem.getCurrentMonth()) {
                gridcell.setTextColor(getResources().getColor(R.color.static_text_color));

                j_month.setTextColor(getResources().getColor(R.color.static_text_color));

                gridcellLayout.setBackgroundResource(R.drawable.calendar_bg_orange);
            }

            // Shabbat or a holiday turns the text red, overriding the today colour set above.
            if (calendarItem.getShabbat() || calendarItem.getHoliday()) {
                gridcell.setTextColor(getResources().getColor(R.color.red));

                j_month.setTextColor(getResources().getColor(R.color.red));
            }

            // Comes after the red check, so a day flagged as both a holiday and a semi-holiday
            // ends up in the semi-holiday colour.
            if (calendarItem.getSemiHoliday()) {
                gridcell.setTextColor(getResources().getColor(R.color.semiHoliday));

                j_month.setTextColor(getResources().getColor(R.color.semiHoliday));
            }

            // For today in the shown month, Shabbat or a holiday sets red and the orange
            // background again, after the semi-holiday colour. So a today cell that is also a
            // semi-holiday ends up red.
            if (calendarItem.getShabbat() || calendarItem.getHoliday()) {
                if (calendarItem.getToday() && calendarItem.getCurrentMonth()) {
                    gridcell.setTextColor(getResources().getColor(R.color.red));

                    j_month.setTextColor(getResources().getColor(R.color.red));
                    gridcellLayout.setBackgroundResource(R.drawable.calendar_bg_orange);
                }
            }

            return row;
        }

        @Override
        public void onClick(View view) {
            // Tag format: day + "-" + month + "-" + year
            String dateClicked = (String) view.getTag();

            // The tag set in getView reaches ZmanimActivity under the DATE_TAG extra.
            Intent intent = new Intent(view.getContext(), ZmanimActivity.class);
            intent.putExtra("DATE_TAG", dateClicked);
            startActivity(intent);
        }
    }

    /**
     * Each run keeps its own list and CalendarFunctions. A slower earlier run can still finish
     * after a newer one and show its month.
     */
    private class RetrieveCalendarView extends AsyncTask<Void, Void, Void> {
        List<CalendarItem> listLocal = new ArrayList<>();
        // This run's own functions, month and year; a later run does not change them.
        CalendarFunctions calendarFunctionsLocal;
        /**
         * Copies taken in onPreExecute, so later changes to the fragment's month and year don't
         * reach this run's background work.
         */
        int monthLocal, yearLocal;

        @Override
        protected Void doInBackground(Void... params) {
            // Print Month
            calendarFunctionsLocal.printMonth(monthLocal, yearLocal);

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            setProgress(true);

            // Take month and year from the displayed calendar date.
            month = _calendar.get(Calendar.MONTH) + 1;
            year = _calendar.get(Calendar.YEAR);
            monthLocal = month;
            yearLocal = year;
            calendarFunctionsLocal = new CalendarFunctions(getContext(), listLocal, month, year);

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, so the list is swapped and the grid redrawn without racing
            // getView.
            adapter.setList(listLocal);
            adapter.notifyDataSetChanged();
            setProgress(false);

            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host activity is not a FragmentActivity.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }
}
