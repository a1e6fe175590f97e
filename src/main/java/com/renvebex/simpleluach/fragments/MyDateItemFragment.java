/*
 * Shows one saved date (its name, Gregorian and Jewish dates, notes and type icon) above a paged
 * list of that date's Jewish anniversaries in coming years. The saved date's Jewish month and day
 * are carried into successive Jewish years, starting from the current one, and each is converted
 * back to Gregorian as a HollidayItem. MyDateFutureListTask builds one page on a background thread
 * and appends it to hollidaysCollections, which the adapter created in initViews displays. The
 * infinite scroll listener moves the page window and starts another task, and createDatesList
 * reads myDateItem, so it must be set first.
 */
package com.renvebex.simpleluach.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renvebex.simpleluach.AddDateActivity;
import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.adapters.MyDateFutureListAdapter;
import com.renvebex.simpleluach.baseactivities.BaseFragment;
import com.renvebex.simpleluach.helpers.Helpers;
import com.renvebex.simpleluach.items.HollidayItem;
import com.renvebex.simpleluach.items.MyDateItem;
import com.renvebex.simpleluach.tools.InfiniteScrollListener;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;

public class MyDateItemFragment extends BaseFragment {
	private MyDateFutureListAdapter listAdapter;

	private List<HollidayItem> hollidaysCollections;

	/**
	 * Full month names for the default locale, indexed by Calendar.MONTH (0 is January) to label
	 * each row.
	 */
	private String[] monthsHash;

	/**
	 * pageStartNum up to, but not including, pageNum is the range of year offsets the next task
	 * covers; the first page is offsets 0 to 9.
	 */
	private int pageStartNum;
	private int pageNum;

	private ListView listView;

	private Helpers helpers;

	public MyDateItemFragment(){
		super();
		hollidaysCollections = new ArrayList<>();

		pageStartNum = 0;
		pageNum = 10;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.mydateitem_fragment, container,
				false);

		helpers = new Helpers(getActivity());

		DateFormatSymbols dfs = new DateFormatSymbols();
		monthsHash = dfs.getMonths();

		initElements();
		initViews();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Starts the first page before the super call; createDatesList needs myDateItem to be set
		// by then.
		new MyDateFutureListTask().execute();

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Replacing the item rebuilds the views and empties the list; rows come back only when another
	 * task runs.
	 */
	public void setMyDateItem(MyDateItem myDateItem) {
		this.myDateItem = myDateItem;
		initViews();
	}

