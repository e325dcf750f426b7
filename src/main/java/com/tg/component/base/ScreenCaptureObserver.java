/*
 * Notifies a listener whenever the device's external image collection changes, which is used as a
 * screenshot signal. After start() registers it with the content resolver, each change
 * notification goes through onChange, is logged and then forwarded to the listener. The listener
 * is read when each notification arrives, so it can be set or replaced at any time. stop()
 * unregisters it.
 */
package com.tg.component.base;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.tg.component.utils.LogUtils;

public class ScreenCaptureObserver extends ContentObserver {

    private static final String TAG = "ScreenCaptureObserver";

    private static final String SCREENSHOTS_DIR = Environment.getExternalStorageDirectory().toString() + "/Pictures/Screenshots";

    private Context mContext;

    public ScreenCaptureObserver(Context context) {
        // With a null Handler, onChange runs directly on the thread that delivers the
        // notification, not the main thread, so listener code that touches views must post to the
        // UI thread.
        super(null);
        this.mContext = context;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Routes the two-argument callback into the three-argument one with flags 0, so both
        // platform callback forms share one path.
        onChange(selfChange, uri, 0);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri, int flags) {
        try {
            LogUtils.i("------------", "用户截屏:" + selfChange + "   " + flags);
            // With no listener set, a change is only logged.
            if (onCaptureCallbackListener != null) {
                onCaptureCallbackListener.onCapture();
            }
        } catch (Exception e) {
            LogUtils.e("------------", "用户截屏异常");
        }
    }

    /**
     * 开始监听
     */
    public void start() {
        ContentResolver resolver = mContext.getContentResolver();
        // Passing true also matches descendant URIs, so a change to any single image row fires
        // onChange. Nothing filters by folder, so a non-screenshot image also counts.
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this);
    }

    /**
     * 停止监听
     */
    public void stop() {
        ContentResolver resolver = mContext.getContentResolver();
        resolver.unregisterContentObserver(this);
    }

    private OnCaptureCallbackListener onCaptureCallbackListener;

    public void setOnCaptureCallbackListener(OnCaptureCallbackListener onCaptureCallbackListener) {
        this.onCaptureCallbackListener = onCaptureCallbackListener;
    }

    public interface OnCaptureCallbackListener {
        void onCapture();
    }
}
