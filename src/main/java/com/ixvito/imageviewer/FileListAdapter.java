/*
 * Backs the file browser of FileOpen: position 0 is a ".." entry and position n shows
 * FileOpen.files[n-1]. The constructor picks a default DCIM folder, restores the last directory
 * from preferences, wires the OK and menu buttons, and lists files when no listing exists yet.
 * refreshFileList rebuilds the static arrays indexed like files, then starts a ThumbnailLoader
 * thread. getView binds each cell and either draws a ready thumbnail or queues the file index in
 * pendingQueue, registering its views in thumbnailViews and nameViews. selectItem navigates
 * directories, toggles selection, or returns the chosen file to the caller and finishes.
 */
package com.ixvito.imageviewer;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

final class FileListAdapter extends BaseAdapter
{
    public FileListAdapter(FileOpen fileOpen, Context context) {
    	super();

    	// The default folder is the first of DCIM/100MEDIA, DCIM/100ANDRO and DCIM/Camera that
    	// exists and lists at least one entry, falling back to DCIM itself. A null result from
    	// list() counts as empty.
    	String dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    	this.fileOpen = fileOpen;
    	fileOpen.defaultPath = null;
    	File f1 =  new File(dcimDir + "/100MEDIA");
    	if (f1.exists()) {
        	String files[] = f1.list();
           	if (files != null && files.length > 0) {
    			fileOpen.defaultPath = dcimDir + "/100MEDIA";
    		}
    	}
     	if (fileOpen.defaultPath == null) {
    		f1 =  new File(dcimDir + "/100ANDRO");
        	if (f1.exists()) {
            	String files[] = f1.list();
               	if (files != null && files.length > 0) {
        			fileOpen.defaultPath = dcimDir + "/100ANDRO";
        		}
        	}
    	}
       	if (fileOpen.defaultPath == null) {
    		f1 =  new File(dcimDir + "/Camera");
        	if (f1.exists()) {
            	String files[] = f1.list();
               	if (files != null && files.length > 0) {
        			fileOpen.defaultPath = dcimDir + "/Camera";
        		}
        	}
        }
    	if (fileOpen.defaultPath == null) {
    		fileOpen.defaultPath = dcimDir;
    	}

		// "none" marks a directory that was never saved, so a first run opens defaultPath. A saved
		// path is used without being checked.
		String path = fileOpen.prefs.getString("CurrentDir", "none");
		if (path.equals("none")) {
			path = fileOpen.defaultPath;
		}
		fileOpen.context = context;
		fileOpen.currentDir = new File(path);
		fileOpen.okButton = (Button) fileOpen.findViewById(R.id.OK_Button);
		fileOpen.okButton.setText(path);
		fileOpen.okButton.setOnClickListener(fileOpen.clickListener);
		// ORing in 0xFF000000 makes the button colour opaque while keeping its RGB bits.
		fileOpen.okButton.setBackgroundColor(0xFF000000 | Play.backgroundColor);
		fileOpen.menuButton = (ImageButton) fileOpen.findViewById(R.id.MenuButton);
		fileOpen.menuButton.setOnClickListener(fileOpen.clickListener);
		// files is static, so a listing left from an earlier FileOpen instance is reused rather
		// than read again.
		if (FileOpen.files == null) {
			refreshFileList();
		}
    }


    /**
     * Scales the yellow folder drawable into a 160x160 RGB_565 bitmap and writes the label on it,
     * for the grid cells of directories and "..". Each call decodes the resource again and
     * allocates a new bitmap.
     */
    private Bitmap makeLabelBitmap(String label) {
        Paint paint = new Paint();
        Bitmap bm = Bitmap.createBitmap(160, 160, Bitmap.Config.RGB_565);
        Bitmap bmSrc = BitmapFactory.decodeResource(fileOpen.getResources(), R.drawable.yellowfolder);

        paint.setTextAlign(Paint.Align.CENTER);
        Canvas canvas = new Canvas(bm);
        Rect src = new Rect();
        Rect dst = new Rect();
        src.top = 0;
        src.left = 0;
        src.right = bmSrc.getWidth();
        src.bottom = bmSrc.getHeight();
        dst.top = 0;
        dst.left = 0;
        dst.right = bm.getWidth();
        dst.bottom = bm.getHeight();

        canvas.drawBitmap(bmSrc, src, dst, null);

		paint.setTextSize(24);
		paint.setColor(0xFF000000);
		// Align.CENTER centres the text on x = 80, and y = 80 is the baseline, so the 24 px text
		// sits just above the middle.
		canvas.drawText(label, 160 / 2, 160/2, paint);
        return bm;
    }


