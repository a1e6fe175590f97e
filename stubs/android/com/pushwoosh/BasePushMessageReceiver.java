// Stand-in for Pushwoosh's BasePushMessageReceiver, for running the app under Robolectric without
// Google Play services / Pushwoosh.
package com.pushwoosh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the PUSH_MESSAGE_RECEIVE broadcast; the push JSON is in the extra pw_data_json_string. */
public abstract class BasePushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        onMessageReceive(intent);
    }

    protected abstract void onMessageReceive(Intent intent);
}
