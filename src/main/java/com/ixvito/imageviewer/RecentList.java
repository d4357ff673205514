/*
 * Shows a list of recently opened files kept in the default SharedPreferences, where
 * RecentFileCount holds the entry count and keys recent0, recent1 and onward hold the paths.
 * onCreate first drops entries whose files no longer exist and rewrites the remaining keys in
 * order, then reads the count into recentCount. A list click hands the row position to the
 * adapter. The options menu can clear the list, open file info, help, settings or an about dialog.
 * Results from child activities either re-apply the orientation setting or finish this list with
 * result 2.
 */
package com.ixvito.imageviewer;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;

public class RecentList extends ListActivity {
    /**
     * Always this activity once onCreate has run; used as the owner of the dialogs built in
     * onCreateDialog.
     */
    private RecentList activity;
    private ListView listView;
    private RecentListAdapter adapter;
    /**
     * Entry count read back after pruning. Clear list sets it to 0, and it decides whether that
     * menu item is visible.
     */
    public int recentCount;
    public SharedPreferences prefs;

    /**
     * Runs both on destroy and on a configuration change, so none of these views or preferences
     * are held past either event.
     */
    private void releaseState() {
        this.listView = null;
        this.prefs = null;
        this.adapter = null;
        this.activity = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 3 returns from Settings. Orientation is re-read because AutoRotate may have
        // changed.
        if (requestCode == 3) {
            if (this.prefs.getBoolean("AutoRotate", true)) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
        } else if (requestCode == 5 && resultCode == RESULT_OK) {
            this.setResult(2);
            this.finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned first because the rest of onCreate reads preferences through it.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.recentlist);
        this.listView = this.getListView();
        this.listView.setBackgroundColor(Color.BLACK);
        this.listView.setFocusable(true);
        this.adapter = new RecentListAdapter(this);
        this.setListAdapter(this.adapter);
        int fileCount = this.prefs.getInt("RecentFileCount", 0);
        SharedPreferences.Editor prefsEditor = this.prefs.edit();
        int entryIdx;
        int validCount;
        if (fileCount > 0) {
            // Paths that still exist are packed to the front in their old order. With three
            // entries where recent1's file is gone, this holds recent0's and recent2's paths and
            // validCount ends at 2.
            String[] filePaths = new String[fileCount];
            validCount = 0;

            for (entryIdx = 0; entryIdx < fileCount; ++entryIdx) {
                String recentKey = "recent" + String.valueOf(entryIdx);
                String current = this.prefs.getString(recentKey, "");
                File allowedFile = new File(current);
                if (allowedFile.exists()) {
                    filePaths[validCount++] = current;
                }
            }

            // 有文件已不存在时重写最近列表
            if (validCount != fileCount) {
                prefsEditor.putInt("RecentFileCount", validCount);

                // Surviving paths are rewritten under recent0 up to recent(validCount-1). Higher
                // keys stay stored but lie beyond the new count; in the example above recent2
                // remains but the count is 2.
                for (entryIdx = 0; entryIdx < validCount; ++entryIdx) {
                    String key = "recent" + String.valueOf(entryIdx);
                    prefsEditor.putString(key, filePaths[entryIdx]);
                }

                // The changes are stored before recentCount is read back below.
                prefsEditor.commit();
            }
        }

        // Equals validCount if pruning rewrote the list, otherwise the stored count.
        this.recentCount = this.prefs.getInt("RecentFileCount", 0);
        ImageView iconView = (ImageView) this.findViewById(R.id.iconView);
        iconView.setBackgroundColor(Color.WHITE);
        iconView.setImageResource(R.drawable.tdfsw_logo);
        this.listView.setSelection(0);
        this.activity = this;
        // AutoRotate defaults to true; when it is set, orientation follows the sensor, otherwise
        // the user's setting.
        if (this.prefs.getBoolean("AutoRotate", true)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        RecentListOkListener listener = new RecentListOkListener(this);
        Button applyButton = (Button) this.findViewById(R.id.OKbutton);
        applyButton.setOnClickListener(listener);
    }

    @Override
    protected Dialog onCreateDialog(int dialogId, Bundle args) {
        Dialog dialog = new Dialog(this);
        if (dialogId == 0) {
            dialog.setContentView(R.layout.about);
            dialog.setTitle(this.getString(R.string.app_name));
            Button emailButton = (Button) dialog.findViewById(R.id.send_button);
            Button eulaButton = (Button) dialog.findViewById(R.id.show_eula_button);
            // Stays null if the package lookup fails, in which case the label reads "Version:
            // null".
            String version = null;

            try {
                version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // One listener serves both the email and license buttons and is given the dialog as
            // well.
            RecentListFeedbackListener listener = new RecentListFeedbackListener(this, dialog);
            TextView versionText = (TextView) dialog.findViewById(R.id.about_version);
            versionText.setText("Version: " + version);
            TextView captionText = (TextView) dialog.findViewById(R.id.about_caption);
            // RGB_565 is shown as 16 bpp, and anything else as 32.
            int colorMode = Play.pixelFormat == PixelFormat.RGB_565 ? 16 : 32;
            if (Play.G5()) {
                captionText.setText("Display = " + colorMode + " bpp, has NEON");
            } else {
                captionText.setText("Display = " + colorMode + " bpp, no NEON");
            }

            ImageView logoView = (ImageView) dialog.findViewById(R.id.about_logo);
            logoView.setImageResource(R.drawable.tdfsw_logo_medium);
            emailButton.setOnClickListener(listener);
            eulaButton.setOnClickListener(listener);
            dialog.setOwnerActivity(this.activity);
        } else if (dialogId == 6) {
            dialog.setContentView(R.layout.eula);
            dialog.setTitle("End User License Agreement");
            dialog.setOwnerActivity(this.activity);
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.recentlist, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        this.releaseState();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back closes the list with RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.setResult(RESULT_CANCELED);
            this.finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Selection handling is left to the adapter, keyed only by row position.
        RecentListAdapter adapter = (RecentListAdapter) this.getListAdapter();
        adapter.returnSelection(position);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Always lets the menu open and never calls the superclass.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Only the count is reset; the recentN strings stay in preferences, and the adapter is
        // told to refresh.
        if (itemId == R.id.menu_clearlist) {
            SharedPreferences.Editor prefsEditor = this.prefs.edit();
            prefsEditor.putInt("RecentFileCount", 0);
            prefsEditor.commit();
            this.recentCount = 0;
            this.adapter.notifyDataSetChanged();
        } else if (itemId == R.id.menu_localinfo) {
            // File info is opened for recent0, the first entry in the list.
            this.startActivity(new Intent(this, FileInfo.class).putExtra("Filename", Play.getFileName(this.prefs.getString("recent0", null))));
        } else if (itemId == R.id.menu_about) {
            this.showDialog(0);
        } else if (itemId == R.id.menu_help) {
            this.startActivity(new Intent(this, ShowHelp.class));
        } else if (itemId == R.id.menu_systemsettings) {
            // Request code 3 is what onActivityResult checks to re-apply the orientation.
            this.startActivityForResult(new Intent(this, Settings.class), 3);
        }

        // Reports every item as handled, including ids it does not recognise.
        return true;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
    }

    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        // findViewById returns null when a dialog's layout lacks that view, so each reset below is
        // guarded.
        RadioButton defaultRadio = (RadioButton) dialog.findViewById(R.id.defaultFileRad);
        EditText newFilename = (EditText) dialog.findViewById(R.id.newFilename);
        if (defaultRadio != null) {
            defaultRadio.setChecked(true);
        }

        if (newFilename != null) {
            newFilename.setText("");
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_clearlist);
        if (item != null) {
            // Clear list appears only when entries exist, and the add item is always hidden.
            item.setVisible(this.recentCount > 0);
        }

        MenuItem item2 = menu.findItem(R.id.menu_additemtolist);
        if (item2 != null) {
            item2.setVisible(false);
        }

        return true;
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        this.releaseState();
        return null;
    }
}
