/*
 * Context-menu handler that passes the list position the menu was opened on to
 * FileOpen.removeBookmark, returning true so the click counts as handled.
 */
package com.ixvito.imageviewer;

import android.view.MenuItem;
import android.widget.AdapterView;

final class ContextItemClickListener implements MenuItem.OnMenuItemClickListener {
    private FileOpen fileOpen;

    ContextItemClickListener(FileOpen fileOpen) {
        this.fileOpen = fileOpen;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        this.fileOpen.removeBookmark(((AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo()).position);
        return true;
    }
}
