// Stand-in for Pushwoosh's AbsNotificationFactory, for running the app under Robolectric without
// Google Play services / Pushwoosh.
package com.pushwoosh.notification;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.net.Uri;
import android.text.Html;

public abstract class AbsNotificationFactory {
    private Context context;

    public abstract Notification onGenerateNotification(PushData pushData);

    public abstract void onPushReceived(PushData pushData);

    public abstract void onPushHandle(Activity activity);

    /** Given by PushManager.setNotificationFactory. */
    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public CharSequence getContentFromHtml(String content) {
        return content == null ? null : Html.fromHtml(content);
    }

    /** No sound named: the default one; a name: that raw resource of the app (default if missing); "": silent. */
    public void addSound(Notification notification, String sound) {
        if (sound == null) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        } else if (!sound.isEmpty()) {
            int id = context.getResources().getIdentifier(sound, "raw", context.getPackageName());
            if (id != 0)
                notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + id);
            else
                notification.defaults |= Notification.DEFAULT_SOUND;
        }
    }

    public void addVibration(Notification notification, boolean vibration) {
        if (vibration)
            notification.defaults |= Notification.DEFAULT_VIBRATE;
    }

    public void addCancel(Notification notification) {
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
    }
}
