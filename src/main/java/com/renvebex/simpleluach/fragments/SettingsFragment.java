/*
 * Points the preference screen at the preferences XML resource, with the optional root key picking
 * which part of it to show.
 */
package com.renvebex.simpleluach.fragments;

import android.os.Bundle;

import com.renvebex.simpleluach.R;
import com.takisoft.preferencex.PreferenceFragmentCompat;

public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }
}
