/*
 * Hosts the app's main screen: a toolbar with a location search, a tabbed pager of
 * calendar-related fragments, a left navigation drawer with a login header, and push-notification
 * handling. onCreate wires up the views and listeners, calls Helpers.setLocation, sends an
 * analytics screen view, schedules alarms and starts the push manager. onResume refreshes the
 * title from the stored location and counts launches. Results from the login, settings and
 * date-editing screens come back through onActivityResult, which updates the header, calendar grid
 * or dates list through static fragment references. Push receivers are registered in onCreate and
 * onResume and removed in onPause, and a received payload can recolor the content background.
 */
package com.renvebex.simpleluach;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.AnalyticsApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvebex.simpleluach.adapters.ExpandableDrawerAdapter;
import com.renvebex.simpleluach.baseactivities.BaseActionBarActivity;
import com.renvebex.simpleluach.fragments.FrontFragment;
import com.renvebex.simpleluach.fragments.HollidaysFragment;
import com.renvebex.simpleluach.fragments.MapsFragment;
import com.renvebex.simpleluach.fragments.MyJewishDatesFragment;
import com.renvebex.simpleluach.fragments.SimpleJewishCalendarFragment;
import com.renvebex.simpleluach.functions.UserFunctions;
import com.renvebex.simpleluach.helpers.AlarmsHelper;
import com.renvebex.simpleluach.helpers.Helpers;
import com.renvebex.simpleluach.items.User;
import com.renvebex.simpleluach.login.Login;
import com.renvebex.simpleluach.login.Registered;
import com.renvebex.simpleluach.notifications.NotificationFactory;
import com.renvebex.simpleluach.promotion.InfoActivity;
import com.renvebex.simpleluach.purchases.PurchaseActivity;
import com.renvebex.simpleluach.tasks.DatesSyncTask;
import com.renvebex.simpleluach.tasks.SearchLocation;
import com.renvebex.simpleluach.tools.SingleToast;
import com.renvebex.simpleluach.tools.SlidingTabLayout;
import com.pushwoosh.BasePushMessageReceiver;
import com.pushwoosh.BaseRegistrationReceiver;
import com.pushwoosh.PushManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleLuachActivity extends BaseActionBarActivity{

	/**
	 * Name of the private SharedPreferences file opened in onCreate; it holds the stored location
	 * title and the launch counter that onResume reads.
	 */
	public static final String PREFS_NAME = "simpleluach";
	/**
	 * Request code for the settings screen; a RESULT_OK reply refreshes the calendar grid and
	 * reschedules alarms.
	 */
	public static final int REQUEST_PREFERENCES_CHANGED = 1;

	Boolean firstRun = true;
    private SlidingTabLayout mSlidingTabLayout;
    /**
     * Static handle to the running activity, set at the start of onCreate.
     */
    public static SimpleLuachActivity s_SimpleLuachActivity;
    /**
     * Pager fragments are created lazily by SamplePagerAdapter.getItem and then reused for the
     * same position.
     */
    SimpleJewishCalendarFragment simpleJewishCalendarFragment;
    FrontFragment frontFragment;
    MapsFragment mapsFragment;
    HollidaysFragment hollidaysFragment;
    MyJewishDatesFragment myJewishDatesFragment;
    SharedPreferences settings;
    Helpers helpers;
    private DrawerLayout drawerLayout;
    private ExpandableListView leftDrawerList;
    private ActionBarDrawerToggle drawerToggle;
    private ExpandableDrawerAdapter navigationDrawerAdapter;
    MenuItem menuItem;
    Tracker mTracker;
    Toolbar actionBar;
    Toolbar toolbar;
    private ViewPager mViewPager;
    private static final int REQUEST_CODE = 0;
    UserFunctions userFunctions;
    TextView userProfileBox;
    TextView userProfileLogin;
    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
			
    	super.onCreate(savedInstanceState);
    	// Set before any other setup, so the static handle is available for the rest of onCreate.
    	s_SimpleLuachActivity = this;
    	setContentView(R.layout.main);
        
    	userFunctions = new UserFunctions(this);
		actionBar = (Toolbar) findViewById(R.id.action_bar);
		setSupportActionBar(actionBar);
		actionBar.setNavigationIcon(null);
		toolbar = (Toolbar) findViewById(R.id.bottom_bar);
		toolbar.setNavigationIcon(null);
		leftDrawerList = (ExpandableListView) findViewById(R.id.left_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		navigationDrawerAdapter = new ExpandableDrawerAdapter(this);
		leftDrawerList.setAdapter(navigationDrawerAdapter);
		

		// Group clicks fall through to the default expand and collapse, child clicks run the
		// navigation actions, and plain item clicks only close the drawer.
		leftDrawerList.setOnGroupClickListener(new DrawerGroupClickListener());
		leftDrawerList.setOnChildClickListener(new DrawerChildClickListener());
		leftDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		
		leftDrawerList.setGroupIndicator(null);
		
		userProfileBox = (TextView)findViewById(R.id.user_profile_box);
		userProfileLogin = (TextView)findViewById(R.id.user_profile_login);

		// Tapping the profile area opens the profile screen when logged in and the login screen
		// otherwise; the drawer closes either way.
		RelativeLayout userProfileLoginBox = (RelativeLayout)findViewById(R.id.user_profile_login_box);
		userProfileLoginBox.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					if (userFunctions.isLoggedIn()){
						Intent intentLogin = new Intent(SimpleLuachActivity.this, Registered.class);
					    // Request codes REQUEST_LOGOUT and REQUEST_LOGIN select the profile-header updates in
					    // onActivityResult. An OK result from REQUEST_LOGOUT switches the header back to the
					    // login label, and an OK result from REQUEST_LOGIN shows the user's name.
					    startActivityForResult(intentLogin, Helpers.REQUEST_LOGOUT);
					}
					else{
						Intent intentLogin = new Intent(SimpleLuachActivity.this, Login.class);
					    startActivityForResult(intentLogin, Helpers.REQUEST_LOGIN);
					}
					drawerLayout.closeDrawers();

			}
		});
		
		// Restores the profile header at start-up: a logged-in user gets the profile label and
		// their name, otherwise the header is left as inflated.
		if (userFunctions.isLoggedIn()){
			userProfileLogin.setText(R.string.profile);
			User user = userFunctions.getUserFromDB();
			userProfileBox.setText(user.getName());
			userProfileBox.setVisibility(View.VISIBLE);
		}
		initSearchViewAdapter();
		initDrawer();
		// The month picker acts only while the calendar tab, pager position 1, is showing.
		// mViewPager is assigned further down in onCreate, but the listener reads it only on a
		// click, after setup has finished.
		ImageView SelectMonthLayout = (ImageView) findViewById(R.id.select_month);
    	SelectMonthLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The dialog opens on today's date.
				Calendar currentDate = Calendar.getInstance();
				int year = currentDate.get(Calendar.YEAR);
				final int month = currentDate.get(Calendar.MONTH);
				int day = currentDate.get(Calendar.DAY_OF_MONTH);
				
				if (mViewPager.getCurrentItem() == 1) {
					DatePickerDialog datePicker = new DatePickerDialog(SimpleLuachActivity.this, 
							new DatePickerDialog.OnDateSetListener() {
						
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							// DatePicker months are zero-based, while the calendar fragment takes
							// one-based months, so picking March delivers monthOfYear 2 and passes
							// 3. The chosen day is ignored.
							SimpleJewishCalendarFragment.simpleJewishCalendarFragment.setGridCellAdapterToDate(monthOfYear+1, year);
						}
					}, year, month, day);
					datePicker.setTitle(R.string.Calendar);
					datePicker.setMessage(SimpleLuachActivity.this.getResources().getString(R.string.selectMonth));
					datePicker.show();

					// hide the day spinner so only month and year can be picked
					try{
						Field[] datePickerDialogFields = datePicker.getClass().getDeclaredFields();
						for (Field datePickerDialogField : datePickerDialogFields) {
							Log.d("luachHelpers", datePickerDialogField.getName());
							if (datePickerDialogField.getName().equals("mDatePicker")
									|| datePickerDialogField.getName().equals("mDaySpinner")) {
								datePickerDialogField.setAccessible(true);
								DatePicker datePicker1 = (DatePicker) datePickerDialogField.get(datePicker);
								Field[] datePickerFields = datePickerDialogField.getType().getDeclaredFields();
								for (Field datePickerField : datePickerFields) {
									if ("mDatePicker".equals(datePickerField.getName()) ||
											datePickerField.getName().equals("mDaySpinner")) {
										datePickerField.setAccessible(true);
										Object dayPicker = datePickerField.get(datePicker1);
										((View) dayPicker).setVisibility(View.GONE);
									}
								}
							}
						}
					}
					catch(Exception ex){
					}
				}
			}
		});
    	// The pager gets its pages from SamplePagerAdapter, and the sliding tab strip mirrors its
    	// pages and titles.
    	mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(new SamplePagerAdapter(getSupportFragmentManager()));
        
        mSlidingTabLayout = (SlidingTabLayout)findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setViewPager(mViewPager);
        // Both the selected-tab indicator and the dividers are white for every position.
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
			
			@Override
			public int getIndicatorColor(int position) {
				return SimpleLuachActivity.this.getResources().getColor(R.color.white);
				
			}
			
			@Override
			public int getDividerColor(int position) {
				return SimpleLuachActivity.this.getResources().getColor(R.color.white);
			}
		});

        // Helpers and settings must be ready here because onResume, the menu and the permission
        // callback use them. This first setLocation call passes false; the location menu item and
        // a granted permission call it with true.
        helpers= new Helpers(this);
        settings = getSharedPreferences(SimpleLuachActivity.PREFS_NAME, MODE_PRIVATE);
        helpers.setLocation(false);
        
	    //google analytics
	    AnalyticsApplication application = (AnalyticsApplication) getApplication();
	    // One screen view is reported per creation, named by the activity's class name relative to
	    // the package.
	    mTracker = application.getDefaultTracker();
	    String screenName = this.getLocalClassName();
	    mTracker.setScreenName(screenName);
	    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	    
	    // Alarms are scheduled on every creation and again after settings change.
	    AlarmsHelper.setAlarms(this);
        //pushWoosh

	    registerReceivers();
        // Receivers are registered here and again in onResume, and removed in onPause.
        PushManager pushManager = PushManager.getInstance(this);

        // The rich-page listener only logs actions and closes.
        PushManager.RichPageListener richPageListener = new PushManager.RichPageListener() {
            @Override
            public void onRichPageAction(String action) {
                Log.d("Pushwoosh", "Rich page action: " + action);
            }

            @Override
            public void onRichPageClosed() {
                Log.d("Pushwoosh", "Rich page closed");
            }
        };

        pushManager.setRichPageListener(richPageListener);

        // Push notifications are built by the app's own NotificationFactory.
        pushManager.setNotificationFactory(new NotificationFactory());
        
        // A failure in onStartup is logged and setup continues, so registration is still attempted
        // below.
        try {
            pushManager.onStartup(this);
        } catch (Exception e) {
            Log.e("Pushwoosh", e.getLocalizedMessage());
        }

        // Register for push notifications
        pushManager.registerForPushNotifications();
        
        //pushwoosh messages
        String Pushmessage = pushManager.getLaunchNotification();

        // The launch notification is only logged; payloads that arrive while running go through
        // the receivers below.
        if (Pushmessage != null) {
            Log.d("Pushwoosh", "Launch notification received: " + Pushmessage);
        } else {
            Log.d("Pushwoosh", "No launch notification received");
        }

        
    }

    @Override
    public void setTitle(String title) {
    	// Setting the title also collapses the search action view on API 14 and later, so any
    	// title change, such as one from changeTitle, closes an open search field. menuItem is
    	// null until the options menu is created, hence the check.
    	actionBar.setTitle(title);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			if (menuItem != null){
				menuItem.collapseActionView();
			}
		}
	}
    
    /**
     * Creates each tab's fragment once and keeps it in the activity's fields, so repeated requests
     * for a position return the same instance. Positions 0 to 4 map to today, calendar, my dates,
     * holidays and map, and any other position falls back to the calendar fragment.
     */
    class SamplePagerAdapter extends FragmentStatePagerAdapter {

        public SamplePagerAdapter(FragmentManager fm) {
            super(fm);
        }
 
        @Override
        public Fragment getItem(int position) {
        	switch (position) {
        	 case 0:
        		 if (frontFragment == null){
        			 frontFragment = new FrontFragment();
        		}
        		 return frontFragment;
        	 
        	 case 1:
        		 if (simpleJewishCalendarFragment == null){
        			 simpleJewishCalendarFragment = new SimpleJewishCalendarFragment();
        		 }
        		 return simpleJewishCalendarFragment;
        		 
        	 case 2:
        		 if (myJewishDatesFragment == null){
        			 myJewishDatesFragment = new MyJewishDatesFragment();
        			 
        		 }
        		 return myJewishDatesFragment;
        	 case 3:
        		 if (hollidaysFragment == null){
        			 hollidaysFragment = new HollidaysFragment();
        		 }
        		 return hollidaysFragment;
        	 case 4:
        		 if (mapsFragment == null){
        			 mapsFragment = new MapsFragment();
        		 }
        		 return mapsFragment;
        	 default:
        		 if (simpleJewishCalendarFragment == null){
        			 simpleJewishCalendarFragment = new SimpleJewishCalendarFragment();
        		 }
        		 return simpleJewishCalendarFragment;
            }
        }
 
		/**
		 * Titles are rebuilt on every call and indexed by position, so the five entries line up
		 * with the getItem cases; a position above 4 would throw IndexOutOfBoundsException.
		 */
		@Override
		public CharSequence getPageTitle(int position) {

			final List<CharSequence> items = new ArrayList<CharSequence>();
			items.add(getResources().getString(R.string.today));
			items.add(getResources().getString(R.string.calendar));
			items.add(getResources().getString(R.string.myDates));
			items.add(getResources().getString(R.string.Holidays));
			items.add(getResources().getString(R.string.Map));
			return items.get(position);

		}
		
        /**
         * Four pages are reported, so the pager requests only positions 0 to 3.
         */
        @Override
        public int getCount() {
            return 4;
        }
        
    }

	/**
	 * Of these location callbacks, only a disabled provider reacts, by offering to open the
	 * location settings.
	 */
	public class MyLocationListener implements LocationListener {

	    @Override
	    public void onLocationChanged(Location loc) {
	    }

	    @Override
	    public void onProviderDisabled(String provider) {
        	buildAlertMessageNoGps();
	    }

	    @Override
	    public void onProviderEnabled(String provider) {}

	    @Override
	    public void onStatusChanged(String provider, int status, Bundle extras) {}

	}
	/**
	 * The toggle ties the top toolbar's navigation button to the drawer; its open and close
	 * overrides only delegate to the base class.
	 */
	private void initDrawer(){
		
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, actionBar, R.string.drawer_open, R.string.drawer_close){
				@Override
			    public void onDrawerClosed(View view) {
			      super.onDrawerClosed(view);
			    }
				@Override
			    public void onDrawerOpened(View drawerView) {
			      super.onDrawerOpened(drawerView);
			    }
			};
			drawerLayout.setDrawerListener(drawerToggle);

	}
	
	/**
	 * For request code 1, a grant of the first permission calls setLocation(true), the same call
	 * the location menu item makes. An empty result array, which the platform delivers when the
	 * request is interrupted, is ignored.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
	  switch (requestCode)
	  {
	    case 1:
	    	if (grantResults.length > 0
	    		&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
	    		helpers.setLocation(true);
	      break;

	    default:
	      break; 
	  } 
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	/**
	 * Public entry for showing a location name in the toolbar; it goes through setTitle, so the
	 * search view collapses too.
	 */
	public void changeTitle(String location){
		setTitle(location);
	}
	@Override
	protected void onResume() {
    	// The title shows the stored location, or nothing when none is saved.
    	setTitle(settings.getString("location", ""));
    	int currentVersionCode = 0;
		try {
			currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Launch counter: each resume with a count below 10 stores times+1; once the stored count
		// has reached 10, the info screen opens unless skipMessageCode equals this version code,
		// and the count restarts at 0. Starting from 0, resumes one to ten store 1 to 10 and the
		// eleventh shows the screen. If the version lookup fails, currentVersionCode stays 0.
		int skipMessageCode = settings.getInt("skipMessageCode", 0);
		int times = settings.getInt("countTimesToOpen", 0);
		SharedPreferences.Editor editor = settings.edit();
		if (times >= 10){
			if(skipMessageCode!=currentVersionCode){
		    	Intent infoIntent = new Intent(this,InfoActivity.class);
		    	startActivity(infoIntent);
			}
			editor.putInt("countTimesToOpen", 0);
			editor.commit();
		}
		else{
			editor.putInt("countTimesToOpen", ++times);
			editor.commit();
		}
    	// Receivers are registered on each resume to pair with unregisterReceivers in onPause.
    	registerReceivers();
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.menu, menu);
	    // The search item's action view is set up here, and menuItem is kept so setTitle can
	    // collapse it.
	    menuItem = menu.findItem(R.id.action_search);
	    final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
	    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
	    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

	    searchView.setQueryHint(getResources().getString(R.string.SearchLocation));
	    
	    // Suggestions come from mAdapter, which populateAdapter refills on each text change;
	    // returning false there also lets the SearchView apply its default handling.
	    searchView.setSuggestionsAdapter(mAdapter);
	    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
	    
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Submitting a query, whether typed or taken from a suggestion, starts a
				// SearchLocation task.
				new SearchLocation(SimpleLuachActivity.this, query).execute();
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				populateAdapter(newText);
				return false;
			}
		});
	    
	    searchView.setOnSuggestionListener( new SearchView.OnSuggestionListener() {
	    	
	    	@Override
	        public boolean onSuggestionSelect(int position) {
	            // Suggestion positions index into places, and setQuery with submit true runs
	            // onQueryTextSubmit and so the location search. Nothing happens while places is
	            // null.
	            if (places!=null){
	                searchView.setQuery(places.get(position), true);
	            }
	            return true;
	        }
	    	@Override
	        public boolean onSuggestionClick(int position) {
	            if (places!=null){
	            	String query = places.get(position);
	                searchView.setQuery(query, true);
	                // A clicked suggestion also sends a screen view and a Search location event
	                // whose action is the chosen place name.
	                Tracker t = ((AnalyticsApplication) getApplication()).getDefaultTracker();
	                String screenName = SimpleLuachActivity.this.getLocalClassName();
	        	    t.setScreenName(screenName);
	        	    t.send(new HitBuilders.ScreenViewBuilder().build());
	        	    // Build and send an Event.
	        	    t.send(new HitBuilders.EventBuilder()
	        	        .setCategory("Search location")
	        	        .setAction(query)
	        	        .build());
	            }
	            return true;
	        }
	    });
	    searchView.setOnCloseListener(new SearchView.OnCloseListener() {
        	
        	@Override
        	public boolean onClose() {
        		return true;
        	}
        });
    

	    return true;
	}
    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
      return super.onPrepareOptionsMenu(menu);
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.location:
	        	helpers.setLocation(true);
	        	firstRun = false;
	            return true;
	        default:{
	        	 if (drawerToggle.onOptionsItemSelected(item)) {
	                 return true;
	             }
	      	   return super.onOptionsItemSelected(item);
	        }
	    }
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
	    super.onPostCreate(savedInstanceState);
	    // Syncs the toggle's indicator with the drawer's state after the activity's state has been
	    // restored.
	    drawerToggle.syncState();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwarded so the toggle can adjust its indicator to the new configuration.
		drawerToggle.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("luachHelpers","onActivityResult" + requestCode + " " + resultCode);
		if (requestCode == REQUEST_PREFERENCES_CHANGED && resultCode == RESULT_OK){
			// A settings change refreshes the calendar grid through the fragment's static
			// reference and reschedules alarms.
			SimpleJewishCalendarFragment.simpleJewishCalendarFragment.setGridCellAdapterToDate();
			AlarmsHelper.setAlarms(this);
		}
		// The ADD_DATE_ACTION and EDIT_DATE_ACTION results come from the dates tab, so its static reference is set.
		if (requestCode == Helpers.ADD_DATE_ACTION && resultCode == RESULT_OK){
			MyJewishDatesFragment.myJewishDatesFragment.update();

		}
		
		if (requestCode == Helpers.EDIT_DATE_ACTION && resultCode == RESULT_OK){
			MyJewishDatesFragment.myJewishDatesFragment.update();
		}
		if (requestCode == Helpers.REQUEST_LOGOUT && resultCode == RESULT_OK){
			userProfileLogin.setText(R.string.login);
			userProfileBox.setVisibility(View.GONE);
			// The dates tab may not be created yet after a logout from the drawer; it loads afresh when it is.
			if (MyJewishDatesFragment.myJewishDatesFragment != null) MyJewishDatesFragment.myJewishDatesFragment.update();
		}
		// Shows the logged-in name the same way onCreate does at start-up.
		if (requestCode == Helpers.REQUEST_LOGIN && resultCode == RESULT_OK){
			userProfileLogin.setText(R.string.profile);
			User user = userFunctions.getUserFromDB();
			userProfileBox.setText(user.getName());
			userProfileBox.setVisibility(View.VISIBLE);
		}
		
		   }
	
	 private void buildAlertMessageNoGps() {

		 // Shown when a location provider is disabled. The dialog can't be dismissed with back or
		 // an outside tap, so the user must choose Yes, which opens the location settings, or No,
		 // which only closes it.
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle("GPS State");
	     builder.setMessage(this.getResources().getString(R.string.GPSdisabled))
	            .setCancelable(false)
	            .setPositiveButton(this.getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
	                    launchGPSOptions();
	                }
	            })
	            .setNegativeButton(this.getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
	                    dialog.cancel();
	                }
	            });
	     final AlertDialog alert = builder.create();
	     alert.show();

	 }
	private void launchGPSOptions() {
		// REQUEST_CODE has no branch in onActivityResult, so this result is ignored.
		startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE);
	}
    /**
     * Returning false keeps the list's default expand and collapse for group headers.
     */
    private class DrawerGroupClickListener implements ExpandableListView.OnGroupClickListener {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            return false;
        }
    }

    private class DrawerChildClickListener implements ExpandableListView.OnChildClickListener {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        	// Each child label is compared case-insensitively with localized resource strings, so
        	// drawer labels must equal these resources to act. The checks are independent ifs; a
        	// label that matches none only closes the drawer.
        	Log.d("luachHelpers", (String)navigationDrawerAdapter.getChild(groupPosition, childPosition));
			String navigation = (String)navigationDrawerAdapter.getChild(groupPosition, childPosition);


			if (navigation.equalsIgnoreCase(getResources().getString(R.string.subscriptionManager))){
				startActivity(new Intent(SimpleLuachActivity.this,
						PurchaseActivity.class));
			}	
			if (navigation.equalsIgnoreCase(getResources().getString(R.string.settings))){
				// Opened for a result, so a saved change refreshes the calendar and alarms in
				// onActivityResult.
				startActivityForResult(new Intent(SimpleLuachActivity.this,
						SettingsActivity.class), REQUEST_PREFERENCES_CHANGED);
			}	
			if (navigation.equalsIgnoreCase(getResources().getString(R.string.aboutApp))){
				startActivity(new Intent(SimpleLuachActivity.this,
						InfoActivity.class));
			}
			if (navigation.equalsIgnoreCase(getResources().getString(R.string.syncDates))){
				// Dates are synced for the user stored in the local database.
				User user = userFunctions.getUserFromDB();
				new DatesSyncTask(SimpleLuachActivity.this,user).execute();
			}
			if (navigation.equalsIgnoreCase(getResources().getString(R.string.Map))){
				
		    	// The maps screen is refused with a toast on two named manufacturers, or when
		    	// Helpers.isGooglePlayInstalled reports false.
		    	if (Build.MANUFACTURER.equalsIgnoreCase("amazon") || (Build.MANUFACTURER.equalsIgnoreCase("RIM")) || !Helpers.isGooglePlayInstalled(getBaseContext())){
		        	SingleToast.show(getBaseContext(), getResources().getString(R.string.MapsNotSupported), Toast.LENGTH_LONG);
		    	}
		    	else{
					startActivity(new Intent(SimpleLuachActivity.this,
							MapsActivity.class));
		    	}
			}
			if (navigation.equalsIgnoreCase(getResources().getString(R.string.Eruvs))){
				startActivity(new Intent(SimpleLuachActivity.this,
						EruvActivity.class));
			}
			if (navigation.equalsIgnoreCase(getResources().getString(R.string.Compass))){
				startActivity(new Intent(SimpleLuachActivity.this,
						CompassActivity.class));
			}
	    	drawerLayout.closeDrawers();
            // Returning true marks the child click as handled.
            return true;
        }
    }
    /**
     * Plain item clicks only close the drawer.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
        	drawerLayout.closeDrawers();
        }
    }
	    /*******************************PUSHWOOSH********************************/

    boolean broadcastPush = true;
    /**
     * The push-message receiver is registered only when broadcastPush is set, and it accepts
     * broadcasts only from senders holding the package's C2D_MESSAGE permission. The registration
     * receiver listens on the package-prefixed register action.
     */
    public void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter(getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");

        if (broadcastPush)
            registerReceiver(mReceiver, intentFilter, getPackageName() + ".permission.C2D_MESSAGE", null);

        registerReceiver(mBroadcastReceiver, new IntentFilter(getPackageName() + ".com.pushwoosh.REGISTER_BROAD_CAST_ACTION"));
    }

    /**
     * unregisterReceiver throws when a receiver is not registered, so each call is wrapped
     * separately and one failure does not skip the other.
     */
    public void unregisterReceivers() {
        //Unregister receivers on pause
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }

        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }
    }
    /**
     * Dispatches on the first of five event extras found in the received intent, checked in this
     * fixed order, and passes its string value to the matching handler. Afterwards
     * resetIntentValues clears an event extra from the activity's own intent, not from the
     * received one.
     */
    private void checkMessage(Intent intent) {
        if (null != intent) {
            if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
            	doOnMessageReceive(intent.getExtras().getString("PUSH_RECEIVE_EVENT"));
            } else if (intent.hasExtra("REGISTER_EVENT")) {
            	doOnRegistered(intent.getExtras().getString("REGISTER_EVENT"));
            } else if (intent.hasExtra("UNREGISTER_EVENT")) {
            	doOnUnregistered(intent.getExtras().getString("UNREGISTER_EVENT"));
            } else if (intent.hasExtra("REGISTER_ERROR_EVENT")) {
            	doOnRegisteredError(intent.getExtras().getString("REGISTER_ERROR_EVENT"));
            } else if (intent.hasExtra("UNREGISTER_ERROR_EVENT")) {
            	doOnUnregisteredError(intent.getExtras().getString("UNREGISTER_ERROR_EVENT"));
            }

            resetIntentValues();
        }
    }
    /**
     * Registration broadcasts are routed through checkMessage.
     */
    BroadcastReceiver mBroadcastReceiver = new BaseRegistrationReceiver() {
        @Override
        public void onRegisterActionReceive(Context context, Intent intent) {
            checkMessage(intent);
        }
    };
    
    private BroadcastReceiver mReceiver = new BasePushMessageReceiver() {
        @Override
        protected void onMessageReceive(Intent intent) {
            // "pw_data_json_string" contains the JSON payload of the push notification
        	doOnMessageReceive(intent.getExtras().getString("pw_data_json_string"));
        	
        }
    };
    
    
    /**
     * This function will be called when a push notification is received.
     * @param message push notification in JSON format.
     */
    public void doOnMessageReceive(String message) {
    	
    	// Payload keys: u holds the color object as text, and r, g and b hold its channel values.
    	final String BACKGROUND = "u";
        final String RED = "r";
        final String GREEN = "g";
        final String BLUE = "b";
    	Log.d("VODKA", message);

                try {
                    
        		// For a payload whose u value is the text {"r":255,"g":0,"b":0}, the content view
        		// turns red. The color changes only when all three channels are present; a missing
        		// u key or malformed JSON throws JSONException, which is caught and leaves the
        		// background unchanged.
        		JSONObject jsonObject = new JSONObject(message);
                JSONObject u = new JSONObject(jsonObject.getString(BACKGROUND));
                if (u.has(RED) && u.has(GREEN) && u.has(BLUE)){
                    final int red = u.getInt(RED);
                    final int green = u.getInt(GREEN);
                    final int blue = u.getInt(BLUE);
                    
                	getWindow().getDecorView().findViewById(android.R.id.content).setBackgroundColor(Color.rgb(red, green, blue));
                }
                u.has("id");
            } 
            catch (JSONException e) {
            }
    }
 // Registration of the device is successful
	public void doOnRegistered(String registrationId) {
	}

    // Registration of the device has failed
	public void doOnRegisteredError(String errorId) {
	}

	/**
	 * The unregistration handlers, like the registration ones above, have empty bodies;
	 * checkMessage still calls them.
	 */
	public void doOnUnregistered(String registrationId) {
	}
	
	public void doOnUnregisteredError(String errorId) {
	}
	
    /**
     * Removes only the first of the five event extras found, checked in the same order as
     * checkMessage, then stores the intent back with setIntent.
     */
    private void resetIntentValues() {
        Intent mainAppIntent = getIntent();

        if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
        	mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
        } else if (mainAppIntent.hasExtra("REGISTER_EVENT")) {
            mainAppIntent.removeExtra("REGISTER_EVENT");
        } else if (mainAppIntent.hasExtra("UNREGISTER_EVENT")) {
            mainAppIntent.removeExtra("UNREGISTER_EVENT");
        } else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT")) {
            mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
        } else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
            mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
        }
        
        setIntent(mainAppIntent);
    }
    
    @Override
    public void onPause() {
        // Receivers are removed whenever the activity leaves the foreground, matching the
        // registration in onResume.
        super.onPause();
        
        unregisterReceivers();
    }
}
