package com.renvebex.simpleluach.promotion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.Constants;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.baseactivities.BaseFragment;

/**
 * Fragment for the donations tab of InfoActivity. Its buttons call InfoActivity.myClickMethod
 * (android:onClick), which hands them to the static mainActivity; each button's tag names the
 * donation product bought through the billing library.
 */
public class MainActivity extends BaseFragment implements BillingProcessor.IBillingHandler {

	public static MainActivity mainActivity = null;
	private BillingProcessor bp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;
		bp = new BillingProcessor(getActivity(), LICENSE_KEY, MERCHANT_ID, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_donations, container, false);
		return rootView;
	}

	public void myClickMethod(View theButton) {
		String productId = theButton.getTag() != null ? theButton.getTag().toString() : null;
		if (productId == null || getActivity() == null)
			return;
		// Without a reachable store the library refuses the purchase.
		if (!bp.purchase(getActivity(), productId))
			onBillingError(Constants.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
	}

	/**
	 * InfoActivity hands billing results to PurchaseFragment, which passes donations on to here.
	 * A donation is consumed so that it can be made again.
	 */
	@Override
	public void onProductPurchased(String productId, TransactionDetails details) {
		bp.consumePurchase(productId);
		if (getActivity() != null)
			Toast.makeText(getActivity(), R.string.account_donation_thanks, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onBillingError(int errorCode, Throwable error) {
		if (getActivity() != null)
			Toast.makeText(getActivity(), getString(R.string.account_billing_error, errorCode), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onBillingInitialized() {}
	@Override
	public void onPurchaseHistoryRestored() {}

	@Override
	public void onDestroy() {
		if (bp != null)
			bp.release();
		if (mainActivity == this)
			mainActivity = null;
		super.onDestroy();
	}
}
