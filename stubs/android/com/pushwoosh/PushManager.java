// Stand-in for Pushwoosh's PushManager, for running the app under Robolectric without
// Google Play services / Pushwoosh. No push service is reachable here, so registration reports
// an error through the library's registration broadcast; pushes never arrive.
package com.pushwoosh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pushwoosh.notification.AbsNotificationFactory;

public class PushManager {
    public interface RichPageListener {
        void onRichPageAction(String action);
        void onRichPageClosed();
    }

    private static PushManager instance;

    private final Context context;
    private RichPageListener richPageListener;
    private AbsNotificationFactory notificationFactory;
    private String launchNotification;

    private PushManager(Context context) {
        this.context = context;
    }

    /** One manager per application. */
    public static synchronized PushManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app)
            instance = new PushManager(app);
        return instance;
    }

    public void setRichPageListener(RichPageListener listener) {
        richPageListener = listener;
    }

    public void setNotificationFactory(AbsNotificationFactory factory) {
        factory.setContext(context);
        notificationFactory = factory;
    }

    /** Reads the push that opened the activity, if any (its JSON in the extra PUSH_RECEIVE_EVENT). */
    public void onStartup(Context context) throws Exception {
        if (context instanceof Activity && ((Activity) context).getIntent() != null)
            launchNotification = ((Activity) context).getIntent().getStringExtra("PUSH_RECEIVE_EVENT");
    }

    /** Without a push service the registration fails; the failure is broadcast as the library does. */
    public void registerForPushNotifications() {
        Intent intent = new Intent(context.getPackageName() + ".com.pushwoosh.REGISTER_BROAD_CAST_ACTION");
        intent.putExtra("REGISTER_ERROR_EVENT", "no push service on this device");
        context.sendBroadcast(intent);
    }

    public String getLaunchNotification() {
        return launchNotification;
    }
}
