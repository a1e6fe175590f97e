/*
 * Fills the Omer home-screen widget whenever the system asks for an update. It reads the location,
 * time zone and locale from two preference stores and builds zmanim calculators for that place. It
 * then uses today's sea-level sunset to decide whether the Hebrew date has already moved to the
 * next day. The resulting date feeds a JewishCalendar, whose Omer day (or a not-yet message) is
 * written to the layout with the two-line date text. A tap opens the main activity, and all values
 * are recomputed on every call.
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

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.ZmanimCalendar;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.kosherjava.zmanim.util.GeoLocation;

public class ZmanimWidgetOmerActivity extends AppWidgetProvider {
	public String tag = "widget";
	static final int DATE_DIALOG_ID = 3;
	Boolean hoursFormat;
	public ZmanimCalendar zc; // general toolset for Zmanim
	public ComplexZmanimCalendar czc;
	
	Helpers helper;
	TimeZone timeZone;
	
	SharedPreferences pref;
	
	
public static final String PREFS_NAME = "simpleluach";
public String timeFormat;
	
 	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.widget_omer);
          // Updating by component rather than by the given appWidgetIds sends the same views to
          // every placed instance of this provider.
          ComponentName thisWidget = new ComponentName(context, ZmanimWidgetOmerActivity.class);
        
          SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);


      
          
   		// Coordinates and the place name are stored as strings in the app's own preference file
   		// with fixed fallbacks; Double.parseDouble below throws if a stored value is not numeric.
   		String lat = settings.getString("lat", "59.43695");
       	String lng = settings.getString("lng", "24.75352");
       	String location = settings.getString("location", "Tallinn, Estonia");
       	String timeFormat = settings.getString("timeFormat", "24h");
     	Boolean hoursFormat = false;

   		pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()); 
     	hoursFormat = pref.getBoolean("24h", true);
     	
   		String localeName = pref.getString("localeName", "");
   		
       	
       	// An empty localeName keeps the device locale; otherwise the default locale and the
       	// resource configuration are switched, so string resources and the DisplayData text follow
       	// the chosen language.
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
       	// The fallback is whole hours from the raw offset, e.g. 7,200,000 ms gives "2"; with the
       	// override on, the stored string is read as hours, so "5.5" becomes 19,800,000 ms.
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

		// Savings run from the Sunday on or after March 8 at 02:00 to the Sunday on or after
		// November 1 at 02:00, adding one hour; here the check only sets inDST and writes a debug
		// log.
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
		Date tmpCal = zc.getSeaLevelSunset();
		zc.setCalendar(cal);

		// Without a sunset that day (polar day or night) the date never moves on.
		long sunset = tmpCal != null ? tmpCal.getTime() : Long.MAX_VALUE;
		Date currentDate = new Date();

		long currenttime = currentDate.getTime();
		// cal2 holds the current instant in the device's default zone, while cal uses the widget's
		// zone, so near midnight their date fields can name different days and sameDay stays
		// false.
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(currentDate);
		boolean sameDay = false;

		if (cal2.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH)
				&& cal2.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
				&& cal2.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
			sameDay = true;
		}

		// cal2 is used only when the two calendars agree; otherwise the day added below moves cal,
		// the location's date, which the zmanim calculators hold but no longer read.
		Calendar tmpDateObject = sameDay ? cal2 : cal;

		
		
		// After sunset the Jewish date belongs to the next day
		if (sunset <= currenttime) {
			// Example: sunset at 18:30 and now 20:00 moves the date to tomorrow, so on the evening
			// before an Omer day that day's number is already shown.
			tmpDateObject.add(Calendar.DAY_OF_MONTH, 1);
			sameDay = true;
		}


		
		JewishCalendar jcal = new JewishCalendar(tmpDateObject);
		

		// getDayOfOmer is positive only inside the counting period; any other day, before or after
		// it, shows the fixed message instead.
		remoteViews.setTextViewText(R.id.widget_shabbat_starts,
				
		(jcal.getDayOfOmer()>0?"Day of Omer: " + jcal.getDayOfOmer():"There is no Omer count today."));



        
        Intent defineIntent = new Intent(context, SimpleLuachActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
            0, defineIntent, 0);

        remoteViews.setOnClickPendingIntent(R.id.widgetlayout, pendingIntent);

        
        
        // Push update for this widget to the home screen
        appWidgetManager.updateAppWidget(thisWidget, remoteViews);
    }

}
