/*
 * Shows a bottom sheet for an image from a web page with three actions: save the image, show the
 * text of a QR code found in it, or cancel. The constructor obtains a bitmap, decoding a base64
 * data URL on a new thread or loading any other URL through Glide, runs QR decoding on it, and
 * hides the QR button when nothing decodes. Saving asks for storage permission, writes or
 * downloads the image in the background through the fragment, then registers the file with the
 * media store and closes the dialog.
 */
package com.tg.component.webkit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.tg.baselib.log.LogHelper;
import com.tg.baselib.log.network.HttpClient;
import com.tg.baselib.rx.ObservableHelper;
import com.tg.baselib.utils.FileHelper;
import com.tg.baselib.utils.PathManager;
import com.tg.component.R;
import com.tg.component.base.BaseFragment;
import com.tg.component.helper.ActivityUIHelper;
import com.tg.component.imagechooser.MediaScanner;

import io.reactivex.rxjava3.core.Observable;

import java.io.File;
import java.util.List;

public class WebBottomDialog extends Dialog implements View.OnClickListener {

	private static final String TAG = "WebBottomDialog";

	private final BaseFragment mFragment;
	private final TextView mImgPreservation;
	private final TextView mTvCancel;
	private final TextView mImgDistinguish;
	private final String mSaveImgUrl;
	private final String mCookie;
	/**
	 * QR text from the bitmap, or null when none was found or decoding has not finished yet.
	 */
	private String mCodeResult;
	private Bitmap mBitmap;

	public WebBottomDialog(Context context, BaseFragment fragment, String saveImgUrl, String cookie) {
		super(context, R.style.MyWidget_ActionSheet);
		setContentView(R.layout.dialog_web_bottom);
		mFragment = fragment;
		mSaveImgUrl = saveImgUrl;
		mCookie = cookie;

		mImgPreservation = ((TextView) findViewById(R.id.img_preservation));
		mImgDistinguish = ((TextView) findViewById(R.id.img_distinguish));
		mTvCancel = ((TextView) findViewById(R.id.tv_cancel));
		// Only base64 JPEG and PNG data URLs are decoded locally; everything else, including other
		// data URLs, goes to Glide.
		if (saveImgUrl.startsWith("data:image/jpeg;base64") || saveImgUrl.startsWith("data:image/png;base64")) {
			new Thread(() -> {
				mBitmap = FileHelper.stringToBitmap(mSaveImgUrl);
				mCodeResult = QRCodeDecoder.syncDecodeQRCode(mBitmap);
				// decoding runs off the main thread, so hide the button once the result is known
				if (mCodeResult == null) {
					mImgDistinguish.post(() -> mImgDistinguish.setVisibility(View.GONE));
				}
			}).start();
		} else {
			Glide.with(context).asBitmap().load(saveImgUrl).into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
					// Glide delivers onResourceReady on the main thread, so the button is hidden
					// directly here without posting.
					mCodeResult = QRCodeDecoder.syncDecodeQRCode(bitmap);
					if (mCodeResult == null) {
						mImgDistinguish.setVisibility(View.GONE);
					}
				}
			});
		}

		Window win = this.getWindow();
		// Zero decor padding with bottom gravity, full width and wrapped height lays the dialog
		// flush along the bottom edge.
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		wmlp.gravity = Gravity.BOTTOM;
		wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(wmlp);

		mImgPreservation.setOnClickListener(this);
		mImgDistinguish.setOnClickListener(this);
		mTvCancel.setOnClickListener(this);
	}

	@SuppressLint("CheckResult")
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.img_preservation) {
			XXPermissions.with(getContext())
					.permission("android.permission.MANAGE_EXTERNAL_STORAGE")
					.request(new OnPermissionCallback() {
						@SuppressLint("CheckResult")
						@Override
						public void onGranted(List<String> permissions, boolean isAll) {
							// The save proceeds only if every requested permission was granted; a
							// partial grant does nothing.
							if (isAll) {
								mFragment.showWaitingProgress();
								final File mFileDir = new File(PathManager.EXTERNAL_PATH_CROTG);
								// mkdirs also creates missing parent folders; its result is not
								// checked, so a failure shows up later as a write or download
								// error.
								if (!mFileDir.exists()) {
									mFileDir.mkdirs();
								}
								// Names the downloaded file from the current time in milliseconds.
								final String fileName = System.currentTimeMillis() + ".jpg";
								Observable<String> observable;
								if (mSaveImgUrl.startsWith("data:image/jpeg;base64") || mSaveImgUrl.startsWith("data:image/png;base64")) {
									// The data URL is decoded again here rather than reusing
									// mBitmap, and the written file's path becomes the
									// observable's value.
									observable = ObservableHelper.create(() -> {
										String path = new File(mFileDir.toString(), System.currentTimeMillis() + ".jpg").toString();
										FileHelper.saveBitmapToFile(FileHelper.stringToBitmap(mSaveImgUrl), path);
										return path;
									});
								} else {
									// Without a cookie a remote image is not downloaded; the
									// waiting progress shown above is dismissed and a failure toast appears.
									if (TextUtils.isEmpty(mCookie)) {
										mFragment.dismissProgress();
										ActivityUIHelper.toast("\u4FDD\u5B58\u5931\u8D25", getContext());
										return;
									}
									observable = HttpClient.download(mSaveImgUrl, new File(mFileDir, fileName), mCookie);
								}
								// On success the path from the observable arrives here; the file
								// is scanned, inserted into the media store and announced by
								// broadcast before the dialog closes. On error the dialog stays
								// open after a toast.
								mFragment.executeBkgTask(observable, path -> {
									mFragment.dismissProgress();
									ActivityUIHelper.toast("\u5DF2\u4FDD\u5B58\u81F3\u7CFB\u7EDF\u76F8\u518C\uFF01", getContext());
									File savedFile = new File(path);
									MediaScanner mMediaScanner = new MediaScanner(getContext());
									mMediaScanner.scanFile(savedFile);
									MediaStore.Images.Media.insertImage(getContext().getContentResolver(), BitmapFactory.decodeFile(savedFile.getAbsolutePath()), savedFile.getName(), null);
									Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
									Uri uri = Uri.fromFile(savedFile);
									intent.setData(uri);
									getContext().sendBroadcast(intent);
									dismiss();
								}, throwable -> {
									mFragment.dismissProgress();
									LogHelper.e(TAG, "onGranted: error->" + throwable.getMessage());
									ActivityUIHelper.toast("\u4FDD\u5B58\u5931\u8D25", getContext());
								});
							}
						}

						@Override
						public void onDenied(List<String> permissions, boolean never) {
							// When the permission is permanently denied XXPermissions opens its
							// permission settings page; otherwise only a toast appears.
							if (never) {
								XXPermissions.startPermissionActivity(getContext(), permissions);
							} else {
								ActivityUIHelper.toast("\u83B7\u53D6\u6743\u9650\u5931\u8D25", getContext());
							}
						}
					});
		} else if (id == R.id.img_distinguish) {
			// Shows the decoded QR text as a toast, then closes the dialog.
			ActivityUIHelper.toast(mCodeResult, getContext());
			dismiss();
		} else if (id == R.id.tv_cancel) {
			dismiss();
		}
	}
}
