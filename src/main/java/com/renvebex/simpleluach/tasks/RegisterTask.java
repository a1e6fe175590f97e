/*
 * Registers a user with the server while a progress dialog shows. On a successful reply it
 * replaces the locally stored user with the returned one and finishes the activity with RESULT_OK.
 * Control runs from the constructor's optional User, through registerUser or registerAnonUser in
 * the background, to onPostExecute, which calls Result to end the activity.
 */
package com.renvebex.simpleluach.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.functions.UserFunctions;
import com.renvebex.simpleluach.helpers.Helpers;
import com.renvebex.simpleluach.items.User;
import com.renvebex.simpleluach.login.Registered;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTask extends AsyncTask<JSONObject, String, JSONObject> {
    private Activity activity;
    private User user;

    private ProgressDialog pDialog;

    public RegisterTask(Activity activity, User user) {
        this.activity = activity;
        this.user = user;
    }

    /**
     * Without a user, doInBackground takes the anonymous registration path.
     */
    public RegisterTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(activity);
        pDialog.setTitle(R.string.ContactingServers);
        pDialog.setMessage(activity.getResources().getString(R.string.Registering));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        if (activity != null) {
            pDialog.show();
        }
    }

    @Override
    protected JSONObject doInBackground(JSONObject... args) {
        JSONObject json = null;
        UserFunctions userFunction = new UserFunctions();
        // A full registration needs both a user and a network connection. Otherwise
        // registerAnonUser is called, including when a user was given but the network is down.
        if (user != null && Helpers.checkNetworkState()) {
            json = userFunction.registerUser(user);
        } else {
            json = userFunction.registerAnonUser();
        }

        return json;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        /**
         * Checks for success message.
         **/
        try {
            // Expects {"success": {"user": {"name", "email", "uniqueId", optional "facebookId"}}};
            // any other reply, or one that cannot be read, just dismisses the dialog and leaves the
            // activity open.
            if (json != null && json.has("success")) {
                pDialog.setTitle(R.string.gettingData);
                pDialog.setMessage(activity.getResources().getString(R.string.loadingInfo));
                JSONObject jsonSuccess = json.getJSONObject("success");
                if (jsonSuccess.has("user")) {
                    JSONObject json_user = jsonSuccess.getJSONObject("user");
                    UserFunctions userFunction = new UserFunctions(activity);
                    // The current local user is logged out first so the new record replaces it.
                    userFunction.logoutUser();
                    // The facebookId overload of addUser is used only when the reply carries that
                    // key.
                    if (json_user.has("facebookId")) {
                        userFunction.addUser(json_user.getString("name"), json_user.getString("email"), json_user.getString("uniqueId"), json_user.getLong("facebookId"));
                    } else {
                        userFunction.addUser(json_user.getString("name"), json_user.getString("email"), json_user.getString("uniqueId"));
                    }
                    Intent member = new Intent(activity, Registered.class);
                    member.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (pDialog.isShowing())
                        pDialog.dismiss();
                    Result(true);
                } else if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } else {
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (pDialog.isShowing())
                pDialog.dismiss();
        }

    }

    /**
     * Sets the activity's result for its caller and finishes it; isSuccess picks RESULT_OK or
     * RESULT_CANCELED.
     */
    public void Result(boolean isSuccess) {
        Intent returnIntent = new Intent();
        if (isSuccess) {
            activity.setResult(Activity.RESULT_OK, returnIntent);
        } else {
            activity.setResult(Activity.RESULT_CANCELED, returnIntent);
        }
        activity.finish();
    }
}
