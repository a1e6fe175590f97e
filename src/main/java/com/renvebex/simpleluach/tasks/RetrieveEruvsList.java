/*
 * Loads one page of eruvs, filtered by a pattern when one is given, and parses each into an
 * EruvItem with optional coordinates and status. It also inserts ad placeholder rows. Items
 * collect in a task-local list during doInBackground. They are appended to the fragment's shared
 * list only in onPostExecute, on the UI thread, after which the fragment is told to show them.
 */
package com.renvebex.simpleluach.tasks;

import android.os.AsyncTask;

import com.renvebex.simpleluach.R;
import com.renvebex.simpleluach.fragments.EruvsListFragment;
import com.renvebex.simpleluach.functions.EruvFunctions;

import common.constants.Coordinates;
import common.constants.EruvCheckItem;
import common.constants.EruvItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveEruvsList extends AsyncTask<String, JSONObject, JSONObject> {
    private ArrayList<EruvItem> eruvItems;
    private EruvsListFragment eruvsListFragment;
    /**
     * Private to this task so the background thread never touches the shared list.
     */
    private ArrayList<EruvItem> eruvItemsLocal = new ArrayList<EruvItem>();
    private EruvFunctions eruvFunctions = new EruvFunctions();
    private int page;
    private String pattern;

    public RetrieveEruvsList(ArrayList<EruvItem> eruvItems, EruvsListFragment eruvsListFragment, String pattern, int page) {
        this.eruvItems = eruvItems;
        this.eruvsListFragment = eruvsListFragment;
        this.page = page;
        this.pattern = pattern;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject json = null;

        // A null pattern requests an unfiltered page.
        if (pattern != null) {
            json = eruvFunctions.getEruvs(pattern, page);
        } else {
            json = eruvFunctions.getEruvs(page);
        }

        try {
            // If a JSONException stops parsing, the items parsed before it are still added in
            // onPostExecute.
            if (json != null && json.has("eruvs")) {
                JSONArray jArrResults = json.getJSONArray("eruvs");
                for (int i = 0; i < jArrResults.length(); i++) {
                    JSONObject result = jArrResults.getJSONObject(i);
                    EruvItem eruvItem = new EruvItem();
                    eruvItem.setName(result.getString("name"));
                    eruvItem.setLocation(result.getString("location"));
                    eruvItem.setPhone(result.getString("phone"));
                    eruvItem.setEmail(result.getString("email"));
                    eruvItem.setUrl(result.getString("url"));
                    eruvItem.setKey(result.getString("key"));
                    eruvItem.setUpdated(result.getLong("updated"));

                    // Coordinates and eruvStatus are optional; items without them keep whatever
                    // EruvItem holds by default.
                    if (result.has("coordinates")) {
                        JSONObject coordinatesResult = result.getJSONObject("coordinates");
                        Coordinates coordinates = new Coordinates(coordinatesResult.getDouble("lat"), coordinatesResult.getDouble("lng"));
                        eruvItem.setCoordinates(coordinates);
                    }

                    if (result.has("eruvStatus")) {
                        JSONObject eruvStatusResult = result.getJSONObject("eruvStatus");
                        EruvCheckItem eruvCheckItem = new EruvCheckItem(EruvCheckItem.EruvStatus.fromSource(eruvStatusResult.getString("status")), eruvStatusResult.getLong("updated"));
                        eruvItem.setEruvCheckItem(eruvCheckItem);
                    }

                    eruvItemsLocal.add(eruvItem);

                    // Adds a placeholder named by the AddAds string after the items at index 10,
                    // 20, 30 and so on. For 25 results, placeholders follow i = 10 and i = 20,
                    // giving 27 rows, with the first placeholder after the eleventh eruv.
                    if (i > 9 && i % 10 == 0) {
                        EruvItem adItem = new EruvItem();
                        adItem.setName(eruvsListFragment.getString(R.string.AddAds));
                        eruvItemsLocal.add(adItem);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        // Runs even for a failed or empty page, so showResults is always called.
        eruvItems.addAll(eruvItemsLocal);
        eruvsListFragment.showResults();
        super.onPostExecute(json);
    }

}
