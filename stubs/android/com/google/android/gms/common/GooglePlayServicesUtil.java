// Stand-in for Google Play services' GooglePlayServicesUtil, for running the app under Robolectric
// without Google Play services / Pushwoosh.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    /** The stand-ins of this folder provide what the app uses of the services, so they are always there. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
