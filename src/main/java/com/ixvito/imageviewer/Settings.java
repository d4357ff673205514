/*
 * Screen of viewer options. onCreate loads each check box and spinner from the default
 * SharedPreferences, each with its own default, and all check boxes share one CheckToggleListener.
 * onPause writes every value back in a single commit, so a key added in one method has to be added
 * in the other with the same spelling. Defaults appear only in onCreate; a key never saved keeps
 * that default until the first pause.
 */
package com.ixvito.imageviewer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;

public class Settings extends Activity
{
	private Spinner				sortBySpinner;
	private Spinner				fileViewSpinner;
	private Spinner				slideDelaySpinner;
	private Spinner				transitionSpinner;
	private Spinner				shareSizeSpinner;
	private Button				actionButton;
	
	private CheckedTextView		trackEventsBox;
	private CheckedTextView		showAnimationsBox;
	private CheckedTextView		ignoreErrorsBox;
	private CheckedTextView		stretchThumbBox;
	
	private CheckedTextView		smoothScalingBox;
	private CheckedTextView		zoomControlsBox;
	private CheckedTextView		tapFitWidthBox;
	
	private CheckedTextView		showNameBox;
	private CheckedTextView		loopSlideshowBox;
	private CheckedTextView		stretchSlidesBox;
	private CheckedTextView		force16bppBox;
	private CheckedTextView		recentListBox;
	private CheckedTextView		randomPlaybackBox;
	private CheckedTextView		autoRotateBox;
	private CheckedTextView		shareExifBox;
	
	private ArrayAdapter		sortByAdapter;
	private ArrayAdapter		fileViewAdapter;
	private ArrayAdapter		slideDelayAdapter;
	private ArrayAdapter		transitionAdapter;
	private ArrayAdapter		shareSizeAdapter;
	private SharedPreferences	prefs;
	
