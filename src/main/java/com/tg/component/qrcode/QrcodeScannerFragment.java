/*
 * Hosts a QR code scanner screen that reads codes from the live camera or from a photo picked from
 * the album. It returns the first non-empty decoded text to whoever launched it. Callers open it
 * through launch, which wraps it in CommonFragmentActivity and waits for a result. Camera
 * permission is requested on every onStart, and the camera starts only once permission is granted;
 * it stops again in onStop. Both decoding paths end in onScanQRCodeSuccess, which sets RESULT_OK
 * with the text under QRCODE_RESULT and finishes the activity. The "my QR card" link instead posts
 * a QrCardEvent and closes the screen.
 */
package com.tg.component.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lqr.imagepicker.ImagePicker;
import com.lqr.imagepicker.bean.ImageItem;
import com.tg.baselib.event.EventBus;
import com.tg.baselib.log.LogHelper;
import com.tg.component.R;
import com.tg.component.banner.ResUtils;
import com.tg.component.base.BaseFragment;
import com.tg.component.base.CommonFragmentActivity;
import com.tg.component.helper.ActivityUIHelper;
import com.tg.component.helper.ToastUtil;
import com.tg.component.qrcode.event.QrCardEvent;
import com.tg.component.views.AppTitleBar;

import java.util.ArrayList;
import java.util.List;

public class QrcodeScannerFragment extends BaseFragment implements View.OnClickListener, QRCodeView.Delegate {

    /**
     * Extra key under which the decoded text is returned in the result Intent.
     */
    public static final String QRCODE_RESULT = "qrcode_result";
    /**
     * Request code for the image picker; onActivityResult matches it to decode the chosen photo.
     */
    private static final int REQUEST_PHOTO = 10001;
    private static final String TAG = "QrcodeScannerFragment";
    private ZXingView mZXingView;
    private ImageView mQrLineView;
    private TextView mTvMyQr;
    /**
     * Flashlight toggle state: true means the light is off, so the next light() call turns it on.
     */
    boolean flag = true;
    private final boolean isAlbum = false;
    private View mRightBar;
    private TextView mRightBarText;
    private AppTitleBar mTitleBar;

