/*
 * Keeps the user's personal Hebrew dates in the local SQLite table DATES and syncs them with the
 * remote dates API. Each database method opens its own DBHelper connection and closes it before
 * returning, so calls do not share state beyond the table itself. The list builders read rows
 * through createMyDateItem, and the month-grouped variant also projects each date onto its next
 * yearly occurrence and files it under a year-and-month key. save checks for an existing row by
 * unique id first, then either updates it (only when the incoming timestamp is newer) or inserts a
 * new row.
 */
package com.renvebex.simpleluach.functions;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.renvebex.simpleluach.common.tools.JSONParser;
import com.renvebex.simpleluach.db.Constants;
import com.renvebex.simpleluach.db.DBHelper;
import com.renvebex.simpleluach.helpers.DisplayData;
import com.renvebex.simpleluach.items.MyDateItem;
import com.renvebex.simpleluach.items.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatesFunctions implements Constants {
	private Context context;
	private JSONParser jsonParser;
	private static String saveDates = "https://luach-server.example/SimpleLuachServer/api/dates/add";
	private static String getDates = "https://luach-server.example/SimpleLuachServer/api/dates/get";
	
	/**
	 * Leaves context null, so only the network methods (saveDates, getDates) work on an instance
	 * built this way; every database method passes context to DBHelper.
	 */
	public DatesFunctions() {
        jsonParser = new JSONParser();
    }
	
	public DatesFunctions(Context context) {
        this.context = context;
        jsonParser = new JSONParser();
    }
	
	/**
	 * Builds the upload body {"dateItems":[...], "user":{"uid":...}} with one JSON object per
	 * item, carrying the same fields that save writes to the table plus gdateString. It then posts
	 * the body and returns the server's JSON reply.
	 */
	public JSONObject saveDates(List<MyDateItem> myDateItems, User user) {
        JSONObject json = new JSONObject();
        try {
            JSONArray dateItems = new JSONArray();
            for (MyDateItem dateItem: myDateItems) {
                JSONObject dateItemJson = new JSONObject();
                dateItemJson.put("name", dateItem.getName());
                dateItemJson.put("notes", dateItem.getNotes());
                dateItemJson.put("type", dateItem.getType());
                dateItemJson.put("uniqueId", dateItem.getUniqueId());

                dateItemJson.put("jdate", dateItem.getJdate());
                dateItemJson.put("gdate", dateItem.getGdate());
                dateItemJson.put("gdateString", dateItem.getGdateString());
                dateItemJson.put("isAfterSunset", dateItem.getIsAfterSunset());
                dateItemJson.put("trash", dateItem.getTrash());
                dateItemJson.put("updated", dateItem.getUpdated());
                dateItems.put(dateItemJson);
            }
            json.put("dateItems", dateItems);
            JSONObject userJson = new JSONObject();
            userJson.put("uid", user.getUid());
            json.put("user", userJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonParser.getJSONFromUrl(saveDates, json);
    }
    
    /**
     * Sends only the user's uid as a request parameter and returns the server's JSON reply
     * unchanged.
     */
    public JSONObject getDates(User user) {
        Map<String,String> p = new HashMap<String, String>();
        p.put("uid", user.getUid());
        return jsonParser.getJSONFromUrl(getDates, p);
    }
    
    /**
     * Counts rows by opening a cursor over every matching row and reading getCount, then closes
     * both the cursor and the database.
     */
    public int getDatesCount() {
    	DBHelper dbHelper = new DBHelper(context);
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
    	  String countQuery = "SELECT  * FROM DATES WHERE NOT date_trash = '1' ";
    	  Cursor cursor = db.rawQuery(countQuery, null);
    	  int len=cursor.getCount();
    	  cursor.close();
    	  db.close();
    	  return len;
    }
	
	/**
	 * Creating a list of dates for the given Jewish day and month. Map by months
	 * @param myDateItems: output map of date items
	 */
	public void createMyDatesListByJDate(Map<Integer, List<MyDateItem>> myDateItems, List<Integer> keys, int day, String month) {
		// Only the map is emptied; keys is not cleared here, so keys from an earlier call stay
		// unless the caller empties the list.
		myDateItems.clear();
        
        DBHelper dbHelper;
        dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Matches both stored forms of the Hebrew date; for day 5 and month "Nisan" the arguments
		// are "5|Nisan" and "5 Nisan". Trashed rows are excluded.
		Cursor cursor = db.query("DATES", null,
                "(date_jdate = ? OR date_jdate = ?) AND date_trash = 0 ",
                new String[] { day + "|" + month, day + " " + month }, null, null, null);
        parceDBOutput(cursor, myDateItems, keys);
        cursor.close();
		db.close();
	}
	
	
	/**
	 * Creating a list of dates to display. Map by months
	 * @param myDateItems: output map of date items
	 */
	public void createMyDatesList(Map<Integer, List<MyDateItem>> myDateItems, List<Integer> keys, boolean isTrash) {
		// With isTrash true the selection is null and every row is returned, trashed ones
		// included; with false only rows with date_trash = 0 are returned.
		myDateItems.clear();
        
        DBHelper dbHelper;
        dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("DATES", null,
                isTrash ? null : " date_trash = 0 ", null, null, null, null);
        parceDBOutput(cursor, myDateItems, keys);
        cursor.close();
		db.close();
	}
	
	/**
	 * Creating a list of dates to display. In one list
	 * @param myDateItems: List of date items
	 */
	public void createMyDatesList(List<MyDateItem> myDateItems, boolean isTrash) {
		// Same selection rule as the grouped variant, but rows are appended in cursor order with
		// no projection into the current year, so items built here get no calendar set.
		myDateItems.clear();
        
        DBHelper dbHelper;
        dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("DATES", null,
    			isTrash ? null : " date_trash = 0 ", null, null, null, null);
        parceDBOutput(cursor, myDateItems);
        cursor.close();
		db.close();
	}
	
	
	/**
	 * Insert new date/update to DB
	 * @param myDateItem: date item
	 */
	public void save(MyDateItem myDateItem) {
        DBHelper dbHelper;
        dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        
        // sqlEscapeString wraps each value in single quotes and doubles any quote inside it, so
        // the values can be placed directly into the SQL text below as string literals.
        String dateName = DatabaseUtils.sqlEscapeString(myDateItem.getName());
        String uniqueId = DatabaseUtils.sqlEscapeString(myDateItem.getUniqueId());
        String dateNotes = DatabaseUtils.sqlEscapeString(myDateItem.getNotes());
        String dateType = DatabaseUtils.sqlEscapeString(myDateItem.getType());
        String dateGdate = DatabaseUtils.sqlEscapeString(myDateItem.getGdate());
        String dateJdate = DatabaseUtils.sqlEscapeString(myDateItem.getJdate());
        DatabaseUtils.sqlEscapeString(myDateItem.getGdateString());
        // Booleans are stored as 1 or 0, the same values createMyDateItem later compares against
        // "1".
        String isAfterSunset = myDateItem.getIsAfterSunset()?"1":"0";
        String isTrash = myDateItem.getTrash()?"1":"0";
        Long dateUpdated = myDateItem.getUpdated();
        
        // Looks up the existing row by unique id; this opens and closes its own separate
        // connection.
        MyDateItem oldDateItem = getMyDateItemByUID(myDateItem);
        if (oldDateItem != null && !oldDateItem.getTrash()) {
        	// Only a strictly newer timestamp overwrites the row: with 1000 stored and 2000
        	// incoming the row is updated, while with 2000 incoming against 2000 stored nothing
        	// changes.
        	if (oldDateItem.getUpdated() < myDateItem.getUpdated()) {
        		SQLiteStatement updateStmt = db.compileStatement(
        				"UPDATE DATES SET " + 
        						"date_name = " + dateName + ", " +
        						"date_notes = " + dateNotes + ", " +
        						"date_type = " + dateType + ", " +
        						"date_gdate = " + dateGdate + ", " +
        						"date_jdate = " + dateJdate + ", " +
        						"date_aftersunset = " + isAfterSunset + ", " +
        						"date_trash = " + isTrash + ", " +
        						"date_updated = " + dateUpdated +
        						" WHERE date_unique_id = " + uniqueId + ";");
        		updateStmt.execute();
        	}
        } else {
        	// Reached when no row with this unique id exists, or when the fetched row reports
        	// itself as trashed.
        	SQLiteStatement insertStmt = db.compileStatement(
            		"INSERT INTO DATES (" + 
	            			"date_name, " +
	            			"date_notes, " +
	            			"date_type, " + 
	            			"date_gdate, " +
	            			"date_jdate, " +
	            			"date_aftersunset, " +
	            			"date_unique_id, " +
	            			"date_trash, " +
	            			"date_updated" +
	            			") VALUES (" + 
	            					dateName + "," +
	            					dateNotes + "," +
	            					dateType + "," + 
	            					dateGdate + "," +
	                				dateJdate + ", " +
	                				isAfterSunset + ", " +
	                				uniqueId + ", " +
	                				isTrash + ", " +
	                				dateUpdated + 
	                              ");");
        	insertStmt.execute();
        }
        db.close();
    }
	
	/**
	 * Create date items from DB list and sorting by map.
	 * @param cursor: SQLite cursor
	 * @param map: output map
	 */
	private void parceDBOutput(Cursor cursor, Map<Integer, List<MyDateItem>> map, List<Integer> keys) {
		// For each row, turns the stored Gregorian date into a Hebrew date, moves it to its next
		// yearly occurrence, stores that occurrence on the item via setCalendar and groups the
		// item by the occurrence's year and month.
		while (cursor.moveToNext()) {
    		MyDateItem dateItem = createMyDateItem(cursor); 
    			/**
    			 * Move the Hebrew date to the current Jewish year; in a non-leap year the month is capped at 12
    			 */
    			String dateParts[] = dateItem.getGdate().split("-");
    			// date_gdate is split on "-" into year, month and day; a value with fewer than
    			// three parts or a non-numeric part throws here and ends the loop.
    			int datePartsYear = Integer.parseInt(dateParts[0]);
    			int datePartsMonth = Integer.parseInt(dateParts[1]);
    			int datePartsDay = Integer.parseInt(dateParts[2]);
    			Calendar now = Calendar.getInstance();
    			JewishCalendar curentJewishCalendar = new JewishCalendar(now);
    			Calendar calendar = new GregorianCalendar(datePartsYear, datePartsMonth, datePartsDay);
    			JewishCalendar jewishCalendar = new JewishCalendar(calendar);
    			// Months after Adar only exist in a leap year. Capping to Adar keeps such dates valid
    			// when the current Jewish year has no extra month.
    			if (!curentJewishCalendar.isJewishLeapYear()) {
    				if (jewishCalendar.getJewishMonth() > JewishCalendar.ADAR) {
    					jewishCalendar.setJewishMonth(JewishCalendar.ADAR);
    				}
    			}
    			// Puts the Hebrew day and month into the current Jewish year; if that falls in an
    			// earlier Gregorian year than today's, the following Jewish year is used instead.
    			jewishCalendar.setJewishYear(curentJewishCalendar.getJewishYear());
    			if (jewishCalendar.getGregorianYear() < now.get(Calendar.YEAR)) {
    				jewishCalendar.setJewishYear(curentJewishCalendar.getJewishYear() + 1);
    			}
    			calendar = new GregorianCalendar(jewishCalendar.getGregorianYear(), 
						 jewishCalendar.getGregorianMonth(), 
						 jewishCalendar.getGregorianDayOfMonth());
    			dateItem.setCalendar(calendar);
	    		// When the projected day is before the current moment, the Jewish year of the date
	    		// one year from now is used, with the same Adar cap applied for that year.
	    		if (calendar.getTimeInMillis() < now.getTimeInMillis()) {
	    			// already passed this year, use the next Jewish year
	    			now.add(Calendar.YEAR, 1);
	    			JewishCalendar newJewishCalendar = new JewishCalendar(now);
	    			if (!newJewishCalendar.isJewishLeapYear()) {
	    				if (jewishCalendar.getJewishMonth() > JewishCalendar.ADAR) {
	    					jewishCalendar.setJewishMonth(JewishCalendar.ADAR);
	    				}
	    			}
	    			jewishCalendar.setJewishYear(newJewishCalendar.getJewishYear());
	    			dateItem.setCalendar(new GregorianCalendar(jewishCalendar.getGregorianYear(), 
	    						 jewishCalendar.getGregorianMonth(), 
	    						 jewishCalendar.getGregorianDayOfMonth()));
	    		}
	    		// Builds the grouping key as Gregorian year times 100 plus the month value; year
	    		// 2024 with month value 3 gives 202403.
	    		int mapKey = jewishCalendar.getGregorianYear() * 100 + jewishCalendar.getGregorianMonth();
	    		// Each key is added to keys only once, the first time it is seen, so keys keeps
	    		// the order in which the months first occur in the cursor.
	    		if (!map.containsKey(mapKey)) {
	    			map.put(mapKey, new ArrayList<MyDateItem>());
	    			keys.add(mapKey);
	    		}
	    		List<MyDateItem> curList = map.get(mapKey);
	    		curList.add(dateItem);
	    		map.put(jewishCalendar.getGregorianMonth(), curList);
		}
	}
	
	/**
	 * Create date items from DB list
	 * @param cursor: SQLite cursor
	 * @param list: output list
	 */
	private void parceDBOutput(Cursor cursor, List<MyDateItem> list) {
		// Builds plain items in cursor order, without the year projection that the grouped variant
		// performs.
		while (cursor.moveToNext()) {
    		list.add(createMyDateItem(cursor));
		}
	}
	
	/**
	 * Create date item from current cursor
	 * @param cursor: DB cursor
	 * @return dateItem: MyDateItem object
	 */
	private MyDateItem createMyDateItem(Cursor cursor) {
		// Reads every column of the current cursor row into a new MyDateItem; the cursor must
		// already be positioned on a row.
		String gdateString;
		String name = cursor.getString(cursor.getColumnIndex("date_name"));
        String notes = cursor.getString(cursor.getColumnIndex("date_notes"));
        String type = cursor.getString(cursor.getColumnIndex("date_type"));
        String jdate = cursor.getString(cursor.getColumnIndex("date_jdate"));
        String isAfterSunset = cursor.getString(cursor.getColumnIndex("date_aftersunset"));
        String gdate = cursor.getString(cursor.getColumnIndex("date_gdate"));
        String uniqueId = cursor.getString(cursor.getColumnIndex("date_unique_id"));
        String isTrash = cursor.getString(cursor.getColumnIndex("date_trash"));
        Long updated = cursor.getLong(cursor.getColumnIndex("date_updated"));
        
		// Expects date_gdate as three "-"-separated numbers, as in "2020-3-15"; any other shape
		// throws here.
		String dateParts[] = gdate.split("-");
		int datePartsYear = Integer.parseInt(dateParts[0]);
		int datePartsMonth = Integer.parseInt(dateParts[1]);
		int datePartsDay = Integer.parseInt(dateParts[2]);
		
		// DisplayData turns the parsed day, month and year into the civil date text shown for the
		// item.
		DisplayData displayDate = new DisplayData(context).cday(datePartsDay).cmonth(datePartsMonth).cyear(datePartsYear);
		gdateString = displayDate.getOuputCivil();
        
        String id = cursor.getString(cursor.getColumnIndex("_id"));
        MyDateItem dateItem = new MyDateItem();
        dateItem.setName(name);
        dateItem.setNotes(notes);
        dateItem.setType(type);
        // Stored Hebrew dates may use "|" as the separator; the item always gets the space form,
        // so "5|Nisan" becomes "5 Nisan".
        dateItem.setJdate(jdate.replace("|", " "));
        dateItem.setGdateString(gdateString);
        dateItem.setGdate(gdate);
        dateItem.setId(id);
        dateItem.setUniqueId(uniqueId);
        // Only the exact string "1" counts as true for both flags; any other stored value reads as
        // false.
        dateItem.setIsAfterSunset(isAfterSunset.equals("1"));
        dateItem.setTrash(isTrash.equals("1"));
        dateItem.setUpdated(updated);
        return dateItem;
	}
	
	
	/**
	 * Check is date item exists in DB
	 * @param myDateItem: MyDateItem object
	 * @return isExists: boolean
	 */
	public Boolean isDateItemExistsInDB(MyDateItem myDateItem) {
		// Any row with the same unique id counts, whether or not it is trashed.
		return getMyDateItemByUID(myDateItem) != null;
	}
	
	/**
	 * Get date item from DB by id value
	 * @param myDateItem: MyDateItem object
	 * @return dateItem: MyDateItem object
	 */
	public MyDateItem getMyDateItem(MyDateItem myDateItem) {
		// The id is placed into the query as it stands, without escaping.
		return getMyDateItemFromDB("SELECT  * FROM DATES WHERE _id = " + myDateItem.getId());
	}
	
	/**
	 * Get date item from DB by date items unique id value
	 * @param myDateItem: MyDateItem object
	 * @return dateItem: MyDateItem object
	 */
	public MyDateItem getMyDateItemByUID(MyDateItem myDateItem) {
		// String.valueOf turns a null unique id into the text "null", which is then escaped and
		// quoted like any other value.
		return getMyDateItemFromDB("SELECT  * FROM DATES WHERE date_unique_id = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(myDateItem.getUniqueId())));
	}
	
	/**
	 * Get date item from DB by query
	 * @param query: DB query
	 * @return dateItem: MyDateItem object
	 */
	private MyDateItem getMyDateItemFromDB(String query) {
		// Builds an item from the first row the query returns and ignores any further rows;
		// returns null when the query yields no rows.
		MyDateItem dateItem = null;
		DBHelper dbHelper;
        dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToNext()) {
			String dateName = cursor.getString(cursor.getColumnIndex("date_name"));
	        String dateNotes = cursor.getString(cursor.getColumnIndex("date_notes"));
	        String dateType = cursor.getString(cursor.getColumnIndex("date_type"));
	        String dateJdate = cursor.getString(cursor.getColumnIndex("date_jdate"));
	        String dateisAfterSunset = cursor.getString(cursor.getColumnIndex("date_aftersunset"));
	        String dateGdate = cursor.getString(cursor.getColumnIndex("date_gdate"));
	        String dateUniqueId = cursor.getString(cursor.getColumnIndex("date_unique_id"));
	        Long dateUpdated = cursor.getLong(cursor.getColumnIndex("date_updated"));
	        
			String dateParts[] = dateGdate.split("-");
			int datePartsYear = Integer.parseInt(dateParts[0]);
			int datePartsMonth = Integer.parseInt(dateParts[1]);
			int datePartsDay = Integer.parseInt(dateParts[2]);
			
			DisplayData displayDate = new DisplayData(context).cday(datePartsDay).cmonth(datePartsMonth).cyear(datePartsYear);
			String outputCivil = displayDate.getOuputCivil();
			dateItem = new MyDateItem();
			dateItem.setName(dateName);
			dateItem.setNotes(dateNotes);
			dateItem.setType(dateType);
			dateItem.setJdate(dateJdate.replace("|", " "));
			dateItem.setGdateString(outputCivil);
			dateItem.setGdate(dateGdate);
			dateItem.setUniqueId(dateUniqueId);
			dateItem.setId(cursor.getString(cursor.getColumnIndex("_id")));
			dateItem.setIsAfterSunset(dateisAfterSunset.equals("1"));
			dateItem.setUpdated(dateUpdated);
		}
		cursor.close();
		db.close();
		return dateItem;
	}
	
	/**
	 * Delete date from DB
	 * @param myDateItem: MyDateItem object
	 */
	public void delete(MyDateItem myDateItem) {
        DBHelper dbHelper;
        dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Removes the row permanently, unlike trash, which only flags it.
        db.delete("DATES", "_id=" + myDateItem.getId(), null);
        db.close();
	}
	
	/**
	 * Move date item to trash
	 * @param myDateItem: date item object
	 */
	public void trash(MyDateItem myDateItem) {
        DBHelper dbHelper;
        dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Sets the trash flag and stamps date_updated with the current time in milliseconds, so
        // the row now compares as newer against any copy carrying an older timestamp in save's
        // check.
        SQLiteStatement updateStmt = db.compileStatement("UPDATE DATES SET date_trash = 1, date_updated = " + Calendar.getInstance().getTimeInMillis() + " WHERE _id = " + myDateItem.getId() + ";");
		updateStmt.execute();
        db.close();
    }

}
