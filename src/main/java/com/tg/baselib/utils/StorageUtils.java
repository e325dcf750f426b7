/*
 * True only for mounted, writable external storage; a read-only mount gives false.
 */
package com.tg.baselib.utils;

import android.os.Environment;

public class StorageUtils {

    public static boolean externalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
