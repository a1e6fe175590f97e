/*
 * Hosts a five-page tabbed screen: SamplePagerAdapter supplies the purchase, rate, donations, log
 * and about pages to a ViewPager, and SlidingTabLayout draws their titles. When the skip box is
 * ticked, the close button stores the app's versionCode under "skipMessageCode" in the
 * "simpleluach" preferences before finishing. Activity results are passed on to the shared
 * PurchaseFragment instance, and every resume sends a screen view to the analytics Tracker.
 */
package com.renvebex.simpleluach.promotion;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.AnalyticsApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.baseactivities.BaseActionBarActivity;
import com.renvebex.simpleluach.helpers.Helpers;
import com.renvebex.simpleluach.purchases.PurchaseFragment;
import com.renvebex.simpleluach.tools.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class InfoActivity extends BaseActionBarActivity {

	SlidingTabLayout mSlidingTabLayout;
	ViewPager mViewPager;
	Toolbar toolbar;
	SharedPreferences settings;
	/**
	 * Stays 0 if the package lookup below fails, and that 0 is then the value the close button
	 * saves.
	 */
	int versionCode = 0;
	Button buttonClose;
	CheckBox dontShowAgain;
	Helpers helpers;
	Tracker mTracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.info_page);

		toolbar = (Toolbar) findViewById(R.id.action_bar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//clear bottom toolbar close button that is icon by default
		Toolbar bottomToolbar = (Toolbar) findViewById(R.id.bottom_bar);
		bottomToolbar.setNavigationIcon(null);

		// create the adapter
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		SamplePagerAdapter adapter = new SamplePagerAdapter(
				getSupportFragmentManager());

		mViewPager.setAdapter(adapter);

		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		// Give the SlidingTabLayout the ViewPager, this must be done AFTER the ViewPager has had
		// it's adapter set.
		mSlidingTabLayout.setViewPager(mViewPager);

		// Set a TabColorizer to customize the indicator and divider colors.
		mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

			@Override
			public int getIndicatorColor(int position) {
				// Indicator and divider use the same white for every tab position.
				return getResources().getColor(R.color.white);
			}

			@Override
			public int getDividerColor(int position) {
				return getResources().getColor(R.color.white);
			}

		});

		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Opened once here and kept for the close button's handler.
		settings = getSharedPreferences("simpleluach", MODE_PRIVATE);

		dontShowAgain = (CheckBox) findViewById(R.id.skip);
		buttonClose = (Button) findViewById(R.id.buttonCancel);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dontShowAgain.isChecked()) {
					//we need to update the sharedPreferences right away
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("skipMessageCode", versionCode);
					editor.commit();
				}
				finish();
			}
		});

		// Obtain the shared Tracker instance.
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("luachHelpers", "onActivityResult: " + requestCode + " " + resultCode);
		// Results are forwarded to the static PurchaseFragment instance only when one exists, then
		// passed to super as usual.
		if (PurchaseFragment.purchaseFragment != null) {
			PurchaseFragment.purchaseFragment.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void myClickMethod(View theButton) {
		// Delegates to the static MainActivity.mainActivity, which must be non-null when this
		// runs.
		MainActivity.mainActivity.myClickMethod(theButton);
	}

	class SamplePagerAdapter extends FragmentStatePagerAdapter {

		@Override
		public int getCount() {
			// Must equal the number of titles built in getPageTitle and the cases handled in
			// getItem; a count above 5 would make getPageTitle throw IndexOutOfBoundsException.
			return 5;
		}

		public SamplePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentStatePagerAdapter may destroy and recreate pages, so getItem returns a new
			// fragment on each call; the initial LogActivity is what any position outside 0 to 4
			// gets.
			Fragment item = new LogActivity();
			switch (position) {
				case 0:
					item = new PurchaseFragment();
					break;
				case 1:
					item = new PromoteActivity();
					break;
				case 2:
					item = new MainActivity();
					break;
				case 3:
					item = new LogActivity();
					break;
				case 4:
					item = new AboutActivity();
					break;
			}
			return item;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are listed in the same order as the getItem cases; for example, position 2
			// gives the donations title for the MainActivity page.
			List<String> titles = new ArrayList<>();
			titles.add(getResources().getString(R.string.subscriptionManager));
			titles.add(getResources().getString(R.string.Rate));
			titles.add(getResources().getString(R.string.donations));
			titles.add(getResources().getString(R.string.Log));
			titles.add(getResources().getString(R.string.About));
			return titles.get(position);
		}
	}

	@Override
	protected void onResume() {
		// onResume runs on every return to this screen, so each return is sent as a new screen
		// view.
		mTracker.setScreenName(this.getLocalClassName());
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		super.onResume();
	}

}
