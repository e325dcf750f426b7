package com.tg.component.webkit.javascript;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.Fragment;

import com.just.agentweb.AgentWeb;

/**
 * What a page's script may ask of the app (window.jsObj): going back and closing the page.
 */
public class JavaScriptInterface {

    private final Fragment mFragment;
    private final Context mContext;
    private final AgentWeb mAgentWeb;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public JavaScriptInterface(Fragment fragment, Context context, AgentWeb agentWeb) {
        mFragment = fragment;
        mContext = context;
        mAgentWeb = agentWeb;
    }

    /** Goes back in the page history; closes the page when there is none. */
    @JavascriptInterface
    public void goBack() {
        // Bridge methods are called off the main thread, while the WebView and activity must be
        // used on it.
        mMainHandler.post(() -> {
            // back() reports false when there is no page history left; then the screen closes.
            if (!mAgentWeb.back()) {
                close();
            }
        });
    }

    /** Closes the page. */
    @JavascriptInterface
    public void close() {
        mMainHandler.post(() -> {
            Activity activity = mFragment.getActivity();
            // Falls back to the given context when the fragment is no longer attached to an
            // activity.
            if (activity == null && mContext instanceof Activity) {
                activity = (Activity) mContext;
            }
            if (activity != null) {
                activity.finish();
            }
        });
    }
}
