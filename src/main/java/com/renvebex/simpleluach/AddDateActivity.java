/*
 * Creates or edits one row of the DATES table and shows its Gregorian and Hebrew dates side by
 * side. onCreate takes the Gregorian date from today, from a "MyDate" extra, or from the stored
 * row when a "MyDateItem" extra is present. getOuput turns cyear/cmonth/cday, pushed one day later
 * when after_sunset is set, into a Hebrew date, displays both and stores hday and hmonthName.
 * save() reads those fields, so getOuput must have run for the current date first. save() then
 * writes an UPDATE or INSERT and finishes with RESULT_OK.
 */
package com.renvebex.simpleluach;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renvebex.simpleluach.baseactivities.BaseActionBarActivity;
import com.renvebex.simpleluach.db.Constants;
import com.renvebex.simpleluach.db.DBHelper;
import com.renvebex.simpleluach.items.MyDateItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import com.kosherjava.zmanim.ZmanimCalendar;
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.kosherjava.zmanim.util.GeoLocation;

public class AddDateActivity extends BaseActionBarActivity implements Constants, DatePickerDialog.OnDateSetListener {
	
	public final static String TAG = "add_date";
	DBHelper mChaekDB;

    
    /**
     * Hebrew date of the selected day, written only by getOuput; save() uses hday and hmonthName
     * to build date_jdate.
     */
    public int hyear;
    public int hmonth;
    public String hmonthName;
    public int hday;
	
	/**
	 * Snapshot of the Hebrew day and month taken once in onCreate, after the first getOuput call.
	 */
	public int oldhday;
    public String oldhmonthName;
   
    /**
     * Selected Gregorian date; cmonth is zero-based like Calendar.MONTH and the DatePicker month,
     * and is saved that way, so a January date is stored with 0 as its middle field.
     */
    public int  cyear;
    public int  cmonth;
    public int  cday;
	
	static final int DATE_DIALOG_ID = 0;
	public static final String PREFS_NAME = "simpleluach"; 
	
	MyDateItem myDateItem;
	
