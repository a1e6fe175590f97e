/*
 * Registers and checks the user's subscription through the remote subscription API and keeps the
 * result in the app's private SharedPreferences. saveSubscriptionLocally reads a server reply that
 * holds validTill and type, which checkSubscription's response can supply. That method needs the
 * Context constructor, since the no-arg one leaves context null.
 */
package com.renvebex.simpleluach.functions;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvebex.simpleluach.common.tools.JSONParser;
import com.renvebex.simpleluach.items.Subscription;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionFunctions {
	private Context context;
	private JSONParser jsonParser;
	
	private static String BASE_URL = "https://luach-server.example/SimpleLuachServer/api/subscription";
	private static String subscriptionSaveUrl = BASE_URL + "/add/";
	private static String subscriptionCheckUrl = BASE_URL + "/check/";
	
	public SubscriptionFunctions() {
        jsonParser = new JSONParser();
    }
	
	public SubscriptionFunctions(Context context) {
        this.context = context;
        jsonParser = new JSONParser();
    }
	
	/**
	 * Sends the subscription type, platform type, token and package name, together with the
	 * caller's uid under the key "uniqueId".
	 */
	public JSONObject saveSubscription(Subscription subscription, String uid) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("subscriptionTypeSource", subscription.getSubscriptionType().toString());
		p.put("platformType", subscription.getPlatformType().toString());
		p.put("token", subscription.getToken());
		p.put("uniqueId", uid);
		p.put("packageName", subscription.getPackageName());
        return jsonParser.getJSONFromUrl(subscriptionSaveUrl, p);
    }
	
	public JSONObject checkSubscription(String uid) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("uid", uid);
		return jsonParser.getJSONFromUrl(subscriptionCheckUrl, p);
    }

	/**
	 * Missing or unreadable fields fall back to validTill 0 and an empty type. Because validTill
	 * is read first, a reply that has validTill but no type keeps validTill and stores an empty
	 * type.
	 */
	public void saveSubscriptionLocally(JSONObject res) {
		long validTill = 0;
		String type = "";
		try {
			validTill = res.getLong("validTill");
			type = res.getString("type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        SharedPreferences pref = context.getSharedPreferences("simpleluach", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("validTill", validTill);
        editor.putString("subscriptionType", type);
        // commit writes the preferences synchronously on the calling thread before returning.
        editor.commit();
	}
}
