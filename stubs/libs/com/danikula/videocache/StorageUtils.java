// Stand-in for the video cache of GSYVideoPlayer (AndroidVideoCache): where cached videos are kept.
package com.danikula.videocache;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    private static final String INDIVIDUAL_DIR_NAME = "video-cache";

    /** The app's own video cache folder, created if needed. */
    public static File getIndividualCacheDirectory(Context context) {
        // Always the internal cache here; AndroidVideoCache prefers the app's external cache when
        // external storage is mounted.
        File dir = new File(context.getCacheDir(), INDIVIDUAL_DIR_NAME);
        dir.mkdirs();
        return dir;
    }
}
