package com.renvebex.simpleluach;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.renvebex.simpleluach.baseactivities.BaseActionBarActivity;
import com.renvebex.simpleluach.fragments.MapsFragment;

/**
 * Host of the synagogue map. RetrieveLocation (started by a long press on the map) calls
 * setUpMap and setTitle here once a new location is stored.
 */
public class MapsActivity extends BaseActionBarActivity {
    private Toolbar actionBar;
    private MapsFragment mapsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_host);

        actionBar = (Toolbar) findViewById(R.id.action_bar);
        setSupportActionBar(actionBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getSharedPreferences("simpleluach", MODE_PRIVATE).getString("location", ""));
        actionBar.setNavigationOnClickListener(v -> finish());

        mapsFragment = (MapsFragment) getSupportFragmentManager().findFragmentById(R.id.mapsFragment);
    }

    @Override
    public void setUpMap() {
        mapsFragment.setUpMap();
    }

    @Override
    public void setTitle(String cityName) {
        getSupportActionBar().setTitle(cityName);
    }
}
