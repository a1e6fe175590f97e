package com.renvebex.simpleluach.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renvebex.simpleluach.AddDateActivity;
import com.renvebex.simpleluach.MyDateItemActivity;
import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.adapters.MyDateListAdapter;
import com.renvebex.simpleluach.baseactivities.BaseFragment;
import com.renvebex.simpleluach.functions.DatesFunctions;
import com.renvebex.simpleluach.functions.UserFunctions;
import com.renvebex.simpleluach.helpers.Helpers;
import com.renvebex.simpleluach.items.MyDateItem;
import com.renvebex.simpleluach.tasks.CheckSubscriptionData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;

import org.json.JSONObject;

/**
 * Fragment to display the user's saved Jewish dates.
 */
public class MyJewishDatesFragment extends BaseFragment implements View.OnClickListener {

	private DatesFunctions datesFunctions;
	private UserFunctions userFunctions;
	/**
	 * Points at the fragment whose view was created most recently. It is reassigned in every
	 * onCreateView.
	 */
	public static MyJewishDatesFragment myJewishDatesFragment;
	MyDateListAdapter expListAdapter;
	ExpandableListView expandableListView;

	// A Map of Lists (every group key has a List of dates).
	Map<Integer, List<MyDateItem>> myDateItems = new TreeMap<>();
	/**
	 * Group keys in display order. Group position g maps to myDateItems.get(times.get(g)), so both
	 * collections must change together.
	 */
	List<Integer> times = new ArrayList<>();

