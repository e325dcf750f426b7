// Stand-in for AgentWeb (com.just.agentweb.AgentWeb): puts an Android WebView with a progress indicator into
// a parent ViewGroup, chains the app's clients before its own, shows an error view when the main frame
// fails, and exposes loading, JavaScript objects and back navigation.
package com.just.agentweb;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.lang.reflect.Method;

public class AgentWeb {

    public enum SecurityType {
        DEFAULT_CHECK, STRICT_CHECK
    }

    private final Activity mActivity;
    private final AgentBuilder mBuilder;
    private final FrameLayout mFrame;
    private final WebView mWebView;
    private ProgressBar mIndicator;
    private View mErrorView;

    private final JsInterfaceHolder mJsInterfaceHolder = new JsInterfaceHolder() {
        @Override
        public JsInterfaceHolder addJavaObject(String name, Object object) {
            for (Method method : object.getClass().getMethods()) {
                if (method.isAnnotationPresent(JavascriptInterface.class)) {
                    mWebView.addJavascriptInterface(object, name);
                    return this;
                }
            }
            throw new IllegalArgumentException(object.getClass().getName() + " has no @JavascriptInterface method");
        }
    };

    private final IUrlLoader mUrlLoader = new IUrlLoader() {
        @Override
        public void loadUrl(String url) {
            if (!TextUtils.isEmpty(url)) {
                mWebView.loadUrl(url);
            }
        }

        @Override
        public void reload() {
            mWebView.reload();
        }
    };

