// Stand-in for Google Play services' ConnectionResult, for running the app under Robolectric
// without Google Play services / Pushwoosh.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
