package com.renvebex.simpleluach.tasks;

import android.app.Activity;

import com.renvebex.simpleluach.baseactivities.BaseActionBarActivity;

/**
 * Extends the shared location task so that, after each run, the map and title of a
 * BaseActionBarActivity are refreshed from the stored "location" setting. The progress dialog is
 * dismissed here only when firstRun is false, and firstRun is cleared at the end of every run.
 */
public class RetrieveLocation extends com.renvebex.simpleluach.common.tasks.RetrieveLocation {

    public RetrieveLocation(Activity act, double lat, double lng, boolean firstRun) {
        super(act, lat, lng, firstRun);
    }

    @Override
    protected void onPostExecute(Void result) {
        if(!firstRun){
            if(progress != null) progress.dismiss();
            progress = null;
        }

        BaseActionBarActivity baseActivity = (BaseActionBarActivity)activity;
        if(baseActivity != null){
            baseActivity.setUpMap();
            baseActivity.setTitle(settings.getString("location", ""));
        }

        firstRun = false;

        super.onPostExecute(result);
    }

}
