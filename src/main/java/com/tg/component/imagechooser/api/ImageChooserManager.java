/*
 * Image chooser built on BChooser. A caller sets an ImageChooserListener, calls choose, then feeds
 * the activity result to submit, and processed images or errors are forwarded to that listener.
 * The listener is the shared state: choose refuses to run without it, while cancel clears it so
 * later callbacks are dropped. Only the REQUEST_PICK_PICTURE and REQUEST_BROWSER_PICTURE types are
 * handled, and the chooser's type must match the result's request code.
 */
package com.tg.component.imagechooser.api;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.tg.component.base.BaseActivity;
import com.tg.component.base.BaseFragment;
import com.tg.component.imagechooser.threads.ImageProcessorListener;

/**
 * Provides API for manager images for both image chooser.
 */
public class ImageChooserManager extends BChooser implements ImageProcessorListener
{

    private static final String TAG = "ImageChooserManager";
    private final boolean isClose = true;
    private BaseFragment mFragment;
    private BaseActivity mActivity;
    private ImageChooserListener listener;


    public ImageChooserManager(Activity activity, int type, boolean shouldCreateThumbnails) {
        super(activity, type, shouldCreateThumbnails);
    }

    public ImageChooserManager(Fragment fragment, int type, boolean shouldCreateThumbnails) {
        super(fragment, type, shouldCreateThumbnails);
    }

    /**
     * These two constructors pass true for thumbnails and keep the typed host, which the first two
     * constructors leave null.
     */
    public ImageChooserManager(BaseActivity activity, int type) {
        super(activity, type, true);
        this.mActivity = activity;
    }

    public ImageChooserManager(BaseFragment fragment, int type) {
        super(fragment, type, true);
        this.mFragment = fragment;
    }

    /**
     * Set ImageChooser listener which will be called when choose or process image is done or when error occurs
     *
     * @param listener which will be called when choose or process image is done or when error occurs
     */
    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }


    /**
     * Must be called after setImageChooserListener. Any type other than the two picture codes, for
     * example REQUEST_PICK_VIDEO (295), throws IllegalArgumentException, and the method returns
     * null in every case.
     */
    @Override
    public String choose(int maxCount) throws Exception {

        if (listener == null) {
            throw new IllegalArgumentException("ImageChooserListener cannot be null. Forgot to set ImageChooserListener???");
        }

        switch (type) {
            case ChooserType.REQUEST_PICK_PICTURE:
                choosePicture(maxCount);
                break;
            case ChooserType.REQUEST_BROWSER_PICTURE:
                choosePicture();
                break;
            default:
                throw new IllegalArgumentException("Cannot choose a video in ImageChooserManager");
        }

        return null;
    }

    private void choosePicture() throws Exception {
        checkDirectory();
    }

    private void choosePicture(int maxCount) throws Exception {

        checkDirectory();
    }

    @Override
    public void submit(int requestCode, Intent intent) {
        // A result for another request code, such as 294 on a chooser built with 291, is reported
        // through onError instead of being processed.
        if (requestCode == type) {
            switch (requestCode) {
                case ChooserType.REQUEST_PICK_PICTURE:
                    processImageFromGallery(intent);
                    break;
                case ChooserType.REQUEST_BROWSER_PICTURE:
                    processBrowserImage(intent);
                    break;
                default:
                    break;
            }
        } else {
            onError("onActivityResult requestCode is different from the type the chooser was initialized with.");

        }
    }

    private void processBrowserImage(Intent intent) {

    }

    private void processImageFromGallery(Intent intent) {

    }

    @Override
    public void cancel() {
        // Clearing the listener first means onProcessedImage and onError become no-ops for any
        // work that finishes after cancel.
        listener = null;
        super.cancel();
    }

    @Override
    public void onProcessedImage(final ChosenImage image, boolean isFinal) {
        // This null check covers both a listener that was never set and one cleared by cancel.
        if (listener != null) {
            listener.onImageChosen(image, isFinal);
        }
    }

    @Override
    public void onError(final String reason) {
        if (listener != null) {
            listener.onError(reason);
        }
    }



}
