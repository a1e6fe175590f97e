/*
 * Supplies the Log tab's page as a fragment that only inflates the log layout; attachToRoot is
 * false so the pager attaches the view itself.
 */
package com.renvebex.simpleluach.promotion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.renvebex.simpleluach.R;

public class LogActivity extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.log, container, false);
    }
}
