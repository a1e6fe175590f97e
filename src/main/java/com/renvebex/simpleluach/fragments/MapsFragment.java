/*
 * Shows a Google map centred on the location saved in shared preferences, with a marker for it
 * and, when a preference allows, markers for nearby synagogues fetched off the main thread.
 * onCreateView inflates the layout, reads the preferences and restores the map-type radio buttons,
 * and onActivityCreated attaches a child SupportMapFragment. onResume then requests the map
 * asynchronously, and onMapReady stores it, wires the long-press and info-window handlers, and
 * calls setUpMap. Synagogue markers are kept in dataMarkerMap, so a tap on an info window's button
 * can find the Synagogue behind it and open its details page.
 */
package com.renvebex.simpleluach.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.WebSiteView;
import com.renvebex.simpleluach.baseactivities.BaseFragment;
import com.renvebex.simpleluach.functions.SynagoguesFunctions;
import com.renvebex.simpleluach.helpers.Helpers;
import com.renvebex.simpleluach.items.Location;
import com.renvebex.simpleluach.items.Synagogue;
import com.renvebex.simpleluach.maps.MapWrapperLayout;
import com.renvebex.simpleluach.maps.OnInfoWindowElemTouchListener;
import com.renvebex.simpleluach.tasks.RetrieveLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/***
 * الكلاس لعمل خريطة جوجل
 */
public class MapsFragment extends BaseFragment implements GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback {

	private static final String TAG = "luachMap";

	/**
	 * Name of the preference file that holds the saved lat, lng, location and mapType keys read by
	 * setUpMap, onMapReady and the radio listener.
	 */
	public static final String PREFS_NAME = "simpleluach";

	/**
	 * Request code sent with the location settings intent; no result for it is handled in this
	 * class.
	 */
	private static final int REQUEST_CODE = 0;

	/**
	 * One info window view, inflated once in onMapReady and reused for every marker; infoTitle and
	 * infoSnippet are its text views, refilled for each marker.
	 */
	private ViewGroup infoWindow;

	private TextView infoTitle;
	private TextView infoSnippet;
	/**
	 * Touch listener on the info window button; getInfoContents resets its marker, so a confirmed
	 * click refers to the marker whose window is showing.
	 */
	private OnInfoWindowElemTouchListener infoButtonListener;

	private SharedPreferences settings;
	private SharedPreferences pref;
	/**
	 * Stays null until onMapReady runs; onResume checks it to choose between redrawing and
	 * requesting the map.
	 */
	private GoogleMap mMap;
	private Double lat, lng;
	private Marker marker;
	private RadioButton rdoNormal, rdoSatellite, rdoHybrid, rdoTerrain;
	private LatLng latlng;
	private SupportMapFragment mSupportMapFragment;
	private String location;
	/**
	 * Links each synagogue marker to its Synagogue. It is used both to skip synagogues that are
	 * already drawn and to look up the synagogue behind a clicked info window, and it is filled
	 * only in RetrieveDavenPlaces.onPostExecute.
	 */
	private HashMap<Marker, Synagogue> dataMarkerMap;
	private Helpers helpers;

