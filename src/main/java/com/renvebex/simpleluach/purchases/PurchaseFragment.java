package com.renvebex.simpleluach.purchases;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.Constants;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.baseactivities.BaseActionBarActivity;
import com.renvebex.simpleluach.baseactivities.BaseFragment;
import com.renvebex.simpleluach.common.helpers.Helpers;
import com.renvebex.simpleluach.functions.UserFunctions;
import com.renvebex.simpleluach.items.Subscription;
import com.renvebex.simpleluach.items.User;
import com.renvebex.simpleluach.login.Login;
import com.renvebex.simpleluach.promotion.MainActivity;
import com.renvebex.simpleluach.tasks.PutSubscriptionData;

import common.constants.PlatformType;
import common.constants.SubscriptionTypeClass;
import common.constants.SubscriptionTypeClass.SubscriptionType;

/**
 * Offers the subscription types that have a validity period. A subscription belongs to the stored
 * user, so a choice made without one opens Login first (301) and proceedSubscription continues it.
 * A purchase the store confirms is sent to the server with PutSubscriptionData.
 */
public class PurchaseFragment extends BaseFragment implements BillingProcessor.IBillingHandler {

	// The shown instance, for the hosts' onActivityResult.
	public static PurchaseFragment purchaseFragment = null;
	private BillingProcessor bp;
	private SubscriptionType chosenType = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		purchaseFragment = this;
		bp = new BillingProcessor(getActivity(), LICENSE_KEY, MERCHANT_ID, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_purchase, container, false);

		LinearLayout list = (LinearLayout) rootView.findViewById(R.id.subscription_list);
		for (final SubscriptionType type : SubscriptionType.values()) {
			int days = SubscriptionTypeClass.getValidityDays(type);
			if (days <= 0)
				continue;
			Button button = new Button(getActivity());
			// Label strings are named after the type, e.g. account_sub_year_no_ads.
			button.setText(Helpers.getStringResourceByName("account_sub_" + type.name().toLowerCase(), getActivity())
					+ " (" + getString(R.string.account_days, days) + ")");
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chosenType = type;
					if (new UserFunctions(getActivity()).isLoggedIn())
						proceedSubscription();
					else
						getActivity().startActivityForResult(new Intent(getActivity(), Login.class),
								com.renvebex.simpleluach.helpers.Helpers.REQUEST_LOGIN);
				}
			});
			list.addView(button);
		}
		return rootView;
	}

	/**
	 * Starts the store's subscription flow for the chosen type. Without a reachable store the
	 * library refuses it, and that is reported like any billing error.
	 */
	public void proceedSubscription() {
		SubscriptionType type = chosenType;
		chosenType = null;
		if (type == null || getActivity() == null)
			return;
		if (!bp.subscribe(getActivity(), type.getText()))
			onBillingError(Constants.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (bp == null || !bp.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onProductPurchased(String productId, TransactionDetails details) {
		SubscriptionType type = SubscriptionType.fromString(productId);
		// Other products are the donations tab's (InfoActivity sends every result here).
		if (type == null && MainActivity.mainActivity != null) {
			MainActivity.mainActivity.onProductPurchased(productId, details);
			return;
		}
		if (type == null || !(getActivity() instanceof BaseActionBarActivity))
			return;
		User user = new UserFunctions(getActivity()).getUserFromDB();
		if (user == null)
			return;
		Subscription subscription = new Subscription(type, PlatformType.ANDROID, details.purchaseToken,
				getActivity().getPackageName());
		new PutSubscriptionData((BaseActionBarActivity) getActivity(), subscription, user).execute();
	}

	@Override
	public void onBillingError(int errorCode, Throwable error) {
		if (getActivity() != null)
			Toast.makeText(getActivity(), getString(R.string.account_billing_error, errorCode), Toast.LENGTH_LONG).show();
	}

	// Nothing waits for these: a choice is only made on a tap.
	@Override
	public void onBillingInitialized() {}
	@Override
	public void onPurchaseHistoryRestored() {}

	@Override
	public void onDestroy() {
		if (bp != null)
			bp.release();
		if (purchaseFragment == this)
			purchaseFragment = null;
		super.onDestroy();
	}
}
