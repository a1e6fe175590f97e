/*
 * Shared base for pages that show zmanim: it wires the swipe refresh, an ads-removal button,
 * banner ads and a once-a-day purchase check, and it builds a zmanim list grouped by hour.
 * initElements needs rootView to be set. getSettings reads the location, time zone and display
 * preferences into zc, czc, pref and timeFormat, and it must run before makeList, which reads
 * them. makeList computes each time for one day and passes it to putZmanimToMap. putZmanimToMap
 * files the time under an hour key in the caller's map and group list.
 */
package com.renvebex.simpleluach.baseactivities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.functions.UserFunctions;
import com.renvebex.simpleluach.helpers.Helpers;
import com.renvebex.simpleluach.items.MyDateItem;
import com.renvebex.simpleluach.items.ZmanimItem;
import com.renvebex.simpleluach.tasks.CheckSubscriptionData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.ZmanimCalendar;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.kosherjava.zmanim.util.GeoLocation;

public class BaseFragment extends Fragment {
	
	
	public  View rootView;
	
	/**
	 * Read from preferences by getSettings; false when unset.
	 */
	public  Boolean IsraelHollidays;
	public  Helpers helper;
	public  SharedPreferences pref;
	/**
	 * Built in getSettings from the stored zone id, with its raw offset possibly overridden; used
	 * for formatting and for the location.
	 */
	public  TimeZone timeZone;
	public  MyDateItem myDateItem;

	private String timeFormat;
	private SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * Set up by getSettings for the stored location; makeList points it at the requested day.
	 */
	public ZmanimCalendar zc;
	private ComplexZmanimCalendar czc;

	public String data = "";

	/**
	 * From the "24h" preference, true when unset; false forces the 12-hour pattern in makeList.
	 */
	private Boolean hoursFormat;
	private SharedPreferences preferences;

