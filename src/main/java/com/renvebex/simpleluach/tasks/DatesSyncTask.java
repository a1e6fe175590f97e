/*
 * Syncs the user's personal dates with the server in both directions: it downloads the server's
 * dates and saves each one locally, then uploads the local list. The Activity constructors add a
 * progress dialog, toast messages and a refresh of the dates fragment. The Service constructor
 * runs silently, because every UI step checks activity first. Status text reaches the UI thread
 * through the shared result field and publishProgress, once after the download and once after the
 * upload.
 */
package com.renvebex.simpleluach.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.fragments.MyJewishDatesFragment;
import com.renvebex.simpleluach.functions.DatesFunctions;
import com.renvebex.simpleluach.functions.UserFunctions;
import com.renvebex.simpleluach.helpers.Helpers;
import com.renvebex.simpleluach.items.MyDateItem;
import com.renvebex.simpleluach.items.User;
import com.renvebex.simpleluach.tools.SingleToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatesSyncTask extends AsyncTask<JSONObject, String, JSONObject> {
    private Activity activity;
    private Context context;
    private User user;

    private ProgressDialog pDialog;
    private DatesFunctions datesFunctions;
    /**
     * Holds the latest status message; the upload step overwrites it before the second
     * publishProgress.
     */
    private String result = "";

    public DatesSyncTask(Activity activity, User user) {
        this.activity = activity;
        context = activity.getBaseContext();
        datesFunctions = new DatesFunctions(context);
        this.user = user;
    }

    public DatesSyncTask(Activity activity) {
        this(activity, new UserFunctions(activity).getUserFromDB());
    }

    public DatesSyncTask(Service service, User user) {
        this.user = user;
        this.context = service.getBaseContext();
        datesFunctions = new DatesFunctions(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (activity != null) {
            pDialog = new ProgressDialog(activity);
            pDialog.setTitle(R.string.ContactingServers);
            pDialog.setMessage(activity.getResources().getString(R.string.SynchronizingDates));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }
    }

    @Override
    protected JSONObject doInBackground(JSONObject... args) {
        JSONObject jObjectSave = null;
        ArrayList<MyDateItem> myDatesItemsList = new ArrayList<>();
        // The local list is filled before any server dates are saved, so the upload sends the
        // dates as they were on the device when the sync began.
        datesFunctions.createMyDatesList(myDatesItemsList, true);

        // With no network nothing is downloaded, uploaded or reported, and null is returned.
        if (Helpers.checkNetworkState()) {
            JSONObject jObjectDates = this.datesFunctions.getDates(user);
            if (jObjectDates != null) {
                try {
                    // A reply with "dates" counts as success; otherwise it must carry {"error":
                    // {"message": ...}}, whose message becomes the status. A JSONException partway
                    // through the array stops the loop but keeps the success message and the items
                    // already saved.
                    if (jObjectDates.has("dates")) {
                        result = context.getResources().getString(R.string.syncDatesFinishedSuccess);
                        JSONArray datesArr = jObjectDates.getJSONArray("dates");
                        // Each entry must contain every field read below; a missing one throws and
                        // ends the loop.
                        for (int i = 0; i < datesArr.length(); i++) {
                            JSONObject jdate = datesArr.getJSONObject(i);
                            MyDateItem myDateItem = new MyDateItem();
                            myDateItem.setUniqueId(jdate.getString("uniqueId"));
                            myDateItem.setName(jdate.getString("name"));
                            myDateItem.setNotes(jdate.getString("notes"));
                            myDateItem.setType(jdate.getString("type"));
                            myDateItem.setJdate(jdate.getString("jdate"));
                            myDateItem.setGdate(jdate.getString("gdate"));
                            myDateItem.setGdateString(jdate.getString("gdateString"));
                            myDateItem.setIsAfterSunset(jdate.getBoolean("isAfterSunset"));
                            myDateItem.setTrash(jdate.getBoolean("trash"));
                            myDateItem.setUpdated(jdate.getLong("updated"));
                            datesFunctions.save(myDateItem);
                        }
                    } else {
                        JSONObject jsonObject = jObjectDates.getJSONObject("error");
                        result = jsonObject.getString("message");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null download reply reports the ForgotPasswordResetFail string.
                result = context.getResources().getString(R.string.ForgotPasswordResetFail);
            }
            publishProgress(result);

            // The upload runs even when the download failed or returned an error.
            jObjectSave = this.datesFunctions.saveDates(myDatesItemsList, user);

            try {
                // The upload reply is read as {"success": {"message"}} or {"error": {"message"}};
                // a null reply, or one with neither key, gives the ForgotPasswordResetFail string.
                if (jObjectSave != null && jObjectSave.has("success")) {
                    JSONObject jsonObject = jObjectSave.getJSONObject("success");
                    result = jsonObject.getString("message");
                } else if (jObjectSave != null && jObjectSave.has("error")) {
                    JSONObject jsonObject = jObjectSave.getJSONObject("error");
                    result = jsonObject.getString("message");
                } else {
                    result = context.getResources().getString(R.string.ForgotPasswordResetFail);
                }
                publishProgress(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jObjectSave;
    }

    @Override
    protected void onPostExecute(JSONObject jObject) {
        if (activity != null) {
            // Refreshes the dates screen through its static instance, when one exists, so the
            // downloaded dates appear.
            if (MyJewishDatesFragment.myJewishDatesFragment != null)
                MyJewishDatesFragment.myJewishDatesFragment.update();

            if (pDialog.isShowing())
                pDialog.dismiss();
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Only Activity runs show toasts; values[0] is the single message each publishProgress
        // call passes.
        if (activity != null) {
            SingleToast.show(context, values[0], Toast.LENGTH_SHORT);
        }
    }

}
