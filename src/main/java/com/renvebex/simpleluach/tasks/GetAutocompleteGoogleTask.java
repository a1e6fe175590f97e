/*
 * Fetches place suggestions for a keyword through ServerFunctions.getAutoCompleteGoogle and
 * collects each prediction's description off the UI thread. It then appends them to the caller's
 * list and asks the activity to show them. The caller's list is touched only in onPostExecute, on
 * the UI thread.
 */
package com.renvebex.simpleluach.tasks;

import android.os.AsyncTask;

import com.renvebex.simpleluach.baseactivities.BaseActionBarActivity;
import com.renvebex.simpleluach.functions.ServerFunctions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAutocompleteGoogleTask extends AsyncTask<String, String, List<String>> {

    private ServerFunctions serverFunctions;
    /**
     * Owned by the caller; this task only appends to it.
     */
    private List<String> places;
    private BaseActionBarActivity baseActivity;
    private String keyword;

    public GetAutocompleteGoogleTask(List<String> places, BaseActionBarActivity baseActivity, String keyword) {
        serverFunctions = new ServerFunctions();
        this.places = places;
        this.baseActivity = baseActivity;
        this.keyword = keyword;
    }

    @Override
    protected List<String> doInBackground(String... useless) {
        JSONObject jobRoot = this.serverFunctions.getAutoCompleteGoogle(keyword);
        // A fresh list is returned even when the reply is null or lacks "predictions", so
        // onPostExecute can always add it; an empty list means no suggestions.
        List<String> placeList = new ArrayList<String>();

        if (jobRoot != null) {
            if (jobRoot.has("predictions")) {
                try {
                    JSONArray jArrResults = jobRoot.getJSONArray("predictions");
                    int arrLength = jArrResults.length();
                    for (int i = 0; i < arrLength; i++) {
                        JSONObject result = jArrResults.getJSONObject(i);
                        // Predictions without a description are skipped, and a JSONException keeps
                        // those already collected.
                        if (result.has("description")) {
                            String name = result.getString("description");
                            placeList.add(name);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return placeList;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(List<String> elements) {
        this.places.addAll(elements);
        baseActivity.showResults();
        super.onPostExecute(elements);
    }

}
