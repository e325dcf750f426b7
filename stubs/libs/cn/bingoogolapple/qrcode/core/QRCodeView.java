// Stand-in for BGAQRCode (cn.bingoogolapple.qrcode.core): the scanner view. No camera preview is made here:
// camera, spotting and flashlight are kept as state, and pictures are decoded for real by the subclass.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {

    protected Delegate mDelegate;
    protected ScanBoxView mScanBoxView;
    protected boolean mCameraOpened;
    protected boolean mSpotAble;
    protected boolean mFlashlightOn;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScanBoxView = new ScanBoxView(context);
        mScanBoxView.setVisibility(GONE);
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return mScanBoxView;
    }

    /** Opens the back camera; the delegate hears of it when the device has none. */
    public void startCamera() {
        if (mCameraOpened) {
            return;
        }
        if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        // Only a flag: no camera is opened and no preview is shown here, unlike BGAQRCode, which
        // opens the back camera.
        mCameraOpened = true;
    }

    public void stopCamera() {
        stopSpot();
        mScanBoxView.setVisibility(GONE);
        closeFlashlight();
        mCameraOpened = false;
    }

    public void startSpot() {
        startCamera();
        mSpotAble = mCameraOpened;
    }

    public void stopSpot() {
        mSpotAble = false;
    }

    public void startSpotAndShowRect() {
        startSpot();
        showScanRect();
    }

    public void showScanRect() {
        mScanBoxView.setVisibility(VISIBLE);
    }

    public void openFlashlight() {
        mFlashlightOn = mCameraOpened;
    }

    public void closeFlashlight() {
        mFlashlightOn = false;
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    /** Decodes the picture file and hands the text (null when there is none) to the delegate. */
    public void decodeQRCode(String picturePath) {
        final String result = processPicture(picturePath);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mDelegate != null) {
                mDelegate.onScanQRCodeSuccess(result);
            }
        });
    }

    protected abstract String processPicture(String picturePath);

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
