package com.app.im.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Local video helpers of the chat: duration, first frame and saving a frame as a JPEG file.
 */
public class IMCommonUtil {

    /**
     * Duration of a local video in whole seconds; 0 when it cannot be read.
     */
    public static int getLocalVideoDuration(String path) {
        // An empty or missing path gives 0 without creating a retriever.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is milliseconds as text; integer division drops the fraction,
            // so "2999" gives 2. No duration entry gives 0, and unparsable text falls into the
            // catch.
            return duration == null ? 0 : (int) (Long.parseLong(duration) / 1000);
        } catch (Exception e) {
            return 0;
        } finally {
            // Release runs on every return path; a failure while releasing is swallowed so it
            // cannot replace the result.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * First frame of a local video, or null.
     */
    public static Bitmap getVideoThumb(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Saves the bitmap as a JPEG file in dir and returns its path, or null on failure.
     */
    public static String saveBitmap(Bitmap bitmap, String dir) {
        if (bitmap == null || TextUtils.isEmpty(dir)) {
            return null;
        }
        File folder = new File(dir);
        // A missing folder is created with its parents; null when that fails.
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        // Names are "thumb_" plus the current time in milliseconds.
        File file = new File(folder, "thumb_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 on the 0–100 JPEG scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
