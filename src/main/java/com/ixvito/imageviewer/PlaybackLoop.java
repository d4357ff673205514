/*
 * Runs on its own thread as a fixed-step loop over Play's static fields, which other code also
 * reads and writes. Each pass sleeps 10 ms. Unless paused, it then counts down the overlay and
 * advances the slideshow. Next it steps the animation that dragMode selects, and last it advances
 * animated-image frames. A pending page or file switch is completed in the dragMode 0 branch once
 * loading settles: it swaps snapshotBitmap and frameBitmap and calls shiftPages or shiftFiles,
 * while dialog work is posted to mainHandler.
 */
package com.ixvito.imageviewer;

import android.graphics.Bitmap;
import android.os.SystemClock;

/**
 * A 10 ms tick loop that drives the slideshow, fling and slide animations, and animated-image
 * frames. It runs until appRunning is cleared or another Play has been created.
 */
final class PlaybackLoop implements Runnable {
    final Play player;

    PlaybackLoop(Play player) {
        this.player = player;
    }

    public final void run() {
        // Tick masks for the slideshow delay setting (one tick is about 10 ms)
        int[] delayMasks = new int[]{255, 511, 1023, 2047, 4095};
        // Set here so the loop condition holds on entry. Clearing it, or making another Play the
        // activityInstance, ends the thread at its next check.
        Play.appRunning = true;
        int slideshowTicks = 0;
        int flingTicks = 0;
        int settleTicks = 0;

        while (Play.appRunning && Play.activityInstance == this.player) {
            SystemClock.sleep(10L);
            if (!Play.activityPaused) {
                // overlayTicks counts down once per tick, with a redraw every 16 ticks.
                if (Play.overlayTicks > 0) {
                    --Play.overlayTicks;
                    if ((Play.overlayTicks & 15) == 0) {
                        this.player.plasmaView.postInvalidate();
                    }
                }

                ++slideshowTicks;
                // slideshowDelay must be 0 to 4. A mask of 2^k−1 fires when slideshowTicks is a
                // multiple of 2^k: delay 0 advances every 256 ticks (about 2.6 s), and delay 4
                // every 4096 ticks (about 41 s). When the int counter wraps, its low bits keep
                // counting, so the period holds.
                if (Play.slideshowRunning && (delayMasks[Play.slideshowDelay] & slideshowTicks) == 0) {
                    this.player.switchFile(1);
                    // Getting back to slideshowStartIndex means one full pass is done. The show then
                    // reshuffles if looping, or stops and reports elapsed time.
                    if (Play.slideshowStartIndex == Play.currentIndex) {
                        if (Play.loopSlideshow) {
                            if (this.player.prefs.getBoolean("RandomPlayback", false)) {
                                Play.shuffleOrder();
                            }
                        } else {
                            Play.slideshowRunning = false;
                            Play.trackTiming(4, System.currentTimeMillis() - Play.activityStartTime);
                        }
                    }
                }
            }

            if (Play.dragMode == 1) {
                ++flingTicks;
                // Fling steps run only on odd counts, so about once every 20 ms.
                if ((flingTicks & 1) == 1) {
                    this.player.applyViewMode(1, 6, this.player.zoomFlingSpeed, 0);
                    // Stop the fling once an edge is reached
                    if (this.player.zoomFlingSpeed > 0 && Play.pageStates[1].scale <= 0) {
                        Play.dragMode = 0;
                    } else if (this.player.zoomFlingSpeed < 0 && Play.fitMode == 1) {
                        Play.dragMode = 0;
                    }

                    // Speed decays by a quarter per step using integer division, but a nonzero
                    // speed never drops below 15 in magnitude. For example, 100 becomes 75, 57,
                    // 43, 33, 25, 19, 15 and then stays at 15 until an edge stops the fling.
                    this.player.zoomFlingSpeed -= this.player.zoomFlingSpeed / 4;
                    if (this.player.zoomFlingSpeed > 0 && this.player.zoomFlingSpeed < 15) {
                        this.player.zoomFlingSpeed = 15;
                    } else if (this.player.zoomFlingSpeed < 0 && this.player.zoomFlingSpeed > -15) {
                        this.player.zoomFlingSpeed = -15;
                    }
                }
            } else if (Play.dragMode == 5) {
                // A zero offset takes the else branch. Each tick moves screenHeight/32, so a full
                // screen takes about 32 ticks; with screenHeight 1600 that is 50 pixels per tick.
                if (Play.verticalDragOffset < 0) {
                    Play.verticalDragOffset -= Play.screenHeight / 32;
                    if (Play.verticalDragOffset < -Play.screenHeight) {
                        Play.verticalDragOffset = -Play.screenHeight;
                        Play.dragMode = 0;
                        // Pages shift only if the neighbour slid into has loaded: pageStates[2]
                        // for a negative offset, pageStates[0] for a positive one. Otherwise the
                        // offset just stays clamped.
                        if (Play.pageStates[2].loaded) {
                            Bitmap swap = Play.snapshotBitmap;
                            Play.snapshotBitmap = Play.frameBitmap;
                            Play.frameBitmap = swap;
                            Play.activityInstance.shiftPages(1);
                        }
                        // continue skips the redraw and this tick's animated-frame step.
                        continue;
                    }
                } else {
                    Play.verticalDragOffset += Play.screenHeight / 32;
                    if (Play.verticalDragOffset > Play.screenHeight) {
                        Play.verticalDragOffset = Play.screenHeight;
                        Play.dragMode = 0;
                        if (Play.pageStates[0].loaded) {
                            Bitmap swap = Play.snapshotBitmap;
                            Play.snapshotBitmap = Play.frameBitmap;
                            Play.frameBitmap = swap;
                            Play.activityInstance.shiftPages(-1);
                        }
                        continue;
                    }
                }

                this.player.plasmaView.postInvalidate();
            } else if (Play.dragMode == 7) {
                if (Play.horizontalDragOffset < 0) {
                    // With a running slideshow on transition 0, a negative slide moves
                    // screenWidth/128 per tick, four times slower than otherwise.
                    if (Play.slideshowRunning && Play.slideshowTransition == 0) {
                        Play.horizontalDragOffset -= Play.screenWidth / 128;
                    } else {
                        Play.horizontalDragOffset -= Play.screenWidth / 32;
                    }

                    // The offset is clamped at one screen width, but this branch never leaves mode
                    // 7.
                    if (Play.horizontalDragOffset < -Play.screenWidth) {
                        Play.horizontalDragOffset = -Play.screenWidth;
                    }
                } else {
                    Play.horizontalDragOffset += Play.screenWidth / 32;
                    if (Play.horizontalDragOffset > Play.screenWidth) {
                        Play.horizontalDragOffset = Play.screenWidth;
                    }
                }

                this.player.plasmaView.postInvalidate();
            } else if (Play.dragMode == 0) {
                // The switch completes only after 10 consecutive ticks (about 100 ms) with no
                // running loads and a dialog set; any other tick resets the count.
                if (this.player.runningLoads == 0 && this.player.activeDialog != null) {
                    ++settleTicks;
                    if (settleTicks == 10) {
                        // pendingTarget 0 or 2 selects a page shift, with direction from the sign
                        // of verticalDragOffset. Any other value goes to F7 and preloadFile as a
                        // file switch, with direction from horizontalDragOffset.
                        if (Play.pendingTarget == 2 || Play.pendingTarget == 0) {
                            Bitmap swap = Play.snapshotBitmap;
                            Play.snapshotBitmap = Play.frameBitmap;
                            Play.frameBitmap = swap;
                            // Cleared before acting so later settle counts do not repeat this
                            // switch.
                            Play.pendingTarget = -1;
                            Play.activityInstance.shiftPages(Play.verticalDragOffset < 0 ? 1 : -1);
                            Play.mainHandler.post(new DismissDialogTask(this));
                            settleTicks = 0;
                        } else {
                            int target = Play.pendingTarget;
                            Play.pendingTarget = -1;
                            Play.PlasmaView.F7(target);
                            // currentIndex is stepped before shiftFiles, in the swipe's direction.
                            if (Play.horizontalDragOffset < 0) {
                                ++Play.currentIndex;
                                Play.activityInstance.shiftFiles(1);
                            } else {
                                --Play.currentIndex;
                                Play.activityInstance.shiftFiles(-1);
                            }

                            Bitmap swap = Play.snapshotBitmap;
                            Play.snapshotBitmap = Play.frameBitmap;
                            Play.frameBitmap = swap;
                            if (Play.activityInstance.activeDialog != null) {
                                Play.mainHandler.post(new DialogCloseTask(this));
                            }

                            Play.fitMode = -1;
                            Play.activityInstance.applyViewMode(1, 1, 0, 0);
                            this.player.plasmaView.preloadFile(target);
                            settleTicks = 0;
                        }
                    }
                } else {
                    settleTicks = 0;
                }
            }

            // Advance animated images when the current frame's delay has run out
            if (!Play.activityPaused) {
                PageState page = Play.pageStates[1];
                page.frameDelay -= 10;
                // Delays outside -10 to 5000 are reset to -10. A frame with a bad delay therefore
                // advances at once, and a failed advance is retried every tick instead of counting
                // ever lower.
                if (Play.pageStates[1].frameDelay < -10 || Play.pageStates[1].frameDelay > 5000) {
                    Play.pageStates[1].frameDelay = -10;
                }

                if (Play.pageStates[1].frameDelay <= 0 && Play.pageStates[1].loaded && Play.pageStates[1].animated) {
                    // Waits in 2 ms steps while needsRefresh is set, so the next frame is not
                    // prepared until that flag clears.
                    while(this.player.needsRefresh) {
                        SystemClock.sleep(2L);
                    }

                    int nextDelay = Play.PlasmaView.nextFrameDelay();
                    if (nextDelay > 0) {
                        page = Play.pageStates[1];
                        // The new delay is added rather than assigned, so lateness carries over:
                        // -10 plus a 100 ms frame leaves 90.
                        page.frameDelay += nextDelay;
                        this.player.plasmaView.refreshFrame();
                    }
                }
            }
        }
    }
}
