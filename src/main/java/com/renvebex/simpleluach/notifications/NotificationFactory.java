/*
 * Turns a Pushwoosh PushData into the Notification shown to the user. Header, message and ticker
 * pass through getContentFromHtml, and the extras may add one action button. The style is a big
 * picture when an image is present and big text otherwise. Colour and large icon are set only when
 * supplied, and addSound, addVibration and addCancel then act on the built Notification. The two
 * push callbacks do nothing.
 */
package com.renvebex.simpleluach.notifications;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.SimpleLuachActivity;
import com.renvebex.simpleluach.helpers.Helpers;
import com.pushwoosh.notification.AbsNotificationFactory;
import com.pushwoosh.notification.PushData;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFactory extends AbsNotificationFactory {

    @Override
    public Notification onGenerateNotification(PushData pushData) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext());
        //customization of your notification

        builder.setContentTitle(getContentFromHtml(pushData.getHeader()));
        builder.setContentText(getContentFromHtml(pushData.getMessage()));
        builder.setSmallIcon(R.drawable.ic_stat_luah_notification);
        builder.setTicker(getContentFromHtml(pushData.getTicker()));
        builder.setWhen(System.currentTimeMillis());

        addRemoteActions(builder, pushData);

        // In the big-picture case the message appears twice: as content text when collapsed and as
        // the summary under the image.
        if (pushData.getBigPicture() != null) {

            builder.setStyle(
                    new NotificationCompat.BigPictureStyle()
                            .bigPicture(pushData.getBigPicture())
                            .setSummaryText(getContentFromHtml(pushData.getMessage()))
            );
        } else {
            builder.setStyle(
                    new NotificationCompat.BigTextStyle()
                            .bigText(getContentFromHtml(pushData.getMessage()))
            );
        }

        if (pushData.getIconBackgroundColor() != null) {
            builder.setColor(pushData.getIconBackgroundColor());
        }

        if (pushData.getLargeIcon() != null) {
            builder.setLargeIcon(pushData.getLargeIcon());
        }

        // addSound, addVibration and addCancel take the built Notification, so they must come
        // after build().
        Notification notification = builder.build();
        addSound(notification, pushData.getSound());
        addVibration(notification, pushData.getVibration());
        addCancel(notification);

        return notification;
    }

    private void addRemoteActions(NotificationCompat.Builder builder, PushData pushData) {
        Log.d("luachHelpers", pushData.getExtras().toString());
        JSONObject json = new JSONObject();
        // Each extra is converted with Helpers.wrap into a JSON value; a key that fails is logged
        // and left out, and the rest are still copied.
        for (String key : pushData.getExtras().keySet()) {
            try {
                json.put(key, Helpers.wrap(pushData.getExtras().get(key)));
            } catch (JSONException e) {
                Log.e("luachHelpers", e.getMessage());
            }
        }
        Log.d("luachHelpers", json.toString());
        try {
            // A "title" extra is required; without it getString throws, the catch below logs it,
            // and no action button is added.
            String title = json.getString("title");
            // By default the button reopens SimpleLuachActivity; a "url" extra replaces that with
            // a view intent for the link, so a web address opens in a browser.
            Intent intent = new Intent(getContext(), SimpleLuachActivity.class);
            if (json.has("url")) {
                String url = json.getString("url");
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            // Request code 0 with FLAG_UPDATE_CURRENT means a matching existing PendingIntent is
            // reused with its extras updated, instead of a new one being created.
            builder.addAction(new NotificationCompat.Action(0, title,
                    PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)));
        } catch (JSONException e) {
            Log.e("luachHelpers", e.getMessage());
        }
    }

    @Override
    public void onPushReceived(PushData pushData) {
        //do something on receiving Push Notification
    }

    @Override
    public void onPushHandle(Activity activity) {
        //do something on handling Push Notification
    }
}
