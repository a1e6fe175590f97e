package com.google;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: holds the one analytics Tracker that the screens share.
 */
public class AnalyticsApplication extends Application {
    private Tracker mTracker;

    /**
     * Made on first use and kept for the life of the application; it is named after the app.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
        }
        return mTracker;
    }
}
