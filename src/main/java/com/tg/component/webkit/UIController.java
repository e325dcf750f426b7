/*
 * Shows the web layer's messages as short toasts on the host activity. runOnUiThread runs the
 * toast at once on the UI thread, or posts it there from any other thread.
 */
package com.tg.component.webkit;

import android.app.Activity;
import android.widget.Toast;

import com.just.agentweb.AgentWebUIControllerImplBase;

/**
 * The web page's messages shown on the activity that hosts it.
 */
public class UIController extends AgentWebUIControllerImplBase {

    private final Activity mActivity;

    public UIController(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onShowMessage(String message, String from) {
        // No toast when the activity is absent or already finishing.
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(() -> Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show());
        }
    }
}
