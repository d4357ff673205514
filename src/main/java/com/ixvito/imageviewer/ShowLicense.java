/*
 * Activity whose only visible content is the EULA dialog built from R.layout.eula. Agree, disagree
 * and cancel are each handled by a listener given this activity, so what happens after the user
 * answers is decided by those listeners. Like the other screens, it follows the sensor orientation
 * unless "AutoRotate" is off.
 */
package com.ixvito.imageviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

public class ShowLicense extends Activity
{
	// Pop up a dialog box and ask the user 
	// to agree to the EULA conditions
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
    	SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
    	if(prefs.getBoolean("AutoRotate", true))
    		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		LayoutInflater inflater=LayoutInflater.from(this);
		// Inflated without a parent because the dialog supplies the container.
		View inphoneCountry=inflater.inflate(R.layout.eula, null);
		AlertDialog.Builder alertBuilder=new AlertDialog.Builder(this);
		alertBuilder.setTitle("Fast Image Viewer EULA");
		alertBuilder.setIcon(R.drawable.settings);
		alertBuilder.setView(inphoneCountry);
		LicenseCancelListener listener=new LicenseCancelListener(this);
		// Cancelling the dialog, e.g. with the back key, goes to its own listener rather than to
		// either button.
		alertBuilder.setOnCancelListener(listener);
		alertBuilder.setPositiveButton(getString(R.string.agree),new LicenseAcceptListener(this));
		alertBuilder.setNegativeButton(getString(R.string.disagree),new LicenseDeclineListener(this));
		alertBuilder.create();
		alertBuilder.show();
	}
}