	private View.OnClickListener	buttonClickListener=new OpenDefineKeysListener(this);	
	private View.OnClickListener	checkClickListener=new CheckToggleListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Devices without multitouch get zoom controls on by default below.
		boolean singleTouch=!getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
		setContentView(R.layout.settings);
		TextView mainView=(TextView)findViewById(R.id.mainMenu);
		if(mainView!=null)
			mainView.setBackgroundColor(Play.backgroundColor+0xFF000000);
    	prefs=PreferenceManager.getDefaultSharedPreferences(this);
    	// The same "AutoRotate" setting that this screen edits decides whether it follows the
    	// sensor orientation.
    	if(prefs.getBoolean("AutoRotate", true))
    		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		actionButton=(Button)findViewById(R.id.button_actions);
		// The layout may lack this button, so it is checked before use.
		if(actionButton!=null)
			actionButton.setOnClickListener(buttonClickListener);
		trackEventsBox=(CheckedTextView)findViewById(R.id.cbTrackEvents);
		trackEventsBox.setChecked(prefs.getBoolean("TrackEvents", true));
		trackEventsBox.setOnClickListener(checkClickListener);
		showAnimationsBox=(CheckedTextView)findViewById(R.id.cbShowAnimations);
		showAnimationsBox.setChecked(prefs.getBoolean("ShowAnimations", true));
		showAnimationsBox.setOnClickListener(checkClickListener);
		stretchThumbBox=(CheckedTextView)findViewById(R.id.cbStretchThumbs);
		stretchThumbBox.setChecked(prefs.getBoolean("StretchThumb", true));
		stretchThumbBox.setOnClickListener(checkClickListener);
		ignoreErrorsBox=(CheckedTextView)findViewById(R.id.cbIgnoreErrors);
		ignoreErrorsBox.setChecked(prefs.getBoolean("IgnoreErrors", true));
		ignoreErrorsBox.setOnClickListener(checkClickListener);
		smoothScalingBox=(CheckedTextView)findViewById(R.id.cbSmoothScaling);
		smoothScalingBox.setChecked(prefs.getBoolean("SmoothScaling",false));
		smoothScalingBox.setOnClickListener(checkClickListener);
		zoomControlsBox=(CheckedTextView)findViewById(R.id.cbZoomControls);
		zoomControlsBox.setChecked(prefs.getBoolean("ZoomControls",singleTouch));
		zoomControlsBox.setOnClickListener(checkClickListener);
		tapFitWidthBox=(CheckedTextView)findViewById(R.id.cbSetFitWidth);
		tapFitWidthBox.setChecked(prefs.getBoolean("TapFitWidth",false));
		tapFitWidthBox.setOnClickListener(checkClickListener);
		showNameBox=(CheckedTextView)findViewById(R.id.cbShowName);
		showNameBox.setChecked(prefs.getBoolean("ShowName",true));
		showNameBox.setOnClickListener(checkClickListener);
		loopSlideshowBox=(CheckedTextView)findViewById(R.id.cbLoopSlideshow);
		loopSlideshowBox.setChecked(prefs.getBoolean("LoopSlideshow",false));
		loopSlideshowBox.setOnClickListener(checkClickListener);
		stretchSlidesBox=(CheckedTextView)findViewById(R.id.cbStretchSlides);
		stretchSlidesBox.setChecked(prefs.getBoolean("StretchSlides",true));
		stretchSlidesBox.setOnClickListener(checkClickListener);
		force16bppBox=(CheckedTextView)findViewById(R.id.cb16bpp);
		force16bppBox.setChecked(prefs.getBoolean("Force16bpp",false));
		force16bppBox.setOnClickListener(checkClickListener);
		randomPlaybackBox=(CheckedTextView)findViewById(R.id.cbRandomPlayback);
		randomPlaybackBox.setChecked(prefs.getBoolean("RandomPlayback",false));
		randomPlaybackBox.setOnClickListener(checkClickListener);
		autoRotateBox=(CheckedTextView)findViewById(R.id.cbAutoRotate);
		autoRotateBox.setChecked(prefs.getBoolean("AutoRotate",true));
		autoRotateBox.setOnClickListener(checkClickListener);
		shareExifBox=(CheckedTextView)findViewById(R.id.cbShareExif);
		shareExifBox.setChecked(prefs.getBoolean("ShareEXIF",true));
		shareExifBox.setOnClickListener(checkClickListener);
		// With an RGB_565 display the 16 bpp box is forced on and locked, so onPause stores true
		// for Force16bpp.
		if(Play.pixelFormat==PixelFormat.RGB_565)
		{
			force16bppBox.setChecked(true);
			force16bppBox.setEnabled(false);
		}
		recentListBox=(CheckedTextView)findViewById(R.id.cbEnableList);
		recentListBox.setChecked(prefs.getBoolean("RecentList",false));
		recentListBox.setOnClickListener(checkClickListener);
		// Spinners store item positions, not values, so the order of each resource array decides
		// what a saved number means.
		sortBySpinner=(Spinner)findViewById(R.id.sortbySpinner);
    	sortByAdapter=ArrayAdapter.createFromResource(this,R.array.sort_by,android.R.layout.simple_spinner_item);
    	sortByAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sortBySpinner.setAdapter(sortByAdapter);
		sortBySpinner.setSelection(prefs.getInt("SortBy",0));
		fileViewSpinner=(Spinner)findViewById(R.id.fileviewSpinner);
    	fileViewAdapter=ArrayAdapter.createFromResource(this,R.array.file_view,android.R.layout.simple_spinner_item);
    	fileViewAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fileViewSpinner.setAdapter(fileViewAdapter);
		// The file view defaults to position 3 and the slideshow delay to position 1.
		fileViewSpinner.setSelection(prefs.getInt("FileView",3));
		slideDelaySpinner=(Spinner)findViewById(R.id.slideDelaySpinner);
    	slideDelayAdapter=ArrayAdapter.createFromResource(this,R.array.slide_delays,android.R.layout.simple_spinner_item);
    	slideDelayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		slideDelaySpinner.setAdapter(slideDelayAdapter);
		slideDelaySpinner.setSelection(prefs.getInt("SSDelay",1));
		transitionSpinner=(Spinner)findViewById(R.id.transitionSpinner);
    	transitionAdapter=ArrayAdapter.createFromResource(this,R.array.slide_transitions,android.R.layout.simple_spinner_item);
    	transitionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		transitionSpinner.setAdapter(transitionAdapter);
		transitionSpinner.setSelection(prefs.getInt("SSTransition",0));
		shareSizeSpinner=(Spinner)findViewById(R.id.shareSizeSpinner);
    	shareSizeAdapter=ArrayAdapter.createFromResource(this,R.array.share_size,android.R.layout.simple_spinner_item);
    	shareSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		shareSizeSpinner.setAdapter(shareSizeAdapter);
		shareSizeSpinner.setSelection(prefs.getInt("ShareSize",0));
	}

	@Override
	public void onPause()
	{
		SharedPreferences.Editor		editor;
		// prefs was set in onCreate; commit() writes synchronously on the main thread before the
		// pause completes.
		editor=prefs.edit();
		editor.putInt("SortBy",sortBySpinner.getSelectedItemPosition());
		editor.putInt("FileView",fileViewSpinner.getSelectedItemPosition());
		editor.putInt("SSDelay",slideDelaySpinner.getSelectedItemPosition());
		editor.putInt("SSTransition",transitionSpinner.getSelectedItemPosition());
		editor.putInt("ShareSize",shareSizeSpinner.getSelectedItemPosition());
		editor.putBoolean("TrackEvents",trackEventsBox.isChecked());
		editor.putBoolean("ShowAnimations",showAnimationsBox.isChecked());
		editor.putBoolean("IgnoreErrors",ignoreErrorsBox.isChecked());
		editor.putBoolean("StretchThumb",stretchThumbBox.isChecked());
		editor.putBoolean("SmoothScaling",smoothScalingBox.isChecked());
		editor.putBoolean("ZoomControls",zoomControlsBox.isChecked());
		editor.putBoolean("TapFitWidth",tapFitWidthBox.isChecked());
		editor.putBoolean("ShowName",showNameBox.isChecked());
		editor.putBoolean("LoopSlideshow",loopSlideshowBox.isChecked());
		editor.putBoolean("StretchSlides",stretchSlidesBox.isChecked());
		editor.putBoolean("Force16bpp",force16bppBox.isChecked());
		editor.putBoolean("RecentList",recentListBox.isChecked());
		editor.putBoolean("RandomPlayback",randomPlaybackBox.isChecked());
		editor.putBoolean("AutoRotate",autoRotateBox.isChecked());
		editor.putBoolean("ShareEXIF",shareExifBox.isChecked());
		editor.commit();
		super.onPause();
	}
}
