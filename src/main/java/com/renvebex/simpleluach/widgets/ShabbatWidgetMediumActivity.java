/*
 * Fills the medium Shabbat widget for the coming Saturday. It reads the stored location and time
 * settings, builds a GeoLocation and ComplexZmanimCalendar, and shows either the week's parsha or
 * the holiday name. The same calendar is pointed first at Saturday for the end time and then one
 * day back at Friday for candle lighting, so the order of those setCalendar calls matters. Every
 * time is formatted in the location's time zone, and a tap on the layout opens
 * SimpleLuachActivity.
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
import com.renvebex.simpleluach.helpers.Helpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.kosherjava.zmanim.util.GeoLocation;

public class ShabbatWidgetMediumActivity extends AppWidgetProvider {

	public static final String PREFS_NAME = "simpleluach";

	public String tag = "widget";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// One RemoteViews is built and later sent to the ComponentName, so every instance of this
		// provider gets the same content and appWidgetIds is never consulted.
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_shabbat_medium);
		ComponentName thisWidget = new ComponentName(context, ShabbatWidgetMediumActivity.class);
		// Location and the legacy time format come from the "simpleluach" file, while display
		// options come from the default preferences; fixed coordinates apply when nothing is
		// stored.
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String lat = settings.getString("lat", "59.43695");
		String lng = settings.getString("lng", "24.75352");
		String cityname = settings.getString("location", "Tallinn, Estonia");
		String timeFormat2 = settings.getString("timeFormat", "24h");

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		boolean hours24 = pref.getBoolean("24h", true);

		// A non-empty localeName replaces the process-wide default locale and the resource
		// configuration, so strings, month names and the Hebrew check below all follow it.
		String currentLocale = pref.getString("localeName", "");
		if (!currentLocale.equals("")) {
        	Locale locale = new Locale(currentLocale);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
		}

		double latitude = Double.parseDouble(lat);
		double longitude = Double.parseDouble(lng);
		TimeZone timeZone = TimeZone.getTimeZone(settings.getString("timezoneId", TimeZone.getDefault().getID()));

		Boolean timezoneOverride = pref.getBoolean("timezoneOverride", false);
		// The default offset is whole hours, e.g. 7200000 / 3600000 gives "2"; an override such as
		// "5.5" becomes 19800000 ms and changes this TimeZone object, which the location and
		// formatter share.
		String overridenOffset = pref.getString("timeZoneOffset", String.format("%s", timeZone.getRawOffset() / 3600000));
		if (timezoneOverride && !overridenOffset.equals("")) {
			timeZone.setRawOffset((int) (Float.parseFloat(overridenOffset) * 3600000));
		}

		GeoLocation location = new GeoLocation(cityname, latitude, longitude, 0, timeZone);
		ComplexZmanimCalendar zmanimCalendar = new ComplexZmanimCalendar(location);

		GregorianCalendar now = (GregorianCalendar) Calendar.getInstance();
		now.setTimeZone(timeZone);
		JewishCalendar today = new JewishCalendar(now);
		int day = now.get(Calendar.DAY_OF_WEEK);

		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so Wednesday (4) adds 3 days and
		// Saturday adds 0, staying on today; this calendar counts in the location's zone too.
		GregorianCalendar calendarSaturday = (GregorianCalendar) Calendar.getInstance();
		calendarSaturday.setTimeZone(timeZone);
		int daysUntilSaturday = (7 - day);
		calendarSaturday.add(Calendar.DAY_OF_WEEK, daysUntilSaturday);

		JewishCalendar saturdayCal = new JewishCalendar(calendarSaturday);

		boolean israel = pref.getBoolean("IsraelParsha", false);
		saturdayCal.setInIsrael(israel);

		HebrewDateFormatter hdfEvent = new HebrewDateFormatter();
		hdfEvent.setHebrewFormat(false);

		String parsha = Helpers.getStringResourceByName(hdfEvent.formatParsha(saturdayCal), context);

		if (saturdayCal.isYomTov() || saturdayCal.isErevYomTov() || saturdayCal.isTaanis()) {

			views.setTextViewText(R.id.widget_dateview, hdfEvent.formatYomTov(saturdayCal));

		} else {

			views.setTextViewText(
					R.id.widget_dateview, parsha);
		}

		Boolean inDST = false;
		SimpleTimeZone simpleTimeZone = new SimpleTimeZone(timeZone.getRawOffset(), timeZone.toString(), Calendar.MARCH, 8, -Calendar.SUNDAY,
				2 * 3600 * 1000, Calendar.NOVEMBER, 1, -Calendar.SUNDAY,
				2 * 3600 * 1000, 3600 * 1000);
		if (simpleTimeZone.inDaylightTime(new Date())) {
			Log.d(tag, "inDST");
			inDST = true;
		}

		zmanimCalendar.setCalendar(calendarSaturday);

		SimpleDateFormat endFormat = new SimpleDateFormat("dd MMMM");
		endFormat.setTimeZone(timeZone);

		String _lang = Locale.getDefault().getDisplayLanguage();

		// H prints hours 0 to 23, so just after midnight shows as 0:05; either a legacy "12h"
		// setting or a false "24h" preference switches to the 12-hour pattern.
		SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
		if (timeFormat2.equalsIgnoreCase("12h")) {
			sdf = new SimpleDateFormat("h:mm a");
		}

		if (hours24 == false) {
			sdf = new SimpleDateFormat("h:mm a");
		}

		sdf.setTimeZone(timeZone);
		Date _date;
		// Tzeis63Grades selects a sunset offset by a 96.5-degree zenith; otherwise getTzais is
		// used, and when either returns null because the sun does not sink far enough that day,
		// solar midnight is shown.
		if (pref.getBoolean("Tzeis63Grades", false)) {
			_date = zmanimCalendar.getSunsetOffsetByDegrees(96.5) != null ? zmanimCalendar.getSunsetOffsetByDegrees(96.5) : zmanimCalendar.getSolarMidnight();
		} else {
			_date = zmanimCalendar.getTzais() != null ? zmanimCalendar.getTzais() : zmanimCalendar.getSolarMidnight();
		}

		String resultTime = sdf.format(_date);

		// Characters are reversed only when the default locale's display language name equals
		// "hebrew" ignoring case, e.g. "18:45" becomes "54:81".
		if (_lang.equalsIgnoreCase("hebrew")) {
			resultTime = new StringBuffer(resultTime).reverse().toString();
		}

		String reportDate = endFormat.format(_date);

		views.setTextViewText(R.id.widget_shabbat_end_time, resultTime);
		views.setTextViewText(R.id.widget_shabbat_ends, reportDate);


		calendarSaturday.add(Calendar.HOUR_OF_DAY, 0);
		// Stepping back one day from Saturday gives Friday, whose candle-lighting time is read
		// next.
		calendarSaturday.add(Calendar.DAY_OF_WEEK, -1);
		zmanimCalendar.setCalendar(calendarSaturday);

		Calendar c = Calendar.getInstance();
		// Without a sunset on Friday (polar day or night) the candle-lighting time stays empty.
		resultTime = "";
		if (zmanimCalendar.getCandleLighting() != null) {
			c.setTime(zmanimCalendar.getCandleLighting());
			// candleLightTime holds extra minutes taken off the library's candle-lighting time: "10"
			// turns 18:02 into 17:52; a non-numeric value throws NumberFormatException.
			c.add(Calendar.MINUTE, -Integer.parseInt(pref.getString("candleLightTime", "0")));

			resultTime = sdf.format(c.getTime());
			if (_lang.equalsIgnoreCase("hebrew")) {
				resultTime = new StringBuffer(resultTime).reverse().toString();
			}
		}
		reportDate = endFormat.format(calendarSaturday.getTime());
		views.setTextViewText(R.id.widget_shabbat_starts_time, resultTime);
		views.setTextViewText(R.id.widget_shabbat_starts, reportDate);

		Intent defineIntent = new Intent(context, SimpleLuachActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, defineIntent, 0);
		views.setOnClickPendingIntent(R.id.widgetlayout, pendingIntent);

		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(thisWidget, views);
	}
}