    public final void refreshFileList()  {
    	// Stop marking loads and clear both queues, then wait while fileOpen.running is true.
    	// This keeps files from being replaced during that work.
    	FileOpen.currentIndex = 0;
    	fileOpen.loading = false;
    	SystemClock.sleep(10);
    	fileOpen.pendingQueue.clear();
    	fileOpen.animatedThumbnails.clear();
    	// Polls every 10 ms with no timeout, so the calling thread stays blocked until running
    	// turns false.
    	while (fileOpen.running) {
    		SystemClock.sleep(10);
    	}
    	// listFiles returns null for a missing or unreadable directory. In that case the arrays
    	// below keep their old sizes, getCount reports only "..", and no loader starts.
    	FileOpen.files = fileOpen.currentDir.listFiles();
    	if (FileOpen.files == null) return;
    	Arrays.sort(FileOpen.files, fileOpen.comparator);
    	// Records the sort key and mode this listing was built with. listedMode is 1 for viewMode
    	// 4 and above and 0 otherwise, so viewMode 5 gives 1.
    	FileOpen.listedSortBy = FileOpen.sortBy;
    	FileOpen.listedMode = (FileOpen.viewMode >= 4) ? 1 : 0;
    	// refreshed stays false while holders are removed. The loop runs from the end so that
    	// remove(b) never shifts an index still to be visited, and a holder's bitmap is dropped
    	// only when its height equals thumbSize.
    	fileOpen.refreshed = false;
    	SystemClock.sleep(10);
    	for (int b = fileOpen.animatedThumbnails.size() - 1; b >= 0; --b) {
    		ThumbnailHolder h = fileOpen.animatedThumbnails.get(b);
    		if (h != null && h.bitmap.getHeight() == fileOpen.thumbSize) {
    			h.bitmap = null;
    		}
    		fileOpen.animatedThumbnails.remove(b);
    	}
    	fileOpen.refreshed = true;

    	// These arrays run parallel to files, so slot i describes files[i], which is adapter
    	// position i+1. The Boolean arrays start as null and are filled with false because getView
    	// and selectItem unbox them.
    	FileOpen.checkedFlags = new Boolean[FileOpen.files.length];
    	FileOpen.thumbnailViews = new ImageView[FileOpen.files.length];
    	FileOpen.loadedFlags = new Boolean[FileOpen.files.length];
    	FileOpen.selectedFlags = new Boolean[FileOpen.files.length];
    	FileOpen.nameViews = new TextView[FileOpen.files.length];
    	for (int b = 0; b < FileOpen.files.length; b++) {
    		FileOpen.thumbnailViews[b] = null;
    		FileOpen.loadedFlags[b] = false;
    		FileOpen.selectedFlags[b] = false;
    		FileOpen.checkedFlags[b] = false;
    	}
    	FileOpen.selectedCount = 0;

    	fileOpen.loadSettings();
    	// Thumbnails are turned off when 9000 per file would exceed memoryAvailable. For example,
    	// 500 files need 4,500,000, so with 4,000,000 available the list shows plain icons.
    	if (fileOpen.showThumbs && FileOpen.files.length * 9000 > fileOpen.memoryAvailable) {
    		fileOpen.showThumbs = false;
    		Toast toast = Toast.makeText(fileOpen.context, "Insufficient memory to display thumbnail images", Toast.LENGTH_LONG);
    		toast.show();
    	}
    	// H7 receives the file count, the final thumbnail choice and the package name before
    	// loading is set and the loader thread starts.
    	fileOpen.H7(FileOpen.files.length, fileOpen.showThumbs, fileOpen.getPackageName());
    	// loading follows showThumbs, so with thumbnails off it is already false when the new
    	// ThumbnailLoader starts.
    	fileOpen.loading = fileOpen.showThumbs;
        new Thread(new ThumbnailLoader(this)).start();
    }

