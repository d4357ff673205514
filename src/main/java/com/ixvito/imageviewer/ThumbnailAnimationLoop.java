package com.ixvito.imageviewer;

import android.app.Activity;
import android.os.SystemClock;

final class ThumbnailAnimationLoop implements Runnable {

	private FileOpen fileOpen;

	ThumbnailAnimationLoop(FileOpen fileOpen) {
		this.fileOpen = fileOpen;
	}

	public final void run() {
		int delay, index, step, remaining;
		ThumbnailHolder holder;
		
		// The loop runs until created turns false, waking about every 10 ms. gridColumn counts
		// down by step on each pass.
		for (fileOpen.refreshed = true; fileOpen.created;) {
			step = 10;
			SystemClock.sleep(10);
			for (index = 0; fileOpen.refreshed && (fileOpen.pathHistory != null) && (index < fileOpen.pathHistory.size()); index++) {
				holder = (ThumbnailHolder) fileOpen.pathHistory.get(index);
				if (holder == null)
					continue;
				// Entries whose view now shows another row are dropped. A thumbnail-size bitmap is
				// cleared only once that row's loadedFlags is false. index-- revisits the shifted
				// entry.
				if ((holder == null) || (holder.imageView == null) || ((Integer) holder.imageView.getTag()).intValue() != holder.gridRow) {
					if ((holder.bitmap != null) && (holder.bitmap.getHeight() == fileOpen.thumbSize)) {
						while (FileOpen.loadedFlags[holder.gridRow])
							SystemClock.sleep(1);
						holder.bitmap = null;
					}
					fileOpen.pathHistory.remove(index);
					index--;
				} else {
					holder.gridColumn -= step;
					remaining = holder.gridColumn;
					// At zero the next delay is added, and the row is flagged and posted to the UI
					// thread.
					if (remaining <= 0) {
						delay = fileOpen.H1(holder.gridRow, holder.bitmap, fileOpen.stretchThumb);
						holder.gridColumn += delay;
						FileOpen.loadedFlags[holder.gridRow] = true;
						ThumbnailUpdater updater = new ThumbnailUpdater(fileOpen, holder.bitmap, holder.imageView, holder.gridRow);
						((Activity) fileOpen.context).runOnUiThread(updater);
					}
				}
			}
		}
	}
}
