package com.tg.baselib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileHelper {

    /**
     * The app's cache folder on external storage when it is mounted, else the internal one, with
     * uniqueName appended. The folder is not created.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File cacheDir = null;
        // The external cache dir can be null even when storage is mounted, hence the fallback
        // below.
        if (StorageUtils.externalStorageAvailable()) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, uniqueName);
    }

    /**
     * Decodes a base64 image, bare or as a data URL ("data:image/png;base64,...").
     */
    public static Bitmap stringToBitmap(String string) {
        // Keeps only what follows the first comma of a data URL. A null string throws
        // NullPointerException.
        String data = string.startsWith("data:") ? string.substring(string.indexOf(',') + 1) : string;
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        // Returns null when the bytes are not a decodable image. Bad base64 already throws in
        // Base64.decode.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Writes the bitmap as PNG when the path ends in ".png", else as JPEG.
     */
    public static void saveBitmapToFile(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // If the folders cannot be made, FileOutputStream below throws.
            parent.mkdirs();
        }
        // Case is ignored, so "a.PNG" is PNG. ".jpg", ".webp" or no extension all give JPEG.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 is best JPEG. PNG is lossless and ignores it.
            bitmap.compress(format, 100, out);
            out.flush();
        }
    }
}
