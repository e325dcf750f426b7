/*
 * Lets the user choose between taking a photo and recording a video with the system camera, then
 * returns the capture to the calling fragment. capture creates a target file in the app's external
 * files directory, shares it as a content URI and hands that URI to the camera.
 * onSaveInstanceState keeps the file path so the result can still be handled if this activity is
 * recreated while the camera is in front. onActivityResult reads the photo's size or saves the
 * video's first frame as a JPEG, then finishes with RESULT_OK.
 */
package com.app.im.ui.media;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.app.im.R;
import com.tg.component.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes a photo or records a video with the camera app for the chat. The result carries
 * "take_photo" (false for a video), "path", "width", "height" and, for a video, "firstFramePath".
 */
public class TakePhotoActivity extends BaseActivity {

    private static final int REQUEST_PHOTO = 1;
    private static final int REQUEST_VIDEO = 2;
    /**
     * Target file of the current capture; capture sets it, onCreate restores it, and
     * onActivityResult returns nothing without it.
     */
    private File mFile;

    public static void startActivity(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), TakePhotoActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the path saved in onSaveInstanceState, because the system may destroy this
        // activity while the camera app is open.
        if (savedInstanceState != null && savedInstanceState.getString("camera_file") != null) {
            mFile = new File(savedInstanceState.getString("camera_file"));
        }
        setContentView(R.layout.activity_take_photo);
        findViewById(R.id.tv_take_photo).setOnClickListener(v -> capture(MediaStore.ACTION_IMAGE_CAPTURE, ".jpg", REQUEST_PHOTO));
        findViewById(R.id.tv_take_video).setOnClickListener(v -> capture(MediaStore.ACTION_VIDEO_CAPTURE, ".mp4", REQUEST_VIDEO));
        findViewById(R.id.tv_cancel).setOnClickListener(v -> finish());
    }

    private void capture(String action, String suffix, int requestCode) {
        // The timestamp keeps each capture in its own file, named like camera_<millis>.jpg or
        // camera_<millis>.mp4.
        mFile = new File(getExternalFilesDir(null), "camera_" + System.currentTimeMillis() + suffix);
        // The camera app writes through a content URI under the package's ".imagepicker.provider"
        // authority instead of a raw file path.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".imagepicker.provider", mFile);
        Intent intent = new Intent(action);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Grants the camera app read and write access to that URI for this request.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mFile != null) {
            outState.putString("camera_file", mFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or one that left no file, returns without a result and leaves this
        // screen open.
        if (resultCode != RESULT_OK || mFile == null || !mFile.exists()) {
            return;
        }
        Intent result = new Intent();
        result.putExtra("path", mFile.getAbsolutePath());
        if (requestCode == REQUEST_PHOTO) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the image header, so outWidth and outHeight are filled without decoding
            // the pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
            result.putExtra("take_photo", true);
            result.putExtra("width", options.outWidth);
            result.putExtra("height", options.outHeight);
        } else if (requestCode == REQUEST_VIDEO) {
            result.putExtra("take_photo", false);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(mFile.getAbsolutePath());
                // Without a time argument this returns a frame near the start of the video.
                Bitmap frame = retriever.getFrameAtTime();
                if (frame != null) {
                    // The thumbnail sits beside the video with ".jpg" appended, for example
                    // camera_123.mp4.jpg.
                    File thumb = new File(mFile.getParentFile(), mFile.getName() + ".jpg");
                    try (FileOutputStream out = new FileOutputStream(thumb)) {
                        frame.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    }
                    // When no frame is available, the result carries only "path" and "take_photo",
                    // without firstFramePath or a size.
                    result.putExtra("firstFramePath", thumb.getAbsolutePath());
                    result.putExtra("width", frame.getWidth());
                    result.putExtra("height", frame.getHeight());
                }
                retriever.release();
            } catch (Exception e) {
                // Even when reading the video fails, the result still goes out with the video
                // path.
                e.printStackTrace();
            }
        } else {
            // An unknown request code leaves the activity open without setting a result.
            return;
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
