/*
 * Asks the server for the stored user's subscription in the background, saves any returned
 * subscription locally, and then tells the user what that subscription allows. init runs from both
 * constructors. It loads the user from the local database and builds the helpers and the progress
 * dialog before execute is called. The dialog opens in onPreExecute and closes in onPostExecute.
 * The outcome shown there is read back from local state through UserFunctions, not from the
 * response, so a skipped or failed request still reports the last saved subscription.
 */
package com.renvebex.simpleluach.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.functions.DatesFunctions;
import com.renvebex.simpleluach.functions.SubscriptionFunctions;
import com.renvebex.simpleluach.functions.UserFunctions;
import com.renvebex.simpleluach.helpers.Helpers;
import com.renvebex.simpleluach.items.User;
import com.renvebex.simpleluach.purchases.PurchaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckSubscriptionData extends AsyncTask<JSONObject, String, JSONObject> {
    private User user;
    private Context context;
    private ProgressDialog dialog;
    private SubscriptionFunctions subscriptionFunctions;
    private DatesFunctions datesFunctions;
    private View rootView;
    private UserFunctions userFunctions;

    /**
     * Keeping the view lets onPostExecute hide the ads block inside it; the Context constructor
     * leaves rootView null, so that step is skipped.
     */
    public CheckSubscriptionData(View rootView) {
        this.rootView = rootView;
        init(rootView.getContext());
    }

    public CheckSubscriptionData(Context context) {
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        userFunctions = new UserFunctions(context);
        // Read once at construction; if no user is stored this stays null and doInBackground never
        // contacts the server.
        this.user = userFunctions.getUserFromDB();
        this.dialog = new ProgressDialog(context);
        subscriptionFunctions = new SubscriptionFunctions(context);
        datesFunctions = new DatesFunctions(context);
    }

    @Override
    protected void onPreExecute() {
        this.dialog.setMessage(context.getResources().getString(R.string.CheckingSubscription));
        this.dialog.show();
    }

    @Override
    protected JSONObject doInBackground(JSONObject... args) {
        // Without a stored user or a network connection this returns null, which onPostExecute
        // handles the same way as a failed request.
        if (user != null && Helpers.checkNetworkState())
            return this.subscriptionFunctions.checkSubscription(user.getUid());
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        // Expects a reply shaped as {"success": {"subscription": {...}}}; any other shape, or a
        // missing inner key, saves nothing.
        if (json != null && json.has("success")) {
            JSONObject subscriptionObj = null;
            try {
                subscriptionObj = (json.getJSONObject("success")).getJSONObject("subscription");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (subscriptionObj != null)
                subscriptionFunctions.saveSubscriptionLocally(subscriptionObj);
        }

        if (this.dialog.isShowing())
            this.dialog.dismiss();

        // Checked after the save above so the message reflects the subscription just stored.
        // ExtraAllowed wins over AdsRemoved when both apply, and the ads include is hidden in
        // either case.
        if (userFunctions.isNoAds()) {
            if (userFunctions.isExtraAllowed()) {
                Toast.makeText(context, R.string.ExtraAllowed, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.AdsRemoved, Toast.LENGTH_SHORT).show();
            }
            if (rootView != null) {
                RelativeLayout adsIncludeRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.ads_include);
                if (adsIncludeRelativeLayout != null)
                    adsIncludeRelativeLayout.setVisibility(View.GONE);
            }
        } else {
            // Without no-ads status the user is offered the purchase screen; Cancel only closes
            // the dialog.
            new AlertDialog.Builder(context)
                    .setTitle(R.string.NeedToSubscribe)
                    .setMessage(R.string.NeedToSubscribeMessage)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            context.startActivity(new Intent(context, PurchaseActivity.class));
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }
    }

}
