// Stand-in for Pushwoosh's PushData, for running the app under Robolectric without
// Google Play services / Pushwoosh. It reads a push's Bundle with the library's keys.
package com.pushwoosh.notification;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

public class PushData {
    private final Bundle extras;

    public PushData(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() { return extras; }
    public String getHeader() { return extras.getString("header"); }
    public String getMessage() { return extras.getString("title"); }
    public String getTicker() { return extras.getString("title"); }
    public String getSound() { return extras.getString("s"); }
    public boolean getVibration() { return "1".equals(extras.getString("vib")); }

    /** The images come as Bitmaps in the bundle ("b", "ci"); image addresses are not fetched here. */
    public Bitmap getBigPicture() { return bitmap("b"); }
    public Bitmap getLargeIcon() { return bitmap("ci"); }

    /** "ibc" as "#RRGGBB", or null. */
    public Integer getIconBackgroundColor() {
        try {
            return extras.getString("ibc") == null ? null : Color.parseColor(extras.getString("ibc"));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private Bitmap bitmap(String key) {
        Object value = extras.get(key);
        return value instanceof Bitmap ? (Bitmap) value : null;
    }
}
