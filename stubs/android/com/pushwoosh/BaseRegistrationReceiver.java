// Stand-in for Pushwoosh's BaseRegistrationReceiver, for running the app under Robolectric without
// Google Play services / Pushwoosh.
package com.pushwoosh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the REGISTER_BROAD_CAST_ACTION broadcast (REGISTER_EVENT, REGISTER_ERROR_EVENT, ... extras). */
public abstract class BaseRegistrationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        onRegisterActionReceive(context, intent);
    }

    public abstract void onRegisterActionReceive(Context context, Intent intent);
}
