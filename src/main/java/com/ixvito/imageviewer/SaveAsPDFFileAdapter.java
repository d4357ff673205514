/*
 * Lists the folders and files of SaveAsPDF's current directory for choosing where a PDF goes. The
 * constructor starts from the CurrentDir preference and reads the directory only if no listing is
 * loaded yet. navigate, called with a tapped row, moves up or into a folder and then reloads, or
 * copies a file's name into the name field. The directory, the listing, the path label and the
 * name field are static on SaveAsPDF, so every adapter instance shares them. getView looks its
 * rows up in that shared listing, which SaveAsPDF's comparator keeps sorted.
 */
package com.ixvito.imageviewer;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

/**
 * Row 0 is "..", and row n shows fileList[n - 1]; the directory and the listing are static on
 * SaveAsPDF.
 */
final class SaveAsPDFFileAdapter extends BaseAdapter {
  private SaveAsPDF saveAs;

  public SaveAsPDFFileAdapter(SaveAsPDF saveAsPDF) {
    this.saveAs = saveAsPDF;
    // prefs is fetched once and stored on SaveAsPDF, so later readers reuse the same instance.
    if (this.saveAs.prefs == null) {
      this.saveAs.prefs = PreferenceManager.getDefaultSharedPreferences(this.saveAs.context);
    }
    // Falls back to /mnt/sdcard when CurrentDir is unset.
    final String initialDir = this.saveAs.prefs.getString("CurrentDir", "/mnt/sdcard");
    SaveAsPDF.currentDir = new File(initialDir);
    // An existing static listing is reused; the directory is read only when none is loaded.
    if (null == SaveAsPDF.fileList) {
      this.loadFiles();
    }
  }

  private void loadFiles() {
    // listFiles() returns null when the path is not a readable directory, and the list then shows
    // only "..".
    SaveAsPDF.fileList = SaveAsPDF.currentDir.listFiles();
    if (SaveAsPDF.fileList != null) {
      Arrays.sort(SaveAsPDF.fileList, this.saveAs.comparator);
    }
  }

  public final void navigate(final int position) {
    boolean dirChanged = false;
    // At the root getParentFile() is null, so nothing changes.
    if (position == 0) {
      if (SaveAsPDF.currentDir != null) {
        final File parent = SaveAsPDF.currentDir.getParentFile();
        if (parent != null) {
          SaveAsPDF.currentDir = parent;
          dirChanged = true;
        }
      }
    } else if (SaveAsPDF.fileList[position - 1].isDirectory()) {
      // A row above 0 exists only when getCount saw a non-null listing, so fileList is indexed
      // here without a check.
      SaveAsPDF.currentDir = SaveAsPDF.fileList[position - 1];
      dirChanged = true;
    } else {
      // A plain file only fills the name field; the directory and the listing stay as they are.
      SaveAsPDF.nameField.setText(SaveAsPDF.fileList[position - 1].getName());
    }
    if (dirChanged) {
      SaveAsPDF.pathView.setText(SaveAsPDF.currentDir.getAbsolutePath());
      this.loadFiles();
      this.notifyDataSetChanged();
      // The list scrolls back to the top, so the new listing starts at the ".." row.
      this.saveAs.fileListView.setSelectionFromTop(0, 0);
    }
  }

  @Override
  public final boolean areAllItemsEnabled() {
    // With isEnabled true for every position, all rows, including "..", stay tappable.
    return false;
  }

  @Override
  public final int getCount() {
    int result;
    if (SaveAsPDF.fileList != null) {
      // One extra row is added for ".."; for example, 4 files give 5 rows.
      result = SaveAsPDF.fileList.length + 1;
    } else {
      result = 1;
    }
    return result;
  }

  @Override
  public final Object getItem(final int position) {
    // The item is the position itself; callers index fileList with position - 1.
    return position;
  }

  @Override
  public final long getItemId(final int position) {
    return position;
  }

  @Override
  public final boolean isEnabled(final int position) {
    return true;
  }

  @Override
  public final View getView(final int position, final View convertView,
      final ViewGroup parent) {
    View v;
    // A recycled row arrives as convertView, so every branch below must set both the text and the
    // icon, or stale ones from another row would show.
    if (convertView == null) {
      v = this.saveAs.getLayoutInflater().inflate(R.layout.fileicon, null);
    } else {
      v = convertView;
    }
    final ImageView imageView = (ImageView) v.findViewById(R.id.fileImage);
    final TextView textView = (TextView) v.findViewById(R.id.fileName);
    if (position == 0) {
      textView.setText("..");
      imageView.setImageBitmap(SaveAsPDF.folderIcon);
    } else {
      textView.setText(SaveAsPDF.fileList[position - 1].getName());
      if (SaveAsPDF.fileList[position - 1].isDirectory()) {
        imageView.setImageBitmap(SaveAsPDF.folderIcon);
      } else {
        imageView.setImageBitmap(SaveAsPDF.fileIcon);
      }
    }
    return v;
  }
}