    /**
     * Only the Fragment entry exists in this stub, while AgentWeb also offers with(Activity).
     */
    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment);
    }

    private AgentWeb(AgentBuilder builder) {
        mBuilder = builder;
        mActivity = builder.fragment.requireActivity();
        mFrame = new FrameLayout(mActivity);
        mWebView = new WebView(mActivity);
        mFrame.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (builder.indicatorHeightDp > 0) {
            // AgentWeb draws its own animated indicator view, while this stub uses a plain
            // horizontal ProgressBar that is simply hidden once progress reaches 100.
            mIndicator = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
            mIndicator.setMax(100);
            mIndicator.setProgressTintList(ColorStateList.valueOf(builder.indicatorColor));
            int height = Math.round(builder.indicatorHeightDp * mActivity.getResources().getDisplayMetrics().density);
            mFrame.addView(mIndicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        }
        builder.parent.addView(mFrame, builder.index, builder.layoutParams);

        AgentWebUIControllerImplBase uiController = builder.uiController != null
                ? builder.uiController : new AgentWebUIControllerImplBase();
        uiController.bindAgentWeb(this);
        DefaultWebClient defaultWebClient = new DefaultWebClient(mActivity, uiController,
                builder.openOtherPageWays, builder.interceptUnknownUrl);
        if (builder.webViewClient != null) {
            builder.webViewClient.mDelegate = defaultWebClient;
            mWebView.setWebViewClient(builder.webViewClient);
        } else {
            mWebView.setWebViewClient(defaultWebClient);
        }
        android.webkit.WebChromeClient chrome = new DefaultChromeClient();
        if (builder.webChromeClient != null) {
            builder.webChromeClient.mDelegate = chrome;
            chrome = builder.webChromeClient;
        }
        if (builder.middlewareWebChrome != null) {
            builder.middlewareWebChrome.mDelegate = chrome;
            chrome = builder.middlewareWebChrome;
        }
        mWebView.setWebChromeClient(chrome);
    }

    void ready() {
        IAgentWebSettings settings = mBuilder.settings;
        if (settings == null) {
            settings = new AbsAgentWebSettings() {
                @Override
                protected void bindAgentWebSupport(AgentWeb agentWeb) {
                }
            };
        }
        if (settings instanceof AbsAgentWebSettings) {
            ((AbsAgentWebSettings) settings).bindAgentWeb(this);
        }
        settings.toSetting(mWebView);
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return mJsInterfaceHolder;
    }

    public IUrlLoader getUrlLoader() {
        return mUrlLoader;
    }

    public WebCreator getWebCreator() {
        return () -> mWebView;
    }

    /** Goes back in the WebView's history; false when there is nothing to go back to. */
    public boolean back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    void showMainFrameError() {
        if (mErrorView == null) {
            if (mBuilder.errorLayout != 0) {
                mErrorView = LayoutInflater.from(mActivity).inflate(mBuilder.errorLayout, mFrame, false);
            } else {
                TextView text = new TextView(mActivity);
                text.setGravity(Gravity.CENTER);
                text.setText("页面加载失败，点击重试");
                mErrorView = text;
            }
            View click = mBuilder.errorClickId != 0 ? mErrorView.findViewById(mBuilder.errorClickId) : null;
            (click != null ? click : mErrorView).setOnClickListener(v -> mUrlLoader.reload());
            mFrame.addView(mErrorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        mErrorView.setVisibility(View.VISIBLE);
        mErrorView.bringToFront();
    }

    void hideMainFrameError() {
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
        }
    }

    /** The end of the chrome client chain: the progress indicator and permission prompts. */
    private class DefaultChromeClient extends android.webkit.WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mIndicator != null) {
                mIndicator.setProgress(newProgress);
                mIndicator.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            String[] permissions = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
            boolean refused = mBuilder.permissionInterceptor != null
                    && mBuilder.permissionInterceptor.intercept(mWebView.getUrl(), permissions, "Location");
            // Unlike AgentWeb, which asks the user for a missing location permission before
            // answering the page, this stub grants only when the app already holds fine location
            // and otherwise refuses.
            boolean granted = !refused && ContextCompat.checkSelfPermission(mActivity, permissions[0]) == android.content.pm.PackageManager.PERMISSION_GRANTED;
            callback.invoke(origin, granted, false);
        }
    }

    public static class AgentBuilder {
        private final Fragment fragment;
        private ViewGroup parent;
        private int index = -1;
        private ViewGroup.LayoutParams layoutParams;
        private int indicatorColor;
        private int indicatorHeightDp;
        private IAgentWebSettings settings;
        private WebViewClient webViewClient;
        private WebChromeClient webChromeClient;
        private MiddlewareWebChromeBase middlewareWebChrome;
        private PermissionInterceptor permissionInterceptor;
        private SecurityType securityType = SecurityType.DEFAULT_CHECK;
        private AgentWebUIControllerImplBase uiController;
        private int errorLayout;
        private int errorClickId;
        private DefaultWebClient.OpenOtherPageWays openOtherPageWays = DefaultWebClient.OpenOtherPageWays.DERECT;
        private boolean interceptUnknownUrl;

        AgentBuilder(Fragment fragment) {
            this.fragment = fragment;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, int index, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.index = index;
            this.layoutParams = layoutParams;
            return this;
        }

        public AgentBuilder useDefaultIndicator(int color, int heightDp) {
            indicatorColor = color;
            indicatorHeightDp = heightDp;
            return this;
        }

        public AgentBuilder setAgentWebWebSettings(IAgentWebSettings settings) {
            this.settings = settings;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient webChromeClient) {
            this.webChromeClient = webChromeClient;
            return this;
        }

        public AgentBuilder setPermissionInterceptor(PermissionInterceptor permissionInterceptor) {
            this.permissionInterceptor = permissionInterceptor;
            return this;
        }

        public AgentBuilder setSecurityType(SecurityType securityType) {
            this.securityType = securityType;
            return this;
        }

        public AgentBuilder setAgentWebUIController(AgentWebUIControllerImplBase uiController) {
            this.uiController = uiController;
            return this;
        }

        public AgentBuilder setMainFrameErrorView(int layout, int clickId) {
            errorLayout = layout;
            errorClickId = clickId;
            return this;
        }

        /**
         * Each call replaces the previous middleware in this stub, whereas AgentWeb chains every
         * middleware added.
         */
        public AgentBuilder useMiddlewareWebChrome(MiddlewareWebChromeBase middlewareWebChrome) {
            this.middlewareWebChrome = middlewareWebChrome;
            return this;
        }

        public AgentBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            openOtherPageWays = ways;
            return this;
        }

        public AgentBuilder interceptUnkownUrl() {
            interceptUnknownUrl = true;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(this));
        }
    }
}