    /**
     * Maps adapter position index to files[index-1], with position 0 meaning up one level. Only a
     * directory change reaches the refresh step at the end; a selection toggle or a chosen file
     * clears refresh.
     */
    public final void selectItem(int index) {
    	boolean refresh = true;
    	if (index == 0) {
    		// entry 0 is ".." and moves up one directory
    		if (fileOpen.currentDir != null) {
    			fileOpen.currentDir = fileOpen.currentDir.getParentFile();
    			// The root's parent is null, so the directory stays "/" and the current listing is
    			// not reloaded.
    			if (fileOpen.currentDir == null) {
    				fileOpen.currentDir = new File("/");
    				refresh = false;
    			}
    		} else {
    			refresh = false;
    		}
    	} else if (FileOpen.files[index-1].isDirectory()) {
    		fileOpen.currentDir = FileOpen.files[index-1];
    		// Entering /dev returns before the refresh step, so nothing is saved or reloaded.
    		if (fileOpen.currentDir.getAbsolutePath().equals("/dev")) {
    			return;
    		}
    	} else if (FileOpen.selectionMode) {
    		// toggle the selection of this file and redraw its cell
    		FileOpen.selectedFlags[index-1] = !FileOpen.selectedFlags[index-1];
    		// selectedCount tracks how many flags are true; refreshFileList resets it to 0 along
    		// with the flags.
    		if (FileOpen.selectedFlags[index-1]) {
    			FileOpen.selectedCount++;
    		} else {
    			FileOpen.selectedCount--;
    		}
    		if (fileOpen.listView != null) {
    			int firstVisible = fileOpen.listView.getFirstVisiblePosition();
    			// getChildAt takes an index among the visible children, so the position is offset
    			// by the first visible one: position 12 with first visible 10 is child 2. Passing
    			// that child as convertView rebinds it with its new background. If the row is off
    			// screen the child is null and a detached view is built.
    			View child = fileOpen.listView.getChildAt(index - firstVisible);
    			fileOpen.listView.getAdapter().getView(index, child, fileOpen.listView).invalidate();
    			refresh = false;
    		} else {
    			int firstVisible = fileOpen.gridView.getFirstVisiblePosition();
    			View child = fileOpen.gridView.getChildAt(index - firstVisible);
    			fileOpen.gridView.getAdapter().getView(index, child, fileOpen.gridView).invalidate();
    			refresh = false;
    		}
    	} else {
    		// a file was chosen: hand it back to the caller and close
    		String action = fileOpen.getIntent().getAction();
    		if (action == null) {
    			Intent intent = new Intent();
    			// With no action, the caller receives the index into files as an int extra rather
    			// than a path.
    			intent.putExtra("FileName", index - 1);
    			fileOpen.setResult(Activity.RESULT_OK, intent);
    		} else if (Intent.ACTION_GET_CONTENT.equals(action)) {
    			Context context = fileOpen.context;
    			String filePath = FileOpen.files[index-1].getAbsolutePath();
    			// Looks up the MediaStore row whose _data equals the file path. If there is none,
    			// a row is inserted so that a content URI can still be returned.
    			Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
    					new String[]{"_id"}, "_data=? ", new String[]{filePath}, null);
    			Uri uri;
    			if (cursor != null && cursor.moveToFirst()) {
    				int id = cursor.getInt(cursor.getColumnIndex("_id"));
    				uri = Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), "" + id);
    			} else {
    				ContentValues values = new ContentValues();
    				values.put("_data", filePath);
    				uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    			}
    			if (cursor != null) {
    				cursor.close();
    			}
    			if (uri != null) {
    				// The URI goes back as the data of an ACTION_SEND intent. A failed insert
    				// leaves uri null, and the result is RESULT_CANCELED.
    				Intent intent = new Intent(Intent.ACTION_SEND, uri);
    				fileOpen.setResult(Activity.RESULT_OK, intent);
    			} else {
    				fileOpen.setResult(Activity.RESULT_CANCELED, null);
    			}
    		} else if (Intent.ACTION_PICK.equals(action)) {
    			Uri uri = Uri.fromFile(FileOpen.files[index-1]);
    			Intent intent = new Intent(Intent.ACTION_SEND, uri);
    			fileOpen.setResult(Activity.RESULT_OK, intent);
    		} else {
    			fileOpen.setResult(Activity.RESULT_CANCELED, null);
    		}
    		fileOpen.finish();
    		refresh = false;
    	}
    	if (refresh) {
    		// Saving CurrentDir here is what lets the constructor reopen this directory next time.
    		SharedPreferences.Editor editor = fileOpen.prefs.edit();
    		editor.putString("CurrentDir", fileOpen.currentDir.getAbsolutePath());
    		editor.commit();
    		fileOpen.okButton.setText(fileOpen.currentDir.getAbsolutePath());
    		// The list is rebuilt before notifyDataSetChanged so that rebinding sees the new files
    		// and arrays; then the view scrolls to the top.
    		refreshFileList();
    		notifyDataSetChanged();
    		if (fileOpen.listView != null) {
    			fileOpen.listView.setSelectionFromTop(0, 0);
    		} else if (fileOpen.gridView != null) {
    			fileOpen.gridView.setSelection(0);
    		}
    	}
    }

    public final boolean areAllItemsEnabled () {
    	return false;
    }

    public final boolean isEnabled (int position) {
    	return true;
    }


    public final int getCount () {
    	// One extra row holds ".." at position 0, and with no listing only that row remains.
    	return FileOpen.files != null ? FileOpen.files.length + 1 : 1;
    }

    public final Object getItem (int position) {
    	return position;
    }

    public final long getItemId (int position) {
    	return position;
    }


    /**
     * Binds position index, where 0 is ".." and anything else is files[index-1]. With thumbnails
     * on, a recycled view's bitmap is reused as the thumbnail buffer, so each path below either
     * keeps it in use or recycles it.
     */
    public final View getView (int index, View convertView, ViewGroup parent) {
      	View newView = convertView;
    	Bitmap oldBitmap = null;

    		// inflate a set of views into a new item or reuse the previous ones
    		if (newView == null) {
    			// A layout is chosen only when a view is inflated; a recycled view keeps the
    			// layout it was first inflated with.
    			LayoutInflater layoutInflater = fileOpen.getLayoutInflater();
    			if (fileOpen.gridMode) {
    				if (fileOpen.useLargeIcons) {
    					newView = layoutInflater.inflate(R.layout.dialog_list_cell_lgicon, null);
    				} else {
    					newView = layoutInflater.inflate(R.layout.dialog_list_cell_thumb, null);
    				}
    			} else if (fileOpen.showThumbs) {
       				if (fileOpen.useLargeIcons) {
    					newView = layoutInflater.inflate(R.layout.dialog_list_cell_thumb_lg, null);
    				} else {
    					newView = layoutInflater.inflate(R.layout.dialog_list_cell_thumb_regular, null);
    				}
    			} else {
    				if (FileOpen.viewMode == 4) {
    					newView = layoutInflater.inflate(R.layout.dialog_list_cell_large, null);
    				} else {
    					newView = layoutInflater.inflate(R.layout.dialog_list_cell, null);
    				}
    			}
    		}

			// Selected files get the theme colour and the rest black. The Boolean is unboxed here,
			// so selectedFlags must hold a value for every file.
			if (index > 0 && FileOpen.selectedFlags[index-1]) {
				newView.setBackgroundColor(0xFF000000 + Play.backgroundColor);
			} else {
				newView.setBackgroundColor(0xFF000000);
			}


	        // Bind the data to the views to be displayed
	        TextView nameView = (TextView) newView.findViewById(R.id.FileName);
	        TextView infoView = (TextView) newView.findViewById(R.id.FileInformation);
	        ImageView iconView = (ImageView) newView.findViewById(R.id.icon);

	        TextView nameViewThumb = null;
	        Drawable drawable;
	        // Only a recycled view can carry an earlier thumbnail. The shared icon bitmaps are
	        // excluded so they are never drawn into or recycled.
	        if (fileOpen.showThumbs && convertView != null) {
	        	drawable = iconView.getDrawable();
	        	if (drawable instanceof BitmapDrawable) {
	        		oldBitmap = ((BitmapDrawable) drawable).getBitmap();
	        		if (oldBitmap == FileOpen.iconOther || oldBitmap == FileOpen.iconBadFile || oldBitmap == FileOpen.iconFolderSmall || oldBitmap == FileOpen.iconFolder) {
	        			oldBitmap = null;
	        		}
	        	}
	        }
	        if (fileOpen.showThumbs) {
	        	if (index != 0) {
	        		if (oldBitmap == null) {
	        			// When the view has no buffer, a new thumbSize square RGB_565 one is made.
	        			// A buffer that was already recycled is not shown, and iconOther appears
	        			// instead.
	        			oldBitmap = Bitmap.createBitmap(fileOpen.thumbSize, fileOpen.thumbSize, Bitmap.Config.RGB_565);
	        		}
	        		if (!oldBitmap.isRecycled()) {
	        			iconView.setImageBitmap(oldBitmap);
	        		} else {
	        			iconView.setImageBitmap(FileOpen.iconOther);
	        		}
	        	}
	        	nameViewThumb = (TextView) newView.findViewById(R.id.FileName2);
	        	if (nameViewThumb != null) {
	        		nameViewThumb.setText("");
	        	}
	        }

	        if (index == 0) {
	        	if (nameView != null) {
	        		nameView.setText("..");
	        	}
	        	if (infoView != null) {
	        		infoView.setText("");
	        	}
        		if (fileOpen.gridMode) {
            		iconView.setImageBitmap(makeLabelBitmap(".."));
            	} else {
            		if (iconView != null) { iconView.setImageBitmap(FileOpen.iconFolderSmall); }
            	}
        		// For position 0 the tag is index - 1 = -1, the value that marks a view with no
        		// file bound to it.
        		if (iconView != null) iconView.setTag(index - 1);
	        	if (FileOpen.files != null && FileOpen.files.length > 0) {
	        		FileOpen.nameViews[0] = null;
	        	}

	        } else {
	        	if (nameView != null) {
	        		nameView.setText(FileOpen.files[index-1].getName());
	        	}
		        long modified = FileOpen.files[index-1].lastModified();
		        boolean loadRequested = false;
		        Date lastModDate = new Date(modified);
		        StringBuilder date_modified = new StringBuilder();

		        if (FileOpen.files[index-1].isDirectory()) {
    				// The bitmap is detached from the view before being recycled, so the view
    				// never draws a recycled bitmap.
    				if (oldBitmap != null) {
    					iconView.setImageBitmap(null);
    					oldBitmap.recycle();
    				}
	        		if (fileOpen.gridMode) {
	            		iconView.setImageBitmap(makeLabelBitmap(FileOpen.files[index-1].getName()));
	            	} else {
	            		iconView.setImageBitmap(FileOpen.iconFolderSmall);
	            	}
	        		iconView.setTag(-1);
	        		FileOpen.nameViews[index-1] = null;
		        	if (!fileOpen.gridMode) {
			            // Dates print as month/day/year. getMonth is zero-based, so 0 prints as 1,
			            // and getYear counts from 1900, so 1900 is added back.
			            date_modified.append(lastModDate.getMonth() + 1);
			            date_modified.append("/");
			            date_modified.append(lastModDate.getDate());
			            date_modified.append("/");
			            date_modified.append(lastModDate.getYear() + 1900);

		        	}
		        } else {
		        	if (fileOpen.showThumbs) {
		        		// With animations on and H8 true for this file, a holder with no delay is
		        		// added to animatedThumbnails and takes oldBitmap and iconView.
		        		// loadRequested then stops later branches from resetting the tag or
		        		// recycling that bitmap.
		        		if (fileOpen.showAnimations && fileOpen.H8(index - 1, FileOpen.files[index-1].getPath())) {
		        			ThumbnailHolder holder = new ThumbnailHolder(fileOpen);
			        		iconView.setTag(index - 1);
			        		holder.delayRemaining = 0;
			        		holder.fileIndex = index - 1;
			        		holder.bitmap = oldBitmap;
			        		holder.imageView = iconView;
			        		fileOpen.animatedThumbnails.add(holder);
				        	if (nameViewThumb != null) {
				        		nameViewThumb.setText(fileOpen.H5(index - 1));
				        	}
			        		loadRequested = true;
		        		}
		        		// A file counts as processed when its index is below currentIndex or
		        		// currentIndex has reached files.length. checkedFlags then decides between
		        		// the two branches below.
		        		if (index-1 < FileOpen.currentIndex || FileOpen.currentIndex == FileOpen.files.length) {
				        	if (FileOpen.checkedFlags[index-1]) {
				        		// A return of 0 takes the ready path and clears this file's
				        		// thumbnailViews slot. Any other value logs, shows iconBadFile and
				        		// recycles the buffer.
				        		if (fileOpen.H6(index - 1, oldBitmap, fileOpen.stretchThumb) == 0) {
						        	if (!loadRequested) {
						        		iconView.setTag(-1);
						        	}
						        	FileOpen.thumbnailViews[index - 1] = null;
						        	if (nameViewThumb != null) {
						        		nameViewThumb.setText(fileOpen.H5(index - 1));
						        	}
				        		} else {
				        			Log.v("FIV", "FileOpen() - getview item " + (index - 1) + " thumblist shows it as ready, but getThumb failed");
				        		   	if (!loadRequested) {
						        		iconView.setTag(-1);
				        			}
						        	iconView.setImageBitmap(FileOpen.iconBadFile);
				        			oldBitmap.recycle();
				        		}
				        	} else {
				        		// A processed file whose checkedFlags entry is false shows the
				        		// bad-file icon, and its buffer is recycled unless an animation
				        		// holder owns it.
				        		if (!loadRequested) {
					        		iconView.setTag(-1);
					        		iconView.setImageBitmap(FileOpen.iconBadFile);
					        		oldBitmap.recycle();
				        		}
				        	}
		        		} else {
		        			// thumbnail not loaded yet: queue it and show a placeholder. An animation's
		        			// holder keeps drawing into oldBitmap, so it is not recycled then.
			        		iconView.setTag(index - 1);
			        		FileOpen.nameViews[index - 1] = nameViewThumb;
			        		FileOpen.thumbnailViews[index - 1] = iconView;
			        		// refreshFileList clears pendingQueue, so a queued index lasts only
			        		// for the listing it was added under.
			        		fileOpen.pendingQueue.add(index - 1);
							iconView.setImageBitmap(FileOpen.iconOther);
							if (!loadRequested) {
								oldBitmap.recycle();
							}
		        		}
		        	} else {
		        		// Without thumbnails every file row shows the generic iconOther.
		        		if (iconView != null) { iconView.setImageBitmap(FileOpen.iconOther); }
		        		if (oldBitmap != null) { oldBitmap.recycle(); }
		        	}
		        	if (!fileOpen.gridMode) {
						long length = FileOpen.files[index-1].length();
						// With remainder r below the unit, the tenths and hundredths of the unit
						// that r makes are printed, cut off. For 1536 bytes: 1536>>10 = 1, r = 512,
						// giving "1.50K". For 1,572,864 bytes the result is "1.50M".
						if (length < 1024) {
							date_modified.append(length);
							date_modified.append(" bytes");
						} else if (length < (1 << 20) ) {
							date_modified.append(length >> 10);
							date_modified.append(".");
							length -= (length >> 10) << 10;
							date_modified.append((length * 10) >> 10);
							// The hundredths digit is the last digit of (r*100) shifted down by
							// the unit. For 2047 bytes, r = 1023 gives 9 tenths and 99 mod 10 = 9,
							// so the size prints as 1.99K with no rounding.
							length = (length * 100) >> 10;
							date_modified.append(length % 10);
							date_modified.append("K");
						} else {
							// Sizes from 1 MiB up use the same steps with a 20-bit shift. There is
							// no larger unit, so 3 GiB prints as 3072.00M.
							date_modified.append(length >> 20);
							date_modified.append(".");
							length -= (length >> 20) << 20;
							date_modified.append((length * 10) >> 20);
							length = (length * 100) >> 20;
							date_modified.append(length % 10);
							date_modified.append("M");
						}
						date_modified.append(", ");
			            date_modified.append(lastModDate.getMonth() + 1);
			            date_modified.append("/");
			            date_modified.append(lastModDate.getDate());
			            date_modified.append("/");
			            date_modified.append(lastModDate.getYear() + 1900);
		        	}
		        }
		        if (infoView != null) {
		        	infoView.setText(date_modified.toString());
		        }
	        }
        return newView;
    }

    /**
     * The activity whose fields this adapter reads and writes as shared state; it is set once in
     * the constructor.
     */
    FileOpen fileOpen;
}
