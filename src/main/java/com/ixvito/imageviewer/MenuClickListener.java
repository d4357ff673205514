/*
 * Menu item handler that calls FileOpen.resetBookmarks and returns true so the click counts as
 * handled.
 */
package com.ixvito.imageviewer;

import android.view.MenuItem;

final class MenuClickListener implements MenuItem.OnMenuItemClickListener {
    private FileOpen fileOpen;

    MenuClickListener(FileOpen fileOpen) {
        this.fileOpen = fileOpen;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        this.fileOpen.resetBookmarks();
        return true;
    }
}