	EditText etName;
	EditText etNotes;
	CheckBox afterSunset;
	private Spinner typeSpinner;
	private String myDate;
	/**
	 * 0 or 1 mirroring the checkbox; it is stored in date_aftersunset and makes getOuput use the
	 * next day's Hebrew date.
	 */
	int after_sunset = 0;
	Toolbar actionBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addyahrtzeit);
		
		// A non-null item puts the screen in edit mode, which makes save() issue an UPDATE instead
		// of an INSERT.
		myDateItem = (MyDateItem)getIntent().getSerializableExtra("MyDateItem");
		myDate = getIntent().getStringExtra("MyDate");
		
		actionBar = (Toolbar) findViewById(R.id.action_bar); 
		actionBar.setNavigationOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				// The navigation arrow leaves without saving and reports RESULT_CANCELED.
				Result(false);
			}  
		});
		
		setSupportActionBar(actionBar);
		
		mChaekDB = new DBHelper(getApplicationContext());
		
		// Today's date is the default when neither extra supplies one.
		final Calendar c = Calendar.getInstance();
        cyear  = c.get(Calendar.YEAR);
        cmonth = c.get(Calendar.MONTH);
        cday   = c.get(Calendar.DAY_OF_MONTH);
		
        // "MyDate" is split on dashes; its first field becomes the day and its second the month,
        // and a non-numeric field throws NumberFormatException.
        if (myDate != null){
	        String[] myDates = myDate.split("-");
	        cyear = Integer.parseInt(myDates[1]);
	        cyear = Integer.parseInt(myDates[2]);
	        cmonth = Integer.parseInt(myDates[1]);
	        cday = Integer.parseInt(myDates[0]);
        }
		
		etName = (EditText) findViewById(R.id.name);
		etNotes = (EditText) findViewById(R.id.notes);
		afterSunset = (CheckBox) findViewById(R.id.afterSunset);
		
		typeSpinner =  (Spinner) findViewById(R.id.type);
		
		
		// Each toggle re-derives the flag from the checkbox and redraws the dates, so the Hebrew
		// date shifts by one day at once.
		afterSunset.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
					after_sunset = 0;
				if (afterSunset.isChecked()){
					after_sunset = 1;
				}
				getOuput();
			}
		});
		
		
		// Edit mode loads the row matching the item's id; if no row matches, the fields stay empty
		// and the date from the lines above is kept.
		if (myDateItem != null){
			DBHelper mChaekDB = new DBHelper(getApplicationContext());
			SQLiteDatabase db = mChaekDB.getReadableDatabase();
			Cursor dbCursor =  db.query("DATES", null,
					"_id = " + myDateItem.getId(), null, null, null, null );
			
			String name = "";
			String notes = "";
			String type = "";
			String date = "";
			
			if (dbCursor.moveToNext()) {
				name = dbCursor.getString(dbCursor.getColumnIndex("date_name"));
				notes = dbCursor.getString(dbCursor.getColumnIndex("date_notes"));
				type = dbCursor.getString(dbCursor.getColumnIndex("date_type"));
				dbCursor.getString(dbCursor.getColumnIndex("date_jdate"));
				date = dbCursor.getString(dbCursor.getColumnIndex("date_gdate"));
				after_sunset = dbCursor.getInt(dbCursor.getColumnIndex("date_aftersunset"));
				
				// date_gdate was written by save() as year-month-day with a zero-based month, so
				// the parts go straight back into the Calendar fields.
				String[] dates = date.split("-");
				
				cyear = Integer.parseInt(dates[0]);
		        cmonth = Integer.parseInt(dates[1]);
		        cday = Integer.parseInt(dates[2]);
			}
		
			
			dbCursor.close();
			 
			db.close();
			
			etName.setText(name);
			etNotes.setText(notes);
			
			String[] types = getResources().getStringArray(R.array.date_types_arrays);
			
			// Finds the spinner position whose label equals the stored type, ignoring case; with
			// no match, i ends up equal to the array length.
			int i = 0;
			for (String string : types) {
				if (string.equalsIgnoreCase(type)){
					break;
				}
				i++;
			}
			typeSpinner.setSelection(i);
			Log.d(TAG,"After sunset: "+after_sunset);
			// after_sunset already comes from the row; checking the box fires the listener, which
			// recomputes the displayed dates.
			if (after_sunset > 0){
				afterSunset.setChecked(true);
			}
		}
		
		// Fills hday and hmonthName for the initial date; the snapshot below and save() both
		// depend on this call.
		getOuput();
		
		
		oldhday = hday;
		oldhmonthName = hmonthName;
		
		FloatingActionButton myFab = (FloatingActionButton) findViewById(R.id.myFAB);
		myFab.setOnClickListener(new View.OnClickListener() { 
	        @Override 
	        public void onClick(View v) { 
	        	save();
	        } 
	    });
	}
	
	public void callIntent(View caller) {
		Log.d(TAG, "ID:" + caller.getId());
		switch (caller.getId()){
		case R.id.button:
			// The picker opens on the current date fields; a chosen date replaces them and is also
			// written to preferences as "year", "month" and "day".
			DatePickerDialog dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					cyear = year;
		            cmonth = month;
		            cday = day;
					
					SharedPreferences settings = getSharedPreferences(PREFS_NAME,  MODE_PRIVATE);
					SharedPreferences.Editor prefsEditor = settings.edit();
					
					prefsEditor.putInt("year", cyear);
					prefsEditor.putInt("month", cmonth);
					prefsEditor.putInt("day", cday);
					// commit() writes synchronously before the display is refreshed.
					prefsEditor.commit();
					getOuput();
				}
			}, cyear, cmonth, cday);
			dialog.setTitle(R.string.Calendar);
			dialog.setMessage(getResources().getString(R.string.selectMonth));
			dialog.show();
			break;
		case R.id.ok:
			save();
			break;
		}
	}
	
	
	/**
	 * Builds the Gregorian label as "dd MMMM, year" and the Hebrew label as "day month, year", and
	 * writes both on two lines of the date view.
	 */
	public void getOuput() {
		final SimpleDateFormat printFormat = new SimpleDateFormat("dd MMMM");
		
		// GregorianCalendar takes the zero-based month directly and gives midnight local time of
		// the selected day.
		Calendar now = new GregorianCalendar(cyear,cmonth,cday);
		
		Date date = new Date(now.getTimeInMillis());
		String doDate = printFormat.format(date) + ", "+cyear;
		
		Calendar c = Calendar.getInstance();
		int myyear  = c.get(Calendar.YEAR);
		int mymonth  = c.get(Calendar.MONTH);
		int myday  = c.get(Calendar.DAY_OF_MONTH);

		// Only when the selected day is today, builds a ZmanimCalendar from the saved location,
		// timezone and coordinates, with fixed fallbacks for each missing preference.
		if (myyear == cyear && mymonth == cmonth && myday == cday){
			SharedPreferences pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			String locationName = pref.getString("location", "Tallinn, Estonia");
	        double latitude = Double.parseDouble (pref.getString ("lat",  "59.43695"));
	        double longitude = Double.parseDouble (pref.getString ("lng", "24.75352"));
	        TimeZone tz = TimeZone.getTimeZone (pref.getString ("timeZone", "Europe/Tallinn"));
			GeoLocation geoLocation = new GeoLocation (locationName, latitude, longitude, 0, tz);
			ZmanimCalendar zmanim = new ZmanimCalendar(geoLocation);
			zmanim.getSeaLevelSunset();
			zmanim.setCalendar(now);
		}

		// A Jewish day begins at sunset, so an event on the evening of day N takes the Hebrew date
		// of day N+1.
		if (after_sunset>0){
			now.add(Calendar.DATE, 1);
		}
		
		JewishCalendar jewC = new JewishCalendar();
		jewC.setDate(now);
		HebrewDateFormatter hdf = new HebrewDateFormatter();  
		int hday = jewC.getJewishDayOfMonth();
		String hmonthName = hdf.formatMonth(jewC);
		String hdate = hday + " " + hmonthName + ", " + jewC.getJewishYear();
		
		TextView tdate = (TextView) findViewById(R.id.date);
		tdate.setText(hdate + "\n" + doDate);
		
		
		// Kept in fields so that save() and the onCreate snapshot see the latest conversion.
		hyear = jewC.getJewishYear();
		hmonth = jewC.getJewishMonth();
	    this.hmonthName = hmonthName;
	    this.hday = jewC.getJewishDayOfMonth();
	  
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	
	/**
	 * Always finishes the activity; b chooses RESULT_OK or RESULT_CANCELED for the caller.
	 */
	public void Result(boolean b){
		Intent retIntent = new Intent();
		if (b){
			setResult(RESULT_OK, retIntent);
		}else{
	    setResult(RESULT_CANCELED, retIntent);
		}
	    finish();
	}
	
	private void save(){
		etName = (EditText) findViewById(R.id.name);
		etNotes = (EditText) findViewById(R.id.notes);

		 String date = "\n" + hday + "|" + hmonthName + "|<p>" + etName.getText() + ":"+ etNotes.getText() + "</p>";
		 after_sunset = 0;
		 if (afterSunset.isChecked()){
			 after_sunset = 1;
		 }
		 Calendar now = Calendar.getInstance();

     	
		SQLiteDatabase db = mChaekDB.getReadableDatabase();
		String gdate = cyear + "-" + cmonth + "-" + cday;
		// sqlEscapeString wraps the text in single quotes and doubles any quotes inside it, so
		// these values go into the SQL without added quotes.
		String name = DatabaseUtils.sqlEscapeString(etName.getText().toString());
		String notes = DatabaseUtils.sqlEscapeString(etNotes.getText().toString());
		int trash = 0;
		Long unixTime =  now.getTimeInMillis();
		SQLiteStatement stmt;
		// With no selection the position is -1, and the type stays "event".
		int typeIndex = typeSpinner.getSelectedItemPosition();
		String[] types = getResources().getStringArray(R.array.date_types_arrays);
		String type = "event";
		if (typeIndex >= 0) type = types[typeIndex];
		type = DatabaseUtils.sqlEscapeString(type);
		
		// Edit mode updates the row by id and refreshes date_updated; otherwise a new row is
		// inserted.
		if (myDateItem != null){
			String sql = "UPDATE DATES " +
					"SET date_name = "+name+", date_notes = "+notes+", date_type = "+type+"," +
					" date_gdate = \'"+gdate+"\', date_jdate = \'"+hday+ " "+hmonthName+"\', date_aftersunset = "+after_sunset+", " +
					 " date_updated = "+unixTime +" "+
					" WHERE _id = \'"+myDateItem.getId()+"\';";
			stmt = db.compileStatement(sql);
			
		}else{
			// A new row gets the current milliseconds as a string in date_unique_id and as a
			// number in date_updated, with date_trash set to 0.
			String sql = "INSERT INTO DATES (date_name, date_notes, date_type, date_gdate, date_jdate, date_aftersunset, date_unique_id, date_trash, date_updated) VALUES " +
					" ("+name+"" +
							","+notes+"" +
					","+type+",\'"+gdate+"\',\'"+hday+ " "+hmonthName+"\', "+after_sunset+", '"+now.getTimeInMillis()+"', "+trash+","+unixTime+");";
			stmt = db.compileStatement(sql);
		}
		// After the statement runs, the toast is shown, the database is closed and the activity
		// finishes with RESULT_OK.
		stmt.execute();
		Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
		db.close();
		Result(true);
     
	}
}