	/**
	 * Read from the default preferences under the key "nearesSynagogues", with true as the
	 * default; every RetrieveDavenPlaces launch checks it.
	 */
	private Boolean nearestSynagogues;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.map, container, false);

		// Two stores are used: the named file holds the location and map type, and the default
		// preferences hold the synagogue toggle.
		settings = rootView.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		pref = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
		nearestSynagogues = pref.getBoolean("nearesSynagogues", true);

		helpers = new Helpers(getActivity());
		dataMarkerMap = new HashMap<>();

		rdoNormal = (RadioButton) rootView.findViewById(R.id.rdoNormal);
		rdoHybrid = (RadioButton) rootView.findViewById(R.id.rdoHybrid);
		rdoSatellite = (RadioButton) rootView.findViewById(R.id.rdoSatellite);
		rdoTerrain = (RadioButton) rootView.findViewById(R.id.rdoTerrain);

		rdoNormal.setOnClickListener(myOptionOnClickListener);
		rdoHybrid.setOnClickListener(myOptionOnClickListener);
		rdoSatellite.setOnClickListener(myOptionOnClickListener);
		rdoTerrain.setOnClickListener(myOptionOnClickListener);

		// Checks the radio button that matches the saved map type, so the UI agrees with what
		// onMapReady applies. Hybrid is the default when nothing is saved, and an unknown value
		// leaves all four buttons unchecked.
		switch (settings.getInt("mapType", GoogleMap.MAP_TYPE_HYBRID)) {
			case GoogleMap.MAP_TYPE_NORMAL:
				rdoNormal.setChecked(true);
				break;
			case GoogleMap.MAP_TYPE_SATELLITE:
				rdoSatellite.setChecked(true);
				break;
			case GoogleMap.MAP_TYPE_TERRAIN:
				rdoTerrain.setChecked(true);
				break;
			case GoogleMap.MAP_TYPE_HYBRID:
				rdoHybrid.setChecked(true);
				break;
		}

		initElements();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The child fragment manager nests the map in this fragment. Looking the map up first
		// reuses an instance restored after recreation instead of adding a second one.
		FragmentManager fm = getChildFragmentManager();
		mSupportMapFragment = (SupportMapFragment) fm.findFragmentById(R.id.mapview);
		if (mSupportMapFragment == null) {
			mSupportMapFragment = SupportMapFragment.newInstance();
			fm.beginTransaction().replace(R.id.mapview, mSupportMapFragment).commit();
		}
	}

	/**
	 * Requests the map asynchronously when Google Play services are available
	 */
	private void setUpMapIfNeeded() {
		// The map is requested only when Play services report SUCCESS; otherwise mMap stays null
		// and nothing is drawn.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(rootView.getContext()) == ConnectionResult.SUCCESS) {
			// Do a null check to confirm that we have not already instantiated the map.
			if (mMap == null) {
				// Try to obtain the map from the SupportMapFragment.
				mSupportMapFragment.getMapAsync(MapsFragment.this);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// When the map already exists, setUpMap redraws it from the current preferences, so a
		// location saved elsewhere while this fragment was paused shows on return.
		if (mMap != null) {
			setUpMap();
		} else {
			setUpMapIfNeeded();
		}
	}

	/***
	 * Places the marker of the saved location and moves the camera to it
	 */
	@SuppressWarnings("deprecation")
	public void setUpMap() {
		// Coordinates are stored as strings and parsed here, with the fallback values used when
		// none are saved; a stored string that is not a number makes parseDouble throw
		// NumberFormatException.
		lat = Double.parseDouble(settings.getString("lat", "31.768858"));
		lng = Double.parseDouble(settings.getString("lng", "35.213799"));
		location = settings.getString("location", "");

		if (mMap != null) {
			// Clearing removes every marker, synagogue markers included, before the location
			// marker is added again.
			mMap.clear(); // clean map
			dataMarkerMap.clear(); // the cleared synagogues are drawn again below
			// The snippet shows the raw coordinates; with the fallbacks it reads "31.768858,
			// 35.213799".
			marker = mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(location)
					.snippet(lat + ", " + lng).draggable(false));

			// Animates to a fixed tilted view: zoom 15.5, bearing 300 degrees, tilt 50 degrees.
			changeCamera(
					CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(lat, lng))
							.zoom(15.5f).bearing(300).tilt(50).build()));

			if (nearestSynagogues) {
				new RetrieveDavenPlaces().execute();
			}
		}
	}

	private void changeCamera(CameraUpdate update) {
		changeCamera(update, null);
	}

	/**
	 * A null callback means nothing is told when the animation finishes or is cancelled.
	 */
	private void changeCamera(CameraUpdate update, GoogleMap.CancelableCallback callback) {
		mMap.animateCamera(update, callback);
	}

	/**
	 * Builds a dialog that cannot be dismissed by back or outside touch: Yes opens the system
	 * location settings through launchGPSOptions, and No only cancels the dialog.
	 */
	private void buildAlertMessageNoGps() {
		AlertDialog.Builder builder = new AlertDialog.Builder(rootView.getContext());
		builder.setTitle("GPS State");
		builder.setMessage(getResources().getString(R.string.GPSdisabled));
		builder.setCancelable(false);

		builder.setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				launchGPSOptions();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void launchGPSOptions() {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

		startActivityForResult(intent, REQUEST_CODE);

	}


	/**
	 * No menu items are handled here; every selection goes on to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/***
	 * Retrieves the synagogues near the current location
	 */
	private class RetrieveDavenPlaces extends AsyncTask<Void, Void, Void> {

		/**
		 * Filled on the background thread and read in onPostExecute on the UI thread; AsyncTask
		 * runs the two in that order.
		 */
		List<Synagogue> synagogues = new ArrayList<>();

		protected Void doInBackground(Void... params) {

			SynagoguesFunctions synagogueFunctions = new SynagoguesFunctions();
			// Searches around the fragment's current lat and lng, with 1 passed through as the
			// second argument.
			synagogues = synagogueFunctions.getSynagogues(new Location(lat, lng), 1);

			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// The progress indicator shown here is hidden again at the end of onPostExecute.
			setProgress(true);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {

			if (synagogues.size() > 0) {
				for (int i = 0; i < synagogues.size(); i++) {
					Synagogue synagogue = synagogues.get(i);

					// Skips null entries and synagogues already present as a value in
					// dataMarkerMap, compared with equals, so repeated loads at the same place do
					// not stack duplicate markers.
					if (synagogue != null && !dataMarkerMap.containsValue(synagogue)) {
						Marker currentMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(synagogue.getLocation().getLat(), synagogue.getLocation().getLng()))
								.title(synagogue.getName()).snippet(synagogue.getAddress())
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_synagogue2)));
						// The new marker becomes the key, so the info-window button can find this
						// synagogue from the marker alone.
						dataMarkerMap.put(currentMarker, synagogue);
					}
				}
			}

			setProgress(false);

			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}

	private GoogleMap.OnMarkerDragListener onMarkerDragListener() {
		return null;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {

	}

	@Override
	public void onMapReady(final GoogleMap googleMap) {
		// Restores the map type from the same key the radio buttons write, defaulting to hybrid.
		googleMap.setMapType(settings.getInt("mapType", GoogleMap.MAP_TYPE_HYBRID));
		googleMap.setIndoorEnabled(true);
		googleMap.setBuildingsEnabled(true);

		googleMap.getUiSettings().setZoomControlsEnabled(true);

		googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng latLng) {

				// Only the saved-location marker is removed; synagogue markers stay on the map.
				if (marker != null)
					marker.remove();

				latlng = latLng;
				// RetrieveLocation and the synagogue search that follows both get the pressed
				// coordinates; the search reads them from the fields lat and lng.
				lat = latlng.latitude;
				lng = latlng.longitude;
				new RetrieveLocation(getActivity(), latlng.latitude, latlng.longitude, false).execute();

				if (nearestSynagogues) {
					new RetrieveDavenPlaces().execute();
				}
			}
		});

		// Assigned before the info-window setup because MapWrapperLayout.init below takes mMap.
		mMap = googleMap;

		// MapWrapperLayout initialization
		MapWrapperLayout mapWrapperLayout = (MapWrapperLayout) rootView.findViewById(R.id.map_relative_layout);
		// The wrapper gets the map and the value of Helpers.getPixelsFromDp for 59 dp.
		mapWrapperLayout.init(mMap, Helpers.getPixelsFromDp(rootView.getContext(), 59));

		// We want to reuse the info window for all the markers,
		// so let's create only one class member instance
		infoWindow = (ViewGroup) getLayoutInflater(new Bundle()).inflate(R.layout.infowindow, null);
		infoTitle = (TextView) infoWindow.findViewById(R.id.title);
		infoSnippet = (TextView) infoWindow.findViewById(R.id.snippet);
		ImageButton infoButton = (ImageButton) infoWindow.findViewById(R.id.buttonInfoWindow);
		// The same drawable is passed for both states. Only synagogue markers have a map entry, so
		// a confirmed click on the location marker's window does nothing.
		infoButtonListener = new OnInfoWindowElemTouchListener(infoButton,
				getResources().getDrawable(R.drawable.balloon_disclosure),
				getResources().getDrawable(R.drawable.balloon_disclosure)) {
			@Override
			protected void onClickConfirmed(View v, Marker marker) {
				// Opens the details page of the synagogue behind the marker

				Synagogue _synagogue = dataMarkerMap.get(marker);
				if(_synagogue != null) {
					Intent _intent = new Intent(rootView.getContext(), WebSiteView.class);
					// The details address is built from the synagogue id, and the title joins the
					// marker's title and snippet, that is, the name and address.
					_intent.putExtra("URL", "https://www.godaven.com/shul-details/" + _synagogue.getId());
					_intent.putExtra("TITLE", marker.getTitle() + " - " + marker.getSnippet());
					startActivity(_intent);
				}
			}
		};
		infoButton.setOnTouchListener(infoButtonListener);

		googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			// Use default InfoWindow frame
			@Override
			public View getInfoWindow(Marker marker) {
				// Returning null keeps the default frame and makes the map call getInfoContents
				// for the body.
				return null;
			}

			// Defines the contents of the InfoWindow
			@Override
			public View getInfoContents(Marker marker) {
				// Setting up the infoWindow with current's marker info
				infoTitle.setText(marker.getTitle());
				infoSnippet.setText(marker.getSnippet());
				infoButtonListener.setMarker(marker);

				// We must call this to set the current marker and infoWindow references
				// to the MapWrapperLayout
				mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
				return infoWindow;
			}
		});

		// mMap was just set from the non-null googleMap, so setUpMap always runs here.
		if (mMap != null) {
			setUpMap();
		}
	}

	/**
	 * The checked button, not the clicked view, decides the type. The choice is applied to the map,
	 * once it is ready, and then saved with apply, which writes asynchronously.
	 */
	private View.OnClickListener myOptionOnClickListener = new View.OnClickListener() {
		@Override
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
}
