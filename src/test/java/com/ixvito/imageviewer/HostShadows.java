/*
 * Supplies two Robolectric shadows for host code. RecentList's showDialog(int, Bundle) is passed
 * on to ShadowPlay.androidShowDialog with the real activity. WallpaperManager.setBitmap only keeps
 * the bitmap it is given, in a static field.
 */
package com.ixvito.imageviewer;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import pil_lib.ShadowPlay;

/** The host's parts that Robolectric 4.18.1 on SDK 35 lacks, named in robolectric.properties. */
final class HostShadows {
    /**
     * The private constructor means there are no instances; only the nested shadow classes are
     * used.
     */
    private HostShadows() {
    }

    /** Android's showDialog builds with onCreateDialog(int, Bundle); Robolectric's asks onCreateDialog(int). */
    @Implements(RecentList.class)
    public static class RecentListDialogs extends ShadowActivity {
        /**
         * Robolectric fills this with the activity being shadowed, so the call is forwarded with
         * the real object rather than the shadow.
         */
        @RealObject
        private Activity real;

        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            return ShadowPlay.androidShowDialog(real, id, args);
        }
    }

    /** Robolectric's own WallpaperManager shadow needs a class SDK 35 lacks; this one keeps the bitmap. */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        /**
         * This is static, so it holds the last bitmap set through any WallpaperManager until the
         * next call replaces it. It is null before any call.
         */
        static Bitmap wallpaper;

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect visibleCrop, boolean allowBackup, int which) {
            wallpaper = bitmap;
            return 1;
        }
    }
}
