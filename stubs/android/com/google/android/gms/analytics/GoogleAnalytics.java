// Stand-in for Google Analytics' GoogleAnalytics, for running the app under Robolectric without
// Google Play services / Pushwoosh. Nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics(context.getApplicationContext());
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
