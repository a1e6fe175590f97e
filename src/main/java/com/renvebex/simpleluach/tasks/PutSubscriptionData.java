/*
 * Sends a subscription for the given user to the server in the background while a progress dialog
 * is shown, then displays the server's reply through Helpers.showMessage. A null result is
 * reported as NoConnection, whether it comes from having no network or from saveSubscription
 * returning nothing.
 */
package com.renvebex.simpleluach.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.baseactivities.BaseActionBarActivity;
import com.renvebex.simpleluach.functions.SubscriptionFunctions;
import com.renvebex.simpleluach.helpers.Helpers;
import com.renvebex.simpleluach.items.Subscription;
import com.renvebex.simpleluach.items.User;

import org.json.JSONObject;

public class PutSubscriptionData extends AsyncTask<JSONObject, String, JSONObject> {
    private User user;
    private Subscription subscription;
    private BaseActionBarActivity context;
    private ProgressDialog dialog;

    /**
     * The dialog is built here on the activity and shown in onPreExecute on the UI thread.
     */
    public PutSubscriptionData(BaseActionBarActivity context, Subscription subscription, User user) {
        this.context = context;
        this.subscription = subscription;
        this.user = user;
        this.dialog = new ProgressDialog(context);
    }

    @Override
    protected void onPreExecute() {
        this.dialog.setMessage(context.getResources().getString(R.string.UpdatingSubscription));
        this.dialog.show();
    }

    @Override
    protected JSONObject doInBackground(JSONObject... args) {
        Log.d("luachHelpers", subscription.toString());

        SubscriptionFunctions subscriptionFunctions = new SubscriptionFunctions();
        // The save is attempted only when the network is available; otherwise null goes to
        // onPostExecute.
        if (Helpers.checkNetworkState())
            return subscriptionFunctions.saveSubscription(subscription, user.getUid());

        return null;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        // The dialog is dismissed before any message appears, in both outcomes.
        if (this.dialog.isShowing())
            this.dialog.dismiss();
        if (json != null)
            Helpers.showMessage(json, context);
        else
            Toast.makeText(context, R.string.NoConnection, Toast.LENGTH_SHORT).show();
    }

}
