/*
 * Geocodes a place name in the background and stores the first match as the app's location through
 * Helpers.setLocation. It then has the activity redraw its map and set its title from the
 * "location" entry in the "simpleluach" preferences. The addresses field carries the geocoder
 * result from doInBackground to onPostExecute, and a progress dialog spans the two.
 */
package com.renvebex.simpleluach.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.baseactivities.BaseActionBarActivity;
import com.renvebex.simpleluach.helpers.Helpers;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Class to search for given location and show it on the activity's map.
 */
public class SearchLocation extends AsyncTask<Void, Void, Void> {

    private Context context;
    private Helpers helpers;
    private BaseActionBarActivity activity;
    private String pattern;
    private double elevation;
    private SharedPreferences settings;
    private ProgressDialog progress = null;
    /**
     * Stays null when the lookup threw an IOException, in which case onPostExecute shows nothing;
     * an empty list means no match was found.
     */
    List<Address> addresses = null;

    public SearchLocation(BaseActionBarActivity activity, String pattern) {
        this.activity = activity;
        this.context = activity.getBaseContext();
        this.pattern = pattern;
        helpers = new Helpers(context);
        settings = activity.getSharedPreferences("simpleluach", Context.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(Void... args) {
        //Find given location and retrieve it.
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            // Up to five matches are requested, but only the first is stored.
            addresses = geocoder.getFromLocationName(pattern, 5);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (addresses != null && addresses.size() > 0) {
            // Store the first found location
            helpers.setLocation(addresses.get(0).getLatitude(), addresses.get(0).getLongitude(), elevation);
        }


        return null;
    }//end do in background

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        //Initiate location detection
        progress = ProgressDialog.show(activity, null, context.getResources().getString(R.string.Detecting_location) + "...");
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        /* Dismiss progress dialog, then show the map at the found location
        or an alert if nothing was found */

        progress.dismiss();

        // There are three outcomes: null after a failed lookup only closes the dialog, a non-empty
        // list refreshes the map and title, and an empty list shows an alert asking for a proper
        // place.
        if (addresses != null) {
            if (addresses.size() > 0) {
                if (activity != null) {
                    activity.setUpMap();
                    // The title comes from the stored "location" preference, not from the geocoded
                    // address.
                    String location_name = settings.getString("location", "");

                    activity.setTitle(location_name);
                }
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setTitle("Google Map");
                alert.setMessage("Please Provide the Proper Place");
                alert.setPositiveButton("Close", null);
                alert.show();
            }
        }

        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }


}
