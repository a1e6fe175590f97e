package com.renvebex.simpleluach.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.renvebex.simpleluach.baseactivities.BaseActionBarActivity;
import com.renvebex.simpleluach.baseactivities.BaseActivity;
import com.renvebex.simpleluach.helpers.Helpers;

/**
 * Checks the network state off the UI thread and hands the result back to whichever activity
 * created the task, then has that activity start its next task. Each constructor fills only one of
 * activity and baseActivity, so onPostExecute reaches exactly one of them.
 */
public class NetCheck extends AsyncTask<String, Boolean, Boolean> {

    private BaseActionBarActivity activity;
    private BaseActivity baseActivity;
    private Context context;

    public NetCheck(BaseActivity activity) {
        baseActivity = activity;
        context = activity;
    }

    public NetCheck(BaseActionBarActivity activity) {
        this.activity = activity;
        context = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(String... args) {
        return Helpers.checkNetworkState();
    }

    @Override
    protected void onPostExecute(Boolean isConnected) {
        if (activity != null) {
            // The state is stored before startTask is called, so it is already set when the next
            // task starts.
            activity.setNetworkState(isConnected);
            activity.startTask();
        }
        if (baseActivity != null) {
            baseActivity.setNetworkState(isConnected);
            baseActivity.startTask();
        }
    }
}
