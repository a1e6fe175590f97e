/*
 * Bundles app-wide helpers around one Context: applying a user-chosen locale, resolving and saving
 * the current location, checking location permission, computing a compass bearing and looking up
 * string resources by name. Each constructor stores the context and calls init, which opens the
 * private PREFS_NAME store and applies any saved locale. getLocation returns zero coordinates when
 * it cannot read a position. setLocation treats zero as "not given" and falls back to the
 * coordinates it saved before. It then derives a place name and timezone and writes everything
 * back to the same store, using blocking lookups that RetrieveLocation runs off the UI thread.
 */
package com.renvebex.simpleluach.common.helpers;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.renvebex.simpleluach.common.items.LocationItem;
import com.renvebex.simpleluach.common.tools.JSONParser;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Helpers {
    public final static String TAG = "luachHelpers";
    public static JSONParser jsonParser = new JSONParser();
    public final static String PREFS_NAME = "simpleluach";
    public Context context;
    /**
     * The app's private PREFS_NAME store, which is separate from the default preferences read in
     * init.
     */
    public SharedPreferences settings;
    /**
     * Only the Activity constructor sets this; getLocation relies on it for GPSTracker and the
     * permission request.
     */
    public Activity activity;

    public Helpers(Activity inActivity) {
        this.context = inActivity.getBaseContext();
        this.activity = inActivity;
        init();
    }
    public Helpers(Service inService) {
        this.context = inService.getBaseContext();
        init();
    }
    public Helpers(Context c) {
        this.context = c;
        init();
    }

    /**
     * Reads "localeName" from the default shared preferences. An empty or absent value keeps the
     * current locale; otherwise it becomes the JVM default and is pushed into the context's
     * resources, so strings loaded afterwards use it.
     */
    public void init() {
        this.settings = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String languageToLoad  = sp.getString("localeName", "");
        if (!languageToLoad.equals("")) {
            Locale locale = new Locale(languageToLoad);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }
    /**
     * A zero lat or lng means "not given": the value last saved under that key is used, or a
     * built-in default when nothing has been saved yet.
     */
    public void setLocation(double lat, double lng, double elevation) {
        if (lat == 0) {
            lat = Double.parseDouble(this.settings.getString("lat", "31.768858"));
        }
        if (lng == 0) {
            lng = Double.parseDouble(this.settings.getString("lng", "35.213799"));
        }
        String user_location = null;
        //get location name
        Geocoder geocoder = new Geocoder(this.context, Locale.getDefault());
        List<Address> addresses = null;
        try {
            // The geocoder lookup blocks and may use the network; only the first match is
            // requested.
            addresses = geocoder.getFromLocation(lat, lng, 1);
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
            addresses = null;
        }
        // There are three outcomes. A failed lookup (null) gives the fixed name "Simple Luach". An
        // empty list leaves user_location null. A match joins locality, admin area and country
        // name, or the country code when the name is missing, e.g. "Paris, Ile-de-France, France".
        if (null!=addresses){
            if (addresses.size()>0) {
                Address address = addresses.get(0);
                user_location = "";
                if (address.getLocality() != null) {user_location = user_location + address.getLocality();}
                if (address.getAdminArea() != null) {user_location = user_location + ", " + address.getAdminArea();}
                if (address.getCountryName() != null) { user_location = user_location + ", " + address.getCountryName(); } else { user_location = user_location + ", " + address.getCountryCode(); }
            }
        } else {
            user_location = "Simple Luach";
        }
        //get timezone
        final String url_timezone = "https://secure.geonames.org/timezoneJSON?lat=" + lat + "&lng=" + lng + "&username=YOUR_GEONAMES_USERNAME";
        Log.d(TAG, url_timezone);
        // The device timezone is kept unless the web response carries a timezoneId.
        String timezoneId = TimeZone.getDefault().getID();
        JSONObject json_timezone = jsonParser.getJSONFromUrl(url_timezone);
        if (json_timezone != null) {
            try {
                if (json_timezone.has("timezoneId")) {
                    timezoneId = json_timezone.getString("timezoneId");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "Geonames JSON: " + timezoneId);
        //fall back to the timezone when no place name was found
        if (user_location == null || user_location.equals("")) {
            user_location = timezoneId;
        }
        // All values are stored as strings, and commit writes them synchronously before returning.
        SharedPreferences.Editor editor = this.settings.edit();
        editor.putString("location", user_location);
        editor.putString("lat", Double.toString(lat));
        editor.putString("lng", Double.toString(lng));
        editor.putString("timezoneId", timezoneId);
        editor.putString("elevation","" + elevation);
        editor.commit();
    }
    public boolean checkLocationPermission() {
        // checkCallingOrSelfPermission reports whether either the app itself or its current caller
        // holds fine location access.
        int result = this.context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Returns (0, 0) when permission is missing or the tracker cannot get a position; setLocation
     * then substitutes the stored coordinates for those zeros.
     */
    public LocationItem getLocation() {
        LocationItem item = new LocationItem(0.0, 0.0);
        if (checkLocationPermission()) {
            GPSTracker gps = new GPSTracker(this.activity);
            // check if GPS enabled
            if (gps.canGetLocation()) {
                item = new LocationItem(gps.getLatitude(), gps.getLongitude());
            } else {
                // can't get location
                // GPS or Network is not enabled
            }
        } else {
            // The request is asynchronous with request code 1. This call still returns zeros, and
            // the user's answer arrives later through the activity's permission callback.
            ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},1);
        }
        return item;
    }
    /**
     * Returns the initial great-circle bearing from start to end in degrees, clockwise from north,
     * in the range 0 up to 360. Example: (0,0) to (0,1) gives y = sin 1° and x = 0, so atan2
     * yields 90, and (90 + 360) % 360 = 90, due east.
     */
    public static float bearing(double startLat, double startLng, double endLat, double endLng)
    {
        double latitude1 = Math.toRadians(startLat);
        double latitude2 = Math.toRadians(endLat);
        double longDiff = Math.toRadians(endLng) - Math.toRadians(startLng);
        double y = Math.sin(longDiff) * Math.cos(latitude2);
        double x = Math.cos(latitude1) * Math.sin(latitude2) - Math.sin(latitude1) * Math.cos(latitude2) * Math.cos(longDiff);
        // Adding 360 before the modulo maps atan2's range of -180 to 180 onto 0 to 360.
        return (float)(Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0F;
    }
    /**
     * Strips spaces and apostrophes from the input and looks up a string resource with that name,
     * so "Rosh Chodesh" tries "RoshChodesh". When no such resource exists (id 0), the input comes
     * back unchanged.
     */
    public static String getStringResourceByName(String aString, Context cc)
    {
        String packageName = cc.getPackageName();
        int resId = cc.getResources().getIdentifier(aString.replaceAll("[ \\']",""), "string", packageName);
        if (resId == 0) {
            return aString;
        } else {
            return cc.getResources().getString(resId);
        }
    }
}
