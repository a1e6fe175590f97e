/*
 * Drives the eruv list and detail screens, the synagogue map and the main screen's location
 * setting end to end against a stub server. A new server is started before each test and stopped
 * after it, and its base URL is passed in a system property. A shadowed Geocoder resolves
 * coordinates and names from a fixed list of three places, so stored coordinates, titles and time
 * zones can be asserted exactly. The tests read back the simpleluach preferences the screens
 * write, and some replace the AsyncTask executor to choose when background loads run.
 */
package com.renvebex.simpleluach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.renvebex.simpleluach.fragments.EruvsListFragment;
import com.renvebex.simpleluach.functions.EruvFunctions;

import common.constants.EruvItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

/** Eruvs, the synagogue map and the location setting against the stub server; the device geocoder knows three places. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapAndLocationTest.Places.class)
public class MapAndLocationTest {
    /**
     * Every coordinate the tests use is exactly one of these points, so the nearest-match lookup
     * returns that place; the screens show it as locality, area and country joined by commas.
     */
    static final List<Address> PLACES = List.of(place("Jerusalem", "Jerusalem District", "Israel", 31.7767, 35.2345),
            place("Bnei Brak", "Tel Aviv District", "Israel", 32.085, 34.833),
            place("Teaneck", "New Jersey", "United States", 40.89, -74.012));

    /** A point resolves to the nearest known place, a name to the places it names. */
    @Implements(Geocoder.class)
    public static class Places {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Ignores max and returns exactly one address, the nearest by straight distance in
            // degrees. A point at (32.0, 34.9) lies 0.108 from Bnei Brak against 0.402 from
            // Jerusalem, so it resolves to Bnei Brak.
            return List.of(Collections.min(PLACES, Comparator.comparingDouble(
                    a -> Math.hypot(a.getLatitude() - lat, a.getLongitude() - lng))));
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            // Matches only when the query contains a whole locality, case-sensitively. "Bnei Brak,
            // Israel" finds Bnei Brak, while "Bnei" alone finds nothing. max is ignored, and a
            // query with no match gives an empty list.
            for (Address a : PLACES) if (name.contains(a.getLocality())) found.add(a);
            return found;
        }
    }

    /**
     * Fills in only locality, admin area, country and coordinates, the fields the screens and
     * assertions use.
     */
    private static Address place(String locality, String area, String country, double lat, double lng) {
        Address a = new Address(Locale.US);
        a.setLocality(locality);
        a.setAdminArea(area);
        a.setCountryName(country);
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    private StubServer server;
    private SharedPreferences settings;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test. Its base URL is published as the simpleluach.server
        // property, which tearDown clears before stopping the server, so no later test inherits
        // the address.
        server = StubServer.start();
        System.setProperty("simpleluach.server", server.getBaseUrl());
        // The same preferences file the screens write, read back by the assertions; mode 0 is
        // private.
        settings = RuntimeEnvironment.getApplication().getSharedPreferences("simpleluach", 0);
        Tasks.install();
    }

    @After
    public void tearDown() {
        System.clearProperty("simpleluach.server");
        server.stop();
    }

    private static String title(Activity activity) {
        // String.valueOf turns a missing title into the text null instead of throwing, so a screen
        // without a title fails on the comparison.
        return String.valueOf(((Toolbar) activity.findViewById(R.id.action_bar)).getTitle());
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Every adapter item must be an EruvItem. Rows are read from the adapter, so items not yet
        // laid out as views still count.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((EruvItem) list.getAdapter().getItem(i)).getName());
        return names;
    }

    /** A tap on a view the user can see. */
    private static void click(View view) {
        // Fails on a hidden view instead of clicking it, because performClick would otherwise
        // succeed on views the user cannot reach.
        assertTrue(view.isShown());
        view.performClick();
    }

    private static GoogleMap map(Fragment host) {
        // A one-element array lets the callback hand out the map; the result is null if the
        // callback has not run by the time Tasks.settle returns.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) host.getChildFragmentManager().findFragmentById(R.id.mapview)).getMapAsync(m -> map[0] = m);
        Tasks.settle();
        return map[0];
    }

    /** The page the activity started, shown in WebSiteView; returns its title. */
    private static String openedPage(Activity activity, String url) {
        // Consumes the next started intent, so call it once per opened page. The page screen is
        // built from that intent and must have loaded exactly the expected URL.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebSiteView.class.getName(), web.getComponent().getClassName());
        WebSiteView site = Robolectric.buildActivity(WebSiteView.class, web).setup().get();
        assertEquals(url, shadowOf((WebView) site.findViewById(R.id.webView)).getLastLoadedUrl());
        return title(site);
    }

    @Test
    public void eruvListPagesSearchesAndOpensAnEruvWithItsMapAndWebLink() {
        // Only create runs here, so the list fragment can be marked visible before start and
        // resume.
        ActivityController<EruvActivity> eruvs = Robolectric.buildActivity(EruvActivity.class).create();
        // Shown as soon as its view is made, the list is fetched afresh: each row comes once.
        ((EruvsListFragment) eruvs.get().getSupportFragmentManager().findFragmentById(R.id.listFragment)).setUserVisibleHint(true);
        EruvActivity activity = eruvs.start().postCreate(null).resume().visible().get();
        Tasks.settle();
        ListView list = activity.findViewById(android.R.id.list);
        // The first page holds ten eruvs; the scroll listener then asks for page 2 with the last two.
        List<String> all = names(list);
        assertEquals(12, all.size());
        assertEquals("Pico-Robertson Eruv", all.get(11));
        // Scrolling to the last row again must add nothing: the twelve names stay as they were,
        // with no repeat of page 2.
        list.setSelection(11);
        Tasks.settle();
        assertEquals(all, names(list));

        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        click(search.findViewById(R.id.search_button));
        // Submitting london narrows the list to four eruvs, in the order the server returns them.
        search.setQuery("london", true);
        Tasks.settle();
        assertEquals(List.of("Mill Hill Eruv", "Golders Green Eruv", "Stamford Hill Eruv", "Edgware Eruv"), names(list));
        click(search.findViewById(R.id.search_close_btn));   // clears the text
        click(search.findViewById(R.id.search_close_btn));   // closes the search
        Tasks.settle();
        // Closing the search restores all twelve in their original order.
        assertEquals(all, names(list));

        // The detail title checked below shows that row 0 of the restored list is Mill Hill Eruv.
        list.performItemClick(null, 0, 0);
        Intent detailIntent = shadowOf(activity).getNextStartedActivity();
        // Storage permission is granted before the detail screen is built, so the KML it fetches
        // can be stored.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The KML is fetched once the item is set and again when the map is ready: let the first finish.
        ActivityController<EruvDetailActivity> controller = Robolectric.buildActivity(EruvDetailActivity.class, detailIntent).create();
        Fragment details = controller.get().getSupportFragmentManager().findFragmentById(R.id.detailFragment);
        details.getView().findViewById(R.id.rdoNormal).performClick();   // before the map is ready
        Tasks.settle();
        EruvDetailActivity detail = controller.start().postCreate(null).resume().visible().get();
        Tasks.settle();
        assertEquals("Mill Hill Eruv", title(detail));
        GoogleMap map = map(details);
        // The normal map type chosen before the map existed is applied once the map is ready.
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        // One polygon for the eruv, and two markers: the information board first, then the eruv at
        // its position.
        assertEquals(1, map.getPolygons().size());
        List<Marker> markers = map.getMarkers();
        assertEquals(2, markers.size());
        assertEquals("Eruv information board", markers.get(0).getTitle());
        assertEquals("Mill Hill Eruv", markers.get(1).getTitle());
        assertEquals(new LatLng(51.615, -0.233), markers.get(1).getPosition());
        controller.pause().resume();   // left and come back to, the map shows the eruv again
        Tasks.settle();
        // After the pause and resume there is still one polygon and there are still two markers,
        // with no duplicates.
        assertEquals(1, map.getPolygons().size());
        assertEquals(2, map.getMarkers().size());
        assertEquals(new LatLng(51.615, -0.233), map.getMarkers().get(1).getPosition());

        ((Toolbar) detail.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.infoDetails, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtUrl).performClick();
        assertEquals("Mill Hill Eruv", openedPage(detail, "https://mill-hill.eruv.example/"));
    }

    @Test
    public void synagogueMapShowsNearbySynagoguesRelocatesOnLongPressAndOpensASynagoguePage() {
        // commit writes synchronously, so the map screen built next reads Jerusalem as the stored
        // place.
        settings.edit().putString("lat", "31.7767").putString("lng", "35.2345")
                .putString("location", "Jerusalem, Jerusalem District, Israel").commit();
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class).create();
        MapsActivity activity = controller.get();
        Fragment mapsFragment = activity.getSupportFragmentManager().findFragmentById(R.id.mapsFragment);
        mapsFragment.getView().findViewById(R.id.rdoSatellite).performClick();   // before the map is ready
        controller.start().postCreate(null).resume().visible();
        Tasks.settle();
        assertEquals("Jerusalem, Jerusalem District, Israel", title(activity));
        GoogleMap map = map(mapsFragment);
        // The satellite choice made before the map was ready survives once the map is ready.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        List<Marker> markers = map.getMarkers();
        // The stored place, then the 13 synagogues within the server's 50 km, nearest first.
        assertEquals(14, markers.size());
        assertEquals("Jerusalem, Jerusalem District, Israel", markers.get(0).getTitle());
        assertEquals(new LatLng(31.7767, 35.2345), markers.get(0).getPosition());
        Marker shul = markers.get(1);
        assertEquals("Beit Knesset Ohr HaRova", shul.getTitle());

        // Tap the info button of the synagogue's window, which the map draws centred above the marker.
        map.clickMarker(shul);
        View window = map.getShownInfoWindow();
        View button = window.findViewById(R.id.buttonInfoWindow);
        Point p = map.getProjection().toScreenLocation(shul.getPosition());
        // The button centre's screen x is the marker's x, moved back by half the window width
        // because the window is centred, plus the button's centre within the window.
        float x = p.x - window.getWidth() / 2f + button.getLeft() + button.getWidth() / 2f;
        // The screen y goes up from the marker by 59 dp converted to pixels with the display
        // density, then up by the window height, then down to the button's centre. At density 2
        // the 59 dp offset is 118 px.
        float y = p.y - 59 * activity.getResources().getDisplayMetrics().density - window.getHeight()
                + button.getTop() + button.getHeight() / 2f;
        View wrapper = mapsFragment.getView().findViewById(R.id.map_relative_layout);
        // A down at time 0 and an up at 50 ms on the same point form a tap, dispatched to the
        // layout that wraps the map rather than to the window view.
        wrapper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        wrapper.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("Beit Knesset Ohr HaRova - Misgav Ladach St 14, Jerusalem",
                openedPage(activity, "https://www.godaven.com/shul-details/1012"));

        // Tasks end in the order they start: the search the press starts ends after the map is redrawn for the new place.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The long press lands exactly on Bnei Brak, which the geocoder shadow resolves as
        // nearest. The title, the stored time zone and the first marker all must move there.
        map.performLongClick(new LatLng(32.085, 34.833));
        Tasks.settle();
        assertEquals("Bnei Brak, Tel Aviv District, Israel", title(activity));
        assertEquals("Asia/Jerusalem", settings.getString("timezoneId", ""));
        markers = map.getMarkers();
        assertEquals("Bnei Brak, Tel Aviv District, Israel", markers.get(0).getTitle());
        assertEquals(new LatLng(32.085, 34.833), markers.get(0).getPosition());
        // The synagogues near the new place, those drawn before the move included, each once.
        List<String> names = new ArrayList<>();
        for (Marker m : markers) names.add(m.getTitle());
        assertEquals(21, names.size());   // the place and the server's page of 20, none from farther than 50 km
        assertTrue(names.containsAll(List.of("Beit Knesset Ohel Moshe", "Beit Midrash Kiryat Herzog", "Kehillat Ramot Aleph")));
        // A set of the titles is as large as the list only if no synagogue appears twice.
        assertEquals(names.size(), new HashSet<>(names).size());
    }

    @Test
    public void eruvDetailsLeftWhileTheKmlLoadsOrRecreatedWithoutAnEruvKeepRunning() {
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);   // the KML loads wait until the test runs them
        EruvItem eruv = new EruvItem();
        eruv.setName("Mill Hill Eruv");
        eruv.setKey("mill-hill");
        eruv.setUpdated(1704067200000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EruvDetailActivity.class).putExtra("EruvItem", eruv);
        // setup runs the screen through to resume, and its KML loads are queued rather than run.
        ActivityController<EruvDetailActivity> left = Robolectric.buildActivity(EruvDetailActivity.class, intent).setup();
        // The screen is torn down before any queued load has run.
        left.pause().stop().destroy();
        // At least one load must have been queued, or the late run below would test nothing.
        assertTrue(!loads.isEmpty());
        loads.forEach(Runnable::run);   // the download ends after the screen is gone
        // The test passes if running the loads after destroy and then settling throws nothing.
        Tasks.settle();

        // Started without an eruv, then rotated: the screen comes back with the item it saved.
        ActivityController<EruvDetailActivity> empty = Robolectric.buildActivity(EruvDetailActivity.class).setup();
        String title = title(empty.get());
        empty.recreate();
        assertEquals(title, title(empty.get()));
    }

    @Test
    public void locationItemStoresTheDevicePlaceAndTheSearchBoxSuggestsAndFindsPlaces() {
        // The permission and GPS location are set up after the screen is built but before the
        // location item is chosen.
        SimpleLuachActivity activity = Robolectric.buildActivity(SimpleLuachActivity.class).setup().get();
        Tasks.settle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.89);
        // These are Teaneck's exact coordinates, so the geocoder shadow resolves the position to
        // Teaneck.
        here.setLongitude(-74.012);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Toolbar toolbar = activity.findViewById(R.id.action_bar);
        // Choosing the location item must store the coordinates as strings, the place's time zone
        // and its name as locality, area and country, and show that name as the title.
        toolbar.getMenu().performIdentifierAction(R.id.location, 0);
        Tasks.settle();
        assertEquals("40.89", settings.getString("lat", ""));
        assertEquals("-74.012", settings.getString("lng", ""));
        assertEquals("America/New_York", settings.getString("timezoneId", ""));
        assertEquals("Teaneck, New Jersey, United States", settings.getString("location", ""));
        assertEquals("Teaneck, New Jersey, United States", title(activity));

        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Typing Bnei without submitting yields one suggestion row, whose cityName column reads
        // Bnei Brak, Israel.
        search.setQuery("Bnei", false);
        Tasks.settle();
        Cursor suggestions = search.getSuggestionsAdapter().getCursor();
        assertEquals(1, suggestions.getCount());
        suggestions.moveToFirst();
        assertEquals("Bnei Brak, Israel", suggestions.getString(suggestions.getColumnIndex("cityName")));

        // Submitting the suggestion's text looks it up by name. The geocoder shadow matches the
        // Bnei Brak locality inside it, and the screen stores that place.
        search.setQuery("Bnei Brak, Israel", true);
        Tasks.settle();
        assertEquals("32.085", settings.getString("lat", ""));
        assertEquals("34.833", settings.getString("lng", ""));
        assertEquals("Asia/Jerusalem", settings.getString("timezoneId", ""));
        assertEquals("Bnei Brak, Tel Aviv District, Israel", title(activity));
    }

    @Test
    public void eruvKmlThatCannotBeCachedGivesNullAndLeavesNoCurrentCacheFile() {
        File storage = Environment.getExternalStorageDirectory();
        assertTrue(new File(storage, "myTempFile.kml").mkdirs());   // the rewrite of the download cannot write
        EruvItem item = new EruvItem();
        item.setKey("mill-hill");
        item.setUpdated(System.currentTimeMillis());
        // With the target path of the download's rewrite taken by a directory, getISKml returns
        // null and leaves no cache file named after the item key.
        assertNull(new EruvFunctions().getISKml(item));
        assertFalse(new File(storage, "mill-hill.kml").exists());
    }
}
