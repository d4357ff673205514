/*
 * Shows a list of properties for one image file, whose name arrives in the "Filename" intent
 * extra. onCreate decides which rows exist by querying the native I1 and I2. For each row it
 * appends a category and a code to two static parallel arrays, with itemCount as the fill level.
 * FileInfoAdapter is set as the list adapter before those arrays are filled. The Back key closes
 * the activity.
 */
package com.ixvito.imageviewer;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class FileInfo extends ListActivity {
	private String filename;
	private FileInfoAdapter adapter;
	public ArrayAdapter labelAdapter, fileTypeAdapter, compressionAdapter;

	/**
	 * onCreate adds 10 fixed rows and at most 24 conditional ones, 34 in all, so 50 slots cannot
	 * overflow. Because the arrays are static, every FileInfo instance shares them and each
	 * onCreate rewrites them.
	 */
	public static int itemCategories[] = new int[50];
	public static int itemCodes[] = new int[50];
	/**
	 * Counts the valid entries in both arrays. Slots past it are not cleared and may still hold
	 * rows from an earlier onCreate.
	 */
	public static int itemCount;

	Bitmap icons[] = null;
	String typeNames[] = {"Baseline", "Extended Baseline", "Progressive", "Lossless"};

	static {
		// Runs once when the class loads, so I1 and I2 are bound before onCreate calls them. If
		// the library is missing, the class fails to load.
		System.loadLibrary("pil_lib");
	}
	static native String I2(int item);
	static native int I1(int item);

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        icons = new Bitmap[3];
    	icons[0] = BitmapFactory.decodeResource(getResources(), R.drawable.yellow);
    	icons[1] = BitmapFactory.decodeResource(getResources(), R.drawable.green);
    	icons[2] = BitmapFactory.decodeResource(getResources(), R.drawable.red);

    	filename = getIntent().getExtras().getString("Filename");

    	setContentView(R.layout.info_dialog);
        adapter = new FileInfoAdapter(this);
        setListAdapter(adapter);

		this.labelAdapter = ArrayAdapter.createFromResource(
				this, R.array.a1, android.R.layout.simple_spinner_item);
		this.fileTypeAdapter = ArrayAdapter.createFromResource(
				this, R.array.a2, android.R.layout.simple_spinner_item);
		this.compressionAdapter = ArrayAdapter.createFromResource(
				this, R.array.a3, android.R.layout.simple_spinner_item);

    	TextView tv = (TextView) findViewById(R.id.TitleText);
    	// Adding 0xFF000000 puts an opaque alpha byte on the configured colour, so 0x202020
    	// becomes 0xFF202020.
    	tv.setBackgroundColor(0xFF000000 + Play.backgroundColor);
    	tv.setText(filename);

    	// Each append writes the category first and then the code with a post-increment of
    	// itemCount, which keeps both arrays aligned at the same index.
    	itemCount = 0;
    	itemCategories[itemCount] = 0;
    	itemCodes[itemCount++] = 0;
    	itemCategories[itemCount] = 0;
    	itemCodes[itemCount++] = 1;
    	itemCategories[itemCount] = 0;
    	itemCodes[itemCount++] = 10;
    	itemCategories[itemCount] = 0;
    	itemCodes[itemCount++] = 2;
    	itemCategories[itemCount] = 0;
    	itemCodes[itemCount++] = 33;

    	itemCategories[itemCount] = 0;
    	itemCodes[itemCount++] = 31;
    	itemCategories[itemCount] = 0;
    	itemCodes[itemCount++] = 32;

       	// Conditional rows are added only when a native value passes its test. For I2, a null
       	// string means the row is left out.
       	if (I1(7) > 1 && I1(8) > 1) {
        	itemCategories[itemCount] = 0;
        	itemCodes[itemCount++] = 7;
        }
    	itemCategories[itemCount] = 0;
    	itemCodes[itemCount++] = 3;
    	itemCategories[itemCount] = 0;
    	itemCodes[itemCount++] = 8;
    	itemCategories[itemCount] = 0;
    	itemCodes[itemCount++] = 9;

    	if (I2(11) != null) {
    		itemCategories[itemCount] = 1;
    		itemCodes[itemCount++] = 30;
    	}
    	if (I1(0) > 1) {
    		itemCategories[itemCount] = 0;
    		itemCodes[itemCount++] = 4;
    	}
    	if (I1(26) > 0) {
    		itemCategories[itemCount] = 1;
    		itemCodes[itemCount++] = 25;
    	}
    	if (I1(10) > 0) {
    		itemCategories[itemCount] = 1;
    		itemCodes[itemCount++] = 6;
    	}
    	if (I2(5) != null) {
    		itemCategories[itemCount] = 1;
    		itemCodes[itemCount++] = 11;
    	}
    	if (I2(6) != null) {
    		itemCategories[itemCount] = 1;
    		itemCodes[itemCount++] = 12;
    	}
    	// Code 27 is tested only inside this branch, so it never appears without code 26 just
    	// before it.
    	if (I1(28) >= 192) {
    		itemCategories[itemCount] = 1;
    		itemCodes[itemCount++] = 26;
    		if (I1(11) > 8) {
    			itemCategories[itemCount] = 1;
    			itemCodes[itemCount++] = 27;
    		}
    	}
    	if (I2(9) != null) {
    		itemCategories[itemCount] = 1;
    		itemCodes[itemCount++] = 28;
    	}
    	if (I2(10) != null) {
    		itemCategories[itemCount] = 1;
    		itemCodes[itemCount++] = 29;
    	}

    	if (I2(7) != null) {
    		itemCategories[itemCount] = 2;
    		itemCodes[itemCount++] = 13;
    	}
    	if (I2(8) != null) {
    		itemCategories[itemCount] = 2;
    		itemCodes[itemCount++] = 14;
    	}
    	if (I1(12) > 0) {
    		itemCategories[itemCount] = 2;
    		itemCodes[itemCount++] = 15;
    	}

    	if (I2(1) != null) {
    		itemCategories[itemCount] = 1;
    		itemCodes[itemCount++] = 5;
    	}
    	if (I1(13) > 0) {
    		itemCategories[itemCount] = 1;
    		itemCodes[itemCount++] = 16;
    	}
    	if (I1(14) > 0) {
    		itemCategories[itemCount] = 1;
    		itemCodes[itemCount++] = 17;
    	}
    	if (I1(15) > 0) {
    		itemCategories[itemCount] = 1;
    		itemCodes[itemCount++] = 18;
    	}
    	if (I1(16) > 0) {
    		itemCategories[itemCount] = 1;
    		itemCodes[itemCount++] = 19;
    	}
    	// Unlike most tests, these accept zero (>= 0) or anything above -100, so the row is
    	// skipped only for negative or very low results.
    	if (I1(19) >= 0) {
    		itemCategories[itemCount] = 1;
    		itemCodes[itemCount++] = 20;
    	}
    	if (I1(20) > -100) {
    		itemCategories[itemCount] = 1;
    		itemCodes[itemCount++] = 21;
    	}
    	if (I1(21) > 0) {
    		itemCategories[itemCount] = 1;
    		itemCodes[itemCount++] = 22;
    	}
    	if (I1(22) >= 0) {
    		itemCategories[itemCount] = 1;
    		itemCodes[itemCount++] = 23;
    		// The mask 0x0C tests bits 2 and 3, so a value of 4 or 8 adds code 24 and a value of 3
    		// does not. Because it is nested, code 24 always follows code 23.
    		if ((I1(22) & 0x0C) != 0) {
    			itemCategories[itemCount] = 1;
    			itemCodes[itemCount++] = 24;
    		}
    	}

       	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
       	// When the preference was never stored it defaults to true, which lets the sensor choose
       	// the orientation.
       	if (prefs.getBoolean("AutoRotate", true)) {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    	}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
    	// Back finishes the activity and returns true so the event is consumed; other keys get the
    	// default handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		finish();
    		return true;
    	}
        return super.onKeyDown(keyCode, msg);
    }
}
