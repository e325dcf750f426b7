// Stand-in for LQRImagePicker: the camera through MediaStore.ACTION_IMAGE_CAPTURE and the media
// scanner. The photo file is handed to the camera app through androidx FileProvider under the
// authority <package>.imagepicker.provider (declared in the app's manifest).
package com.lqr.imagepicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /** A new file name for a photo in the app's own pictures folder. */
    public static String genTakePhotoOutputPath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        return new File(dir, name).getAbsolutePath();
    }

    public static void takePhoto(Activity activity, String outputPath, int requestCode) {
        try {
            activity.startActivityForResult(captureIntent(activity, outputPath), requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No camera app", Toast.LENGTH_SHORT).show();
        }
    }

    public static Intent captureIntent(Context context, String outputPath) {
        File file = new File(outputPath);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".imagepicker.provider", file);
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    public static void notifyToScanMedia(Context context, String path) {
        if (path != null) {
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
        }
    }
}
