package com.renvebex.simpleluach.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.helpers.AlarmsHelper;

/**
 * Shacharit alarm, set time_remind minutes before its zman: notifies (title and id: the string AlarmsHelper
 * uses as request code) with the time left, then schedules the next one.
 */
public class ShacharitAlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmsHelper alarmsHelper = new AlarmsHelper(context);
        int remind = alarmsHelper.getTimeRemain();
        String message = remind > 0 ? context.getString(R.string.alarmTimeRemind, remind) : context.getString(R.string.app_name);
        alarmsHelper.showNotification(R.string.Sofzmantefila, context.getString(R.string.Sofzmantefila), message);
        alarmsHelper.setShacharitAlarm();
    }
}
