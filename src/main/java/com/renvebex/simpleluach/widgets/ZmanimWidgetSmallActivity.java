/*
 * Fills the small zmanim widget with the next halachic time still ahead of now. Location, time
 * zone, locale and 12/24-hour choice come from two preference stores, and they configure a
 * ZmanimCalendar and a ComplexZmanimCalendar for today in the widget's zone. A fixed, roughly
 * chronological list of zmanim is then walked. Each candidate is formatted and compared against
 * the current instant, and the first one still in the future claims a single display slot together
 * with its label resource. If none remain, solar midnight fills the slot. The label and time are
 * written to the layout with the date text, and a tap opens the main activity.
 */
package com.renvebex.simpleluach.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.SimpleLuachActivity;
import com.renvebex.simpleluach.helpers.DisplayData;
import com.renvebex.simpleluach.helpers.Helpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.ZmanimCalendar;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.kosherjava.zmanim.hebrewcalendar.JewishDate;
import com.kosherjava.zmanim.util.GeoLocation;

public class ZmanimWidgetSmallActivity extends AppWidgetProvider {
	/**
	 * Used as the tag for every debug log written during an update.
	 */
	public String tag = "widget";
	static final int DATE_DIALOG_ID = 3;
	Boolean hoursFormat;
	public ZmanimCalendar zc; // general toolset for Zmanim
	/**
	 * Supplies the degree-based and alternative zmanim read below; it is rebuilt on every update
	 * for the current location.
	 */
	public ComplexZmanimCalendar czc;
	
	Helpers helper;
	TimeZone timeZone;
	