    /**
     * The result is delivered to this fragment's onActivityResult; read the text from the
     * QRCODE_RESULT extra.
     */
    public static void launch(BaseFragment fragment, int requestCode) {
        Intent intent = CommonFragmentActivity.createIntent(fragment.getContext(), null, null, QrcodeScannerFragment.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the fragment overload, except the result is delivered to the given activity.
     */
    public static void launch(Activity context, int requestCode) {
        Intent intent = CommonFragmentActivity.createIntent(context, null, null, QrcodeScannerFragment.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_qrcode_scanner;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mZXingView = (ZXingView) findViewById(R.id.zbarview);
        // Decoding is not limited to the drawn scan box, so codes anywhere in the preview can be
        // recognized.
        mZXingView.getScanBoxView().setOnlyDecodeScanBoxArea(false);
        // Registers this fragment to receive scan results, brightness changes and camera errors.
        mZXingView.setDelegate(this);
        mQrLineView = (ImageView) findViewById(R.id.capture_scan_line);
        mTvMyQr = (TextView) findViewById(R.id.tv_myqr);
        mTitleBar = (AppTitleBar)findViewById(R.id.titlebar);
        mTitleBar.setBackListener(this);
        mTitleBar.setTitle(getString(R.string.check_qrcode));
        mTitleBar.setTitleColor(Color.WHITE);
        // The back arrow closes the hosting activity directly.
        mTitleBar.setLeftImageBar(R.drawable.title_bar_back_white, v -> getActivity().finish());
        mTitleBar.setBackgroundColor(Color.TRANSPARENT);
        // The right title-bar slot is an inflated text tip labelled for the album; tapping it
        // opens the picker set up below.
        mRightBar = View.inflate(getContext(), R.layout.title_bar_txt_tip, null);
        mRightBarText = mRightBar.findViewById(R.id.title_bar_tv);
        mRightBarText.setText("相册");
        mRightBarText.setTextColor(ResUtils.getColor(R.color.white));
        mTitleBar.setRightViewBar(mRightBar, this);

        findViewById(R.id.flashlight).setOnClickListener(this);

        // 扫描线
        TranslateAnimation mAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                Animation.RELATIVE_TO_PARENT, -1.f, Animation.RELATIVE_TO_PARENT, 1.f);
        // The scan line sweeps from one parent height above its position to one parent height
        // below it. Each sweep takes 5 seconds at constant speed and repeats forever.
        mAnimation.setDuration(5000);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setInterpolator(new LinearInterpolator());
        mQrLineView.setAnimation(mAnimation);

        mTvMyQr.setOnClickListener(this);
        mRightBarText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // Opens the image picker for a single image with no camera entry; the pick comes
              // back to onActivityResult under REQUEST_PHOTO.
              ImagePicker.picker().enableMultiMode(1)
                      .showCamera(false)
                    .pick(QrcodeScannerFragment.this,REQUEST_PHOTO);
            }
        });
    }
    @Override
    public void onClick(View v) {
        // Dispatches clicks from the title bar, the flashlight button and the QR card link by view
        // id.
        int id = v.getId();
        if (id == R.id.left_title_bar) {
            getActivity().finish();
        } else if (id == R.id.right_title_bar) {
            // 无操作
        } else if (id == R.id.flashlight) {
            //闪光灯
            light();
        } else if (id == R.id.tv_myqr) {
            //二维码名片
            EventBus.getDefault().post(new QrCardEvent());
            // The screen closes without setting a result, so the launcher gets no QRCODE_RESULT.
            getActivity().finish();
        }
    }

    /**
     * Toggles the flashlight on each call; the on/off state is tracked only in flag.
     */
    protected void light() {
        if (flag) {
            flag = false;
            mZXingView.openFlashlight(); // 打开闪光灯
        } else {
            flag = true;
            mZXingView.closeFlashlight(); // 关闭闪光灯
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, and the super call below is skipped for them.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PHOTO:
                // Shows the scan box again before decoding the chosen file.
                mZXingView.showScanRect();
                if (data != null) {
                    // The picker returns its selection as a serialized ArrayList under this extra
                    // key.
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    if (images != null && images.size() > 0) {
                        Log.i(TAG, "选择图片回调(扫一扫)===="+images.size());
                        for (int i = 0; i < images.size(); i++) {
                            ImageItem image = images.get(i);
                            // Each selected path is decoded in turn, and the outcome goes to the
                            // delegate set in onViewCreated.
                            mZXingView.decodeQRCode(image.path);
                        }
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        LogHelper.i(TAG, "扫码结果result:" + result);
        // A null or empty result only shows a toast and leaves the screen open.
        if (TextUtils.isEmpty(result)) {
            ToastUtil.toast(mActivity, "未识别到二维码");

        } else {
            Intent intent = new Intent();
            intent.putExtra(QRCODE_RESULT, result);
            // The caller receives RESULT_OK with the decoded text under QRCODE_RESULT.
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
            mZXingView.stopSpot();
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        String tipText = mZXingView.getScanBoxView().getTipText();
        // This tip is appended to the scan box text while the camera reports low light.
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        if (isDark) {
            // The contains check means repeated dark callbacks append the tip only once.
            if (!tipText.contains(ambientBrightnessTip)) {
                mZXingView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                // Cuts the text at the tip's first occurrence, so "Align the code" plus the tip
                // becomes "Align the code". Anything after the tip is dropped as well.
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                mZXingView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        LogHelper.e(TAG, "打开相机出错");
    }

    @Override
    public void onStart() {
        // After the base start, CAMERA permission is requested each time the fragment starts;
        // scanning begins only in onGranted.
        super.onStart();
        //权限
        XXPermissions.with(getActivity())
                .permission(Manifest.permission.CAMERA)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> granted, boolean isAll) {
                        // The preview must start before recognition and the scan box are switched
                        // on.
                        mZXingView.startCamera(); // 打开后置摄像头开始预览，但是并未开始识别
                        mZXingView.startSpotAndShowRect(); // 显示扫描框，并开始识别
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // When never is true the permission was permanently denied, so the app's
                        // system permission settings page opens instead of prompting again.
                        // Otherwise only a toast is shown.
                        if (never) {
                            //被永久拒绝授权，请手动授予扫描权限
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(getContext(), permissions);
                        } else {
                            ActivityUIHelper.toast("暂无操作权限", getContext());
                        }
                    }
                });
    }

    @Override
    public void onStop() {
        // Pairs with the start in onGranted, releasing the camera whenever the screen stops.
        mZXingView.stopCamera(); // 关闭摄像头预览，并且隐藏扫描框
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Releases the scanner view before the base fragment is destroyed.
        mZXingView.onDestroy(); // 销毁二维码扫描控件
        super.onDestroy();
    }
}
