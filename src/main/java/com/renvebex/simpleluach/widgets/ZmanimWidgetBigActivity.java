/*
 * Builds the large zmanim widget as one block of text for today: a DisplayData date header, the
 * Daf Yomi, a holiday name and a list of labelled times from a ZmanimCalendar and a
 * ComplexZmanimCalendar sharing one GeoLocation. Each time goes through the same steps of null
 * check, formatting in the location's zone and optional reversal for Hebrew before being appended
 * to the string dafYomi. That string ends up in the widget_shabbat_starts view. Both calendars
 * must be set to today before any time is read.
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
import com.kosherjava.zmanim.hebrewcalendar.Daf;
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.kosherjava.zmanim.util.GeoLocation;

public class ZmanimWidgetBigActivity extends AppWidgetProvider {

	/**
	 * pref, zc and czc are assigned afresh on every onUpdate call, so nothing from an earlier call
	 * is carried over in them.
	 */
	SharedPreferences pref;
	Boolean hoursFormat;
	static final int DATE_DIALOG_ID = 3;

	public static final String PREFS_NAME = "simpleluach";
	public String tag = "widget";

	public String timeFormat;
	public ZmanimCalendar zc;
	public ComplexZmanimCalendar czc;

	Helpers helper;

	TimeZone timeZone;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// One RemoteViews is sent to the ComponentName at the end, so all instances of this
		// provider show the same text regardless of appWidgetIds.
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		ComponentName thisWidget = new ComponentName(context, ZmanimWidgetBigActivity.class);
		// Coordinates, city name and the legacy time format come from the "simpleluach" file,
		// display options from the default preferences; fixed defaults apply when nothing has been
		// stored.
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String lat = settings.getString("lat", "59.43695");
		String lng = settings.getString("lng", "24.75352");
		String cityname = settings.getString("location", "Tallinn, Estonia");

		String timeFormat2 = settings.getString("timeFormat", "24h");

		pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		boolean hours24 = pref.getBoolean("24h", true);

		// A non-empty localeName changes the process-wide default locale and the resource
		// configuration, so labels and the Hebrew check below follow it.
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

		// TimeZone.getTimeZone returns GMT for any ID it does not recognize.
		TimeZone timeZone = TimeZone.getTimeZone(settings.getString("timezoneId", TimeZone.getDefault().getID()));

		Boolean timezoneOverride = pref.getBoolean("timezoneOverride", false);
		// The default offset is whole hours, e.g. 10800000 / 3600000 gives "3"; an override like
		// "-4.5" becomes -16200000 ms and changes this TimeZone object, which the location and
		// formatter both use.
		String overridenOffset = pref.getString("timeZoneOffset", String.format("%s", timeZone.getRawOffset() / 3600000));
		if (timezoneOverride && !overridenOffset.equals("")) {
			timeZone.setRawOffset((int) (Float.parseFloat(overridenOffset) * 3600000));
		}

		GeoLocation location = new GeoLocation(cityname, latitude, longitude, 0, timeZone);
		zc = new ZmanimCalendar(location);
		// Both calendars are built on the same location and therefore the same, possibly
		// overridden, offset.
		czc = new ComplexZmanimCalendar(location);

		DisplayData displayData = new DisplayData(context);

		// The DisplayData text fills the separate widget_dateview header.
		views.setTextViewText(R.id.widget_dateview, displayData.getOuputTwoLines());

		GregorianCalendar now = (GregorianCalendar) Calendar.getInstance();
		now.setTimeZone(timeZone);
		Boolean inDST = false;
		SimpleTimeZone stz = new SimpleTimeZone(timeZone.getRawOffset(), timeZone.toString(), Calendar.MARCH, 8, -Calendar.SUNDAY,
				2 * 3600 * 1000, Calendar.NOVEMBER, 1, -Calendar.SUNDAY,
				2 * 3600 * 1000, 3600 * 1000);

		if (stz.inDaylightTime(new Date())) {
			Log.d(tag, "inDST");
			inDST = true;
		}

		// Both calendars take now, whose zone is the location's, so the zmanim are for the
		// location's current date.
		zc.setCalendar(now);
		czc.setCalendar(now);

		// dafYomi starts as the Daf Yomi line, with a leading newline and a blank line after it,
		// and then collects every later line of the widget text.
		JewishCalendar jCal = new JewishCalendar(now);
		Daf daf = jCal.getDafYomiBavli();
		String dafYomi = "\nDaf Yomi: " + daf.getMasechtaTransliterated() + " " + daf.getDaf() + " " + daf.getMasechta() + "\n\n";

		// H prints hours 0 to 23, so 00:30 shows as 0:30; either a legacy "12h" setting or a
		// false "24h" preference switches to "h:mm a".
		SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
		if (timeFormat2.equalsIgnoreCase("12h")) {
			sdf = new SimpleDateFormat("h:mm a");
		}

		if (hours24 == false) {
			sdf = new SimpleDateFormat("h:mm a");
		}

		sdf.setTimeZone(timeZone);

		// today2 is built from a calendar in the location's zone, like the times above.
		GregorianCalendar now3 = (GregorianCalendar) Calendar.getInstance();
		now3.setTimeZone(timeZone);
		JewishCalendar today2 = new JewishCalendar();
		today2.setDate(now3);
		HebrewDateFormatter hdfEvent = new HebrewDateFormatter();

		if (today2.isYomTov()) {
			dafYomi = dafYomi + hdfEvent.formatYomTov(today2) + "\n";
		}

		String resultTime = "";
		Calendar c = Calendar.getInstance();
		String _lang = Locale.getDefault().getDisplayLanguage();
		Log.d(tag, "Locale:" + _lang);

		// The library returns null when the sun never reaches the needed position that day, e.g.
		// at high latitudes in summer; this slot then shows "0:00", while other blocks leave their
		// string empty.
		if (czc.getAlos16Point1Degrees() != null) {

			c.setTime(czc.getAlos16Point1Degrees());
			c.add(Calendar.HOUR_OF_DAY, 0);
			resultTime = sdf.format(c.getTime());
			// Reversal happens only when the default locale's display language name equals
			// "hebrew" ignoring case, e.g. "5:42" becomes "24:5".
			if (_lang.equalsIgnoreCase("hebrew")) {
				resultTime = new StringBuffer(resultTime).reverse().toString();
			}

		} else {
			resultTime = "0:00";

		}

		String resultTime2 = "";
		if (czc.getAlos72() != null) {
			c.setTime(czc.getAlos72());
			c.add(Calendar.HOUR_OF_DAY, 0);
			resultTime2 = sdf.format(c.getTime());
			if (_lang.equalsIgnoreCase("hebrew")) {
				resultTime2 = new StringBuffer(resultTime2).reverse().toString();
			}
		}

		String resultTime3 = "";
		if (czc.getMisheyakir11Point5Degrees() != null) {

			c.setTime(czc.getMisheyakir11Point5Degrees());
			c.add(Calendar.HOUR_OF_DAY, 0);
			resultTime3 = sdf.format(c.getTime());
			if (_lang.equalsIgnoreCase("hebrew")) {
				resultTime3 = new StringBuffer(resultTime3).reverse().toString();
			}

		} else {

			resultTime3 = "0:00";

		}

		String resultTime4 = "";
		if (czc.getSunriseOffsetByDegrees(101) != null) {

			c.setTime(czc.getSunriseOffsetByDegrees(101));
			c.add(Calendar.HOUR_OF_DAY, 0);
			resultTime4 = sdf.format(c.getTime());
			if (_lang.equalsIgnoreCase("hebrew")) {
				resultTime4 = new StringBuffer(resultTime4).reverse().toString();
			}

		}

		String szschgra = "";
		if (czc.getSofZmanShmaGRA() != null) {
			c.setTime(czc.getSofZmanShmaGRA());
			c.add(Calendar.HOUR_OF_DAY, 0);
			szschgra = sdf.format(c.getTime());
			if (_lang.equalsIgnoreCase("hebrew")) {
				szschgra = new StringBuffer(szschgra).reverse().toString();
			}

		}

		String szschmga = "";
		if (czc.getSofZmanShmaMGA() != null) {
			c.setTime(czc.getSofZmanShmaMGA());
			c.add(Calendar.HOUR_OF_DAY, 0);
			szschmga = sdf.format(c.getTime());
			if (_lang.equalsIgnoreCase("hebrew")) {
				szschmga = new StringBuffer(szschmga).reverse().toString();
			}

		}

		String tfila = "";
		if (czc.getSofZmanTfilaGRA() != null) {
			c.setTime(zc.getSofZmanTfilaGRA());
			c.add(Calendar.HOUR_OF_DAY, 0);
			tfila = sdf.format(c.getTime());
			if (_lang.equalsIgnoreCase("hebrew")) {
				tfila = new StringBuffer(tfila).reverse().toString();
			}

		}

		String chatzos = "";
		if (czc.getChatzos() != null) {
			c.setTime(czc.getChatzos());
			c.add(Calendar.HOUR_OF_DAY, 0);
			chatzos = sdf.format(c.getTime());
			if (_lang.equalsIgnoreCase("hebrew")) {
				chatzos = new StringBuffer(chatzos).reverse().toString();
			}

		}

		String mincha = "";
		if (czc.getMinchaGedola() != null) {
			c.setTime(czc.getMinchaGedola());
			c.add(Calendar.HOUR_OF_DAY, 0);
			mincha = sdf.format(c.getTime());
			if (_lang.equalsIgnoreCase("hebrew")) {
				mincha = new StringBuffer(mincha).reverse().toString();
			}

		}

		String minchakt = "";
		if (czc.getMinchaKetana() != null) {
			c.setTime(czc.getMinchaKetana());
			c.add(Calendar.HOUR_OF_DAY, 0);
			minchakt = sdf.format(c.getTime());
			if (_lang.equalsIgnoreCase("hebrew")) {
				minchakt = new StringBuffer(minchakt).reverse().toString();
			}

		}

		String plag = "";
		if (czc.getPlagHamincha() != null) {
			c.setTime(czc.getPlagHamincha());
			c.add(Calendar.HOUR_OF_DAY, 0);
			plag = sdf.format(c.getTime());
			if (_lang.equalsIgnoreCase("hebrew")) {
				plag = new StringBuffer(plag).reverse().toString();
			}

		}

		String candle = "";
		if (czc.getCandleLighting() != null) {
			c.setTime(czc.getCandleLighting());
			c.add(Calendar.HOUR_OF_DAY, 0);
			candle = sdf.format(c.getTime());
			if (_lang.equalsIgnoreCase("hebrew")) {
				candle = new StringBuffer(candle).reverse().toString();
			}

		}

		String sunset = "";
		if (czc.getSunset() != null) {
			c.setTime(czc.getSunset());
			c.add(Calendar.HOUR_OF_DAY, 0);
			sunset = sdf.format(c.getTime());
			if (_lang.equalsIgnoreCase("hebrew")) {
				sunset = new StringBuffer(sunset).reverse().toString();
			}

		}

		String resultTime5 = zc.getSunrise() != null ? sdf.format(zc.getSunrise()) : "";
		if (_lang.equalsIgnoreCase("hebrew")) {
			resultTime5 = new StringBuffer(resultTime5).reverse().toString();
		}

		// Lines are appended in a fixed order; resultTime still holds the 16.1-degree alos value
		// here, because it is reassigned to tzais only further down.
		dafYomi = dafYomi + context.getResources().getString(R.string.AmudhaShachar) + ": " + resultTime + "\n"
				+ context.getResources().getString(R.string.Mishekiar) + ": " + resultTime3 + "\n"
				+ context.getResources().getString(R.string.NetzhaChama) + ": " + resultTime5 + "\n"
				+ context.getResources().getString(R.string.SofzmanKriyatShmaMA) + ": " + szschmga + "\n"
				+ context.getResources().getString(R.string.SofzmanKriyatShmaGRo) + ": " + szschgra + "\n"
				+ context.getResources().getString(R.string.Sofzmantefila) + ": " + tfila + "\n"
				+ context.getResources().getString(R.string.Chatzot) + ": " + chatzos + "\n"
				+ context.getResources().getString(R.string.MinchaGdola) + ": " + mincha + "\n"
				+ context.getResources().getString(R.string.MinchaKtana) + ": " + minchakt + "\n"
				+ context.getResources().getString(R.string.PlaghaMincha) + ": " + plag + "\n";

		// now carries the location's zone, so Friday is judged there, and only on Friday is the
		// candle-lighting line inserted before sunset.
		int day = now.get(Calendar.DAY_OF_WEEK);
		Log.d(tag, "Day: " + day + "==" + Calendar.FRIDAY);
		if (day == Calendar.FRIDAY) {
			dafYomi = dafYomi + context.getResources().getString(R.string.LightingCandles) + ": " + candle + "\n";
		}

		dafYomi = dafYomi + context.getResources().getString(R.string.Shkiah) + ": " + sunset + "\n";

		// resultTime is reused for tzais; its earlier alos value was already copied into dafYomi,
		// so overwriting it here is harmless.
		if (czc.getTzais() != null) {
			c.setTime(czc.getTzais());
			c.add(Calendar.HOUR_OF_DAY, 0);
			resultTime = sdf.format(c.getTime());
			if (_lang.equalsIgnoreCase("hebrew")) {
				resultTime = new StringBuffer(resultTime).reverse().toString();
			}

		} else {

			resultTime = "0:00";

		}

		dafYomi = dafYomi + context.getResources().getString(R.string.TzethaKochavim) + ": " + resultTime + "\n";

		String resultTime72 = "";

		// Tzais72 has no fallback text, so a null leaves the Rabbeinu Tam line with only its
		// label.
		if (czc.getTzais72() != null) {
			c.setTime(czc.getTzais72());
			c.add(Calendar.HOUR_OF_DAY, 0);
			resultTime72 = sdf.format(c.getTime());
			if (_lang.equalsIgnoreCase("hebrew")) {
				resultTime72 = new StringBuffer(resultTime72).reverse().toString();
			}

		}
		dafYomi = dafYomi + context.getResources().getString(R.string.RabeinuTam) + ": " + resultTime72 + "\n";

		// The whole accumulated text goes into one TextView, so the layout must give it room for
		// about sixteen lines.
		views.setTextViewText(R.id.widget_shabbat_starts, dafYomi);

		Intent defineIntent = new Intent(context, SimpleLuachActivity.class);
		// Request code 0 and flags 0 make every update return the same PendingIntent that opens
		// SimpleLuachActivity.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, defineIntent, 0);
		views.setOnClickPendingIntent(R.id.widgetlayout, pendingIntent);

		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(thisWidget, views);
	}
}