	SharedPreferences pref;
	
	
public static final String PREFS_NAME = "simpleluach";
public String timeFormat;
	
 	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.widget_small);
          // Updating by component rather than by the given appWidgetIds sends the same views to
          // every placed instance of this provider.
          ComponentName thisWidget = new ComponentName(context, ZmanimWidgetSmallActivity.class);
        
          SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);


      
          
   		// Coordinates are stored as strings with fixed fallbacks; parsing below throws if a stored
   		// value is not numeric.
   		String lat = settings.getString("lat", "59.43695");
       	String lng = settings.getString("lng", "24.75352");
       	String location = settings.getString("location", "Tallinn, Estonia");
       	String timeFormat = settings.getString("timeFormat", "24h");
     	Boolean hoursFormat = false;

   		pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()); 
     	hoursFormat = pref.getBoolean("24h", true);
     	
   		String localeName = pref.getString("localeName", "");
   		
       	
       	// A non-empty localeName switches the default locale and the resources, which affects both
       	// the label strings and the language test used for reversing times.
       	if (!localeName.equals("")) {
       		Locale locale = new Locale(localeName); 
       		Locale.setDefault(locale);
       		Configuration config = new Configuration(); 
       		config.locale = locale;
       		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    
       	} 
       	
       	
      	double latitude = Double.parseDouble(lat);
        double longitude = Double.parseDouble(lng);
        double elevation = 0;
        
       	String timeZoneId = settings.getString("timezoneId", TimeZone.getDefault().getID());
       	TimeZone timeZone =  TimeZone.getTimeZone(timeZoneId);
       	Boolean timeZoneOverride = pref.getBoolean("timezoneOverride", false);
       	// The fallback is whole hours from the raw offset; with the override on, e.g. "-3.5"
       	// becomes -12,600,000 ms.
       	String timeZoneOffset = pref.getString("timeZoneOffset", String.format("%s", timeZone.getRawOffset()/(60*60*1000)));
       	
       	if (timeZoneOverride && !timeZoneOffset.equals(""))
       		timeZone.setRawOffset((int)(Float.parseFloat(timeZoneOffset)*(60*60*1000)));	

      
       
       	GeoLocation gl = new GeoLocation(location, latitude, longitude, elevation, timeZone);
        zc = new ZmanimCalendar(gl); 

       	czc = new ComplexZmanimCalendar(gl);
       
           
		remoteViews.setTextViewText(R.id.widget_dateview, new DisplayData(context).getOuputTwoLines());

		GregorianCalendar gc = (GregorianCalendar) GregorianCalendar.getInstance();
		Calendar cal = gc;
		gc.setTimeZone(timeZone);
		
		Boolean inDST = false;

		// Savings run from the Sunday on or after March 8 to the Sunday on or after November 1, at
		// 02:00 each, adding one hour; the check only sets inDST and logs.
		SimpleTimeZone stz = new SimpleTimeZone(timeZone.getRawOffset(),
				timeZone.toString(), Calendar.MARCH, 8, -Calendar.SUNDAY,
				2 * 60 * 60 * 1000, Calendar.NOVEMBER, 1, -Calendar.SUNDAY,
				2 * 60 * 60 * 1000, 1 * 60 * 60 * 1000);

		if (stz.inDaylightTime(new Date())) {
			Log.d(tag, "inDST");
			inDST = true;
		}

		
		
   		zc.setCalendar(cal);
		czc.setCalendar(cal);

		
	

		JewishCalendar jc = new JewishCalendar(cal);

		com.kosherjava.zmanim.hebrewcalendar.Daf dafYomi = jc.getDafYomiBavli();

		
		

		// H:mm is 24-hour with hours 0 to 23; the 12-hour pattern wins when timeFormat is "12h" or
		// when the "24h" preference is false, so 24-hour output needs both settings to agree.
		SimpleDateFormat formatter2 = new SimpleDateFormat("H:mm");
		if (timeFormat.equalsIgnoreCase("12h"))
			formatter2 = new SimpleDateFormat("h:mm a");
		
		if (hoursFormat == false){
			formatter2 = new SimpleDateFormat("h:mm a");
		}
		
		// Times print in the widget's zone rather than the device's, so they read as local time
		// for the chosen location.
		formatter2.setTimeZone(timeZone);
		// cal2 marks now; only its millisecond instant is compared, so its zone does not affect
		// the tests.
		Calendar cal2 = GregorianCalendar.getInstance(); // Creates
																				// calendar
																				// instance

		// Get today's date

		JewishDate jd = new JewishDate();
		jd.setDate(cal2);

		// mCalendar is reused for every candidate and holds the zman currently being tested.
		Calendar mCalendar = Calendar.getInstance();

		String langName = Locale.getDefault().getDisplayLanguage();

		// barType stays 0 until a zman later than now is found; it then holds that zman's string
		// resource id, and every later barType == 0 test fails, so the first future match is kept.
		int barType = 0;

		String bar = "";
		String baseText = "";

		
		
		Date tmpCal;
		
		
		// Only the first zman still ahead of now is shown
		tmpCal = czc.getAlos16Point1Degrees();
		 // Each block below repeats one pattern: skip if the library returns null (as it can when
		 // the sun does not reach the needed angle), format the time, reverse it for Hebrew, and
		 // claim the slot if the time is still ahead.
		 if (tmpCal != null) {
			 mCalendar.setTime(czc.getAlos16Point1Degrees());
			 mCalendar.add(Calendar.HOUR_OF_DAY, 0);
			 baseText = formatter2.format(mCalendar.getTime());
			 // The reversal works on characters, e.g. "6:05" becomes "50:6", and applies whenever
			 // the default locale's display language matches "hebrew" ignoring case.
			 if (langName.equalsIgnoreCase("hebrew")) baseText = new StringBuffer(baseText).reverse().toString();
		if (cal2.getTimeInMillis() < mCalendar.getTimeInMillis() && barType == 0) {
			 bar = baseText;
			 barType = R.string.AmudhaShachar;
			
			}
		
		 }

		
		tmpCal = czc.getAlos72();
		 if (tmpCal != null) {
		 mCalendar.setTime(czc.getAlos72());
		 mCalendar.add(Calendar.HOUR_OF_DAY, 0);
 		 baseText = formatter2.format(mCalendar.getTime());
		 if (langName.equalsIgnoreCase("hebrew")) baseText = new StringBuffer(baseText).reverse().toString();
		if (cal2.getTimeInMillis() < mCalendar.getTimeInMillis() && barType == 0) {
			 bar = baseText;
			 barType = R.string.AmudhaShachar;
			
			}
		 }
		

		
		 tmpCal = czc.getMisheyakir11Point5Degrees();
		 if (tmpCal != null) {
		 mCalendar.setTime(czc.getMisheyakir11Point5Degrees());
		 mCalendar.add(Calendar.HOUR_OF_DAY, 0);
 		 baseText = formatter2.format(mCalendar.getTime());
		 if (langName.equalsIgnoreCase("hebrew")) baseText = new StringBuffer(baseText).reverse().toString();
		if (cal2.getTimeInMillis() < mCalendar.getTimeInMillis() && barType == 0) {
			 bar = baseText;
			 barType = R.string.Mishekiar;
			
			}
		 }

		tmpCal =  zc.getSunrise();
		if (tmpCal != null) {
		mCalendar.setTime(tmpCal);
		mCalendar.add(Calendar.HOUR_OF_DAY, 0);
		baseText = formatter2.format(tmpCal);
		 if (langName.equalsIgnoreCase("hebrew")) baseText = new StringBuffer(baseText).reverse().toString();
		// Logs the milliseconds until sunrise; the value turns negative once sunrise has passed.
		Log.d(tag, "Show:" + (mCalendar.getTimeInMillis() - cal2.getTimeInMillis()));
		if (cal2.getTimeInMillis() < mCalendar.getTimeInMillis() && barType == 0) {
			 bar = baseText;

		 barType = R.string.NetzhaChama;
		
		}
		}

		
		// Uses zenith 90 + 11 = 101 degrees; if that time is still ahead and nothing earlier
		// claimed the slot, it is shown under the sunrise label.
		tmpCal = czc.getSunriseOffsetByDegrees(90+11);
		 if (tmpCal != null) {
		 mCalendar.setTime(czc.getSunriseOffsetByDegrees(90+11));
		 mCalendar.add(Calendar.HOUR_OF_DAY, 0);
 		 baseText = formatter2.format(mCalendar.getTime());
		 if (langName.equalsIgnoreCase("hebrew")) baseText = new StringBuffer(baseText).reverse().toString();
		if (cal2.getTimeInMillis() < mCalendar.getTimeInMillis() && barType == 0) {
			 bar = baseText;
			 barType = R.string.NetzhaChama;
			
			}
		 }

		// The order of these checks decides which label appears, because the first future time
		// wins even if a later-listed zman falls sooner; the MGA deadline always comes before the
		// GRA one.
		tmpCal = czc.getSofZmanShmaMGA();
		 if (tmpCal != null) {
		 mCalendar.setTime(czc.getSofZmanShmaMGA());
		 mCalendar.add(Calendar.HOUR_OF_DAY, 0);
 		 baseText = formatter2.format(mCalendar.getTime());
		 if (langName.equalsIgnoreCase("hebrew")) baseText = new StringBuffer(baseText).reverse().toString();
		if (cal2.getTimeInMillis() < mCalendar.getTimeInMillis() && barType == 0) {
			 bar = baseText;
			 barType = R.string.SofzmanKriyatShmaMA;
			
			}
		 }

		tmpCal = czc.getSofZmanShmaGRA();
		 if (tmpCal != null) {
		 mCalendar.setTime(czc.getSofZmanShmaGRA());
		 mCalendar.add(Calendar.HOUR_OF_DAY, 0);
 		 baseText = formatter2.format(mCalendar.getTime());
		 if (langName.equalsIgnoreCase("hebrew")) baseText = new StringBuffer(baseText).reverse().toString();
		if (cal2.getTimeInMillis() < mCalendar.getTimeInMillis() && barType == 0) {
			 bar = baseText;
			 barType = R.string.SofzmanKriyatShmaGRo;
			
			}
		 }

		 tmpCal = czc.getSofZmanTfilaGRA();
		 if (tmpCal != null) {
		 mCalendar.setTime(zc.getSofZmanTfilaGRA());
		 mCalendar.add(Calendar.HOUR_OF_DAY, 0);
		 baseText = formatter2.format(mCalendar.getTime());
		 if (langName.equalsIgnoreCase("hebrew")) baseText = new StringBuffer(baseText).reverse().toString();
		 if (cal2.getTimeInMillis() < mCalendar.getTimeInMillis() && barType == 0) {
			 bar = baseText;
			 barType = R.string.Sofzmantefila;
			
			}
		 }

		// Example: at 12:30, with every earlier zman passed and chatzos at 12:45, bar becomes
		// "12:45" (or "12:45 PM" with the 12-hour pattern) and barType becomes the Chatzot id.
		tmpCal = czc.getChatzos();
		 if (tmpCal != null) {
		 mCalendar.setTime(czc.getChatzos());
		 mCalendar.add(Calendar.HOUR_OF_DAY, 0);
 		 baseText = formatter2.format(mCalendar.getTime());
		 if (langName.equalsIgnoreCase("hebrew")) baseText = new StringBuffer(baseText).reverse().toString();
		if (cal2.getTimeInMillis() < mCalendar.getTimeInMillis() && barType == 0) {
			 bar = baseText;
			 barType = R.string.Chatzot;
			
			}
		 }

	
		tmpCal = czc.getMinchaGedola();
		if (tmpCal != null) {
		 mCalendar.setTime(czc.getMinchaGedola());
		 mCalendar.add(Calendar.HOUR_OF_DAY, 0);
 		 baseText = formatter2.format(mCalendar.getTime());
		 if (langName.equalsIgnoreCase("hebrew")) baseText = new StringBuffer(baseText).reverse().toString();
		if (cal2.getTimeInMillis() < mCalendar.getTimeInMillis() && barType == 0) {
			 bar = baseText;
			 barType = R.string.MinchaGdola;
			
			}
		}

		tmpCal = czc.getMinchaKetana();
		if (tmpCal != null) {
		 mCalendar.setTime(czc.getMinchaKetana());
		 mCalendar.add(Calendar.HOUR_OF_DAY, 0);
 		 baseText = formatter2.format(mCalendar.getTime());
		 if (langName.equalsIgnoreCase("hebrew")) baseText = new StringBuffer(baseText).reverse().toString();
		if (cal2.getTimeInMillis() < mCalendar.getTimeInMillis() && barType == 0) {
			 bar = baseText;
			 barType = R.string.MinchaKtana;
			
			}
		}

	
		tmpCal = czc.getPlagHamincha();
		if (tmpCal != null) {
		 mCalendar.setTime(czc.getPlagHamincha());
		 mCalendar.add(Calendar.HOUR_OF_DAY, 0);
 		 baseText = formatter2.format(mCalendar.getTime());
		 if (langName.equalsIgnoreCase("hebrew")) baseText = new StringBuffer(baseText).reverse().toString();
		if (cal2.getTimeInMillis() < mCalendar.getTimeInMillis() && barType == 0) {
			 bar = baseText;
			 barType = R.string.PlaghaMincha;
			
			}
		}


	 
		// Candle lighting is tested only on a day that has it, a Friday or the eve of a festival.
		tmpCal = czc.getCandleLighting();
		if (tmpCal != null && jc.hasCandleLighting()) {
		 mCalendar.setTime(czc.getCandleLighting());
		 mCalendar.add(Calendar.HOUR_OF_DAY, 0);
 		 baseText = formatter2.format(mCalendar.getTime());
		 if (langName.equalsIgnoreCase("hebrew")) baseText = new StringBuffer(baseText).reverse().toString();
		if (cal2.getTimeInMillis() < mCalendar.getTimeInMillis() && barType == 0) {
			 bar = baseText;
			 barType = R.string.LightingCandles;
			
			}
		}

		tmpCal = czc.getSunset();
		if (tmpCal != null) {
		 mCalendar.setTime(czc.getSunset());
		 mCalendar.add(Calendar.HOUR_OF_DAY, 0);
 		 baseText = formatter2.format(mCalendar.getTime());
		 if (langName.equalsIgnoreCase("hebrew")) baseText = new StringBuffer(baseText).reverse().toString();
		if (cal2.getTimeInMillis() < mCalendar.getTimeInMillis() && barType == 0) {
			 bar = baseText;
			 barType = R.string.Shkiah;
			
			}
		}
		 
	
		 
		 tmpCal = czc.getTzais();
		 if (tmpCal != null) {
		 mCalendar.setTime(czc.getTzais());
		 mCalendar.add(Calendar.HOUR_OF_DAY, 0);
		 baseText = formatter2.format(mCalendar.getTime());
		 if (langName.equalsIgnoreCase("hebrew")) baseText = new StringBuffer(baseText).reverse().toString();
			if (cal2.getTimeInMillis() < mCalendar.getTimeInMillis() && barType == 0) {
				 bar = baseText;
				 barType = R.string.TzethaKochavim;
				}
			} 

		 // The final daytime candidate; if it has also passed, the fallback below takes over.
		 tmpCal = czc.getTzais72Zmanis();
		 if (tmpCal != null) {
		 mCalendar.setTime(czc.getTzais72Zmanis());
		 mCalendar.add(Calendar.HOUR_OF_DAY, 0);
		 baseText = formatter2.format(mCalendar.getTime());
		 if (langName.equalsIgnoreCase("hebrew")) baseText = new StringBuffer(baseText).reverse().toString();
			if (cal2.getTimeInMillis() < mCalendar.getTimeInMillis() && barType == 0) {
				 bar = baseText;
				 barType = R.string.RabeinuTam;
				}
			}

		 // When every zman of the day has passed, solar midnight is shown with the night-midnight
		 // label, so the slot always ends up filled.
		 if (barType==0) {
			 mCalendar.setTime(czc.getSolarMidnight());
			 mCalendar.add(Calendar.HOUR_OF_DAY, 0);
			 baseText = formatter2.format(mCalendar.getTime());
			 bar = baseText;
			 barType = R.string.ChatzothaLaila;
		 }
		
		 
		

		// The label is resolved in the current locale from the stored id, giving text such as
		// "<label>: 21:14" followed by a newline.
		if (barType > 0) 
			bar = context.getResources().getString(barType) + ": " + bar + "\n";
		else 
			bar = "";


		 // The day of the week is only logged beside the FRIDAY constant; the displayed text does
		 // not depend on it.
		 int day = cal.get(Calendar.DAY_OF_WEEK);

		 
			Log.d(tag, "Day: "+day+"=="+Calendar.FRIDAY);

		
		// The single next-zman line goes into the view with id widget_shabbat_starts.
		remoteViews.setTextViewText(R.id.widget_shabbat_starts, bar);

     	

        
        // A tap anywhere on the widget layout opens the main activity.
        Intent defineIntent = new Intent(context, SimpleLuachActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
            0, defineIntent, 0);

        remoteViews.setOnClickPendingIntent(R.id.widgetlayout, pendingIntent);

        
        
        // Push update for this widget to the home screen
        appWidgetManager.updateAppWidget(thisWidget, remoteViews);
    }

}