	/**
	 * Null shows the whole list. Otherwise it holds a "day-month-year" string, set through
	 * setData, that limits the list to one Jewish day and month.
	 */
	private String date_month_year;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.mydates_fragment, container, false);

		datesFunctions = new DatesFunctions(getContext());
		userFunctions = new UserFunctions(getContext());

		initElements();

		myJewishDatesFragment = this;

		expandableListView = (ExpandableListView) rootView.findViewById(R.id.listView);
		// Prevents a group indicator from being displayed.
		expandableListView.setGroupIndicator(null);
		// The adapter starts on these two field collections. RetrieveMyDatesList later hands it
		// new ones through setData.
		expListAdapter = new MyDateListAdapter(getActivity(), times, myDateItems);
		expandableListView.setAdapter(expListAdapter);

		// Child onClick listener.
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

				// Get the selected date item.
                MyDateItem value = myDateItems.get(times.get(groupPosition)).get(childPosition);

				Intent intent = new Intent(getActivity(), MyDateItemActivity.class);
				intent.putExtra("MyDateItem", value);
				// Request code EDIT_DATE_ACTION is also used by the Edit action in longClick. The result goes
				// to the host activity, not to this fragment.
				getActivity().startActivityForResult(intent, Helpers.EDIT_DATE_ACTION);

				// Returning false reports the click to the list as not consumed.
				return false;
			}
		});

		// A long press on a date offers edit/delete through longClick.
		expandableListView.setOnItemLongClickListener((parent, view, position, id) -> {
			long packed = expandableListView.getExpandableListPosition(position);
			if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) return false;
			longClick(ExpandableListView.getPackedPositionGroup(packed), ExpandableListView.getPackedPositionChild(packed));
			return true;
		});

		expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// An empty list counts as being scrolled to the top.
				int topRowVerticalPosition =
						(expandableListView == null || expandableListView.getChildCount() == 0) ?
								0 : expandableListView.getChildAt(0).getTop();
				// Refresh is allowed only when the first row is visible and its top is not
				// scrolled above the list's top edge.
				setRefreshEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
			}
		});

		// Floating Action Button.
		FloatingActionButton fabAdd = rootView.findViewById(R.id.myFAB);
		fabAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doFloatingButtonAction();
			}
		});

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Loads the list off the main thread once the view exists. Until then the adapter shows
		// empty collections.
		update();

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void setData(String yearData) {
		date_month_year = yearData;
	}

	private void setListViewByDate(Map<Integer, List<MyDateItem>> myDateItems, List<Integer> times) {
		// date_month_year => "day-month-year".
		String dateArray[] = date_month_year.split("-");
		int iMonth = Integer.parseInt(dateArray[1]);
		int iYear = Integer.parseInt(dateArray[2]);
		iMonth = Integer.parseInt(dateArray[1]);
		int iDay = Integer.parseInt(dateArray[0]);

		// A negative year is clamped to 0 before the calendar is built.
		if (iYear < 0) {
			iYear = 0;
		}

		GregorianCalendar gCal = new GregorianCalendar(iYear, iMonth, iDay);

		// The JewishCalendar gives the Jewish day and month of the date.
		JewishCalendar jewishCalendar = new JewishCalendar();
		jewishCalendar.setDate(gCal);

		HebrewDateFormatter hDateFormatter = new HebrewDateFormatter();

		// jD holds the Jewish day of the month and jM the formatted Jewish month name. These two
		// values select the dates to list.
		int jD = jewishCalendar.getJewishDayOfMonth();
		String jM = hDateFormatter.formatMonth(jewishCalendar);

		datesFunctions.createMyDatesListByJDate(myDateItems, times, jD, jM);
	}

	/**
	 * Reloads the whole list on a background thread. The thread pool executor lets it run beside
	 * other AsyncTasks instead of queuing behind them.
	 */
	@Override
	public void update() {
		// update the activities.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			new RetrieveMyDatesList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			new RetrieveMyDatesList().execute();
	}

	// Without the Extra package, at most 5 dates can be added. If that limit is already
	// reached, the subscription check is started instead of opening the add screen.
	private void doFloatingButtonAction() {
		if (!userFunctions.isExtraAllowed() && datesFunctions.getDatesCount() >= 5) {
			CheckSubscriptionData checkSubsData = new CheckSubscriptionData(this.getContext());
			checkSubsData.execute();

		} else {
			// The shown day, if any, is sent with the add request under "MyDate". ADD_DATE_ACTION
			// marks an add.
			Intent intent = new Intent(getActivity(), AddDateActivity.class);

			if (date_month_year != null) {
				intent.putExtra("MyDate", date_month_year);
			}

			getActivity().startActivityForResult(intent, Helpers.ADD_DATE_ACTION);
		}
	}




    /**
     * Description: Load the Dates List, using background thread.
     */
    private class RetrieveMyDatesList extends AsyncTask<Void, Void, Void> {
        /**
         * The list is built into fresh collections in the background and swapped in on the main
         * thread, so the adapter never reads a half-filled list.
         */
        Map<Integer, List<MyDateItem>> myDateItemsLocal = new TreeMap<Integer, List<MyDateItem>>();
        List<Integer> timesLocal = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            if (date_month_year != null) {
                setListViewByDate(myDateItemsLocal, timesLocal);

            } else {
                datesFunctions.createMyDatesList(myDateItemsLocal, timesLocal, false);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            setProgress(true);

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Sorting fixes the group order no matter what order the keys were added in.
            Collections.sort(timesLocal);

            // The fields are replaced, not filled. The adapter therefore needs the new references
            // through setData before it is notified.
            times = timesLocal;
            myDateItems = myDateItemsLocal;
            expListAdapter.setData(times, myDateItems);
            expListAdapter.notifyDataSetChanged();
            setProgress(false);
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }


    /**
     * Description: This is used to load the Dates List
     */
    public void loadList() {
        // Fills the field collections on the calling thread. The view changes only after
        // refreshList or refreshListNoReload.
        datesFunctions.createMyDatesList(myDateItems, times, false);
    }

    public void loadListByJDate() {
        setListViewByDate(myDateItems, times);
    }

    public void refreshList() {
        // Builds a new adapter from the current field collections and attaches it to the list.
        expListAdapter = new MyDateListAdapter(getActivity(), times, myDateItems);
        expandableListView.setAdapter(expListAdapter);
    }

    @Override
    public void onClick(View v) {
    }

    void longClick(int groupPosi, int childPosi) {
        CharSequence items[] = new CharSequence[2];
        items[0] = getResources().getString(R.string.Edit);
        items[1] = getResources().getString(R.string.Delete);


        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("");
        // The item is looked up once, when the dialog is built, so the chosen action applies to
        // the row that was long-pressed.
        builder.setItems(items, new DialogInterface.OnClickListener() {

                    // Get the selected date item.
                    final MyDateItem myDateItem =
							myDateItems.get(times.get(groupPosi)).get(childPosi);
					String id = myDateItem.getId();

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:

                                Intent intent = new Intent(getActivity(), AddDateActivity.class);
                                intent.putExtra("MyDateItem", myDateItem);
                                // Edit uses the same request code, EDIT_DATE_ACTION, as opening an item.
                                getActivity().startActivityForResult(intent, Helpers.EDIT_DATE_ACTION);

                                break;

                            case 1:

                                // Delete the selected date.
                                datesFunctions.trash(myDateItem);

                                // need to reload the List.
                                // Will check if a particular Date view, or the 'all list' is displayed.
                                times.clear();
                                if (date_month_year != null) {
                                    // Reloads into the same collections the adapter already holds,
                                    // so refreshListNoReload only has to notify it.
                                    setListViewByDate(myDateItems, times);
                                } else {
                                    datesFunctions.createMyDatesList(myDateItems, times, false);
                                }

                                refreshListNoReload();

                                break;
                        }
                    }
                });
        builder.show();
    }

    /**
     * Only notifies the adapter. The collections must already hold the new data.
     */
    public void refreshListNoReload() {
        expListAdapter.notifyDataSetChanged();
    }
}
