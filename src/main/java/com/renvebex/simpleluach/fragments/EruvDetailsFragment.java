/*
 * Shows an eruv's boundary, loaded from KML, on a Google map with a marker at its coordinates,
 * plus four radio buttons that choose and save the map type. onCreateView inflates the view and
 * restores the saved type, onActivityCreated finds or adds the child map fragment, and onMapReady
 * delivers the map, which is the point where mMap stops being null. Each KML load runs RetrieveKml
 * on a pool thread and hands the stream to addLayer, which clears the map and redraws the layer
 * and the marker. The "simpleluach" preferences are shared state: the map type plus the fallback
 * coordinates and location name read by setUpMap.
 */
package com.renvebex.simpleluach.fragments;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.kml.KmlLayer;
import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.baseactivities.BaseFragment;
import com.renvebex.simpleluach.functions.EruvFunctions;
import com.renvebex.simpleluach.helpers.Helpers;
import com.renvebex.simpleluach.maps.MapWrapperLayout;
import com.renvebex.simpleluach.tasks.RetrieveLocation;

import common.constants.Coordinates;
import common.constants.EruvItem;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public class EruvDetailsFragment extends BaseFragment implements OnMapReadyCallback {

	/**
	 * Null until onMapReady, so every method that uses it first checks it or runs only after that
	 * check.
	 */
	private GoogleMap mMap;
	private SupportMapFragment mSupportMapFragment;
	/**
	 * lat, lng and location are loaded from preferences by setUpMap, then overwritten by addLayer
	 * with the item's values. addMarker reads them.
	 */
	private Double lat;
	private Double lng;
	private String location;
	private RadioButton rdoNormal;
	private RadioButton rdoHybrid;
	private RadioButton rdoSatellite;
	private RadioButton rdoTerrain;
	private SharedPreferences settings;
	private LatLng latlng;
	/**
	 * The last marker added. A long click on the map removes it.
	 */
	private Marker marker;
	/**
	 * All four radio buttons share this listener. The checked one sets both the live map type, once
	 * the map is ready, and the saved "mapType" read in onCreateView and onMapReady.
	 */
	private View.OnClickListener myOptionOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			SharedPreferences.Editor editor = settings.edit();
			if (rdoNormal.isChecked()) {
				if (mMap != null) mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				editor.putInt("mapType", GoogleMap.MAP_TYPE_NORMAL);
			} else if (rdoHybrid.isChecked()) {
				if (mMap != null) mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				editor.putInt("mapType", GoogleMap.MAP_TYPE_HYBRID);
			} else if (rdoSatellite.isChecked()) {
				if (mMap != null) mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				editor.putInt("mapType", GoogleMap.MAP_TYPE_SATELLITE);
			} else if (rdoTerrain.isChecked()) {
				if (mMap != null) mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				editor.putInt("mapType", GoogleMap.MAP_TYPE_TERRAIN);
			}
			editor.apply();
		}
	};
	/**
	 * RetrieveKml reads this on a worker thread, and addLayer calls getCoordinates on it, so it
	 * must be set before a non-null stream arrives.
	 */
	private EruvItem eruvItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.map_eruvs, container, false);
		settings = rootView.getContext().getSharedPreferences("simpleluach", Context.MODE_PRIVATE);
		rdoNormal = (RadioButton) rootView.findViewById(R.id.rdoNormal);
		rdoHybrid = (RadioButton) rootView.findViewById(R.id.rdoHybrid);
		rdoSatellite = (RadioButton) rootView.findViewById(R.id.rdoSatellite);
		rdoTerrain = (RadioButton) rootView.findViewById(R.id.rdoTerrain);
		rdoNormal.setOnClickListener(myOptionOnClickListener);
		rdoHybrid.setOnClickListener(myOptionOnClickListener);
		rdoSatellite.setOnClickListener(myOptionOnClickListener);
		rdoTerrain.setOnClickListener(myOptionOnClickListener);
		// With nothing saved, hybrid is checked. A saved value outside these four cases leaves
		// every button unchecked.
		switch (settings.getInt("mapType", GoogleMap.MAP_TYPE_HYBRID)) {
			case GoogleMap.MAP_TYPE_NORMAL:
				rdoNormal.setChecked(true);
				break;
			case GoogleMap.MAP_TYPE_HYBRID:
				rdoHybrid.setChecked(true);
				break;
			case GoogleMap.MAP_TYPE_SATELLITE:
				rdoSatellite.setChecked(true);
				break;
			case GoogleMap.MAP_TYPE_TERRAIN:
				rdoTerrain.setChecked(true);
				break;
		}
		initElements();
		return rootView;
	}

	/**
	 * Without write-storage permission this only requests it, with REQUEST_WRITE_STORAGE, and does not
	 * start the KML load. A null item is stored and nothing else happens.
	 */
	public void setEruvItem(EruvItem eruvItem) {
		this.eruvItem = eruvItem;
		if (eruvItem != null) {
			boolean storagePermission = ContextCompat.checkSelfPermission(this.getActivity(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
			if (!storagePermission) {
				ActivityCompat.requestPermissions(this.getActivity(),
									  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Helpers.REQUEST_WRITE_STORAGE);
			} else {
				retrieveKml();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FragmentManager fm = getChildFragmentManager();
		// After re-creation the child manager gives back the restored map fragment, so a second
		// one is not added on top of it.
		mSupportMapFragment = (SupportMapFragment) fm.findFragmentById(R.id.mapview);
		if (mSupportMapFragment == null) {
			mSupportMapFragment = SupportMapFragment.newInstance();
			fm.beginTransaction().replace(R.id.mapview, mSupportMapFragment).commit();
		}
	}

	/**
	 * A map that already exists is reset here and its KML loaded again. Otherwise the asynchronous
	 * map request is started.
	 */
	public void onResume() {
		super.onResume();
		if (mMap != null) {
			setUpMap();
			retrieveKml();
		} else
			setUpMapIfNeeded();
	}

	private void setUpMapIfNeeded() {
		// When Play services do not report SUCCESS, getMapAsync is never called, so mMap stays
		// null and no KML is drawn.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(rootView.getContext()) == ConnectionResult.SUCCESS && mMap == null) {
			mSupportMapFragment.getMapAsync(this);
		}
	}

	public void setUpMap() {
		// Coordinates are stored as strings. Missing keys fall back to these defaults, and a
		// non-numeric stored value makes parseDouble throw NumberFormatException.
		lat = Double.parseDouble(settings.getString("lat", "31.768858"));
		lng = Double.parseDouble(settings.getString("lng", "35.213799"));
		location = settings.getString("location", "");
		// Clearing removes any earlier KML layer and marker before a new load redraws them.
		if (mMap != null)
			mMap.clear();
	}

	private void addMarker() {
		if (mMap != null) {
			// The snippet is the plain "lat, lng" text, which PopupAdapter passes through
			// Html.fromHtml.
			marker = mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(location).snippet(lat + ", " + lng).draggable(false));
			// Animates to zoom 15.5, bearing 300 and tilt 50 with no completion callback.
			changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(lat, lng)).zoom(15.5f).bearing(300).tilt(50).build()));
		}
	}

	private void changeCamera(CameraUpdate update) {
		changeCamera(update, null);
	}

	/**
	 * Assumes mMap is non-null. addMarker is its only caller, and it checks mMap first.
	 */
	private void changeCamera(CameraUpdate update, GoogleMap.CancelableCallback callback) {
		mMap.animateCamera(update, callback);
	}

	/**
	 * The KML is fetched off the UI thread. onPostExecute runs on the UI thread, where the map may
	 * be changed while the fragment is still attached.
	 */
	private class RetrieveKml extends AsyncTask<Void, Void, InputStream> {
		@Override
		protected InputStream doInBackground(Void... params) {
			EruvFunctions functions = new EruvFunctions();
			// A null stream returned here makes addLayer do nothing apart from the progress reset.
			return functions.getISKml(eruvItem);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			setProgress(true);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(InputStream inputStream) {
			// addLayer needs getContext, which is null after detach, so a stream that arrives late
			// is dropped.
			if (isAdded())
				addLayer(inputStream);
			// The spinner stops whether or not the layer was drawn.
			setProgress(false);
			super.onPostExecute(inputStream);
		}

		@Override
		protected void onProgressUpdate(Void... values) {

			super.onProgressUpdate(values);
		}
	}

	/**
	 * This does nothing until both the map and the stream exist. The marker is added when the item
	 * has coordinates, so a KML that fails to parse (the error is only printed) still leaves it.
	 */
	private void addLayer(InputStream stream) {
		if (mMap != null && stream != null) {
			// Loads can overlap, since onResume, onMapReady and setEruvItem can each start one.
			// Clearing first keeps their layers from stacking, and the last load to finish is the
			// one shown.
			mMap.clear();
			KmlLayer kmlLayer = null;
			try {
				kmlLayer = new KmlLayer(mMap, stream, getContext());
				kmlLayer.addLayerToMap();
				// The popup adapter is only installed when the KML parses.
				mMap.setInfoWindowAdapter(new PopupAdapter());
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The item's coordinates replace the preference values, so the marker sits at the eruv
			// and not at the saved location.
			if (eruvItem.getCoordinates() != null) {
				Coordinates coordinates = eruvItem.getCoordinates();
				lat = coordinates.getLattitude();
				lng = coordinates.getLongitude();
				location = eruvItem.getName();
				addMarker();
			}
		}
	}

	/**
	 * Returning null from getInfoWindow keeps the default window frame and fills it with the view
	 * from getInfoContents.
	 */
	class PopupAdapter implements GoogleMap.InfoWindowAdapter {
		LayoutInflater inflater = null;

		PopupAdapter() {
			inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}

		@Override
		public View getInfoContents(final Marker marker) {
			// A new view is inflated for each window. Title and snippet keep their layout text
			// when the marker has none.
			View popup = inflater.inflate(R.layout.popup, null);
			TextView tv;

			tv = (TextView) popup.findViewById(R.id.title);
			if (marker.getTitle() != null)
				tv.setText(marker.getTitle());

			tv = (TextView) popup.findViewById(R.id.snippet);
			if (marker.getSnippet() != null)
				tv.setText(Html.fromHtml(marker.getSnippet()));

			return (popup);
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// The saved type is applied before the map is stored, with hybrid as the default, matching
		// onCreateView.
		googleMap.setMapType(settings.getInt("mapType", GoogleMap.MAP_TYPE_HYBRID));
		googleMap.setIndoorEnabled(true);
		googleMap.setBuildingsEnabled(true);
		googleMap.getUiSettings().setZoomControlsEnabled(true);
		mMap = googleMap;
		mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng clickedPoint) {
				// A long click drops the current marker and starts RetrieveLocation with the
				// clicked latitude and longitude.
				if (marker != null)
					marker.remove();
				latlng = clickedPoint;
				RetrieveLocation r = new RetrieveLocation(EruvDetailsFragment.this.getActivity(), latlng.latitude, latlng.longitude, false);
				r.execute();
			}
		});
		final MapWrapperLayout mapWrapperLayout = (MapWrapperLayout) rootView.findViewById(R.id.map_relative_layout);
		if (mapWrapperLayout != null)
			// MapWrapperLayout initialization with the info window offset above the marker, in dp
			mapWrapperLayout.init(mMap, Helpers.getPixelsFromDp(this.getContext(), 39 + 20));
		if (mMap != null) {
			setUpMap();
		}
		// Starting a load whenever the map becomes ready means an item set before the map existed
		// still gets drawn.
		retrieveKml();
	}

	/**
	 * Each call runs a new task on the shared thread pool, not on the default serial executor, so
	 * it does not wait behind other AsyncTasks.
	 */
	public void retrieveKml() {
		(new RetrieveKml()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private GoogleMap.OnMarkerDragListener onMarkerDragListener() {
		return null;
	}
}
