/*
 * Activity where the user picks a folder, file name, output format and compression, then returns
 * FileFormat, Compression and FileName through setResult. Formats are indexed 0 to 5 in the same
 * order in extensions, compressions and compressionAdapters. The static fields are shared by every
 * instance and by the helper adapter and listeners, which receive this activity. currentDir must
 * hold a directory before onCreate runs. Choices are written to preferences on every pause and
 * again when saving.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.Comparator;

public class SaveAs extends Activity
{
	static Bitmap						folderIcon=null;
	static Bitmap						fileIcon=null;
	static TextView						pathView;
	static EditText						nameField;
	static SaveAsFileAdapter			fileListAdapter=null;
	static File[]						fileList=null;
	static File							currentDir;
	/**
	 * How many instances are between onCreate and onDestroy; they all show the static icons.
	 */
	static int							instances=0;
	/**
	 * Filled in onCreate, so its entries are null until the first instance is created.
	 */
	static String[]						extensions=new String[6];
	ListView							fileListView;
	
		
	SharedPreferences					prefs=null;
	private Spinner						formatSpinner;
	Spinner								compressionSpinner;
	CheckBox							autoBitDepthBox;
	private	CheckBox					shareAfterSaveBox;
    Context								context;
    private ArrayAdapter				formatAdapter;
    /**
     * One adapter per format, so the compression spinner can show the list for the chosen format.
     */
    ArrayAdapter[]						compressionAdapters;
    Comparator							comparator=new DirectoryFirstComparator();
    	
	DialogInterface.OnClickListener		overwriteListener=new SaveAsOverwriteListener(this);
	
	private View.OnClickListener		buttonClickListener=new SaveAsSaveClickListener(this);
	private AdapterView.OnItemSelectedListener	formatSelectedListener;
	private AdapterView.OnItemSelectedListener	compressionSelectedListener;
	/**
	 * bitDepth comes from the starting intent's "BitDepth" extra and defaults to 1.
	 */
	int									format,bitDepth;
	/**
	 * Keeps one compression index per format, so switching formats does not lose the choice made
	 * for another.
	 */
	int[]								compressions;
	
	public SaveAs()
	{
		// The cancel listener is created here but not kept
		new SaveAsCancelListener(this);
		formatSelectedListener=new SaveAsFormatSpinnerListener(this);
		compressionSelectedListener=new SaveAsCompressionSpinnerListener(this);
	}
	
	/**
	 * Tells whether a compression index can be used with a format at a bit depth. For example TIFF
	 * (0) with compression 5 is allowed at 24 bits but not at 4; BMP (4) allows compression 0 at
	 * any depth and other compressions only at 4 or 8 bits. PNG and GIF accept every combination,
	 * and any format outside 0 to 5 returns false.
	 */
	public static boolean isSupportedCombination(int format,int compression,int onBitDepth)
	{
		switch(format)
		{
			case 0:
				// TIFF
				switch(compression)
				{
					case 0:
					case 1:
					case 3:
						return onBitDepth==1;
					case 2:
						return onBitDepth!=16;
					case 4:
					case 6:
					case 7:
						return true;
					case 5:
						return onBitDepth==8||onBitDepth==16||onBitDepth==24||onBitDepth==32;
					default:
						return false;
				}
			case 1:
				// PDF
				switch(compression)
				{
					case 0:
						return onBitDepth==1;
					case 2:
						return onBitDepth==1||onBitDepth==8||onBitDepth==24||onBitDepth==32;
					case 3:
						return onBitDepth==16||onBitDepth==8||onBitDepth==24||onBitDepth==32;
					case 1:
						return onBitDepth==8||onBitDepth==24||onBitDepth==32;
				}
				// PDF compression indexes outside 0 to 3 end up here.
				return false;
			case 2:
				// JPEG
				return onBitDepth==8||onBitDepth==16||onBitDepth==24||onBitDepth==32;
			case 3:
				// PNG
				return true;
			case 5:
				// GIF
				return true;
			case 4:
				// BMP
				if(compression==0)
					return true;
				else
					return (onBitDepth==4)||(onBitDepth==8);
		}
		return false;
	}

	
	/**
	 * Stores the format, all six compression indexes and both check boxes; it needs compressions
	 * and the check boxes that onCreate sets up.
	 */
	final void savePreferences()
	{
		if(prefs==null)
			prefs=PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putInt("SaveAsFormat",format);
		for(int i=0;i<6;i++)
			editor.putInt("SaveAsCompression"+i,compressions[i]);
		editor.putBoolean("AutoBitDepth",autoBitDepthBox.isChecked());
		editor.putBoolean("ShareAfterSave",shareAfterSaveBox.isChecked());
		editor.commit();
	}
	/**
	 * Swaps a trailing three- or two-letter extension for the one of the current format, or
	 * appends it when the name has no dot. For example "photo.jpg" with format 1 becomes
	 * "photo.pdf"; a four-letter one such as "photo.jpeg" has its dot five places from the end and
	 * is left unchanged.
	 */
	final void fixExtension()
	{
		String filename;
		filename=nameField.getText().toString();
		int pos=filename.lastIndexOf(".");
		int l=filename.length();
		if(filename.contains("."))
		{
			if((pos==l-4)||(pos==l-3))
			{
				if(pos!=l-4&&filename.endsWith(extensions[format]))
					return;
				String s1=filename.substring(0,pos);
				s1=s1.concat(extensions[format]);
				nameField.setText(s1);
			}
		}
		else
		{
			filename=filename.concat(extensions[format]);
			nameField.setText(filename);
		}
	}

	final void finishWithResult()
	{
		String filename;
		final String path;
		path=currentDir.getAbsolutePath();
		filename=nameField.getText().toString();
		// A name that contains any dot is kept as typed, e.g. "v1.2" gets no extension.
		if(!filename.contains("."))
			filename=filename.concat(extensions[format]);
		// Example: directory /sdcard/Pictures, name "scan" and format 1 give
		// "/sdcard/Pictures/scan.pdf".
		filename=path.concat("/").concat(filename);
		savePreferences();
		Intent intent=new Intent();
		intent.putExtra("FileFormat",format);
		// Only the compression chosen for the returned format is sent.
		intent.putExtra("Compression",compressions[format]);
		intent.putExtra("FileName",filename);
		setResult(Activity.RESULT_OK,intent);
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
    	Intent intent=getIntent();
    	
    	extensions[0]=".tif";
    	extensions[1]=".pdf";
    	extensions[2]=".jpg";
    	extensions[3]=".png";
    	extensions[4]=".bmp";
    	extensions[5]=".gif";
		// The icons are static, so they are decoded only when absent. The last instance's
		// onDestroy recycles and clears them, which makes the next onCreate decode them again.
		if(folderIcon==null)
		{
			folderIcon=BitmapFactory.decodeResource(getResources(),R.drawable.folder);
			fileIcon=BitmapFactory.decodeResource(getResources(),R.drawable.page);
		}
		// Counted so that onDestroy knows when the last instance leaves and the icons can be
		// recycled.
		instances++;
		bitDepth=intent.getIntExtra("BitDepth", 1);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save_as);
        if(prefs==null)
			prefs=PreferenceManager.getDefaultSharedPreferences(this);
    	if(prefs.getBoolean("AutoRotate", true))
    		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        compressions=new int[6];
        compressionAdapters=new ArrayAdapter[6];
        // A format never saved before starts with compression index 0.
        for(int i=0;i<6;i++)
			compressions[i]=prefs.getInt("SaveAsCompression"+i,0);
        compressionSpinner=(Spinner)findViewById(R.id.bps_spinner);
    	compressionAdapters[0]=ArrayAdapter.createFromResource(this, R.array.compression_tiff, android.R.layout.simple_spinner_item);
    	compressionAdapters[0].setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	compressionAdapters[1]=ArrayAdapter.createFromResource(this, R.array.compression_pdf, android.R.layout.simple_spinner_item);
    	compressionAdapters[1].setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	compressionAdapters[2]=ArrayAdapter.createFromResource(this, R.array.compression_jpg, android.R.layout.simple_spinner_item);
    	compressionAdapters[2].setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	compressionAdapters[3]=ArrayAdapter.createFromResource(this, R.array.compression_png, android.R.layout.simple_spinner_item);
    	compressionAdapters[3].setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	compressionAdapters[4]=ArrayAdapter.createFromResource(this, R.array.compression_bmp, android.R.layout.simple_spinner_item);
    	compressionAdapters[4].setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	compressionAdapters[5]=ArrayAdapter.createFromResource(this, R.array.compression_gif, android.R.layout.simple_spinner_item);
    	compressionAdapters[5].setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	// The spinner starts with the TIFF list, and is filled before the format spinner is
    	// restored.
    	compressionSpinner.setAdapter(compressionAdapters[0]);
        compressionSpinner.setSelection(compressions[0]);
    	compressionSpinner.setOnItemSelectedListener(compressionSelectedListener);
        formatSpinner=(Spinner)findViewById(R.id.format_spinner);
    	formatAdapter=ArrayAdapter.createFromResource(this, R.array.save_as_formats, android.R.layout.simple_spinner_item);
    	formatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	formatSpinner.setAdapter(formatAdapter);
        // Restores the last format saved, defaulting to index 0 (TIFF).
        formatSpinner.setSelection(prefs.getInt("SaveAsFormat",0));	
    	formatSpinner.setOnItemSelectedListener(formatSelectedListener);
        final Button button=(Button)findViewById(R.id.button_save);
    	button.setOnClickListener(buttonClickListener);
    	autoBitDepthBox=(CheckBox)findViewById(R.id.autoBPP);
    	autoBitDepthBox.setChecked(prefs.getBoolean("AutoBitDepth", false));
    	shareAfterSaveBox=(CheckBox)findViewById(R.id.shareAfterSave);
    	shareAfterSaveBox.setChecked(prefs.getBoolean("ShareAfterSave", false));
    	final String filename=intent.getStringExtra("Filename");
		// The adapter is static and is created only for the first instance; later instances reuse
		// it.
		if(fileListAdapter==null)
			fileListAdapter=new SaveAsFileAdapter(this);
    	pathView=(TextView)findViewById(R.id.label_path);
    	// currentDir must already be set here, or this call throws.
    	pathView.setText(currentDir.getAbsolutePath());
    	nameField=(EditText)findViewById(R.id.EditFilename);
    	if(nameField!=null)
    		nameField.setText(filename);
    	context=this;
		fileListView=(ListView)findViewById(R.id.file_listview);
		fileListView.setAdapter(fileListAdapter);
		fileListView.setOnItemClickListener(new SaveAsItemClickListener(this));
	}
	
	/**
	 * The last instance left recycles the shared static icons and nulls them. This assumes
	 * onCreate decoded them.
	 */
	@Override
	public void onDestroy()
	{	
		// These per-instance references are cleared; savePreferences cannot run after this point
		// because compressions is null.
		formatSpinner=null;
		compressionSpinner=null;
		formatAdapter=null;
		compressionAdapters=null;
		prefs=null;
		compressions=null;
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
		// Saving on every pause keeps the choices even when the user leaves without pressing save.
		savePreferences();
		super.onPause();
	}
}
