package com.tg.component.imagechooser;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Tells the media store about a saved file, so it shows up in the gallery.
 */
public class MediaScanner {

    private final Context mContext;

    public MediaScanner(Context context) {
        // The application context, since the scanner may outlive the screen that made it.
        mContext = context.getApplicationContext();
    }

    public void scanFile(File file) {
        // No mime type is given, so it is inferred from the file's extension; no callback is
        // given.
        MediaScannerConnection.scanFile(mContext, new String[]{file.getAbsolutePath()}, null, null);
    }
}
