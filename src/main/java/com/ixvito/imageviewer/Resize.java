/*
 * Builds a screen for choosing new dimensions for the image whose size is held in
 * Play.pageStates[1], showing its original width x height. A spinner selects either a custom size
 * or a preset. applyPreset fills the width and height fields from two parallel tables, swapping
 * them for portrait images, and allows editing only for the custom entry. Stored preferences set
 * the starting spinner entry and both checkboxes. Separate listener classes are attached for the
 * checkbox, spinner, OK button and both text fields.
 */
package com.ixvito.imageviewer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public class Resize extends Activity {
    SharedPreferences prefs;
    CheckBox shareCheckBox;
    CheckBox proportionalCheckBox;
    EditText widthEdit;
    EditText heightEdit;
    Context appContext;
    private TextView infoText;
    private Spinner sizeSpinner;
    private ArrayAdapter spinnerAdapter;
    private Button okButton;
    int sizeIndex;
    boolean proportional;
    /**
     * Original width divided by height; a value of 1 or more is treated as landscape or square.
     */
    float aspectRatio;
    /**
     * Parallel tables for presets 1 to 5: spinner entry i uses index i-1, because entry 0 is the
     * custom size.
     */
    private int[] widths	= new int[]{160,320,640,800,1024};
    private int[] heights	= new int[]{120,240,480,600,768};

    /**
     * An empty field, or text that is no int (such as a number too long for one), yields 0.
     */
    static int readIntValue(EditText editText) {
        int result = 0;
        String text = editText.getText().toString();
        if (text.length() > 0) {
            try {
                result = Integer.parseInt(text);
            } catch (NumberFormatException e) {
            }
        }

        return result;
    }

    // 预设项按图像方向填入宽高；仅“自定义”(0)时可编辑
    final void applyPreset(int index) {
        int height;
        int width;
        // Example: preset 2 for a 768x1024 image, where aspectRatio is 0.75, swaps the pair so
        // width becomes 240 and height 320.
        if(index > 0) {
            if(this.aspectRatio >= 1.0F) {
                width = this.widths[index - 1];
                height = this.heights[index - 1];
            } else {
                width = this.heights[index - 1];
                height = this.widths[index - 1];
            }

            this.widthEdit.setText(String.valueOf(width));
            this.heightEdit.setText(String.valueOf(height));
        }

        this.widthEdit.setEnabled(index == 0);
        this.heightEdit.setEnabled(index == 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.resize);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.appContext = this.getApplicationContext();
        this.infoText = (TextView)this.findViewById(R.id.rs_originalsize);
        this.widthEdit = (EditText)this.findViewById(R.id.rs_new_width);
        this.heightEdit = (EditText)this.findViewById(R.id.rs_new_height);
        this.okButton = (Button)this.findViewById(R.id.rs_ok_button);
        String label = (String)this.getText(R.string.original_size);
        StringBuilder builder = (new StringBuilder(String.valueOf(label))).append(" ");
        builder = builder.append(Play.pageStates[1].width).append(" x ");
        builder = builder.append(Play.pageStates[1].height);
        this.infoText.setText(builder.toString());
        // Example: 1024x768 gives 1.333, so presets keep their landscape order.
        this.aspectRatio = (float)Play.pageStates[1].width / (float)Play.pageStates[1].height;
        this.sizeSpinner = (Spinner)this.findViewById(R.id.rs_presets);
        this.spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.resize_size_menu, android.R.layout.simple_spinner_item);
        this.spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.sizeSpinner.setAdapter(this.spinnerAdapter);
        // The stored spinner entry defaults to 0, the custom size.
        this.sizeIndex = this.prefs.getInt("ResizeSize", 0);
        this.sizeSpinner.setSelection(this.sizeIndex);
        // Runs before the text watchers are attached below, so the values it writes are not seen
        // by them.
        this.applyPreset(this.sizeIndex);
        this.shareCheckBox = (CheckBox)this.findViewById(R.id.rs_share_new_file);
        this.shareCheckBox.setChecked(this.prefs.getBoolean("ShareAfterResize", false));
        this.proportionalCheckBox = (CheckBox)this.findViewById(R.id.rs_proportional);
        this.proportional = this.prefs.getBoolean("ResizeProportional", true);
        this.proportionalCheckBox.setChecked(this.proportional);
        // With AutoRotate off, the orientation is left as it is; there is no user-orientation
        // branch as in RecentList.
        if(this.prefs.getBoolean("AutoRotate", true)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        ResizeProportionalListener proportionalListener = new ResizeProportionalListener(this);
        this.proportionalCheckBox.setOnClickListener(proportionalListener);
        ResizeApplyListener applyListener = new ResizeApplyListener(this);
        this.okButton.setOnClickListener(applyListener);
        ResizeSpinnerListener spinnerListener = new ResizeSpinnerListener(this);
        this.sizeSpinner.setOnItemSelectedListener(spinnerListener);
        this.widthEdit.addTextChangedListener(new ResizeWidthWatcher(this));
        this.heightEdit.addTextChangedListener(new ResizeHeightWatcher(this));
    }

    @Override
    public void onDestroy() {
        // Drops the spinner and its adapter before the activity is torn down.
        this.sizeSpinner = null;
        this.spinnerAdapter = null;
        super.onDestroy();
    }
}
