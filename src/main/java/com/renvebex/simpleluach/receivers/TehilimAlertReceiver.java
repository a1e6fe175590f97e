package com.renvebex.simpleluach.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.helpers.AlarmsHelper;

/**
 * Tehilim alarm: notifies (title and id: the string AlarmsHelper uses as request code), then
 * schedules the next one.
 */
public class TehilimAlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmsHelper alarmsHelper = new AlarmsHelper(context);
        String message = context.getString(R.string.Tehilim);
        alarmsHelper.showNotification(R.string.Chatzot, context.getString(R.string.Chatzot), message);
        alarmsHelper.setTehilimAlarm();
    }
}
