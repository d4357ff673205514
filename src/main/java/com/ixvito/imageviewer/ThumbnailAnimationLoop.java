/*
 * A background loop that advances the animated thumbnails in FileOpen's grid. It shares
 * animatedThumbnails, refreshed, created and the static loadedFlags with FileOpen and
 * ThumbnailUpdater. On each tick it drops holders whose image view has been reused for another
 * row. For the rest it counts down the frame delay, lets H1 draw the next frame into the holder's
 * bitmap, and posts a ThumbnailUpdater to the UI thread.
 */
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
		
		// The loop runs until created turns false, waking about every 10 ms. delayRemaining counts
		// down by step on each pass.
		for (fileOpen.refreshed = true; fileOpen.created;) {
			step = 10;
			SystemClock.sleep(10);
			// The condition is rechecked on every step, so clearing refreshed or the list from
			// another thread ends the pass early.
			for (index = 0; fileOpen.refreshed && (fileOpen.animatedThumbnails != null) && (index < fileOpen.animatedThumbnails.size()); index++) {
				holder = fileOpen.animatedThumbnails.get(index);
				if (holder == null)
					continue;
				// Entries whose view now shows another row are dropped. A thumbnail-size bitmap is
				// cleared only once that row's loadedFlags is false. index-- revisits the shifted
				// entry.
				if ((holder == null) || (holder.imageView == null) || ((Integer) holder.imageView.getTag()).intValue() != holder.fileIndex) {
					if ((holder.bitmap != null) && (holder.bitmap.getHeight() == fileOpen.thumbSize)) {
						while (FileOpen.loadedFlags[holder.fileIndex])
							SystemClock.sleep(1);
						holder.bitmap = null;
					}
					fileOpen.animatedThumbnails.remove(index);
					index--;
				} else {
					holder.delayRemaining -= step;
					remaining = holder.delayRemaining;
					// At zero the next delay is added, and the row is flagged and posted to the UI
					// thread.
					if (remaining <= 0) {
						delay = fileOpen.H1(holder.fileIndex, holder.bitmap, fileOpen.stretchThumb);
						// Adding rather than assigning keeps any overshoot: a holder at -3 given a
						// 100 ms delay waits 97 ms, so late ticks don't make the animation drift.
						holder.delayRemaining += delay;
						FileOpen.loadedFlags[holder.fileIndex] = true;
						// The updater captures this holder's bitmap, view and row, so the UI
						// thread draws the frame just made into the right cell.
						ThumbnailUpdater updater = new ThumbnailUpdater(fileOpen, holder.bitmap, holder.imageView, holder.fileIndex);
						((Activity) fileOpen.context).runOnUiThread(updater);
					}
				}
			}
		}
	}
}
