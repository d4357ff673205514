/*
 * PDF-only save screen with the same folder list and file name field as SaveAs but no format or
 * compression choice. It suggests the incoming file name with a .pdf extension and returns the
 * full path as FileName through setResult. Only the share-after-save box is stored, under
 * "SharePDFAfterSave", on every pause and when saving. The icons and list state are static and
 * shared by every instance and its helper classes, and currentDir must be set before onCreate.
 */
package com.ixvito.imageviewer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Comparator;

public class SaveAsPDF extends Activity
{
	static Bitmap						folderIcon=null;
	static Bitmap						fileIcon=null;
	static TextView						pathView;
	static EditText						nameField;
	static SaveAsPDFFileAdapter				fileListAdapter=null;
	static File[]						fileList=null;
	static File							currentDir;
	/**
	 * How many instances are between onCreate and onDestroy; they all show the static icons.
	 */
	static int							instances=0;
	ListView							fileListView;
	
	SharedPreferences					prefs=null;
	private	CheckBox					shareAfterSaveBox;
    Context								context;
    Comparator							comparator=new DirectoryFirstNameComparator();
    	
	DialogInterface.OnClickListener		overwriteListener=new SaveAsPDFOverwriteListener(this);
	
	private View.OnClickListener		buttonClickListener=new SaveAsPDFSaveClickListener(this);

	public SaveAsPDF()
	{
		// The cancel listener is created here but not kept
		new SaveAsPdfCancelListener(this);
	}

	
	final void savePreferences()
	{
		if(prefs==null)
			prefs=PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putBoolean("SharePDFAfterSave",shareAfterSaveBox.isChecked());
		editor.commit();
	}

	final void finishWithResult()
	{
		String filename;
		final String path;
		path=currentDir.getAbsolutePath();
		filename=nameField.getText().toString();
		// Example: "report" becomes "<currentDir>/report.pdf", while "report.txt" is kept as
		// typed.
		if(!filename.contains("."))
			filename=filename.concat(".pdf");
		filename=path.concat("/").concat(filename);
		savePreferences();
		Intent intent=new Intent();
		intent.putExtra("FileName",filename);
		setResult(Activity.RESULT_OK,intent);
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
    	Intent intent=getIntent();
		// The icons are static and decoded once. The last instance's onDestroy recycles them, so
		// the next onCreate decodes them again.
		if(folderIcon==null)
		{
			folderIcon=BitmapFactory.decodeResource(getResources(),R.drawable.folder);
			fileIcon=BitmapFactory.decodeResource(getResources(),R.drawable.page);
		}
		instances++;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save_as_pdf);
        	// Preferences are read again each time; onDestroy clears them.
        	prefs=PreferenceManager.getDefaultSharedPreferences(this);
    	if(prefs.getBoolean("AutoRotate", true))
    		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        final Button button=(Button)findViewById(R.id.button_save);
    	button.setOnClickListener(buttonClickListener);
    	shareAfterSaveBox=(CheckBox)findViewById(R.id.shareAfterSave);
    	shareAfterSaveBox.setChecked(prefs.getBoolean("SharePDFAfterSave", false));
    	final String filename=intent.getStringExtra("Filename");
    	// The "Filename" extra must be present, since indexOf is called on it. The first dot is
    	// used, so "a.b.jpg" suggests "a.pdf"; a name with no dot or starting with one is shown
    	// unchanged.
    	int dot=filename.indexOf(".");
    	String suggestedName=filename;
    	if(dot>0)
    		suggestedName=filename.substring(0,dot).concat(".pdf");
		if(fileListAdapter==null)
			fileListAdapter=new SaveAsPDFFileAdapter(this);
    	pathView=(TextView)findViewById(R.id.label_path);
    	pathView.setText(currentDir.getAbsolutePath());
    	nameField=(EditText)findViewById(R.id.EditFilename);
    	if(nameField!=null)
    	nameField.setText(suggestedName);
    	context=this;
		fileListView=(ListView)findViewById(R.id.file_listview);
		fileListView.setAdapter(fileListAdapter);
		fileListView.setOnItemClickListener(new SaveAsPDFItemClickListener(this));
	}
	
	@Override
	public void onDestroy()
	{	
		prefs=null;
		if(--instances==0)
		{
			folderIcon.recycle();
			folderIcon=null;
			fileIcon.recycle();
			fileIcon=null;
		}
    	super.onDestroy();
	}
	
	@Override
	public void onPause()
	{
		savePreferences();
		super.onPause();
	}
}
