/*
 * Runs Helpers.setLocation on a background thread to save the given coordinates, place name and
 * timezone. Unless this is the first run, a "Detecting location" progress dialog is shown while
 * the work runs. The dialog opens in onPreExecute and closes in onPostExecute, both of which run
 * on the UI thread.
 */
package com.renvebex.simpleluach.common.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.simpleluach.common.helpers.Helpers;

public class RetrieveLocation extends AsyncTask<Void, Void, Void> {
    private boolean noGPS;
    private double lat;
    private double lng;
    private double elevation;
    private Context context;
    private Helpers helpers;
    public Activity activity;
    public SharedPreferences settings;
    public ProgressDialog progress = null;
    public boolean firstRun;

    public RetrieveLocation(Activity inActivity, double c_lat, double c_lng, boolean firstRun) {
        this.lat = c_lat;
        this.lng = c_lng;
        this.context = inActivity.getBaseContext();
        this.activity = inActivity;
        // The helper is built from the activity, so its settings and locale come from the same
        // context as this task.
        this.helpers = new Helpers(inActivity);
        this.firstRun = firstRun;
        this.settings = activity.getSharedPreferences(Helpers.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Zero coordinates passed in make setLocation fall back to the ones saved earlier.
        helpers.setLocation(lat,lng, elevation);
        return null;
    }
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
    @Override
    protected void onPreExecute() {
        if (!firstRun) {
            // Any dialog still open is dismissed first, so at most one is shown at a time.
            if (progress!=null) progress.dismiss();
            progress = ProgressDialog.show(activity, null, this.context.getResources().getString(R.string.Detecting_location) + "...");
        }
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void s) {
        if (!firstRun) {
            if  (progress!=null) progress.dismiss();
            progress = null;
        }
        // Cleared after completion, so any later dialog check on this object treats it as past its
        // first run.
        firstRun = false;
        super.onPostExecute(s);
    }
    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }
}
