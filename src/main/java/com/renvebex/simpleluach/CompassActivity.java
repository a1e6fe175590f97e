/*
 * Shows a compass dial and an arrow turned toward a fixed target point. onCreate reads the device
 * position through GPSTracker when location permission is granted, and computes the bearing to the
 * target once. onResume and onPause register and unregister the orientation sensor. Each reading
 * animates the dial to minus the heading and the arrow to the bearing minus the heading, starting
 * from the angles stored by the previous reading.
 */
package com.renvebex.simpleluach;

import android.Manifest;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.renvebex.simpleluach.baseactivities.BaseActionBarActivity;
import com.renvebex.simpleluach.common.helpers.GPSTracker;
import com.renvebex.simpleluach.helpers.Helpers;

public class CompassActivity extends BaseActionBarActivity implements SensorEventListener {
	Toolbar actionBar;
	Helpers helpers;

	private ImageView imageCompass;
	private ImageView imageArrow;
	private float currentDegree = 0f, currentDegreeArrow = 0f;

	private SensorManager mSensorManager;
	TextView tvHeading;
	/**
	 * Remain 0 unless GPS gives a position; headingJerusalem then also stays 0, so the arrow turns
	 * with the dial's north.
	 */
	Double lat = 0.0,lng = 0.0;
	float headingJerusalem = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compass);
		actionBar = (Toolbar) findViewById(R.id.action_bar);
		actionBar.setTitle(R.string.Compass);
		actionBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CompassActivity.this.finish();
			}
		});

		setSupportActionBar(actionBar);

		imageCompass = (ImageView) findViewById(R.id.imageViewCompass);
		imageArrow = (ImageView) findViewById(R.id.imageViewArrow);

		tvHeading = (TextView) findViewById(R.id.tvHeading);
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		helpers = new Helpers(this);

		if (helpers.checkLocationPermission()){
			GPSTracker gps = new GPSTracker(this);
			if (gps.canGetLocation()){
				double latitude = gps.getLatitude();
				double longitude = gps.getLongitude();
				this.lat = latitude;
				this.lng = longitude;

				// The bearing is computed once here, so a change of position while the screen is
				// open does not move the arrow target.
				headingJerusalem = Helpers.bearing(lat, lng, 31.7767189, 35.2323198);
			}
		}else{ //Need to accept android permissions. 
			// Asks for fine location with request code 1; in this onCreate run no position or
			// bearing is read.
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},1);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.location:
				this.helpers.setLocation(true);
				// falls through to the default handling
			default:
				return super.onOptionsItemSelected(item);
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // For TYPE_ORIENTATION, values[0] is the azimuth in degrees, which onSensorChanged reads;
        // SENSOR_DELAY_GAME gives frequent updates.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_GAME);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Stops sensor callbacks while the screen is not in the foreground.
    	mSensorManager.unregisterListener(this);
    }

	@Override
	public void onSensorChanged(SensorEvent event) {

		// get the angle around the z-axis rotated
		float degree = Math.round(event.values[0]);
		tvHeading.setText("Heading: " + Float.toString(degree) + " degrees");

		// create a rotation animation (reverse turn degree degrees)
		RotateAnimation ra = new RotateAnimation(currentDegree, -degree,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		// how long the animation will take place
		ra.setDuration(210);

		// keep the final rotation after the animation ends
		ra.setFillAfter(true);

		// Start the animation
		imageCompass.startAnimation(ra);
		// Stored so the next animation starts from the angle this one ends on, instead of jumping
		// back from zero.
		currentDegree = -degree;

		// Arrow angle is the bearing minus the heading: with a bearing of 135 and a heading of 90,
		// the arrow ends at 45 degrees.
		RotateAnimation ra2 = new RotateAnimation(currentDegreeArrow, headingJerusalem-degree,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ra2.setDuration(210);
		ra2.setFillAfter(true);
		imageArrow.startAnimation(ra2);
		currentDegreeArrow = headingJerusalem-degree;

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

}
