package com.renvebex.simpleluach.helpers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.renvebex.simpleluach.common.helpers.GPSTracker;
import com.renvebex.simpleluach.tasks.RetrieveLocation;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-level helpers over the common Helpers; instance methods use the inherited context, settings
 * and activity.
 */
public class Helpers extends com.renvebex.simpleluach.common.helpers.Helpers {

    public static final int REQUEST_PURCHASE = 200;
    public static final int REQUEST_LOGOUT = 300;
    public static final int REQUEST_LOGIN = 301;
    public static final int REQUEST_WRITE_STORAGE = 112;

    public static final int VERSIONCODE = 50;
    public static final int DIALOG_MENU = 0;
    public static final int DIALOG_NORMAL = 1;

    public static final int ADD_DATE_ACTION = 101;
    public static final int EDIT_DATE_ACTION = 102;


    public static Boolean IsraelHollidaysStat = false;

    private TextView textbox;
    CheckBox dontShowAgain;

    public Helpers(final Activity activity) { super(activity); }
    public Helpers(final Service service) {
        super(service);
    }
    public Helpers(final Context context) {
        super(context);
    }


    /**
     * Prefers an installed store app; when neither store scheme resolves, opens the Play web page
     * instead.
     */
    public static void startMarket(Activity activity, String mypackage) {
        Uri uri = null;
        Intent intent = showApp(activity, mypackage);
        if (intent == null) {
            uri = Uri.parse("https://play.google.com/store/apps/details?id=" + mypackage);
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        activity.startActivity(intent);
    }

    /**
     * Returns an Intent for starting a marketplace application,
     * or null if the market application isn't available.
     * The marketplace application may be to sell the given package name.
     *
     * @param activity    for package manager.
     * @param packageName of application package to look for in market.
     * @return Intent for starting a marketplace application, or null.
     */
    public static Intent showApp(Activity activity, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        if (isIntentAvailable(activity, intent)) {
            return intent;
        }
        intent.setData(Uri.parse("amzn://apps/android?p=" + packageName));
        if (isIntentAvailable(activity, intent)) {
            return intent;
        }
        return null;
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp      A value in dp (density independent pixels) unit which we need to convert into pixels
     * @param context Context to get resources and device specific display metrics
     * @return An int value to represent px equivalent to dp depending on device density
     */
    public static int getPixelsFromDp(Context context, float dp) {
        // Get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Absence is signalled only by NameNotFoundException; any other exception propagates to the
     * caller.
     */
    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isGooglePlayInstalled(Context context) {
        boolean isInstalled;

        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
            String label = (String) info.applicationInfo.loadLabel(pm);
            // A store whose label is exactly "Market" counts as not installed, as does a missing
            // package.
            isInstalled = (label != null && !label.equals("Market"));
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        return isInstalled;
    }


    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities accepting CATEGORY_DEFAULT, which startActivity
        // needs to launch an implicit intent.
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public Intent openFacebookURL() {
        Uri uri;
        Intent intent;
        // If the Facebook app is absent the lookup throws, and the same page is opened through its
        // web URL; any exception takes that path.
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            String fbpage = "https://www.facebook.com/pages/Example-Page/100000000000000";
            uri = Uri.parse("fb://facewebmodal/f?href=" + fbpage);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            return intent;
        } catch (Exception e) {
            uri = Uri.parse("https://www.facebook.com/pages/Example-Page/100000000000000");
            intent = new Intent(Intent.ACTION_VIEW, uri);
            return intent;
        }
    }

    public String getStringResourceByName(String aString) {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(aString, "string", packageName);
        // getIdentifier returns 0 for an unknown name, so a missing string yields "" rather than
        // throwing.
        if (resId == 0) {
            return "";
        } else {
            return context.getResources().getString(resId);
        }
    }

    public int getDrawableByName(String aString) {
        int resId = context.getResources().getIdentifier(aString, "drawable", context.getPackageName());

        // 0 when no drawable by that name exists.
        return resId;
    }

    public static Boolean checkNetworkState() {
        return jsonParser.connectionIsAlive("https://calendar-server.example/service/");
    }

    /**
     * If both "error" and "success" are present, success is checked second and wins. With neither,
     * the dialog has an empty title and message.
     */
    public static void showMessage(JSONObject json, Context c){
        String message = "";
        String status = "";
        if (json.has("error")){
            try {
                JSONObject error = json.getJSONObject("error");
                message = "error: " + error.getString("message");
                status = "error";
            } catch (JSONException jsone) {
                // status stays "" here, while the success branch below still sets "success" on a
                // parse failure.
                message = jsone.getMessage();
            }
        }
        if (json.has("success")) {
            try {
                JSONObject success = json.getJSONObject("success");
                message = "success: " + success.getString("message");
                status = "success";
            } catch (JSONException jsone) {
                status = "success";
                message = jsone.getMessage();
            }
        }
        new AlertDialog.Builder(c)
            .setTitle(status)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Do nothing.
                }
            }).show();
    }

    @SuppressWarnings("MissingPermission")
    public void setLocation(Boolean forceUpdate) {
        // The lookup runs only when no location is stored yet or the caller forces it.
        if (settings.getString("location", "").length() == 0 || forceUpdate) {
            Double defaultLatitude = 0.0;
            Double defaultLongitude = 0.0;
            Double defaultTimeZone = 0.0;
            // Without the permission only the request is made; nothing is looked up on this call,
            // and the answer comes back to the activity under request code 1.
            if (checkLocationPermission()) {
                GPSTracker gt = new GPSTracker(context);
                if (gt.canGetLocation()) {
                    // Coordinates stay 0.0 when the tracker has no fix, and RetrieveLocation still
                    // runs with them.
                    defaultLatitude = gt.getLatitude();
                    defaultLongitude = gt.getLongitude();
                }
                new RetrieveLocation(activity, defaultLatitude, defaultLongitude, !forceUpdate).execute();
            } else {
                // request location permission
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        }
        // The title shows whatever location is stored at this point, empty if nothing is.
        String locationServer = settings.getString("location", "");
        if (activity != null)
            activity.setTitle(locationServer);
    }

    /**
     * Returns the value of <code>object</code> in a form that is safe to insert into a
     * a JSON doc. In particular, this method wraps collections and maps as
     * <code>JSONArray</code>s and <code>JSONObject</code>s:
     * 
     * <table border="1" cellspacing="0" cellpadding="3" summary="Types of Returns">
     *   <tr>
     *      <th>If the object is...</th>
     *      <th>This method returns...</th>
     *  </tr><tr>
     *      <td><code>null</code></td>
     *      <td><code>null</code></td>
     *  </tr><tr>
     *      <td><code>JSONArray</code> or <code>JSONObject</code></td>
     *      <td>The object.</td>
     *  </tr><tr>
     *      <td><code>Collection</code></td>
     *      <td>A <code>JSONArray</code> containing the elements of the collection, wrapped.</td>
     *  </tr><tr>
     *      <td><code>Map</code></td>
     *      <td>A <code>JSONObject</code> containing the map's key-value pairs, wrapped.</td>
     *  </tr><tr>
     *      <td>Boolean, Byte, Character, Double, Float, Integer, Long, Short or String</td>
     *      <td>The object.</td>
     *  </tr><tr>
     *      <td>Any other type belonging to a Java package</td>
     *      <td><code>object.toString()</code></td>
     *  </tr><tr>
     *      <td>Anything else (an arbitrary bean)</td>
     *      <td><code>null</code></td>
     * </tr>
     * </table>
     */
    @SuppressWarnings("unchecked")
    public static Object wrap(Object object)
    {
        if (object == null)
        {
            return null;
        }
        // JSON types return before the Collection and Map checks, so they are never wrapped again.
        if (object instanceof JSONArray || object instanceof JSONObject)
        {
            return object;
        }
        try
        {
            if (object instanceof Collection)
            {
                return new JSONArray((Collection) object);
            }
            if (object.getClass().isArray())
            {
                // Arrays, primitive ones included, go through the JSONArray(Object) constructor.
                return new JSONArray(object);
            }
            if (object instanceof Map)
            {
                return new JSONObject((Map) object);
            }
            if (object instanceof Boolean || object instanceof Byte || object instanceof Character || object instanceof Double
                    || object instanceof Float || object instanceof Integer || object instanceof Long || object instanceof Short
                    || object instanceof String)
            {
                return object;
            }
            // getPackage() can be null for a class in no package; the resulting exception is
            // caught and null returned.
            if (object.getClass().getPackage().getName().startsWith("java."))
            {
                return object.toString();
            }
        }
        catch (Exception ignored)
        {
        }
        // Reached for arbitrary beans and for any exception raised while wrapping.
        return null;
    }

}
