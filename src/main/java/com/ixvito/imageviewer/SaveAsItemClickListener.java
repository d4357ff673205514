/*
 * Forwards the position of a tapped list item to navigate on the static SaveAs.fileListAdapter;
 * the SaveAs argument is ignored.
 */
package com.ixvito.imageviewer;

import android.view.View;
import android.widget.AdapterView;

final class SaveAsItemClickListener implements AdapterView.OnItemClickListener {
	
	SaveAsItemClickListener( SaveAs saveAs ) {
	}
	
	
	public final void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
		SaveAs.fileListAdapter.navigate( position );
	}
	
}
