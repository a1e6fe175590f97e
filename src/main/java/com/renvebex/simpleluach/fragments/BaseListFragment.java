/*
 * Base list fragment that sets up pull-to-refresh, a cancel-ads button, a keyword-targeted banner
 * ad and in-app purchase checks, all inside a rootView that a subclass must assign before it calls
 * initElements. A pull to refresh calls update, which by default only stops the spinner. Purchase
 * state lives in the "simpleluach" preferences: productBuyVerify holds the time after which a new
 * BillingProcessor may be created, and productIsBought holds the last result written by
 * updateTextViews. Ads are hidden when that stored flag or UserFunctions.isNoAds is true, or when
 * a billing callback reports the product as bought.
 */
package com.renvebex.simpleluach.fragments;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.functions.UserFunctions;
import com.renvebex.simpleluach.helpers.Helpers;
import com.renvebex.simpleluach.items.MyDateItem;
import com.renvebex.simpleluach.tasks.CheckSubscriptionData;

import java.util.Calendar;

import org.json.JSONObject;

public class BaseListFragment extends ListFragment {

	protected static final String LICENSE_KEY = "YOUR_LICENSE_KEY"; //paste your app key here
	protected static final String MERCHANT_ID = null; //paste your merchant id here
	protected static final String PRODUCT_ID = "remove_ads"; //set your product id
	public String data = "";
	public SwipeRefreshLayout mSwipeRefreshLayout;
	public View rootView;
	/**
	 * Stays null unless initElements finds the daily check due and Google Play installed, so
	 * updateTextViews does nothing on the other runs.
	 */
	private BillingProcessor bp = null;
	public MyDateItem myDateItem;
	private Calendar calendar;
	private SharedPreferences preferences;
	private Long productBuyVerify;

	/**
	 * Needs rootView set and the fragment attached, since it calls getActivity and getContext.
	 * Views missing from the layout are skipped through the null checks, except ads_include, which
	 * hideAds needs.
	 */
	public void initElements() {
		// Set up the SwipeRefreshLayout
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.pull_refresh_list);
		if (null != mSwipeRefreshLayout) {
			mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					update();
				}
			});

			// Set the color scheme of the SwipeRefreshLayout by providing
			// several color resource ids
			mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3);
		}
		Button btnCancelAds = (Button) rootView.findViewById(R.id.cancel_ads);
		if (null != btnCancelAds) {
			btnCancelAds.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new task is built on rootView for each click and run with an empty
					// JSONObject array.
					CheckSubscriptionData csd = new CheckSubscriptionData(rootView);
					csd.execute(new JSONObject[0]);
				}
			});
		}
		AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
		if (null != mAdView) {
			AdRequest.Builder builder = new AdRequest.Builder();
			// Each string in the ads_keywords array is added as a targeting keyword to one
			// request.
			String[] keywords = this.getContext().getResources().getStringArray(R.array.ads_keywords);
			for (String keyword : keywords) {
			    builder.addKeyword(keyword);
            }
			AdRequest adRequest = builder.build();
			mAdView.loadAd(adRequest);
		}
		preferences = this.getActivity().getSharedPreferences("simpleluach", this.getActivity().MODE_PRIVATE);
		calendar = Calendar.getInstance();
		productBuyVerify = preferences.getLong("productBuyVerify", 0L);
		// On first run the stored value defaults to 0, so the check is due. The next due time is
		// written before billing even starts, so a failed billing setup still waits a full day.
		if (productBuyVerify < calendar.getTimeInMillis()) {
			SharedPreferences.Editor e = preferences.edit();
			// 24*60*60*1000 is 86,400,000 ms, one day, which fits in an int before it is added to
			// the long time.
			productBuyVerify = calendar.getTimeInMillis() + 24 * 60 * 60 * 1000;
			e.putLong("productBuyVerify", productBuyVerify);
			e.commit();
			if (Helpers.isGooglePlayInstalled(this.getContext()) && bp == null) {
				bp = new BillingProcessor(this.getContext(), LICENSE_KEY, MERCHANT_ID, new BillingProcessor.IBillingHandler() {
					@Override
					public void onProductPurchased(String productId, TransactionDetails details) {
						updateTextViews();
					}

					@Override
					public void onBillingError(int errorCode, Throwable error) {
					}

					@Override
					public void onBillingInitialized() {
						updateTextViews();
					}

					@Override
					public void onPurchaseHistoryRestored() {
						updateTextViews();
					}
				});
			}
		}
		// The stored flag lets ads stay hidden on days when no BillingProcessor is created.
		UserFunctions functions = new UserFunctions(this.getContext());
		if (preferences.getBoolean("productIsBought", false) || functions.isNoAds())
			hideAds();
	}

	/**
	 * Unlike setProgress this has no null check, so the layout must contain pull_refresh_list.
	 */
	protected void setRefreshEnabled(Boolean enabled) {
		mSwipeRefreshLayout.setEnabled(enabled);
	}

	/**
	 * Subclasses can override this. The default only turns the refresh indicator off.
	 */
	protected void update() {
		this.setProgress(false);
	}

	public void startTask() {
	}

	/**
	 * Runs from the billing callbacks. It saves the purchase result so later runs without a
	 * BillingProcessor still know it, and it only hides ads, never shows them again.
	 */
	public void updateTextViews() {
		if (bp != null) {
			Log.d("luachHelpers", "product is purchase");
			SharedPreferences.Editor e = preferences.edit();
			e.putBoolean("productIsBought", bp.isPurchased(PRODUCT_ID));
			e.commit();
			if (bp.isPurchased(PRODUCT_ID))
				hideAds();
		}
	}

	/**
	 * The layout must contain a RelativeLayout with id ads_include, because the result is used
	 * without a null check.
	 */
	private void hideAds() {
		RelativeLayout adModule = (RelativeLayout) rootView.findViewById(R.id.ads_include);
		adModule.setVisibility(View.GONE);
	}

	/**
	 * Shows or hides the refresh indicator of the SwipeRefreshLayout.
	 *
	 * @param progressStatus Whether or not a refresh task is running.
	 */
	public void setProgress(final Boolean progressStatus) {
		// Posting to the view puts setRefreshing on the view's message queue, so callers off the
		// UI thread, such as task callbacks, can use it.
		if(mSwipeRefreshLayout != null)
			mSwipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshLayout.setRefreshing(progressStatus);
			}
		});
	}

	public void setNetworkState(Boolean OnLine) {

	}

}
