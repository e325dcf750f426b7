// Stand-in for LQRImagePicker: picker() builds the options and pick() starts the stand-in's
// ui.ImageGridActivity, which lets the system gallery (and camera) choose and answers with the
// items under EXTRA_RESULT_ITEMS.
package com.lqr.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.lqr.imagepicker.ui.ImageGridActivity;

public class ImagePicker {

    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final String EXTRA_SELECT_LIMIT = "extra_select_limit";
    public static final String EXTRA_SHOW_CAMERA = "extra_show_camera";
    public static final String EXTRA_CROP = "extra_crop";
    public static final String EXTRA_CAN_VIDEO = "extra_can_video";

    private int selectLimit = 9;
    private boolean showCamera = true;
    private boolean crop;
    private boolean canVideo;

    public static ImagePicker picker() {
        return new ImagePicker();
    }

    /** At most limit items; 1 is single choice. */
    public ImagePicker enableMultiMode(int limit) {
        this.selectLimit = Math.max(1, limit);
        return this;
    }

    public ImagePicker showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public ImagePicker setIsCrop(boolean crop) {
        this.crop = crop;
        return this;
    }

    public ImagePicker setCanVideo(boolean canVideo) {
        this.canVideo = canVideo;
        return this;
    }

    public void pick(Activity activity, int requestCode) {
        activity.startActivityForResult(intent(activity), requestCode);
    }

    public void pick(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(intent(fragment.requireContext()), requestCode);
    }

    private Intent intent(Context context) {
        return new Intent(context, ImageGridActivity.class)
                .putExtra(EXTRA_SELECT_LIMIT, selectLimit)
                .putExtra(EXTRA_SHOW_CAMERA, showCamera)
                .putExtra(EXTRA_CROP, crop)
                .putExtra(EXTRA_CAN_VIDEO, canVideo);
    }
}
