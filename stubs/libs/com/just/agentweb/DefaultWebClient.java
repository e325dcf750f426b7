// Stand-in for AgentWeb (com.just.agentweb): AgentWeb's own WebViewClient. Web pages load in the WebView;
// links of other schemes (tel:, intent:, app schemes) open other apps as OpenOtherPageWays says, and an
// error of the main frame shows AgentWeb's error view until a load succeeds.
package com.just.agentweb;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

public class DefaultWebClient extends android.webkit.WebViewClient {

    /**
     * AgentWeb also has ASK, which asks the user before opening another app, while this stub
     * offers only these two.
     */
    public enum OpenOtherPageWays {
        /** Other apps are opened directly. */
        DERECT,
        /** Other apps are never opened. */
        DISALLOW
    }

    private static final List<String> WEB_SCHEMES = Arrays.asList("http", "https", "file", "about", "data", "javascript", "blob");

    private final Context mContext;
    private final AgentWebUIControllerImplBase mUIController;
    private final OpenOtherPageWays mOpenOtherPageWays;
    private final boolean mInterceptUnknownUrl;
    private boolean mMainFrameError;

    DefaultWebClient(Context context, AgentWebUIControllerImplBase uiController, OpenOtherPageWays ways, boolean interceptUnknownUrl) {
        mContext = context;
        mUIController = uiController;
        mOpenOtherPageWays = ways;
        mInterceptUnknownUrl = interceptUnknownUrl;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        if (scheme == null || WEB_SCHEMES.contains(scheme.toLowerCase())) {
            return false;
        }
        if (mOpenOtherPageWays == OpenOtherPageWays.DERECT && openOtherApp(url)) {
            return true;
        }
        return mInterceptUnknownUrl;
    }

    private boolean openOtherApp(String url) {
        try {
            Intent intent = url.startsWith("intent:")
                    ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | URISyntaxException e) {
            mUIController.onShowMessage("没有可以打开此链接的应用", "shouldOverrideUrlLoading");
            return false;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mMainFrameError = false;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        mMainFrameError = true;
        mUIController.onMainFrameError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!mMainFrameError) {
            mUIController.onShowMainFrame();
        }
    }
}
