/*
 * Resolves the app's storage directories once, in a static initializer, and exposes them as path
 * strings that mostly end in a separator. The app root prefers the app's external files directory,
 * then the storage root plus "/ccser" when external storage is available, and otherwise internal
 * files. The initializer runs on first use of the class, so LibConfigs must already hold an
 * application context.
 */
package com.tg.baselib.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class PathManager {

    public static final String EXTERNAL_PATH_CROTG;   // Camera
    public static final String EXTERNAL_PATH_LOGS;    // Logs
    public static final String EXTERNAL_PATH_ADS;
    public static final String EXTERNAL_PATH_DOWNLOADS;
    public static final String APP_PATH;

    static {

        File mDirectory = Environment.getExternalStorageDirectory();

        String internalRoot = null;
        if (StorageUtils.externalStorageAvailable()) {
            File extDir = LibConfigs.getAppContext().getExternalFilesDir("");
            if (extDir != null) {
                internalRoot = extDir.getAbsolutePath();
            }

            // Reached when getExternalFilesDir returned null or an empty path.
            if (TextUtils.isEmpty(internalRoot)) {
                internalRoot = mDirectory.getAbsolutePath() + "/ccser";
            }
        }

        // Also covers the case where external storage is unavailable and neither branch above ran.
        if (internalRoot == null)
            internalRoot = LibConfigs.getAppContext().getFilesDir().getAbsolutePath();

        // Example: root "/data/x/files" gives APP_PATH "/data/x/files/", logs
        // "/data/x/files/logs/".
        APP_PATH = internalRoot + "/";
        // The File is concatenated through its toString path, giving the public Downloads folder
        // under the storage root.
        EXTERNAL_PATH_DOWNLOADS = mDirectory + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator;
        EXTERNAL_PATH_LOGS = APP_PATH + "logs/";
        EXTERNAL_PATH_ADS = APP_PATH + "ads/";
        EXTERNAL_PATH_CROTG = mDirectory + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;

    }

    public static String getCameraPath() {
        return APP_PATH + "photos/";
    }

    public static String getCachePath() {
        return APP_PATH + "cache/";
    }

    public static String getInboxMsgPath(String uid) {//msg path
        return APP_PATH + "inbox/" + uid + "/";
    }

    public static String getMediaPath(String folderName) {
        // Unlike the other getters, no trailing separator is appended after folderName.
        return APP_PATH + "/media/" + folderName;
    }

    public static String getDownloadPath() {
        return EXTERNAL_PATH_DOWNLOADS + LibConfigs.getAppContext().getPackageName() + File.separator;
    }
}
