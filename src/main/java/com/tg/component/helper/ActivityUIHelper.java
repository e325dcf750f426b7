package com.tg.component.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.tg.component.R;
import com.tg.component.bean.TaskException;

/**
 * The progress dialog of one screen, and the toasts screens show.
 */
public class ActivityUIHelper {

    private Activity mActivity;
    private ProgressDialog mProgressDialog;

    public ActivityUIHelper(Activity activity) {
        mActivity = activity;
    }

    public void showProgress(CharSequence msg, boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        // Nothing is shown once finish() has let the screen go, or while the screen is finishing.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // One dialog per helper, reused: a later call only changes the message, the cancel rule
        // and the listener.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.setOnCancelListener(onCancelListener);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Called when the screen is destroyed: the dialog goes and the screen is let go.
     */
    public void finish() {
        dismissProgress();
        // Dropped so the helper holds nothing of the screen; a later showProgress then does
        // nothing.
        mProgressDialog = null;
        mActivity = null;
    }

    public static Toast toast(CharSequence msg, Context context) {
        // A null context or message shows nothing and returns null.
        if (context == null || msg == null) {
            return null;
        }
        return DialogHelper.toast(msg, Toast.LENGTH_SHORT, context);
    }

    /**
     * A server's refusal shows its own message; anything else (no network, bad answer) the
     * common failure text.
     */
    public static void showFailure(Throwable e, Context context) {
        if (context == null) {
            return;
        }
        // A missing or empty server message also falls back to the common text.
        String msg = e instanceof TaskException ? e.getMessage() : null;
        toast(msg != null && msg.length() > 0 ? msg : context.getString(R.string.common_request_failed), context);
    }
}
