/*
 * Locks an activity to landscape when the device model string contains either of two fixed
 * substrings, and to portrait for every other model, logging the model in each case.
 */
package com.symbol.msp.client;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.Log;

public class SetOrientation {
	static public void modelSetOrientation(Activity activity) {
		
		Log.v("SetOrientation", "modelSetOrientation:0 ["+Build.MODEL+"]");
		
		if( Build.MODEL.contains("Xoom") || Build.MODEL.contains("ET1") )
		{
			Log.v("SetOrientation", "modelSetOrientation:2 ["+Build.MODEL+"]");
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
		{
			Log.v("SetOrientation", "modelSetOrientation:1 ["+Build.MODEL+"]");
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		return;
	}
}
