/*
 * Supplies the About tab's page as a fragment that only inflates the about layout.
 */
package com.renvebex.simpleluach.promotion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.renvebex.simpleluach.R;

public class AboutActivity extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // attachToRoot is false because the pager adds the returned view to its container itself.
        return inflater.inflate(R.layout.about, container, false);
    }

}
