/*
 * Builds the Rate tab's view and wires one button to the store listing of this app's own package
 * and the other to the intent from Helpers.openFacebookURL.
 */
package com.renvebex.simpleluach.promotion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.helpers.Helpers;

/**
 * Fragment for the Rate tab of InfoActivity: one button opens the app's store page, the other the
 * project's Facebook page.
 */
public class PromoteActivity extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_promote, container, false);
		rootView.findViewById(R.id.btnRate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The running app's package name picks the store listing, so a build under another
				// package opens its own page.
				Helpers.startMarket(getActivity(), getActivity().getPackageName());
			}
		});
		rootView.findViewById(R.id.btnFacebook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Helpers builds the intent from the host activity, and the fragment starts it.
				startActivity(new Helpers(getActivity()).openFacebookURL());
			}
		});
		return rootView;
	}
}
