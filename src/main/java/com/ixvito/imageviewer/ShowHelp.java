/*
 * Shows the bundled HTML help in a WebView, loading a translated page for six language codes and
 * the default page otherwise. The activity closes at once if the layout has no WebView.
 */
package com.ixvito.imageviewer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;

public class ShowHelp extends Activity
{
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
    	SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
    	if(prefs.getBoolean("AutoRotate", true))
    		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		WebView myWebView=(WebView)findViewById(R.id.helpView);
		if(myWebView==null)
		{
			finish();
			return;
		}
		String url="file:///android_asset/fivhelp";
		if(Play.language!=null)
			if(Play.language.equals("ru")||Play.language.equals("pt")||Play.language.equals("es")||Play.language.equals("fr")||Play.language.equals("de")||Play.language.equals("it"))
				url=url.concat(Play.language);
		url=url.concat(".html");
		myWebView.loadUrl(url);
	}
}
