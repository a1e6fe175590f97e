/*
 * Shows one eruv's details: the item arrives as a serializable intent extra or from saved state,
 * titles the toolbar, and is handed to the detail fragment declared in the layout. The options
 * menu opens an info dialog whose email, phone and website rows appear only when the item has
 * non-empty values, each launching a mail chooser, the dialer or the in-app web view. A permission
 * result carrying Helpers.REQUEST_WRITE_STORAGE triggers the fragment's KML loading.
 * onSaveInstanceState writes the item under the same "EruvItem" key that onCreate reads.
 */
package com.renvebex.simpleluach;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import com.google.AnalyticsApplication;
import com.renvebex.simpleluach.baseactivities.BaseActionBarActivity;
import com.renvebex.simpleluach.fragments.EruvDetailsFragment;
import com.renvebex.simpleluach.helpers.Helpers;

import common.constants.EruvItem;

public class EruvDetailActivity extends BaseActionBarActivity {

    /**
     * Read by the toolbar title, the info dialog and its click listeners; assigned once in
     * onCreate and saved under the "EruvItem" key.
     */
    private EruvItem eruvItem;

    /**
     * The fragment found in the layout by R.id.detailFragment, kept so the permission callback can
     * ask it to load KML.
     */
    private EruvDetailsFragment eruvDetailsFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setup layout
        setContentView(R.layout.activity_eruv_details);

        // The item comes from the intent, or after recreation from the saved state. When extras
        // exist they must hold "EruvItem", because the toolbar title dereferences it.
        if (savedInstanceState == null) {
            // On first creation we get the bundle passed in
            Bundle intentExtras = getIntent().getExtras();
            if (intentExtras == null) {
                // Without extras an empty EruvItem is used so the title and dialog still have an
                // object to read; its field values come from EruvItem's constructor.
                eruvItem = new EruvItem();
            } else {
                // Get our EruvItem from intent extras
                eruvItem = (EruvItem) intentExtras.getSerializable("EruvItem");
            }
        } else {
            // On recreation read the eruv item saved in onSaveInstanceState
            eruvItem = (EruvItem) savedInstanceState.getSerializable("EruvItem");
        }


        Toolbar actionBar = (Toolbar) findViewById(R.id.action_bar);
        actionBar.setTitle(eruvItem.getName());
        // The navigation icon closes the activity rather than moving to a parent screen.
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The toolbar becomes the support action bar, so the menu inflated in onCreateOptionsMenu
        // is shown on it.
        setSupportActionBar(actionBar);

        eruvDetailsFragment = (EruvDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.detailFragment);
        // The fragment is looked up by id, so when none is found the item is simply not passed on.
        if (eruvDetailsFragment != null) {
            eruvDetailsFragment.setEruvItem(eruvItem);
        }

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // The returned tracker is not stored; the application must be an AnalyticsApplication or
        // the cast above throws ClassCastException.
        application.getDefaultTracker();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.eruv_details_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The home item finishes the activity, like the navigation click in onCreate.
            case android.R.id.home:
                finish();
                return true;
            case R.id.infoDetails:
                // The dialog is themed through R.style.myDialog, with the item's name as title and
                // its location as message.
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog)).setTitle(eruvItem.getName())
                        .setMessage(eruvItem.getLocation());

                // The empty FrameLayout is set as the dialog's custom view before create(), and
                // the info layout is then inflated into it, so the contact rows sit below the
                // message.
                FrameLayout frameLayOut = new FrameLayout(getApplicationContext());
                builder.setView(frameLayOut);
                final AlertDialog alertDialog = builder.create();
                LayoutInflater inflater = alertDialog.getLayoutInflater();
                View dialoglayout = inflater.inflate(R.layout.eruv_info_dialog, frameLayOut);

                // Each of these rows is filled and made clickable only when its field is non-null
                // and not empty; otherwise it is hidden with GONE.
                TextView tvEmail = (TextView) dialoglayout.findViewById(R.id.txtEmail);
                TextView tvPhone = (TextView) dialoglayout.findViewById(R.id.txtPhone);
                TextView tvUrl = (TextView) dialoglayout.findViewById(R.id.txtUrl);
                //
                // Email

                if (eruvItem.getEmail() != null && !eruvItem.getEmail().equals("")) {
                    tvEmail.setText(eruvItem.getEmail());
                    // Underline plus text size 15 marks the text as a link; phone and URL rows get
                    // the same styling.
                    tvEmail.setPaintFlags(tvEmail.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    tvEmail.setTextSize(15);

                    tvEmail.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            // Only the name is URL-encoded for the subject, e.g. "North Eruv"
                            // becomes subject=North%20Eruv; the address is inserted as it is.
                            Uri uri = Uri.parse("mailto:" + eruvItem.getEmail() + "?subject=" + Uri.encode(eruvItem.getName()));
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setData(uri);
                            // The chooser lets the user pick among apps that handle ACTION_SENDTO
                            // for this mailto URI.
                            startActivity(Intent.createChooser(intent, "Send email"));


                        }
                    });
                } else {
                    tvEmail.setVisibility(View.GONE);
                }

                //
                // Phone

                if (eruvItem.getPhone() != null && !eruvItem.getPhone().equals("")) {
                    tvPhone.setText(eruvItem.getPhone());
                    tvPhone.setPaintFlags(tvPhone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    tvPhone.setTextSize(15);
                    tvPhone.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            // ACTION_DIAL opens the dialer with the number filled in and does not
                            // place the call.
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + eruvItem.getPhone()));
                            startActivity(callIntent);


                        }
                    });
                } else {
                    tvPhone.setVisibility(View.GONE);
                }

                //
                // URL

                if (eruvItem.getUrl() != null && !eruvItem.getUrl().equals("")) {
                    tvUrl.setText(eruvItem.getUrl());
                    tvUrl.setPaintFlags(tvUrl.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    tvUrl.setTextSize(15);
                    tvUrl.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            // The website opens in the app's WebSiteView activity, which receives
                            // the URL and the eruv name under the "URL" and "TITLE" extra keys.
                            Intent webSiteView = new Intent(EruvDetailActivity.this, WebSiteView.class);
                            webSiteView.putExtra("URL", eruvItem.getUrl());
                            webSiteView.putExtra("TITLE", eruvItem.getName());
                            startActivity(webSiteView);


                        }
                    });
                } else {
                    tvUrl.setVisibility(View.GONE);
                }


                // Shown only after all three rows are configured; returning true consumes the menu
                // event.
                alertDialog.show();
                return true;

            default:
                break;
        }
        // Items other than home and info fall through to the base activity's handling.
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request code is handled; any other code returns after the superclass
        // call without further action.
        switch (requestCode) {
            // REQUEST_WRITE_STORAGE must match the request code used when asking for the permission. The KML data is
            // loaded only once it is granted.
            case Helpers.REQUEST_WRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted: load the KML data
                    eruvDetailsFragment.retrieveKml();

                } else {

                    // permission denied: tell the user
                    Toast.makeText(this, "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onCreate reads on recreation; the cast there expects an EruvItem back.
        outState.putSerializable("EruvItem", eruvItem);
    }

}
