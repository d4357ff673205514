/*
 * Runs on the main thread once an export has finished and reports the outcome. On success (result
 * code 0) it adds one to the "Resize_Uses" count in the owning activity's preferences, opens a
 * chooser to send the exported file and shows a success toast. Any other code shows a failure
 * toast whose text comes from the error string array.
 */
package com.ixvito.imageviewer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

final class ExportResultTask implements Runnable
{
	private final int resultCode;
	private final File exportedFile;
	private ExportTask owner;

	ExportResultTask(ExportTask owner,int resultCode,File exportedFile)
	{
		this.owner=owner;
		this.resultCode=resultCode;
		this.exportedFile=exportedFile;
	}
	@Override
	public final void run()
	{
		String message;
        if(resultCode==0)
		{
			// Count the use and offer the exported file for sharing
	    	message=owner.owner.getString(R.string.resizesuccess);
			int			uses=owner.owner.prefs.getInt("Resize_Uses", 0);
			SharedPreferences.Editor editor=owner.owner.prefs.edit();
			editor.putInt("Resize_Uses", uses+1);
			// commit() writes synchronously, so the new count is stored before the chooser opens.
			editor.commit();
			Intent sharingIntent=new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("image/*");
			sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			sharingIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(exportedFile));
			owner.owner.startActivity(Intent.createChooser(sharingIntent,"Send via..."));
		}
		else
		{
			String messages[]=owner.owner.getResources().getStringArray(R.array.image_errors);
	    	// Result codes are offset by 16 into the array, e.g. a code of -3 picks entry 13.
	    	message=owner.owner.getString(R.string.giffailed).concat(messages[resultCode+16]);
		}
		Toast toast=Toast.makeText(owner.owner.getApplicationContext(),message,Toast.LENGTH_SHORT);
        toast.show();
	}
}
