// Stand-in for Google Maps' GoogleMap, for running the app under Robolectric without
// Google Play services / Pushwoosh. It draws nothing: it keeps what is put on it (markers, KML
// shapes, camera, map type, listeners) so a run can read it back and fire a long-click or a
// marker click.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();
        void onCancel();
    }

    private final SupportMapFragment owner;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<List<LatLng>> polylines = new ArrayList<>();
    private final List<List<LatLng>> polygons = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean indoorEnabled = true, buildingsEnabled = true;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private OnMapLongClickListener longClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker shownMarker;
    private View shownInfoWindow;

    GoogleMap(SupportMapFragment owner) {
        this.owner = owner;
    }

    public void setMapType(int type) { mapType = type; }
    public void setIndoorEnabled(boolean enabled) { indoorEnabled = enabled; }
    public void setBuildingsEnabled(boolean enabled) { buildingsEnabled = enabled; }
    public UiSettings getUiSettings() { return uiSettings; }
    public void setOnMapLongClickListener(OnMapLongClickListener listener) { longClickListener = listener; }
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker and shape. */
    public void clear() {
        markers.clear();
        polylines.clear();
        polygons.clear();
        shownMarker = null;
        shownInfoWindow = null;
    }

    /** Moves the camera at once; the callback, if any, hears that the move finished. */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        cameraPosition = update.position;
        if (callback != null)
            callback.onFinish();
    }

    /** Maps points to pixels of the map's view (Web Mercator around the camera target; tilt and bearing ignored). */
    public Projection getProjection() {
        View view = owner.getView();
        return new Projection(cameraPosition, view == null ? 0 : view.getWidth(), view == null ? 0 : view.getHeight(),
                owner.getContext() == null ? 1 : owner.getContext().getResources().getDisplayMetrics().density);
    }

    /** Stand-in for Polyline: a line of points (KmlLayer puts its LineStrings here). */
    public void addPolyline(List<LatLng> points) { polylines.add(points); }

    /** Stand-in for Polygon: the outer boundary (KmlLayer puts its Polygons here). */
    public void addPolygon(List<LatLng> outerBoundary) { polygons.add(outerBoundary); }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
        if (shownMarker == marker) {
            shownMarker = null;
            shownInfoWindow = null;
        }
    }

    /** Shows the marker's info window: the adapter's getInfoWindow, else its getInfoContents, laid out at its own size. */
    public void showInfoWindow(Marker marker) {
        if (!markers.contains(marker))
            return;
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null)
                view = infoWindowAdapter.getInfoContents(marker);
        }
        if (view != null) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        shownMarker = marker;
        shownInfoWindow = view;
    }

    public Marker getShownMarker() { return shownMarker; }

    // Read-back and user actions for tests.
    public List<Marker> getMarkers() { return Collections.unmodifiableList(new ArrayList<>(markers)); }
    public List<List<LatLng>> getPolygons() { return Collections.unmodifiableList(new ArrayList<>(polygons)); }
    public int getMapType() { return mapType; }
    public View getShownInfoWindow() { return shownInfoWindow; }

    /** A long press on the map at the given point. */
    public void performLongClick(LatLng point) {
        if (longClickListener != null)
            longClickListener.onMapLongClick(point);
    }

    /** A tap on a marker: as the real map does by default, the camera centres on it and its info window shows. */
    public void clickMarker(Marker marker) {
        CameraPosition c = cameraPosition;
        cameraPosition = new CameraPosition(marker.getPosition(), c.zoom, c.tilt, c.bearing);
        showInfoWindow(marker);
    }
}
