/*
 * Screen for assigning hardware keys to actions: ten buttons share one click listener, each
 * labelled with the key code Play.keyCodes holds for its slot. The slot index ties keyButtonIds,
 * keyButtons and Play.keyCodes together. saveKeyAction stores a chosen code under that index in
 * the default shared preferences.
 */
package com.ixvito.imageviewer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

public class DefineKeys extends Activity {
    int keyCode;
    int keyIndex;
    private SharedPreferences prefs;
    Context context = null;
    Dialog dialog = null;
    /**
     * Ten slots indexed alike. onCreate fills the ids in a fixed order, ending with the long back
     * press at 9, and the same index picks each label from Play.keyCodes.
     */
    Button[] keyButtons = new Button[10];
    int[] keyButtonIds = new int[10];
    /**
     * Both listeners are built with this activity when the object is constructed.
     */
    DialogInterface.OnClickListener dialogClickListener = new DefineKeysNoOpListener(this);
    private View.OnClickListener keyClickListener = new DefineKeysButtonListener(this);

    /**
     * Stores keyCode for action slot index under "keyaction" plus the index, for example
     * "keyaction3". commit writes synchronously.
     */
    final void saveKeyAction(int index, int keyCode) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putInt("keyaction" + String.valueOf(index), keyCode);
        edit.commit();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.definepress);
        this.context = this;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.keyButtonIds[0] = R.id.button_up;
        this.keyButtonIds[1] = R.id.button_down;
        this.keyButtonIds[2] = R.id.button_left;
        this.keyButtonIds[3] = R.id.button_right;
        this.keyButtonIds[4] = R.id.button_centre;
        this.keyButtonIds[5] = R.id.button_voldown;
        this.keyButtonIds[6] = R.id.button_volup;
        this.keyButtonIds[7] = R.id.button_back;
        this.keyButtonIds[8] = R.id.button_search;
        this.keyButtonIds[9] = R.id.button_back_long;
        for (int i = 0; i < 10; i++) {
            this.keyButtons[i] = (Button) findViewById(this.keyButtonIds[i]);
            // A layout lacking one of the ids leaves that slot null and skipped; the other buttons
            // still get the listener and label.
            if (this.keyButtons[i] != null) {
                this.keyButtons[i].setOnClickListener(this.keyClickListener);
                this.keyButtons[i].setText(Integer.toString(Play.keyCodes[i]));
            }
        }
        // The sensor-driven orientation is used unless AutoRotate is turned off.
        if (this.prefs.getBoolean("AutoRotate", true)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }
}
