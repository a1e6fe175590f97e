package com.renvebex.simpleluach.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.helpers.AlarmsHelper;

/**
 * KidushLevanaEarliest alarm: notifies (title and id: the string AlarmsHelper uses as request code), then
 * schedules the next one.
 */
public class KidushLevanaEarliestAlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmsHelper alarmsHelper = new AlarmsHelper(context);
        String message = context.getString(R.string.app_name);
        alarmsHelper.showNotification(R.string.KidushLevanaEarliest, context.getString(R.string.KidushLevanaEarliest), message);
        alarmsHelper.setKidushLevanaEarliestAlarm();
    }
}