	private void initViews() {
		TextView tvName = (TextView) rootView.findViewById(R.id.txtName);
		TextView tvDate = (TextView) rootView.findViewById(R.id.txtDate);
		TextView tvJdate = (TextView) rootView.findViewById(R.id.txtJewishDate);
		TextView tvNotes = (TextView) rootView.findViewById(R.id.txtNotes);

		ImageView imageView = (ImageView) rootView.findViewById(R.id.imageViewIcon);

		listView = (ListView) rootView.findViewById(R.id.listView);
		// The new range starts where the previous one ended and ends at page * 10; for page 2
		// after the first page, that is offsets 10 to 19.
		listView.setOnScrollListener(new InfiniteScrollListener(5) {
			public void loadMore(int page, int totalItemsCount) {
				pageStartNum = pageNum;
				pageNum = page * 10;

				new MyDateFutureListTask().execute();
			}
		});

		FloatingActionButton fabEditMyDate = (FloatingActionButton) rootView.findViewById(R.id.myFAB);
		fabEditMyDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent _intent = new Intent(getActivity(), AddDateActivity.class);

				// send MyDate object
				_intent.putExtra(MyDateItem.class.getSimpleName(), myDateItem);

				// Launched through the activity with request code EDIT_DATE_ACTION, so the result goes to the
				// activity rather than to this fragment.
				getActivity().startActivityForResult(_intent, Helpers.EDIT_DATE_ACTION);
			}
		});

		if (myDateItem != null) {
			tvName.setText(myDateItem.getName());
			tvDate.setText(myDateItem.getGdateString());
			tvJdate.setText(myDateItem.getJdate());
			tvNotes.setText(myDateItem.getNotes());

			imageView.setImageResource(helpers.getDrawableByName("ic_" + myDateItem.getType()));

			// Freeing the data
			hollidaysCollections.clear();

			// The adapter wraps the shared hollidaysCollections list, so tasks can later append to
			// the list and notify the adapter.
			listAdapter = new MyDateFutureListAdapter(getActivity(), R.layout.holliday_child_item, hollidaysCollections);
			listView.setAdapter(listAdapter);
		}
	}

	private List<HollidayItem> createDatesList() {
		List<HollidayItem> hollidayItems = new ArrayList<>();

		// gdate is expected as year-month-day separated by '-'; fewer than three parts, or parts
		// that are not numbers, throw.
		String[] gDateParts = myDateItem.getGdate().split("-");

		int _gDateYear = Integer.parseInt(gDateParts[0]);
		int _gDateMonth = Integer.parseInt(gDateParts[1]);
		int _gDateDay = Integer.parseInt(gDateParts[2]);

		Calendar _today = Calendar.getInstance();
		JewishCalendar _todayJDate = new JewishCalendar(_today);

		GregorianCalendar _gdate = new GregorianCalendar(_gDateYear, _gDateMonth, _gDateDay);
		JewishCalendar _jdate = new JewishCalendar(_gdate);

		// The saved date's Jewish month is kept; the loop changes only the year and, for the month
		// after Adar, the month.
		int _currJDMonth = _jdate.getJewishMonth();

		for (int i = pageStartNum; i < pageNum; i++) {

			// Adar II exists only in leap years
			if(_currJDMonth > JewishCalendar.ADAR) {
				_jdate.setJewishMonth(JewishCalendar.ADAR);
			}

			// The target year is the current Jewish year plus the offset i.
			_jdate.setJewishYear(_todayJDate.getJewishYear() + i);

			if(_jdate.isJewishLeapYear() && _currJDMonth > JewishCalendar.ADAR) {
				_jdate.setJewishMonth(JewishCalendar.ADAR_II);
			}

			// Rows that fall in an earlier Gregorian year are dropped, so a page can hold fewer
			// than ten rows; dates earlier in the current year are kept.
			if(_jdate.getGregorianYear() >= _today.get(Calendar.YEAR)) {
				GregorianCalendar _g = new GregorianCalendar(_jdate.getGregorianYear(), _jdate.getGregorianMonth(), _jdate.getGregorianDayOfMonth());
				// The row's label is the month name followed by the Gregorian year.
				hollidayItems.add(createHollidayItem(_g, _jdate, monthsHash[_g.get(Calendar.MONTH)] + " " + _g.get(Calendar.YEAR)));
			}
		}

		return hollidayItems;
	}

	/**
	 * Each row stores the calendar and the label, the Jewish year as text, and the Gregorian day
	 * of the month as two digits.
	 */
	private HollidayItem createHollidayItem(GregorianCalendar gregorianCalendar, JewishCalendar jewishCalendar, String name) {
		HollidayItem hollidayItem;
		SimpleDateFormat format1 = new SimpleDateFormat("dd");

		hollidayItem = new HollidayItem();
		hollidayItem.setCalendar(gregorianCalendar);
		hollidayItem.setName(name);
		hollidayItem.setJewishDate("" + jewishCalendar.getJewishYear());
		hollidayItem.setGregorianDate(format1.format(gregorianCalendar.getTime()));

		return hollidayItem;
	}

	private class MyDateFutureListTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Built on the background thread and appended to the shared list only in onPostExecute, on
		 * the UI thread.
		 */
		private List<HollidayItem> _hollidaysCollections;

		@Override
		protected Void doInBackground(Void... parms) {
			_hollidaysCollections = createDatesList();
			return null;
		}

		@Override
		protected void onPreExecute() {
			setProgress(true);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			// Adding data
			hollidaysCollections.addAll(_hollidaysCollections);

			// The adapter wraps hollidaysCollections, so notifying it after the append shows the
			// new rows and the list keeps its place.
			listAdapter.notifyDataSetChanged();

			setProgress(false);

			super.onPostExecute(result);
		}
	}
}
