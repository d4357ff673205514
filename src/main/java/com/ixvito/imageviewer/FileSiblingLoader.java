/*
 * Lists the folder containing the given path into Play.fileList, filters it, sorts it, finds the
 * file's position and preloads its neighbours. All results are left in Play's static fields:
 * fileList, fileCount and currentIndex. A path without "/" changes nothing. A folder that
 * listFiles cannot read leaves fileList null and fileCount unchanged.
 */
package com.ixvito.imageviewer;

import java.io.File;
import java.util.Arrays;

final class FileSiblingLoader implements Runnable {
    private Play player;
    private final String path;

    FileSiblingLoader(Play player, String path) {
        this.player = player;
        this.path = path;
    }

    public final void run() {
        int slashIndex = this.path.lastIndexOf("/");
        if (slashIndex != -1) {
            String directory = this.path.substring(0, slashIndex);
            Play.fileList = (new File(directory)).listFiles();
            if (Play.fileList != null) {
                Play.fileCount = Play.fileList.length;
                Play.filterFiles();
                // Sorting uses fileOpenInstance's comparator and is skipped when there is no
                // browser instance or when fewer than two files remain after filtering.
                if (Play.fileList != null && Play.fileCount > 1 && Play.fileOpenInstance != null) {
                    Arrays.sort(Play.fileList, Play.fileOpenInstance.comparator);
                }

                // fileCount serves as a not-found marker. If no entry's absolute path equals path,
                // fileCount is set to 0, so no file counts as open.
                Play.currentIndex = Play.fileCount;

                int firstTarget;
                for (firstTarget = 0; firstTarget < Play.fileCount; ++firstTarget) {
                    if (this.path.equals(Play.fileList[firstTarget].getAbsolutePath())) {
                        Play.currentIndex = firstTarget;
                        break;
                    }
                }

                if (Play.currentIndex == Play.fileCount) {
                    Play.fileCount = 0;
                } else if (Play.fileCount > 1) {
                    // Prepare the neighbours that exist on either side of the current file
                    int secondTarget;
                    // Example with five files: at index 0 only slot 4 is preloaded, at index 4
                    // only slot 3, and at index 2 slot 4 and then slot 3.
                    if (Play.currentIndex == 0) {
                        secondTarget = -1;
                        firstTarget = 4;
                    } else if (Play.currentIndex == Play.fileCount - 1) {
                        secondTarget = -1;
                        firstTarget = 3;
                    } else {
                        secondTarget = 3;
                        firstTarget = 4;
                    }

                    this.player.plasmaView.preloadFile(firstTarget);
                    if (secondTarget != -1) {
                        this.player.plasmaView.preloadFile(3);
                    }
                }

            }
        }
    }
}
