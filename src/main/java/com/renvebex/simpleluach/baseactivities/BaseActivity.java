/*
 * Supplies empty network-state and task hooks on a plain Activity.
 */
package com.renvebex.simpleluach.baseactivities;

import android.app.Activity;

public class BaseActivity  extends Activity {
	
	public void setNetworkState(Boolean state) {}
	public void startTask(){}
}
