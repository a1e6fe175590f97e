/*
 * Queries the Google Places autocomplete service for geocode suggestions that match a typed term
 * and returns the JSON response.
 */
package com.renvebex.simpleluach.functions;

import com.renvebex.simpleluach.common.tools.JSONParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class ServerFunctions {
	private JSONParser jsonParser;
	
	public ServerFunctions() {
		jsonParser = new JSONParser();
    }

	public JSONObject getAutoCompleteGoogle(String term) {
		try {
			// URL-encodes the term as UTF-8, so "New York" becomes "New+York"; if encoding throws,
			// the raw term is used instead.
			term = URLEncoder.encode(term, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return jsonParser.getJSONFromUrl("https://maps.googleapis.com/maps/api/place/autocomplete/json?key=YOUR_GOOGLE_PLACES_API_KEY&input=" + term + "&types=geocode&sensor=false", new ArrayList());
	}
}
