package com.renvebex.simpleluach.maps;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.helpers.Helpers;

/**
 * Map screen whose map type is switched by four radio buttons.
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap; // null until onMapReady is called

    private RadioButton rdoNormal;
    private RadioButton rdoHybrid;
    private RadioButton rdoSatellite;
    private RadioButton rdoTerrain;

    View.OnClickListener myOptionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This relies on mMap having been set by onMapReady.
            if (rdoNormal.isChecked())
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            else if (rdoHybrid.isChecked())
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            else if (rdoSatellite.isChecked())
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            else if (rdoTerrain.isChecked())
                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        rdoNormal = (RadioButton) findViewById(R.id.rdoNormal);
        rdoHybrid = (RadioButton) findViewById(R.id.rdoHybrid);
        rdoSatellite = (RadioButton) findViewById(R.id.rdoSatellite);
        rdoTerrain = (RadioButton) findViewById(R.id.rdoTerrain);

        rdoNormal.setOnClickListener(myOptionOnClickListener);
        rdoHybrid.setOnClickListener(myOptionOnClickListener);
        rdoSatellite.setOnClickListener(myOptionOnClickListener);
        rdoTerrain.setOnClickListener(myOptionOnClickListener);

        setUpMapIfNeeded();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setUpMapIfNeeded();
    }

    private void setUpMapIfNeeded() {
        if (mMap == null) {
        }
    }

    /**
     * This is where we can add markers or lines, add listeners or move the camera. In this case, we
     * just add a marker near Africa.
     * <p/>
     * This should only be called once and when we are sure that {@link #mMap} is not null.
     */
    private void setUpMap() {
        mMap.addMarker(new MarkerOptions().position(new LatLng(0, 0)).title("Marker"));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map starts as hybrid, whichever radio button is checked.
        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        googleMap.setIndoorEnabled(true);
        googleMap.setBuildingsEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        // Assigned before init and setUpMap, because both of them read mMap.
        mMap = googleMap;
        // Null-checked because the layout may not contain this view. The offset is 39 + 20 = 59
        // dp, converted to pixels for this screen.
        MapWrapperLayout mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.map_relative_layout);
        // MapWrapperLayout initialization
        // 39 - default marker height
        // 20 - offset between the default InfoWindow bottom edge and it's content bottom edge
        if (mapWrapperLayout != null)
            mapWrapperLayout.init(mMap, Helpers.getPixelsFromDp(getBaseContext(), 39 + 20));
        // Called here because this is the first point where mMap is non-null. The marker sits at
        // latitude 0, longitude 0.
        setUpMap();
    }
}
