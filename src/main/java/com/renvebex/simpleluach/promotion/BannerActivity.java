/*
 * Shows a banner image that, when tapped, opens a fixed web page through an ACTION_VIEW intent. It
 * also reports a screen view to the shared analytics Tracker each time the activity starts.
 */
package com.renvebex.simpleluach.promotion;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.AnalyticsApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvebex.simpleluach.R;

public class BannerActivity extends Activity {
	Tracker mTracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banner);

		ImageView bannerImg = (ImageView) findViewById(R.id.bannerImg);
		bannerImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String urlText = "https://www.indiegogo.com/projects/is-it-kosher/"; // missing 'http://' will cause crashed

				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlText));
				startActivity(i);
			}
		});
		// Obtain the shared Tracker instance.
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		// The cast requires the app's Application class to be AnalyticsApplication; mTracker is
		// set here, before onStart uses it.
		mTracker = application.getDefaultTracker();
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs each time the activity becomes visible again, so each return is counted as
		// another screen view.
		mTracker.setScreenName(this.getLocalClassName());
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

}