	protected static final String LICENSE_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
	protected static final String MERCHANT_ID = null; // PUT YOUR MERCHANT ID HERE
	protected static final String PRODUCT_ID = "remove_ads"; // PUT YOUR PRODUCT ID HERE
	private BillingProcessor bp = null;

	
	/**
	 * Each view is optional, so a layout without the refresh list, button or ad view just skips
	 * that part. The purchase check runs only once the stored time has passed. It then pushes that
	 * time 24 * 60 * 60 * 1000 = 86,400,000 ms ahead before creating the billing processor, so
	 * another call on the same day skips it.
	 */
	public void initElements(){
		mSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.pull_refresh_list);
		if (mSwipeRefreshLayout!=null){
			mSwipeRefreshLayout.setOnRefreshListener(new  SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Pulling down calls update, which by default just stops the spinner.
					update();
				}
			});
			mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3);
		}
		Button cancelAdsButton = (Button) rootView.findViewById(R.id.cancel_ads);
		if (cancelAdsButton != null){
			cancelAdsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The task gets the whole root view.
					new CheckSubscriptionData(rootView).execute();
				}
			});
		}
		AdView adView = (AdView)rootView.findViewById(R.id.adView);
		if (adView != null){
			AdRequest.Builder builder = new AdRequest.Builder();
			final String[] adsKeywords = getContext().getResources().getStringArray(R.array.ads_keywords);
			for (String keyword : adsKeywords){
				builder.addKeyword(keyword);
			}
			adView.loadAd(builder.build());
		}

		// The same "simpleluach" preferences hold the purchase flags here and the location values
		// read in getSettings.
		preferences = getActivity().getSharedPreferences("simpleluach", Context.MODE_PRIVATE);
		Calendar cal = Calendar.getInstance();
		Long productBuyVerificationTime = preferences.getLong("productBuyVerify", 0);

		if (productBuyVerificationTime < cal.getTimeInMillis()){
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong("productBuyVerify", cal.getTimeInMillis()+ (24 * 60 * 60 * 1000));
			editor.commit();

			// bp is created at most once per fragment instance, and only when Google Play is
			// installed.
			if (Helpers.isGooglePlayInstalled(getContext()) && bp == null) {
				bp = new BillingProcessor(getContext(), LICENSE_KEY, MERCHANT_ID, new BillingProcessor.IBillingHandler() {
					@Override
					public void onProductPurchased(String productId, TransactionDetails details) {
						// All three billing outcomes that return a result go to updateTextViews,
						// which reads the purchase state again.
						updateTextViews();
					}
					@Override
					public void onPurchaseHistoryRestored() {
						updateTextViews();
					}
					@Override
					public void onBillingError(int errorCode, Throwable error) {

					}
					@Override
					public void onBillingInitialized() {
						updateTextViews();
					}
				});
			}
		}
		UserFunctions userFnc = new UserFunctions(getContext());
		// Ads are hidden if either the stored purchase flag or the user's no-ads setting says so;
		// the flag is written by updateTextViews.
		if (preferences.getBoolean("productIsBought", false) || userFnc.isNoAds())
			hideAds();
	}
	/**
	 * Falls back to the Tallinn coordinates and name when no location is stored, and to the
	 * device's zone when no zone id is stored.
	 */
	public void getSettings(){
		pref = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
		hoursFormat = pref.getBoolean("24h", true);

		SharedPreferences locationPreferences = rootView.getContext().getSharedPreferences("simpleluach", Context.MODE_PRIVATE);
		String lat = locationPreferences.getString("lat", "59.43695");
		String lng = locationPreferences.getString("lng", "24.75352");
		String location = locationPreferences.getString("location", "Tallinn, Estonia");
		timeFormat = locationPreferences.getString("timeFormat", "24h");
		Boolean americanMonthDay = pref.getBoolean("AmericanMonthDay", false);

		double latitude = Double.parseDouble(lat);
		double longitude = Double.parseDouble(lng);
		
		timeZone =  TimeZone.getTimeZone(locationPreferences.getString("timezoneId",TimeZone.getDefault().getID()));
		Boolean timezoneOverride = pref.getBoolean("timezoneOverride", false);
		IsraelHollidays = pref.getBoolean("IsraelHollidays", false);
		// The default is the zone's raw offset in whole hours, truncated by integer division:
		// 7,200,000 ms gives "2", and 19,800,000 ms (+5:30) gives "5".
		String overrideOffset = pref.getString("timeZoneOffset", String.format("%s", timeZone.getRawOffset() / (60 * 60 * 1000)));
		
		if (timezoneOverride){
			try{
				// Fractional hours are accepted: "5.5" gives 19,800,000 ms. If parsing fails, the
				// error is logged and the zone keeps its offset.
				int offsetMillis = (int) (Float.parseFloat(overrideOffset) * (60 * 60 * 1000)); 
				timeZone.setRawOffset(offsetMillis);
				
				Log.d("luach", "TimeZone" + timeZone.getRawOffset());
			}
			catch (Exception e)
			{
				Log.d("luach",e.getMessage());
			}
		}
		Log.d("luach", "TimeZone string:" + timeZone.toString());
		
		//initialize helpers
		GeoLocation geo = new GeoLocation(location, latitude, longitude, 0, timeZone);
		zc  = new ZmanimCalendar(geo);
		czc = new ComplexZmanimCalendar(geo);
		helper = new Helpers(getActivity());
	}

	/**
	 * Needs the swipe layout found by initElements.
	 */
	protected void setRefreshEnabled(Boolean value)
	{
		mSwipeRefreshLayout.setEnabled(value);
	}

	protected void update()
	{
		// Stop the refreshing indicator
		setProgress(false);
	}
	
	/**
	 * Stores the current purchase state of PRODUCT_ID, so the next initElements can hide ads
	 * without billing. It hides ads at once when purchased.
	 */
	public void updateTextViews() {
		if (bp != null) {
			Log.d("luachHelpers", "product is purchase");
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("productIsBought", bp.isPurchased(PRODUCT_ID));
			editor.commit();
			if (bp.isPurchased(PRODUCT_ID))
				hideAds();
		}
	}
	private void hideAds(){
		RelativeLayout adsLayout =(RelativeLayout) rootView.findViewById(R.id.ads_include);
		if (adsLayout != null)
			adsLayout.setVisibility(View.GONE);
	}
	/**
	 * Posts to the view's queue, so the change runs on the UI thread. Passing false also disables
	 * pull-to-refresh, and passing true enables it.
	 */
	public void setProgress(final Boolean progressStatus)
	{
		if (mSwipeRefreshLayout != null)
		mSwipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				
				mSwipeRefreshLayout.setEnabled(progressStatus);
				mSwipeRefreshLayout.setRefreshing(progressStatus);
			}
			});
	}

	/**
	 * Both calendars are moved to tempCal's day, and each time is formatted in timeZone. Times are
	 * added in a fixed order, so groupList lists hours by first appearance. The first three times
	 * show "00:00" when the library returns null; the rest show an empty string.
	 */
	public void makeList(Calendar tempCal, Map<String, List<ZmanimItem>> childGroupMap,
			List<String> groupList) {
		
		UserFunctions userFnc = new UserFunctions(getContext());
		zc.setCalendar(tempCal);
		czc.setCalendar(tempCal);

		Boolean tzeis63Grades = pref.getBoolean("Tzeis63Grades", false);
		// Day of week, used to show candle lighting on Friday
		int dayOfWeek = tempCal.get(tempCal.DAY_OF_WEEK);
		Boolean isDST = false;
		SimpleTimeZone stz = new SimpleTimeZone(timeZone.getRawOffset(), timeZone.toString(), Calendar.MARCH, 8, -Calendar.SUNDAY, 2 * 60 * 60 * 1000, Calendar.NOVEMBER, 1, -Calendar.SUNDAY, 2 * 60 * 60 * 1000, 1 * 60 * 60 * 1000);
		if(stz.inDaylightTime(tempCal.getTime())){
			Log.d("luachHelpers","inDST");
			isDST=true;
		}
		
        // "H" gives hours 0–23. The 12-hour pattern is used if the location format is "12h" or the
        // "24h" preference is off.
        SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
        if (timeFormat.equalsIgnoreCase("12h")){
        	sdf = new SimpleDateFormat("h:mm a");
        }
        if (!hoursFormat){
        	sdf = new SimpleDateFormat("h:mm a");
        }

		// Times are shown in the location's zone, not in the device's zone.
		sdf.setTimeZone(timeZone);
		//Create the standard list
		String sTimeAlot = "00:00";
		// One Calendar is reused for every time, so after the sunset step it holds the last time
		// set into it.
		Calendar time = Calendar.getInstance();
		if (czc.getAlos16Point1Degrees() != null){
			time.setTime(czc.getAlos16Point1Degrees());
			time.add(time.HOUR_OF_DAY, 0);
			sTimeAlot = sdf.format(time.getTime());
		}
		
		String sMishekiar = "00:00";
		if (czc.getMisheyakir11Point5Degrees() != null){
			time.setTime(czc.getMisheyakir11Point5Degrees());
			time.add(time.HOUR_OF_DAY, 0);
			sMishekiar = sdf.format(time.getTime());
		}
		
		String sTalitTefilin = "00:00";
		// A zenith of 101 degrees puts the sun 11 degrees below the horizon before sunrise.
		if (czc.getSunriseOffsetByDegrees(101) != null){
			time.setTime(czc.getSunriseOffsetByDegrees(101));
			time.add(time.HOUR_OF_DAY, 0);
			sTalitTefilin = sdf.format(time.getTime());
		}
		
		String sSofZmanShmaGra = "";
		if (czc.getSofZmanShmaGRA() != null){
			time.setTime(czc.getSofZmanShmaGRA());
			time.add(time.HOUR_OF_DAY, 0);
			sSofZmanShmaGra = sdf.format(time.getTime());
		}
		
		String sSofZmanShmaMga = "";
		if (czc.getSofZmanShmaMGA() != null){
			time.setTime(czc.getSofZmanShmaMGA());
			time.add(time.HOUR_OF_DAY, 0);
			sSofZmanShmaMga = sdf.format(time.getTime());
		}
		
		String sSofTfila = "";
		if (czc.getSofZmanTfilaGRA() != null){
			time.setTime(zc.getSofZmanTfilaGRA());
			time.add(time.HOUR_OF_DAY, 0);
			sSofTfila = sdf.format(time.getTime());
		}
		
		String sChatzot = "";
		if (czc.getChatzos() != null){
			time.setTime(czc.getChatzos());
			time.add(time.HOUR_OF_DAY, 0);
			sChatzot = sdf.format(time.getTime());
		}
		
		String sMinchaGdola = "";
		if (czc.getMinchaGedola() != null){
			time.setTime(czc.getMinchaGedola());
			time.add(time.HOUR_OF_DAY, 0);
			sMinchaGdola = sdf.format(time.getTime());
		}
		
		String sMinchaKtana = "";
		if (czc.getMinchaKetana() != null){
			time.setTime(czc.getMinchaKetana());
			time.add(time.HOUR_OF_DAY, 0);
			sMinchaKtana = sdf.format(time.getTime());
		}
		
		String sPlagHamincha = "";
		if (czc.getPlagHamincha() != null){
			time.setTime(czc.getPlagHamincha());
			time.add(time.HOUR_OF_DAY, 0);
				sPlagHamincha = sdf.format(time.getTime());
		}
		
		
		
		String sLightnigCandels = "";
		if (czc.getCandleLighting() != null){
			// The offset is 18 minutes; the preference's minutes are taken off below. For example,
			// "22" gives 40.
			czc.setCandleLightingOffset(18);
			time.setTime(czc.getCandleLighting());
			time.add(time.HOUR_OF_DAY, 0);
			// The preference must be a whole number of minutes; a value such as "abc" makes
			// Integer.parseInt throw.
			time.add(time.MINUTE, -Integer.parseInt(pref.getString("candleLightTime", "0")));
			sLightnigCandels= sdf.format(time.getTime());
		}
		
		String sSunset = "";
		if (czc.getSunset() != null){
			time.setTime(czc.getSunset());
			time.add(time.HOUR_OF_DAY, 0);
			sSunset = sdf.format(time.getTime());
		}
		
		// Sunrise is formatted straight from zc, without the shared Calendar.
		String sSunrise = zc.getSunrise() != null ? sdf.format(zc.getSunrise()) : "";
		putZmanimToMap(R.string.AmudhaShachar, sTimeAlot, childGroupMap, groupList);
		putZmanimToMap(R.string.Mishekiar, sMishekiar, childGroupMap, groupList);
		putZmanimToMap(R.string.NetzhaChama, sSunrise, childGroupMap, groupList);
		putZmanimToMap(R.string.SofzmanKriyatShmaMA, sSofZmanShmaMga, childGroupMap, groupList);
		putZmanimToMap(R.string.SofzmanKriyatShmaGRo, sSofZmanShmaGra, childGroupMap, groupList);
		putZmanimToMap(R.string.Sofzmantefila, sSofTfila, childGroupMap,groupList);
		putZmanimToMap(R.string.Chatzot, sChatzot, childGroupMap, groupList);
		// The ad entry reuses the chatzot time, so it lands in the same hour group as chatzot; the
		// second one at the end does the same with sunset.
		if (!userFnc.isNoAds()) putZmanimToMap(R.string.AddAds, sChatzot, childGroupMap, groupList);
		putZmanimToMap(R.string.MinchaGdola, sMinchaGdola, childGroupMap, groupList);
		putZmanimToMap(R.string.MinchaKtana, sMinchaKtana, childGroupMap, groupList);
		putZmanimToMap(R.string.PlaghaMincha, sPlagHamincha, childGroupMap, groupList);
		
		JewishCalendar jewishCal = new JewishCalendar();
		// The Jewish date comes from `time`, which at this point holds the last time set into it
		// (sunset when available), not from tempCal.
		jewishCal.setDate(time);
		// Candle lighting is listed only on Friday or on the eve of a festival.
		if(dayOfWeek == Calendar.FRIDAY || jewishCal.isErevYomTov())
			putZmanimToMap(R.string.LightingCandles, sLightnigCandels, childGroupMap, groupList);
		putZmanimToMap(R.string.Shkiah, sSunset, childGroupMap, groupList);
		if (!userFnc.isNoAds()) putZmanimToMap(R.string.AddAds, sSunset, childGroupMap, groupList);
		
		String stzaitTime = null;
		
		if (tzeis63Grades)
		{
			String sZaitTime63 = "";
			// A zenith of 96.3 degrees is the sun 6.3 degrees below the horizon after sunset. On
			// Saturday, havdala is shown 4 minutes after that time.
			Date gTime63 = czc.getSunsetOffsetByDegrees(96.3);
			if (gTime63 != null){
				time.setTime(gTime63);
				time.add(time.HOUR_OF_DAY, 0);
				sZaitTime63 = sdf.format(time.getTime());
				stzaitTime = sZaitTime63;
				putZmanimToMap(R.string.TzethaKochavim, sZaitTime63, childGroupMap, groupList);
				if (tempCal.get(tempCal.DAY_OF_WEEK) == Calendar.SATURDAY)
				{
					time.add(Calendar.MINUTE ,4);
					sZaitTime63 = sdf.format(time.getTime());
					stzaitTime = sZaitTime63;
					putZmanimToMap(R.string.Havdala, sZaitTime63, childGroupMap, groupList);
				}
			}
		}
		else
		{
			if (czc.getTzais() != null){
				time.setTime(czc.getTzais());
				time.add(time.HOUR_OF_DAY, 0);
				stzaitTime = sdf.format(time.getTime());
				putZmanimToMap(R.string.TzethaKochavim, stzaitTime, childGroupMap, groupList);
				if (tempCal.get(tempCal.DAY_OF_WEEK) == Calendar.SATURDAY)
				{
					// Without the 6.3-degree option, havdala on Saturday shows the same time as
					// nightfall.
					putZmanimToMap(R.string.Havdala, stzaitTime, childGroupMap, groupList);
				}
			}
		}
		
		// When no nightfall time came out (the chosen calculation returned null), solar midnight
		// is shown in its place.
		if (stzaitTime == null){
			time.setTime(czc.getSolarMidnight());
			time.add(time.HOUR_OF_DAY, 0);
			String sMidnight = sdf.format(time.getTime());
			putZmanimToMap(R.string.TzethaKochavim, sMidnight, childGroupMap, groupList);
			if (tempCal.get(tempCal.DAY_OF_WEEK) == Calendar.SATURDAY)
			{
				putZmanimToMap(R.string.Havdala, sMidnight, childGroupMap, groupList);
			}
		}
		
		
		String sTzaisTime72 = "";
		if (czc.getTzais72() != null){
			time.setTime(czc.getTzais72());
			time.add(time.HOUR_OF_DAY, 0);
			sTzaisTime72 = sdf.format(time.getTime());
		}
		// Added even when empty, in which case it is filed under the ":00" group.
		putZmanimToMap(R.string.RabeinuTam, sTzaisTime72, childGroupMap, groupList);
		
		String sSolarMidnight = "";
		if (czc.getSolarMidnight() != null){
			time.setTime(czc.getSolarMidnight());
			time.add(time.HOUR_OF_DAY, 0);
			sSolarMidnight = sdf.format(time.getTime());
		}
		putZmanimToMap(R.string.MidNight, sSolarMidnight, childGroupMap, groupList);
		
	}
	
	
	/**
	 * The group key is the hour part plus ":00", with the AM/PM suffix kept. For example, "7:45"
	 * files under "7:00", "7:45 PM" files under "7:00 PM", and "" files under ":00". A new key is
	 * appended to groupList only the first time it is seen, so groupList keeps insertion order
	 * without duplicates.
	 */
	private void putZmanimToMap(int zman_name, String zman_time, Map<String, List<ZmanimItem>> childGroupMap,
			List<String> groupList) {

		String objectHour = zman_time.split(":")[0] + ":00";
		if (zman_time.contains(" "))
			objectHour = objectHour + " " + zman_time.split(" ")[1];
		if (!childGroupMap.containsKey(objectHour)){
			childGroupMap.put(objectHour, new ArrayList<ZmanimItem>());
			groupList.add(objectHour);
		}
		
		List<ZmanimItem> childList = childGroupMap.get(objectHour);
		
		if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("hebrew")){
			// The reversal happens after the key is built, so only the shown text changes: "7:45"
			// is shown as "54:7".
			zman_time = new StringBuffer(zman_time).reverse().toString();
		}
		ZmanimItem zmanItem = new ZmanimItem();
		String zman_name_string = getResources().getString(zman_name);
		if (zman_name == R.string.LightingCandles){
			// 0, 22 and 4 minutes get a label naming the custom; any other number gets no label.
			int candlesOffset = Integer.parseInt(pref.getString("candleLightTime", "0"));
			switch (candlesOffset){
				case 0:
					zman_name_string += " (" + getResources().getString(R.string.Usual) + ")";
					break;
				case 22:
					zman_name_string += " (" + getResources().getString(R.string.Jerusalem) + ")";
					break;
				case 4:
					zman_name_string += " (" + getResources().getString(R.string.BneiBrak) + ")";
					break;
			}
		}
		zmanItem.setName(zman_name_string);
		// The flag lets the list mark the candle-lighting row separately from the others.
		zmanItem.setCandleLighting(zman_name == R.string.LightingCandles);
		zmanItem.setTime(zman_time);
		
		// Add to the hour group
		childList.add(zmanItem);
		childGroupMap.put(objectHour, childList);
		
	}

	/**
	 * Called by the pager adapter before the page is shown.
	 */
	public void setData(String data){
		this.data = data;
	}
}
