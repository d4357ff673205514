/*
 * Dialog button handler for the Announcements activity: any click reports RESULT_OK to the caller
 * and closes the activity, whichever button fired.
 */
package com.ixvito.imageviewer;

import android.app.Activity;
import android.content.DialogInterface;

final class AnnouncementsOkListener implements DialogInterface.OnClickListener {
	
	private Announcements announcements;
	
	
	AnnouncementsOkListener( Announcements announcements ) {
		this.announcements = announcements;
	}
	
	
	public final void onClick( DialogInterface dialog, int which ) {
		announcements.setResult( Activity.RESULT_OK );
		announcements.finish();
	}

}
