package com.ixvito.imageviewer;

import android.content.Intent;
import android.content.pm.ApplicationInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The host's part in starting Play, as Android does it. */
final class Host {
    private Host() {
    }

    /** What a store install leaves behind: the installer's name. Only tests call this. */
    static void installFromStore() {
        RuntimeEnvironment.getApplication().getPackageManager()
                .setInstallerPackageName("com.ixvito.imageviewer", "com.android.vending");
    }

    /**
     * Creates Play for the intent. Play.onCreate rewrites its own ApplicationInfo.flags; on a device
     * that copy is the process's own, while Robolectric's package manager shares it, so the host
     * puts the installed flag back for the activities started after Play.
     */
    static ActivityController<Play> startPlay(Intent intent) {
        ActivityController<Play> controller = Robolectric.buildActivity(Play.class, intent);
        try {
            return controller.setup();
        } finally {
            RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_INSTALLED;
        }
    }
}
