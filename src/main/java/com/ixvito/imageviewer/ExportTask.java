/*
 * Picks an output format and compression from the file type and bit depth of Play.pageStates[1],
 * then writes the image with Play.PlasmaView.F11 into the public Downloads directory as
 * fast_image_viewer with a matching extension. It posts the result code and file to
 * Play.mainHandler as an ExportResultTask, so the report runs on the main thread.
 */
package com.ixvito.imageviewer;

import android.os.Environment;

import java.io.File;

final class ExportTask implements Runnable
{
	final Play owner;
	
	ExportTask(Play input)
	{
		owner=input;
	}
	@Override
	public final void run()
	{
		int				format;
		int				compression;

		String			filename="/sdcard/fast_image_viewer";
		if(Play.pageStates[1].fileType==7)
		{
			format=2;
			compression=0;
			filename=filename.concat(".jpg");
		}
		else if(Play.pageStates[1].fileType==11)
		{
			format=1;
			compression=Play.pageStates[1].bitDepth==1?0:3;
			filename=filename.concat(".pdf");          
		}
		else
		{
			format=0;
			// Bit depth 1 gives compression 0, depths 2 to 8 give 4, and anything deeper gives 5,
			// e.g. 24 gives 5.
			compression=Play.pageStates[1].bitDepth==1?0:(Play.pageStates[1].bitDepth<=8?4:5);
			filename=filename.concat(".tif");         
		}
		// Only the name part of the /sdcard path is used; the directory comes from Environment.
		File exportPhoto=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),new File(filename).getName());
        filename=exportPhoto.getAbsolutePath();
        int result=Play.PlasmaView.F11(filename,format,compression,false);
		Play.mainHandler.post(new ExportResultTask(this,result,exportPhoto));
    }
}
