/*
 * Activity that lists files in a list or a grid and acts on them: it can share them as they are or
 * as resized copies, delete, rename, set one as wallpaper, keep bookmarks, and open files from
 * Google Drive. Static fields such as files, selectedFlags and selectedCount hold the current
 * listing and selection, shared with the adapter and listener classes constructed here. onCreate
 * reads settings through loadSettings before choosing and inflating a layout, and onStart and
 * onStop connect and disconnect the Drive client. Image work goes through native methods from the
 * library loaded in the static block.
 */
package com.ixvito.imageviewer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FileOpen extends Activity implements
GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Set from the "FileView" preference (default 3) in loadSettings: 0 and 1 select the grid
	 * layout, 0 and 2 large icons, and 4 or more turns thumbnails off.
	 */
	public static int viewMode;
	public ImageButton driveButton;
	public ImageButton menuButton;
	public ListView 		 listView;
	public GridView 		 gridView;

	public Button okButton;
	public EditText nameEdit;
	/**
	 * Both are recorded by onContextItemSelected before it opens a dialog; selectedPosition is
	 * already the index into files, so the list position minus one.
	 */
	public int selectedPosition;
	public int selectedItemId;
	/**
	 * Filled in onCreate as availMem minus the low-memory threshold, so it is negative when free
	 * memory is already below that threshold.
	 */
	public long memoryAvailable;
    ProgressBar progressBar;
	public SharedPreferences prefs;
	public Context context;
	/**
	 * Filled by shareMultiple and createShareCopies; createShareCopies sets it back to null when
	 * any copy fails.
	 */
	ArrayList shareUris = null;

    /**
     * Volatile so that a change made on one thread is seen by the thread running createThumbnail,
     * which passes its thumbnail on to H4 only while this is true.
     */
    public volatile boolean loading = false;
	public boolean refreshed = false;
	public boolean showAnimations = true;
	public boolean stretchThumb = true;
	public boolean ignoreErrors = true;
    private static AdView adView;

	public volatile boolean running = false;

    private static int startPosition;


	private AsyncTask shareTask;

	private ListView dialogList;
	/**
	 * Current listing. createShareCopies loops over files.length and onCreateContextMenu loops
	 * over selectedFlags.length, and both index the other array at the same position, so the two
	 * arrays must have the same length.
	 */
	static File[] files = null;
	static Boolean[] checkedFlags = null;
	/**
	 * Set to the newest instance in onCreate.
	 */
	public static FileOpen instance;

	// For selection mode:
	static Boolean[] selectedFlags = null;
	static ImageView[] thumbnailViews = null;
	static TextView[] nameViews = null;

	/**
	 * Toggled from the options menu, which also clears every selectedFlags entry and resets
	 * selectedCount.
	 */
	public static boolean selectionMode = false;
	/**
	 * Above 1 the context menu and its actions work on all selected files; at 1 or below they work
	 * on the pressed row only.
	 */
	public static int  selectedCount;
	public static boolean adEventReceived;

	/**
	 * Shared by every instance. onCreate decodes them only while iconFolderSmall is null, and
	 * onDestroy recycles and nulls all four, so the next create decodes them again.
	 */
	static Bitmap iconFolderSmall   = null;
	static Bitmap iconOther  = null;
	static Bitmap iconFolder = null;
	static Bitmap iconBadFile  = null;

    /**
     * Static, loaded from the "GoogleDrive" preference, flipped by the options menu, and set to
     * false and saved when the user declines a connection resolution.
     */
    private static boolean googleDriveEnabled = true;

    GoogleApiClient apiClient = null;
    private ConnectionResult connectionResult;
    private DriveId driveId;

    /**
     * Set once a resolution has been started and not cleared in this class, so a later connection
     * failure only disables the button and stores the result.
     */
    private boolean resolutionPending = false;
    private DriveFile driveFile;
    String driveFileName;

    public boolean created;
    /**
     * Points at the DIALOG_WORKING dialog. It is stored both when the dialog is created and each
     * time it is prepared, because showDialog reuses a created dialog.
     */
    public static Dialog progressDialog;

    private ResultCallback metadataCallback;
    private ResultCallback contentsCallback;

    View.OnClickListener clickListener;

    /**
     * Display size read in onCreate; setWallpaper scales large images against it.
     */
    private int screenWidth;
    private int screenHeight;

	/**
	 * One listener handles the buttons of both the rename and the delete dialogs; selectedItemId
	 * tells those two cases apart.
	 */
	private DialogInterface.OnClickListener dialogListener;

	static volatile Boolean[] loadedFlags = null;

	/**
	 * Static copy of the "BookmarkCount" preference. addBookmark reads the stored count into a
	 * local of its own instead.
	 */
	private static int bookmarkCount = 0;
	/**
	 * Cap checked by addBookmark; removeBookmark sizes its work arrays one larger than this.
	 */
	private static int maxBookmarks = 20;
	private static boolean startAnimationLoop = true;

	public static int sortBy = -1;
	/**
	 * The sort order and thumbnail family (viewMode 4 and above count as 1) that files was listed
	 * with. loadSettings stores the new settings as soon as it runs, so onResume compares these.
	 */
	static int listedSortBy = -1, listedMode = -1;
	/**
	 * createThumbnail hands its result to H4 only when files[currentIndex] has the same path as
	 * the video it was given.
	 */
	static int currentIndex = 0;

	static {
		// Loaded in the static initializer, so the native H methods below are bound before any
		// instance exists.
		System.loadLibrary("pil_lib");
	}

	File currentDir = null;

	/**
	 * A ConcurrentLinkedQueue supports adding and polling from different threads without outside
	 * locking.
	 */
	public Queue pendingQueue = new ConcurrentLinkedQueue();
	Comparator comparator = new FileSortComparator();
	public String defaultPath = null;

	public boolean gridMode = false;
	public boolean useLargeIcons = false;
	public boolean showThumbs = false;
	
	/**
	 * 160 with large icons and 80 otherwise, set by loadSettings.
	 */
	public int thumbSize = 80;

	public FileListAdapter adapter = null;
	public BookmarkAdapter bookmarkAdapter = null;

	/**
	 * Wrapped as a synchronized list because onCreate starts a separate thread beside the UI
	 * thread; each single call takes the lock, but iterating the list still needs the caller to
	 * hold it.
	 */
	public java.util.List<ThumbnailHolder> animatedThumbnails = java.util.Collections.synchronizedList(new ArrayList<ThumbnailHolder>());

	/**
	 * Item ids for the file context menu, added in onCreateContextMenu and matched in
	 * onContextItemSelected.
	 */
	private static final int FILE_DELETE = 1;
	private static final int FILE_SHARE = 2;
	private static final int MAKE_WALLPAPER = 3;
	private static final int FILE_RENAME = 4;
	private static final int FILE_SHOW = 5;
	private static final int FILE_SHARE_RESIZED = 10;
	/**
	 * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog; the license
	 * dialog uses the literal 6.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_ADD_BOOKMARK = 7;
	private static final int DIALOG_BOOKMARKS = 8;
	private static final int DIALOG_WORKING = 10;

    /**
     * Request codes for the Drive picker and the connection resolution, checked in
     * onActivityResult next to the literal 3 used for the settings screen.
     */
    private static final int REQUEST_CODE_OPENER = 1;
    private static final int REQUEST_CODE_RESOLUTION = 2;

	/**
	 * Scans backwards for the last '/' and returns everything up to and including it. Example:
	 * "/mnt/sdcard/a.jpg" stops at index 11 and returns "/mnt/sdcard/"; a path without '/' ends at
	 * -1 and returns ""; null returns null.
	 */
	static String parentPath(String filepath) {
		int index = 0;
		String parentPath = null;
		if(filepath != null) {
			index = filepath.length() - 1;
			while (index >= 0)
			{
				if (filepath.regionMatches(index, "/", 0, 1)) {
					break;
				}
				index--;
			}
			// index + 1 keeps the slash itself, so the result can be joined directly with a file
			// name.
			parentPath = filepath.substring(0, index + 1);
		}
		return parentPath;
	}

    /**
     * Decodes filepath into a new RGB_565 bitmap of the given size and installs it as the system
     * wallpaper. Returns false when either dimension is 0 or less, when H2 does not return 0, or
     * when setBitmap throws; a toast is shown only on success.
     */
    private boolean setWallpaper(Context context, String filepath,
            int width, int height) {

        WallpaperManager wpMgr;
        wpMgr = WallpaperManager.getInstance(this);
        if ((width > 0) && (height > 0)) {
        	// Only images wider than two screens and taller than one are shrunk, using an 8-bit
        	// fixed-point ratio. Example: screenWidth 720, 2880x2000 gives ratio (2880<<8)/1440 =
        	// 512, width 737280/512 = 1440 and height 512000/512 = 1000, so the width becomes two
        	// screen widths and the aspect is kept.
        	if ((width > (screenWidth * 2)) && (height > screenHeight)) {
        		int ratio = (width << 8) / (screenWidth * 2);
        		width = (width << 8) / ratio;
        		height = (height << 8) / ratio;
        	}
	        Bitmap wp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
	        // Mode 2 receives the path and the empty bitmap; only a 0 result is treated as
	        // success.
	        if (H2(0,2,filepath,wp) == 0) {
	            try {
	                wpMgr.setBitmap(wp);
	            } catch (IOException e) {
	                e.printStackTrace();
	                return false;
	            }
	            Toast.makeText(context, getString(R.string.set_wallpaper) + " " + filepath, Toast.LENGTH_LONG).show();
	            return true;
	        }
        }
        return false;
    }

    private void shareFile(int position) {
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("image/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_STREAM,
                Uri.parse("file://" + files[position].getPath()));
        startActivity(Intent.createChooser(intent, "Send via..."));
    }

    // Launches the Google Drive file picker.
    static void openDrivePicker(FileOpen open) {
        // Uses open.apiClient, which stays null while Drive is disabled. The picker's answer comes
        // back to onActivityResult under REQUEST_CODE_OPENER.
        IntentSender sender = Drive.DriveApi.newOpenFileActivityBuilder()
                .setMimeType(new String[]{"image/gif", "image/tiff", "image/png", "image/jpeg", "image/bmp", "image/pcx",
                "image/targa", "application/octet-stream", "application/pdf"}).build(open.apiClient);
        try {
            open.startIntentSenderForResult(sender, REQUEST_CODE_OPENER, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Log.v("FIV", "Unable to send intent", e);
        }
    }

    // Creates share copies of the selected files using the current share settings.
    static void createShareCopies(FileOpen open) {
        // Existing copies listed under OldName keys are deleted before new ones are made.
        // OldNameCount is stored as selectedCount, while OldName0, OldName1 and so on are written
        // only for copies that succeed, in order.
        SharedPreferences.Editor editor = open.prefs.edit();
        boolean keepExif = open.prefs.getBoolean("ShareEXIF", true);
        int shareSize = open.prefs.getInt("ShareSize", 0);
        open.shareUris = new ArrayList();
        open.deleteOldFiles("");
        editor.putInt("OldNameCount", selectedCount);
        int rc = 0;
        int count = 0;
        // The loop stops at the first file for which H10 returns nonzero; copies already made stay
        // on disk.
        for (int j = 0; j < files.length && rc == 0; j++) {
            if (selectedFlags[j]) {
                String filepath = files[j].getPath();
                String fileName = Play.getFileName(filepath);
                // Copies go to the external storage root with "_1" inserted before the last dot,
                // for example "IMG_5.jpg" becomes "<root>/IMG_5_1.jpg" and "notes" becomes
                // "<root>/notes_1".
                int iPos = fileName.lastIndexOf(".");
                String resultFileName;
                if (iPos == -1) {
                    resultFileName = fileName + "_1";
                } else {
                    String name = fileName.substring(0, iPos);
                    String suffix = fileName.substring(iPos, fileName.length());
                    resultFileName = name + "_1" + suffix;
                }
                String dirName = Environment.getExternalStorageDirectory().getAbsolutePath();
                resultFileName = dirName + "/" + resultFileName;
                rc = open.H10(keepExif, shareSize, filepath, resultFileName);
                if (rc == 0) {
                    Uri stream = Uri.fromFile(new File(resultFileName));
                    open.shareUris.add(stream);
                    editor.putString("OldName" + count, resultFileName);
                    count++;
                }
            }
        }
        editor.commit();
        // A failed copy leaves no URIs to share at all, even when earlier copies succeeded.
        if (rc != 0) {
            open.shareUris = null;
        }
    }

	/**
	 * The Drive callbacks and the click listeners are created once per instance and bound to it,
	 * before onCreate runs.
	 */
	public FileOpen() {
        new Handler();
        metadataCallback = new DriveMetadataCallback(this);
        contentsCallback = new DriveContentsOpenCallback(this);
        clickListener = new ButtonClickListener(this);
		dialogListener = new FileActionDialogListener(this);
    }

    /**
     * Native methods bound from the library loaded above. In this class, a 0 result from H2 in
     * mode 2 and from H10 counts as success, and H2 in modes 0 and 1 supplies the width and height
     * handed to setWallpaper.
     */
    public native int H1(int index, Bitmap bitmap, boolean flag);

    public native int H10(boolean keepExif, int size, String srcPath, String dstPath);

    public native int H2(int index, int mode, String path, Bitmap bitmap);

    public native int H3(int index, String path, boolean flag);

    public native int H4(int index, Bitmap bitmap);

    public native String H5(int index);

    public native int H6(int index, Bitmap bitmap, boolean flag);

    public native void H7(int index, boolean flag, String path);

    public native boolean H8(int index, String path);

    /**
     * Back ends the activity with RESULT_CANCELED through finishWithResult instead of the default
     * behaviour.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Enabling the Drive button waits for a live connection; onConnectionFailed disables it again.
     */
    @Override
    public void onConnected(Bundle bundle) {
        driveButton.setEnabled(true);
        driveButton.setImageResource(R.drawable.open_from_drive);
    }

    /**
     * Without a resolution, the Play services error dialog is shown. With one, it is started at
     * most once per instance and its outcome comes back as REQUEST_CODE_RESOLUTION; a
     * SendIntentException is ignored and the button stays disabled.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        driveButton.setEnabled(false);
        driveButton.setImageResource(R.drawable.open_from_drive_disabled);
        connectionResult = result;
        if (!resolutionPending) {
            if (!result.hasResolution()) {
                GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
            } else {
                resolutionPending = true;
                if (connectionResult.hasResolution()) {
                    try {
                        connectionResult.startResolutionForResult(this, REQUEST_CODE_RESOLUTION);
                    } catch (IntentSender.SendIntentException e) {
                    }
                }
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // ignore
    }

    /**
     * Handles the file context menu. Each case returns false, and the dialogs opened here finish
     * their work in dialogListener.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Adapter positions are one above the index into files, so position 0 maps to -1;
        // onCreateContextMenu adds no items in that case.
        int index = menuInfo.position - 1;
        selectedItemId = item.getItemId();
        selectedPosition = index;
        switch (item.getItemId()) {
            case FILE_SHARE:
                Play.trackEvent(16, 0);
                if(selectedCount > 1) {
                    shareMultiple();
                } else {
                    shareFile(index);
                }
                return false;
            case MAKE_WALLPAPER:
                Play.trackEvent(21, 0);
                // Mode 0 gives the image width and mode 1 its height; both are passed straight to
                // setWallpaper, which rejects values of 0 or less.
                int width = H2(index,0,null,null);
                int height = H2(index,1,null,null);
                setWallpaper(this, files[index].getPath(), width, height);
                return false;
            case FILE_RENAME:
                Play.trackEvent(29, 0);
                View promptsView = LayoutInflater.from(this).inflate(R.layout.rename_prompt, null);
            	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            	String actionMsg = getString(R.string.RenameTo);
                // Kept in a field so that the dialog listener can read the new name after this
                // method has returned.
                nameEdit = (EditText) promptsView.findViewById(R.id.edit_name);
                nameEdit.setText(files[index].getName());
                alertDialogBuilder.setView(promptsView);
                alertDialogBuilder.setMessage(actionMsg + " " + files[index].getName());
                alertDialogBuilder.setPositiveButton(getString(R.string.RenameTo), dialogListener);
                alertDialogBuilder.setNegativeButton(getString(android.R.string.cancel), dialogListener);
                alertDialogBuilder.show();
                return false;
            case FILE_DELETE:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String actionMsg2 = getString(R.string.DeleteFile);
                String numFiles = getString(R.string.FilesSelected);
                Play.trackEvent(28, 0);
                // With several files selected the message shows the count through the
                // FilesSelected format string; otherwise it names the single file.
                if(selectedCount > 1) {
                    builder.setMessage(actionMsg2 + " " + String.format(numFiles, selectedCount) );
                } else {
                    builder.setMessage(actionMsg2 + " " + files[index].getName() + "?");
                }
                builder.setPositiveButton(getString(android.R.string.yes), dialogListener);
                builder.setNegativeButton(getString(android.R.string.no), dialogListener);
                builder.show();
                return false;
            case FILE_SHOW:
                String picpath = files[index].getPath();
                return false;
            case FILE_SHARE_RESIZED:
            	// When EXIF is dropped and the size setting is 0 nothing needs converting, so the
            	// originals are shared directly; otherwise copies are made through H10.
            	boolean shareExif = prefs.getBoolean("ShareEXIF",true);
            	int shareSize = prefs.getInt("ShareSize",0);
                Play.trackEvent(17, 0);
                if(selectedCount > 1) {
                    if((shareExif == false) && (shareSize == 0)) {
                        shareMultiple();
                    } else {
                        // Several files are converted in ShareImagesTask behind the DIALOG_WORKING
                        // dialog rather than on this thread.
                        showDialog(DIALOG_WORKING);
                        shareTask =  new ShareImagesTask(FileOpen.this).execute();
                    }
                } else {
                    String filepath;
                    int rc;
                    // Same test as in the multi-file branch: with no conversion needed, the
                    // original is shared and the method returns early.
                    if((shareExif == false) && (shareSize == 0)) {
                        shareFile(index);
                    	return false;
                    }
                    filepath = files[index].getPath();
                    Intent i = new Intent(Intent.ACTION_SEND);
                    boolean keepExif = prefs.getBoolean("ShareEXIF",true);
                    int size = prefs.getInt("ShareSize",0);
                    if((keepExif == false) && (size == 0)) {
                    	i.setType("image/*");
                    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    	i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filepath));
                    } else {
                    String fileName = Play.getFileName(filepath);
                    int iPos = fileName.lastIndexOf(".");
                    String resultFileName;
                    if (iPos == -1) {
                        resultFileName = fileName + "_1";
                    } else {
                        String name = fileName.substring(0, iPos);
                        String suffix = fileName.substring(iPos, fileName.length());
                        resultFileName = name + "_1" + suffix;
                    }
                    File path = Environment.getExternalStorageDirectory();
                    String dirName = path.getAbsolutePath();
                    resultFileName = dirName + "/" + resultFileName;
                    // Passing the new copy's path deletes every older recorded copy except a file
                    // with that same name, compared ignoring case.
                    deleteOldFiles(resultFileName);
                    rc = H10(keepExif,size,filepath,resultFileName);
                    // Only after a successful copy is the single OldName0 entry recorded and the
                    // chooser opened; a nonzero result shares nothing.
                    if(rc == 0) {
                        SharedPreferences.Editor editor = prefs.edit(); 
                        editor.putInt("OldNameCount",1);
                        String key = "OldName"+String.valueOf(0);
                        editor.putString(key,resultFileName);
                        editor.commit();
                    i.setType("image/*");
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + resultFileName));
                    startActivity(Intent.createChooser(i, "Send via..."));
                    }
                    }
                }
                return false;
        }
        return false;
    }

    /**
     * Settings are read before a layout is picked, the list or grid is wired to one shared adapter
     * and scrolled to the "Position" extra (default 0), and the thumbnail thread is started last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Play.setFileOpen(this);
        // prefs must be assigned before loadSettings runs below; here that also happens before
        // super.onCreate.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);
        instance = this;
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        Bundle extras = getIntent().getExtras();
        startPosition = 0;
        // Runs while listView and gridView are still null, so its adapter re-attach step does
        // nothing on this first call.
        loadSettings();
        if (googleDriveEnabled) {
            apiClient = new GoogleApiClient.Builder(this).addApi(Drive.API).
                    addScope(Drive.SCOPE_FILE).
                    addConnectionCallbacks(this).
                    addOnConnectionFailedListener(this).build();
        } else {
            apiClient = null;
        }
        if (extras != null) {
            startPosition = extras.getInt("Position");
        }
        ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        // Subtracting the threshold gives the memory left before the system reports a low-memory
        // state.
        memoryAvailable = memoryInfo.availMem - memoryInfo.threshold;
        if (bookmarkAdapter == null) {
            bookmarkAdapter = new BookmarkAdapter(this);
        }
        // Testing only iconFolderSmall works because all four icons are decoded and released
        // together.
        if (iconFolderSmall == null) {
            iconFolderSmall = BitmapFactory.decodeResource(getResources(), 2130837580);
            iconFolder = BitmapFactory.decodeResource(getResources(), 2130837616);
            iconOther = BitmapFactory.decodeResource(getResources(), 2130837582);
            iconBadFile = BitmapFactory.decodeResource(getResources(), 2130837504);
        }
        // gridMode and useLargeIcons come from loadSettings and pick one of two grid layouts; list
        // mode has a single layout, and only that layout loads an ad.
        if (gridMode) {
            if (useLargeIcons) {
                setContentView(2130903050);
            } else {
                setContentView(2130903051);
            }
            if (adapter == null) {
                adapter = new FileListAdapter(this, this);
            }
            listView = null;
            gridView = (GridView) findViewById(2131427405);
            registerForContextMenu(gridView);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new FileGridItemClickListener(this));
            gridView.setSelection(startPosition);
        } else {
            setContentView(2130903059);
            TextView header = (TextView) findViewById(2131427412);
            if (header != null) {
                header.setVisibility(View.GONE);
            }
            if (adapter == null) {
                adapter = new FileListAdapter(this, this);
            }
            gridView = null;
            listView = (ListView) findViewById(2131427413);
            registerForContextMenu(listView);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new FileListItemClickListener(this));
            listView.setSelectionFromTop(startPosition, 0);
            // The ad view is optional; when the layout has none, no ad is requested.
            if ((adView = (AdView) findViewById(2131427414)) != null) {
                adView.loadAd(new AdRequest.Builder().build());
                adView.setEnabled(true);
                adView.bringToFront();
                adView.setAdListener(new AdListenerAdapter(this));
            }
        }
        driveButton = (ImageButton) findViewById(2131427401);
        if (driveButton != null) {
            driveButton.setOnClickListener(clickListener);
        }
        // When Drive is off the button is disabled at once, because onConnected is never reached
        // without a client.
        if (!googleDriveEnabled && driveButton != null) {
            driveButton.setEnabled(false);
            driveButton.setImageResource(R.drawable.open_from_drive_disabled);
        }
        progressBar = (ProgressBar) findViewById(2131427404);
        if (progressBar != null) {
            progressBar.setMax(100);
            progressBar.setVisibility(View.GONE);
        }
        // The display size is read after the content view is set and is later used by
        // setWallpaper.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        created = true;
        // startAnimationLoop is not changed anywhere in this class, so the thumbnail animation loop
        // starts on every create.
        if (startAnimationLoop) {
            new Thread(new ThumbnailAnimationLoop(this)).start();
        }
    }

    /**
     * Builds either the bookmark list menu (items 7 and 8 with their own listeners) or the file
     * menu. Position 0 and directories get no items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        int index = ((AdapterView.AdapterContextMenuInfo) menuInfo).position - 1;
        if (view.getId() == 2131427380) {
            // Context menu of the bookmark list
            if (index != -1) {
                menu.setHeaderTitle(getString(2131099812));
                menu.add(0, 7, 0, 2131099813);
                menu.add(0, 8, 0, 2131099814);
                menu.getItem(0).setOnMenuItemClickListener(new ContextItemClickListener(this));
                menu.getItem(1).setOnMenuItemClickListener(new MenuClickListener(this));
            }
        } else if (index != -1 && !files[index].isDirectory()) {
            // Items added depend on selectedCount, so the menu follows the selection state at the
            // moment of the long press.
            String name = files[index].getName();
            menu.setHeaderTitle(getString(2131099780));
            menu.add(0, FILE_SHARE, 0, 2131099737);
            // Resized sharing of several files is offered only when each selected name ends in
            // ".JPG" or ".jpg"; "a.jpeg" or "a.Jpg" hides it.
            if (selectedCount > 1) {
                // Only offered when every selected file is a JPEG
                boolean allJpeg = true;
                for (int j = 0; j < selectedFlags.length; j++) {
                    if (selectedFlags[j] && !files[j].getName().endsWith(".JPG")
                            && !files[j].getName().endsWith(".jpg")) {
                        allJpeg = false;
                        break;
                    }
                }
                if (allJpeg) {
                    menu.add(0, FILE_SHARE_RESIZED, 0, 2131099756);
                }
            }
            // For a single file the same suffix test applies to the pressed row. Wallpaper and
            // rename are offered only for a single file.
            if (selectedCount <= 1 && (name.endsWith(".JPG") || name.endsWith(".jpg"))) {
                menu.add(0, FILE_SHARE_RESIZED, 0, 2131099756);
            }
            if (selectedCount <= 1) {
                menu.add(0, MAKE_WALLPAPER, 0, 2131099740);
            }
            menu.add(0, FILE_DELETE, 0, 2131099735);
            if (selectedCount <= 1) {
                menu.add(0, FILE_RENAME, 0, 2131099736);
            }
        }
    }

    /**
     * Each id gets a plain Dialog with its own layout; an id not listed here gets an empty one.
     * The framework calls this once per id and then reuses the dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = new Dialog(this);
        if (id == DIALOG_ABOUT) {
            dialog.setContentView(2130903040);
            dialog.setTitle(getString(2131099750));
            Button button = (Button) dialog.findViewById(2131427361);
            Button button1 = (Button) dialog.findViewById(2131427360);
            String versionName;
            try {
                // If the package lookup fails, versionName stays null and the label reads
                // "Version: null".
                versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionName = null;
            }
            FeedbackClickListener listener = new FeedbackClickListener(this, dialog);
            TextView versionView = (TextView) dialog.findViewById(2131427354);
            StringBuilder info = new StringBuilder();
            versionView.setText("Version: " + versionName);
            TextView infoView = (TextView) dialog.findViewById(2131427355);
            info.append("Display = ");
            // Play.pixelFormat RGB_565 is reported as 16 bpp. Any other value is reported as 32.
            info.append(Play.pixelFormat == PixelFormat.RGB_565 ? 16 : 32);
            info.append(" bpp, ");
            if (Play.G11()) {
                info.append("64-bit");
            } else {
                info.append("32-bit");
            }
            if (Play.G12()) {
                info.append(" ARM CPU");
            } else {
                info.append(" X86 CPU");
            }
            infoView.setText(info.toString());
            ((ImageView) dialog.findViewById(2131427352)).setImageResource(2130837583);
            button.setOnClickListener(listener);
            button1.setOnClickListener(listener);
        } else if (id == DIALOG_ADD_BOOKMARK) {
            dialog.setContentView(2130903043);
            dialog.setTitle(getString(2131099804));
            Button button = (Button) dialog.findViewById(2131427375);
            Button button1 = (Button) dialog.findViewById(2131427376);
            DialogInputClickListener listener = new DialogInputClickListener(this, dialog);
            button.setOnClickListener(listener);
            button1.setOnClickListener(listener);
        } else if (id == DIALOG_BOOKMARKS) {
            dialog.setContentView(2130903045);
            dialog.setTitle(getString(2131099805));
            dialogList = (ListView) dialog.findViewById(2131427380);
            dialogList.setOnCreateContextMenuListener(this);
            dialogList.setAdapter(bookmarkAdapter);
            registerForContextMenu(dialogList);
            dialogList.setOnItemClickListener(new DialogItemClickListener(this, dialog));
        } else if (id == 6) {
            dialog.setContentView(2130903077);
            dialog.setTitle("End User License Agreement");
        } else if (id == DIALOG_WORKING) {
            // Stored here for the first showing; onPrepareDialog stores it again each time the
            // dialog is reused.
            dialog.setContentView(2130903079);
            dialog.setTitle(getString(2131099694));
            FileOpen.progressDialog = dialog;
        }
        return dialog;
    }

    /**
     * Walks OldName0 up to OldNameCount - 1 and deletes each non-empty path that differs from
     * currentName, ignoring case. The keys themselves are left in place, and a failed delete is
     * ignored.
     */
    final void deleteOldFiles(String currentName) {
    	    int count = prefs.getInt("OldNameCount",0);
    	    for(int i=0;i<count;i++) {
        	    String key = "OldName"+String.valueOf(i);
        	    String oldName = prefs.getString(key,"");
        	    if((oldName.length() > 0) && (!oldName.equalsIgnoreCase(currentName))) {
	                File oldFile = new File(oldName);
	                oldFile.delete();
        	    }
    	    }
    }

	/**
	 * Rewrites the stored list with entry pos removed. Example: with three bookmarks and pos 0,
	 * entries 1 and 2 move to slots 0 and 1 and the count becomes 2. A pos at or past the count
	 * shifts nothing but still drops the last entry.
	 */
	final void removeBookmark(int pos) {
		int i;
		String[] pathList = new String[maxBookmarks+1];
		String[] nameList = new String[maxBookmarks+1];
		SharedPreferences.Editor editor = prefs.edit();
		int realCount = prefs.getInt("BookmarkCount", 0);
		for(i=0; i<realCount;i++) {
			pathList[i] = getBookmark(i,true);
			nameList[i] = getBookmark(i,false);
		}
		// Shifts each later entry one slot down; the old last slot stays in preferences but lies
		// beyond the new count.
		for(i=pos;i<realCount-1;i++) {
			pathList[i] = pathList[i+1];
			nameList[i] = nameList[i+1];
		}
		// The arrays have room for maxBookmarks + 1 entries, so the stored count must not go above
		// that.
		editor.putInt("BookmarkCount", realCount-1);
		for (i=0;i<realCount-1;i++) {
			editor.putString("bookmark" + String.valueOf(i), pathList[i]);
			editor.putString("bookmarkname" + String.valueOf(i), nameList[i]);
		}
		editor.commit();
		bookmarkAdapter.notifyDataSetChanged();
	}

	/**
	 * Keeps only entry 0 by setting the count to 1; later keys stay stored but are no longer read.
	 */
	final void resetBookmarks() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("BookmarkCount", 1);
		editor.commit();
		bookmarkCount = 1;
		bookmarkAdapter.notifyDataSetChanged();
	}

	/**
	 * Paths are stored under "bookmark<i>" and names under "bookmarkname<i>"; a missing key reads
	 * as "".
	 */
	final String getBookmark(int pos,boolean isPath) {
		String keyName;
    	if(isPath) {
			keyName = "bookmark"+String.valueOf(pos);
    	} else {
			keyName = "bookmarkname"+String.valueOf(pos);
    	}
		return prefs.getString(keyName, "");
	}

	/**
	 * Appends a bookmark at the end unless the path is already stored or the list is full. Returns
	 * false only when a bookmark was added, true in both refusal cases.
	 */
	final boolean addBookmark(String filePath, String dirName, boolean showToast) {
		String bookmark;
		SharedPreferences.Editor editor = prefs.edit();
		int bookmarkCount = prefs.getInt("BookmarkCount", 0);
		// The count is compared with exact equality to maxBookmarks (20), so adding stops when the
		// count reaches 20.
		if (bookmarkCount != maxBookmarks) {
			if (bookmarkCount > 0) {
				for (int i=0;i<bookmarkCount;i++) {
					bookmark = getBookmark(i,true);
					if(filePath.equals(bookmark)) {
						if(showToast) {
							Toast.makeText(context,getString(R.string.alreadybookmarked), Toast.LENGTH_LONG).show();
						}
						return true;
					}
				}
			}
			editor.putString("bookmark"+String.valueOf(bookmarkCount), filePath);
			editor.putString("bookmarkname"+String.valueOf(bookmarkCount), dirName);
			editor.putInt("BookmarkCount", bookmarkCount + 1);
			editor.commit();
			if(showToast) {
				Toast.makeText(context,getString(R.string.bookmarkadded), Toast.LENGTH_SHORT).show();
			}
			if(bookmarkAdapter != null) {
				bookmarkAdapter.notifyDataSetChanged();
			}
		} else {
			if(showToast) {
			Toast.makeText(context,getString(R.string.toomanybookmarks), Toast.LENGTH_LONG).show();
			}
			return true;
		}
		return false;
	}

    /**
     * Makes a video micro thumbnail, draws the play overlay over its middle third, and passes it
     * to H4 when the listing is still on that file. Returns H4's result, or -1 when there is no
     * thumbnail or it was not passed on.
     */
    public final int createThumbnail(String path) {
    	int ret = -1;
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path,
                MediaStore.Video.Thumbnails.MICRO_KIND);
        if (thumb != null) {
            Canvas canvas = new Canvas(thumb);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            Bitmap playIcon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.overlay_play);
            int w = thumb.getWidth(), h = thumb.getHeight();
            int pw = playIcon.getWidth(), ph = playIcon.getHeight();
            Rect src = new Rect();
            Rect dst = new Rect();
            src.left = 0;
            src.top = 0;
            src.right = pw;
            src.bottom = ph;
            // The overlay is scaled to a third of each side and centred. Example: a 96x96
            // thumbnail gives a 32x32 target from (32,32) to (64,64).
            pw = w / 3;
            ph = h / 3;
            dst.top = (h - ph) / 2;
            dst.left = (w - pw) / 2;
            dst.bottom = dst.top + ph;
            dst.right = dst.left + pw;
            paint.setAntiAlias(true);
            canvas.drawBitmap(playIcon, src, dst, paint);
            playIcon.recycle();
            // currentIndex is copied once so the bounds check and the path comparison test the
            // same index.
            if (loading) {
            	int index =	currentIndex;
            	if(files.length > index) {
            		String fpath = files[index].getPath();
                	if(fpath.equals(path)) {
                		ret = H4(index,thumb);
            		}
            	}
            }
            thumb.recycle();
        }
        return ret;
    }

    public final void refreshAdapter() {
        adapter.refreshFileList();
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads every display setting into fields. In this class viewMode changes only here, so the
     * previous value is kept first to detect a change of mode.
     */
    public final void loadSettings() {
        int currentMode = viewMode;
        boolean oldGridMode = (currentMode == 0) || (currentMode == 1);
        googleDriveEnabled = prefs.getBoolean("GoogleDrive", true);
        stretchThumb = prefs.getBoolean("StretchThumb", true);
        sortBy = prefs.getInt("SortBy", 0);
        viewMode = prefs.getInt("FileView", 3);

		gridMode = (viewMode == 0) || (viewMode == 1);
		// The adapter is detached and re-attached only when the mode changed but stayed in the
		// same layout family. Example: 2 to 3 (both lists) re-attaches; 1 to 2 changes gridMode
		// and skips it.
		if ((viewMode == currentMode) || (gridMode != oldGridMode))
			;
		else {
			if(listView != null) {
				listView.setAdapter(null);
				listView.setAdapter(adapter);
			} else if(gridView != null) {
				gridView.setAdapter(null);
				gridView.setAdapter(adapter);
			}
		}
        // Derived flags: modes 0 and 2 use large icons, modes 4 and above show no thumbnails, and
        // turning thumbnails off also turns animations off.
        useLargeIcons = (viewMode == 0) || (viewMode == 2);
        showThumbs = viewMode < 4;
        thumbSize = useLargeIcons ? 160 : 80;
        showAnimations = prefs.getBoolean("ShowAnimations", true);
        ignoreErrors = prefs.getBoolean("IgnoreErrors", true);
        if(!showThumbs) {
            showAnimations = false;
        }
        bookmarkCount = prefs.getInt("BookmarkCount", 0);
        // An empty bookmark list gets a default entry without a toast, so the list is never left
        // empty after settings load.
        if (bookmarkCount == 0) {
            addBookmark("/mnt/sdcard", "SDCard", false);
        }
        // The sensor follows device rotation; the user setting follows the system rotation
        // preference.
        if (prefs.getBoolean("AutoRotate", true)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    /**
     * Code 3 reloads settings after the settings screen. A declined resolution turns Drive off and
     * saves that choice. A picked Drive file starts an asynchronous metadata request and a
     * read-only open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3) {
            loadSettings();
            refreshAdapter();
        } else if (requestCode == REQUEST_CODE_RESOLUTION) {
            if(resultCode == RESULT_OK) {
                apiClient.connect();
            } else {
                // Nulling the client and the static flag keeps onStart and onStop from connecting
                // it again.
                apiClient = null;
                googleDriveEnabled = false;
                driveButton.setImageResource(R.drawable.open_from_drive_disabled);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("GoogleDrive", googleDriveEnabled);
				editor.commit();
            }
        } else if (requestCode == REQUEST_CODE_OPENER) {
            if (resultCode == RESULT_OK) {
                // The id is read from the "response_drive_id" extra, and progress reporting is
                // shown while the file opens.
                driveId = data.getParcelableExtra("response_drive_id");
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                driveButton.setEnabled(false);
                ProgressUpdater listener = new ProgressUpdater(this);

                driveFile = Drive.DriveApi.getFile(apiClient, driveId);
                driveFileName = "Google_Drive_File";
                driveFile.getMetadata(apiClient).setResultCallback(metadataCallback);
                driveFile.open(apiClient, DriveFile.MODE_READ_ONLY, listener).setResultCallback(contentsCallback);
                // The id is needed only to get driveFile, which holds the open file from here on.
                driveId = null;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_file_open, menu);
        return true;
    }

    /**
     * Releases the shared static icons, so every instance's icons go with them and the next
     * onCreate decodes new ones.
     */
    @Override
    public void onDestroy() {
        created = false;
        // The ad view belongs to this instance's layout; the static field lets go of it.
        adView = null;
        if ((iconFolderSmall != null) && (iconFolderSmall.isRecycled() == false)) {
        iconFolderSmall.recycle();
		}
        iconFolderSmall = null;
        if ((iconFolder != null) && (iconFolder.isRecycled() == false)) {
        iconFolder.recycle();
		}
        iconFolder = null;
        if ((iconOther != null) && (iconOther.isRecycled() == false)) {
        iconOther.recycle();
		}
        iconOther = null;
        if ((iconBadFile != null) && (iconBadFile.isRecycled() == false)) {
        iconBadFile.recycle();
		}
        iconBadFile = null;
        super.onDestroy();
    }

    /**
     * Back is consumed here and ends through finishWithResult; other keys fall through to the
     * default.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishWithResult();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the options menu; each item returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if(itemId == R.id.action_about) {
            showDialog(DIALOG_ABOUT);
        } else if (itemId == R.id.select_rows) {
            // Toggling selection mode clears all flags and the count; selectedFlags and one of the
            // two views must already exist.
            FileOpen.selectionMode = !FileOpen.selectionMode;
            for (int j=0;j<selectedFlags.length;j++) {
                selectedFlags[j] = false;
            }
            FileOpen.selectedCount = 0;
            if (listView != null) {
                listView.invalidateViews();
            } else {
                gridView.invalidateViews();
            }
        } else if(itemId == R.id.google_drive) {
            // Turning Drive on builds and connects a fresh client. Turning it off only saves the
            // flag, and onStart and onStop then leave the old client alone.
            googleDriveEnabled = !googleDriveEnabled;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("GoogleDrive", googleDriveEnabled);
			editor.commit();
            if(googleDriveEnabled == true) {
                apiClient = new GoogleApiClient.Builder(this).addApi(Drive.API).
                        addScope(Drive.SCOPE_FILE).
                        addConnectionCallbacks(this).
                        addOnConnectionFailedListener(this).build();
                if(apiClient != null) {
                    apiClient.connect();
                }
            }
        } else if (itemId == R.id.action_help) {
            Play.trackEvent(18, 0);
            startActivity(new Intent(this, ShowHelp.class));
        } else if (itemId == R.id.action_settings) {
            Play.trackEvent(23, 0);
            // Request code 3 makes onActivityResult reload settings and refresh the list.
            startActivityForResult(new Intent(this, Settings.class),3);
        }
        return true;
    }

    /**
     * Clearing refreshed lets onResume decide again whether the listing is current.
     */
    @Override
    public void onPause() {
        super.onPause();
        refreshed = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // currentDir must be set before this dialog is shown. The root path has no last component,
        // so "Root" is offered as the name.
        if (id == DIALOG_ADD_BOOKMARK) {
            EditText nameEdit = (EditText) dialog.findViewById(2131427373);
        	TextView path_name = (TextView) dialog.findViewById(R.id.path_name);
    		if ((nameEdit != null) && (path_name != null)) {
    			String newName = currentDir.getAbsolutePath();
    			path_name.setText(newName);
    			if (newName.equals("/")) {
    				nameEdit.setText("Root");
    			} else {
    				nameEdit.setText(Play.getFileName(newName));
    			}
    		}
        }
        if (id == DIALOG_WORKING) {
            FileOpen.progressDialog = dialog;
        }
    }

    /**
     * The check marks mirror the static flags, which other code can change between openings of the
     * menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.select_rows);
        if(item != null) {
            item.setChecked(selectionMode);
        }
        item = menu.findItem(R.id.google_drive);
        if(item != null) {
            item.setChecked(googleDriveEnabled);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the thumbnail and no-thumbnail families are compared (viewMode 4 and above count as
        // 1). A change there or in the sort order since the files were listed reloads them.
        // Otherwise the list is marked refreshed, and onPause clears that flag.
        int currentMode = listedMode;
        int newSort = prefs.getInt("SortBy", 0);
        int newMode = prefs.getInt("FileView", 3);

        // Example: FileView 5 maps to 1 and FileView 3 to 0.
        newMode = (newMode >= 4) ? 1 : 0;
        if ((newSort != listedSortBy) || (currentMode != newMode)) {
            sortBy = newSort;

            // Without an existing listing there is nothing to reload; only the sort order is
            // updated.
            if (files != null) {
                adapter.refreshFileList();
            }
        } else {
            refreshed = true;
        }
    }

    /**
     * Connects only while Drive is enabled and a client exists; the result arrives in onConnected
     * or onConnectionFailed.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (googleDriveEnabled && apiClient != null) {
            // connect to Google Drive
            apiClient.connect();
		}
    }

    /**
     * Disconnects only a client that is connected, matching the condition in onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (googleDriveEnabled && apiClient != null) {
            // disconnect Google Drive
            if (apiClient.isConnected()) {
                apiClient.disconnect();
            }
		}
    }

    private void shareMultiple() {
        Uri stream;

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE); 
        intent.setType("image/*");
        shareUris = new ArrayList();
        for (int j=0;j<selectedFlags.length;j++) {
            if (selectedFlags[j] == true) {
                File file = new File(files[j].getPath());
                stream = Uri.fromFile(file);
                shareUris.add(stream);
            }
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
        // Started through the context field rather than this activity, so that field must be set
        // before this runs.
        context.startActivity(Intent.createChooser(intent, "Send via..."));
    }

    /**
     * Every exit path reports RESULT_CANCELED to the caller.
     */
    void finishWithResult() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Static accessor for the shared listing; it returns the array itself, not a copy.
     */
    public static File[] getFiles() {
        return files;
    }

}
