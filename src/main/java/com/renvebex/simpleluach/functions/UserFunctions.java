/*
 * Handles user accounts by combining server requests with local storage. Four methods send form
 * parameters through the JSON parser to server endpoints and return the parsed reply as it is. The
 * other methods read and write the local USER table and the "validTill" and "subscriptionType"
 * preferences. Only the Context constructor sets context and settings, so the no-argument
 * constructor supports the network calls alone. Each database method opens its own helper and
 * closes the database before returning, and logging out clears the stored user and expiry so that
 * isNoAds and isExtraAllowed become false.
 */
package com.renvebex.simpleluach.functions;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvebex.simpleluach.common.tools.JSONParser;
import com.renvebex.simpleluach.db.Constants;
import com.renvebex.simpleluach.db.DBHelper;
import com.renvebex.simpleluach.items.User;

import common.constants.SubscriptionTypeClass;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserFunctions implements Constants {

	private JSONParser jsonParser;

	private Context context;


	/**
	 * Each request method posts to exactly one of these endpoints, and registerAnonUser shares
	 * registerURL with registerUser.
	 */
	private static String loginURL = "https://app-server.example/SimpleLuachServer/api/user/login";
	private static String registerURL = "https://app-server.example/SimpleLuachServer/api/user/save";
	private static String chgpassURL = "https://app-server.example/SimpleLuachServer/api/user/changePass";
	private static String forgotpassURL = "https://app-server.example/SimpleLuachServer/api/user/forgotPass";
	

	public static final String KEY_EMAIL = "email";
	public static final String KEY_UID = "uniqueId";
	public static final String KEY_FACEBOOK_ID = "facebookId";
	public static final String KEY_NAME = "name";
	public static final String KEY_SUCCESS = "success";
	public static final String KEY_ERROR = "error";

	private SharedPreferences settings;

	public UserFunctions(){
		jsonParser = new JSONParser();
	}

	public UserFunctions(Context context){
		this.context = context;
		jsonParser = new JSONParser();
		// Mode 0 is private mode, and logoutUser opens the same preferences file by this name so
		// that both see the same values.
		settings = context.getSharedPreferences("simpleluach", 0);
	}
	

	public JSONObject chgPass(String newPass, String oldPass, User user) {
		// Building Parameters
		Map<String,String> args = new HashMap<String,String>();
		args.put("newPass", newPass);
		args.put("oldPass", oldPass);
		// The server is told which account to change by its unique id, which comes from the stored
		// User rather than the email.
		args.put("uniqueId",user.getUid());

		JSONObject json = jsonParser.getJSONFromUrl(chgpassURL, args);

		return json;

	}

	public boolean isExtraAllowed(){
		// Extras need an unexpired subscription of any type other than YEAR_NO_ADS, and a missing
		// type reads as "" and so counts as allowed while unexpired.
		return isNoAds() && !settings.getString("subscriptionType", "").equals(SubscriptionTypeClass.SubscriptionType.YEAR_NO_ADS.toString());
	}

	public boolean isNoAds() {
		// validTill holds epoch milliseconds, and a missing key defaults to 0 so it counts as
		// expired; for example validTill 1000 with now 2000 returns false.
		Long validTill = settings.getLong("validTill", 0);
		Long now = Long.valueOf(new Date().getTime());
		return now < validTill;
	}

	public User getUserFromDB(){
		DBHelper dbHelper=new DBHelper(context);
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		Cursor c = db.query("USER", null, null, null, null, null, null);
		User ret = null;
		// Only the first row is read, and an empty table leaves the result null, so callers must
		// check for null.
		if(c.moveToNext()){
			ret=new User();
			ret.setUid(c.getString(c.getColumnIndex("user_unique_id")));
			ret.setName(c.getString(c.getColumnIndex("user_name")));
			ret.setEmail(c.getString(c.getColumnIndex("user_email")));
			ret.setFacebookId(c.getLong(c.getColumnIndex("user_facebook_id")));
		}
		c.close();
		db.close();
		return ret;
	}

	/**
	 * function make Register Request
	 * @param user
	 * */
	public JSONObject registerUser(User user){
		// Building Parameters
		Map<String,String> params = new HashMap<String,String>();
		params.put("name", user.getName());
		params.put("password", user.getPassword());
		params.put("email", user.getEmail());
		// The id is sent as its string form, since the parameter map holds only strings.
		params.put("facebookId", user.getFacebookId()+"");

		JSONObject json = jsonParser.getJSONFromUrl(registerURL, params);

		return json;
	}
	
	/**
	 * function make Anon Register Request
	 * */
	public JSONObject registerAnonUser(){
		// Building Parameters
		Map<String,String> params = new HashMap<String,String>();
		// Only the fixed name is sent, with no password or email.
		params.put("name", "anon");

		JSONObject json = jsonParser.getJSONFromUrl(registerURL, params);

		return json;
	}

	/**
	 * function make Login Request
	 * @param email
	 * @param password
	 * */
	public JSONObject loginUser(String email, String password){
		// Building Parameters
		Map<String,String> params = new HashMap<String,String>();
		params.put("password", password);
		params.put("email", email);
		JSONObject json = jsonParser.getJSONFromUrl(loginURL, params);
		// return json
		return json;
	}


	/**
	 * This overload leaves user_facebook_id out of the insert, so that column gets its table
	 * default.
	 */
	public void addUser(String name,String email,String uid){	
		DBHelper dbHelper=new DBHelper(context);
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		// values are bound as arguments, not concatenated into the SQL
		db.execSQL("INSERT INTO USER (user_name,user_email,user_unique_id) VALUES (?,?,?);", new Object[]{name, email, uid});
		db.close();
	}

	public void addUser(String name,String email,String uid, Long facebookId){
		DBHelper dbHelper=new DBHelper(context);
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		String sql = "INSERT INTO USER (user_name,user_email,user_unique_id,user_facebook_id) VALUES (?,?,?,?);";
		db.execSQL(sql, new Object[]{name, email, uid, facebookId});
		db.close();
	}

	/**
	 * Function to logout user
	 * Resets the temporary data stored in SQLite Database
	 * */
	public boolean logoutUser(){
		DBHelper dbHelper=new DBHelper(context);
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		// A null where clause deletes every row in both tables.
		db.delete("USER", null, null);
		db.delete("DATES", null, null);
		db.close();
		SharedPreferences.Editor settings;
		settings = context.getSharedPreferences("simpleluach", 0).edit();
		// Zero is before any current time, so ad-free status ends at once, and commit writes the
		// change before returning.
		settings.putLong("validTill", 0L);
		settings.commit();
		// return true
		return true;
	}

	public JSONObject forgotPass(String email){
		// Building Parameters
		Map<String,String> params = new HashMap<String,String>();
		params.put("email", email);
		JSONObject json = jsonParser.getJSONFromUrl(forgotpassURL, params);
		// return json
		return json;
	}

	/**
	 * Checks whether a user is stored in the SQLite Database
	 * */
	public boolean isLoggedIn(){
		DBHelper dbHelper=new DBHelper(context);
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		String countQuery = "SELECT  * FROM USER";
		Cursor cursor = db.rawQuery(countQuery, null);
		cursor.moveToFirst();
		// Any row at all counts as logged in, because the query fetches the whole table only to
		// count its rows.
		if(cursor.getCount() > 0){
			cursor.close();
			db.close();
			return true;
		}
		cursor.close();
		db.close();
		return false;
	}

}
