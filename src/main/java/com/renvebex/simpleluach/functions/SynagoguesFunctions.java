/*
 * Asks the remote synagogue API for one page of synagogues near a location and turns each entry of
 * the reply's "synagogues" array into a Synagogue object.
 */
package com.renvebex.simpleluach.functions;

import com.renvebex.simpleluach.common.tools.JSONParser;
import com.renvebex.simpleluach.db.Constants;
import com.renvebex.simpleluach.items.Location;
import com.renvebex.simpleluach.items.Synagogue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SynagoguesFunctions implements Constants {
	private JSONParser jsonParser;
	private static String getSynagogues = "https://luach-server.example/SimpleLuachServer/api/synagogue/get/";
	
	public SynagoguesFunctions() {
        jsonParser = new JSONParser();
    }
	
	/**
	 * Posts the location's JSON together with the page number, and returns the list of synagogues
	 * built from the reply.
	 */
	public List<Synagogue> getSynagogues(Location location, int page) {
		List<Synagogue> synagogues = new ArrayList<Synagogue>();
		JSONObject json = new JSONObject();
        try {
            json.put("location", location.getJson());
            json.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject res = jsonParser.getJSONFromUrl(getSynagogues, json);
        try {
            // A JSONException is only printed, so a reply without the array, or with a bad entry,
            // yields the synagogues parsed up to that point, possibly an empty list.
            JSONArray synagogusJsonArray = res.getJSONArray("synagogues");
            for (int i = 0; i < synagogusJsonArray.length(); i++) {
                JSONObject synagogueJson = synagogusJsonArray.getJSONObject(i);
                Synagogue synagogue = new Synagogue(synagogueJson);
                synagogues.add(synagogue);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return synagogues;
    }
}
