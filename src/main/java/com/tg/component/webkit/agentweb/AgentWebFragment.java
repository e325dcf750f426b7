/*
 * Shows a web page in an AgentWeb-managed WebView hosted by TitleBarFragmentActivity. The launch
 * overloads pack title, URL, a show-title flag and an extra string into a Bundle. onViewCreated
 * reads that Bundle back, builds the AgentWeb with the custom settings, clients and permission
 * interceptor, loads getUrl(), and configures the title bar from the arguments and from URL query
 * parameters. The web view client writes the login user id and token into localStorage for pages
 * on the start URL's host, and keeps the last cookie string for the long-press image dialog. Back
 * presses walk the web history before finishing the activity.
 */
package com.tg.component.webkit.agentweb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.MiddlewareWebChromeBase;
import com.just.agentweb.PermissionInterceptor;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.tg.baselib.event.base.LoginSuccessEvent;
import com.tg.baselib.log.LogHelper;
import com.tg.commonlibrary.AppConfig;
import com.tg.commonlibrary.SessionHelper;
import com.tg.component.R;
import com.tg.component.base.BaseFragment;
import com.tg.component.base.TitleBarFragmentActivity;
import com.tg.component.views.AndroidBug5497Workaround;
import com.tg.component.views.AppTitleBar;
import com.tg.component.webkit.UIController;
import com.tg.component.webkit.WebBottomDialog;
import com.tg.component.webkit.client.MiddlewareChromeClient;
import com.tg.component.webkit.javascript.JavaScriptInterface;
import com.tg.component.webkit.utill.JumperUtils;

import java.util.HashMap;

public class AgentWebFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener {

    public static final String TAG = AgentWebFragment.class.getSimpleName();
    public final static String URL_KEY = "URL_KEY";
    public final static String URL_TITLE = "URL_TITLE";
    public final static String URL_SHOWTITLE = "URL_SHOWTITLE";

    /**
     * Static, so it is shared by every instance; each onViewCreated overwrites it from the
     * "extra.volunteer" argument, and the most recently created fragment's value wins.
     */
    public static String mVolunteerBean;

    protected AppTitleBar mTitleBar;
    protected AgentWeb mAgentWeb;
    protected String mTitle;

    LinearLayout mWebLayout;
    private final Gson mGson = new Gson();
    /**
     * Becomes true only when the URL carries a non-empty advertisingId.
     */
    private boolean isShare = false;
    private boolean isShowTitle;
    /**
     * Defaults to false and can only be switched on by the isShowWebTitle URL parameter.
     */
    private boolean isShowWebTitle;
    private String mShareId;
    /**
     * Replaced on every resource load in mWebViewClient and handed to WebBottomDialog on an image
     * long-press.
     */
    private String mCookieStr;
    private CookieManager mCookieManager;

    private JavaScriptInterface JSInterface;

    /**
     * An empty title is normalised to null, and the title bar is requested visible.
     */
    public static void launch(Context context, String title, String url, String volunteerBean) {
        launch(context, TextUtils.isEmpty(title) ? null : title, url, true, volunteerBean);
    }

    public static void launch(Context context, String url) {
        launch(context, null, url, true);
    }

    public static void launch(Context context, String title, String url) {
        launch(context, TextUtils.isEmpty(title) ? null : title, url, true);
    }

    public static void launch(Context context, String title, String url, boolean isShowTitle) {
        launch(context, TextUtils.isEmpty(title) ? null : title, url, isShowTitle, null);
    }

    /**
     * These keys are exactly what onViewCreated and getUrl read back; "extra.volunteer" is a
     * literal that must match the one read in onViewCreated.
     */
    public static void launch(Context context, String title, String url, boolean isShowTitle, String volunteerBean) {
        Bundle param = new Bundle();
        param.putString(URL_TITLE, title);
        param.putString(URL_KEY, url);
        param.putBoolean(URL_SHOWTITLE, isShowTitle);
        param.putString("extra.volunteer", volunteerBean);
        context.startActivity(TitleBarFragmentActivity.createIntent(context, title, param, AgentWebFragment.class));
    }

    /**
     * Callers must pass a bundle holding URL_KEY, because onViewCreated and getUrl call
     * getArguments() without a null check.
     */
    public static AgentWebFragment getInstance(Bundle bundle) {
        AgentWebFragment mAgentWebFragment = new AgentWebFragment();
        if (bundle != null) mAgentWebFragment.setArguments(bundle);
        return mAgentWebFragment;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_agentweb;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidBug5497Workaround.assistActivity(getActivity());
        // The lambda reads mAgentWeb when the event arrives, and that field is set only while
        // onViewCreated builds the AgentWeb.
        subscribeEvent(LoginSuccessEvent.class, aBoolean -> mAgentWeb.getUrlLoader().reload());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitleBar = getTitleBar();
        mWebLayout = (LinearLayout) findViewById(R.id.web_layout);
        mTitle = getArguments().getString(URL_TITLE);
        // The WebView is added to mWebLayout at index -1 and fills it, with a 2-pixel progress
        // indicator in the theme color. The client fields are initialised at construction, so they
        // are non-null here, and go() starts loading immediately.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(mWebLayout, -1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(ContextCompat.getColor(getContext(), R.color.common_theme_color), 2)
                .setAgentWebWebSettings(getSettings())
                .setWebViewClient(mWebViewClient)
                .setWebChromeClient(mWebChromeClient)
                .setPermissionInterceptor(mPermissionInterceptor)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setAgentWebUIController(new UIController(getActivity()))
                .setMainFrameErrorView(R.layout.web_error_layout, R.id.refresh)
                .useMiddlewareWebChrome(getMiddlewareWebChrome())
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DERECT)
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .go(getUrl());
        if (AppConfig.isDebug()) AgentWebConfig.debug();
        // Page scripts reach the interface under the name "jsObj".
        if (mAgentWeb != null) {
            JSInterface = new JavaScriptInterface(this, getContext(), mAgentWeb);
            mAgentWeb.getJsInterfaceHolder().addJavaObject("jsObj", JSInterface);
        }

        mVolunteerBean = getArguments().getString("extra.volunteer");

        // Argument value only; the isShowTitle query parameter below can override it.
        isShowTitle = getArguments().getBoolean(URL_SHOWTITLE);

        mTitleBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        // Placeholder text until mWebChromeClient receives the page title.
        mTitleBar.setTitle(R.string.cube_views_load_more_loading);
        // One specific launch title gets a different right-bar label; both variants register this
        // fragment, whose onClick does nothing.
        if (!TextUtils.isEmpty(mTitle) && "积分乐园".equals(mTitle)) {
            mTitleBar.setRightBar(R.string.open_home, this);
        } else {
            mTitleBar.setRightBar(R.string.close, this);
        }

        if (AgentWebUtils.getParams(getUrl()) != null) {
            mShareId = AgentWebUtils.getValue(getUrl(), "advertisingId");
            isShowTitle = AgentWebUtils.isShowTitle(getUrl(), "isShowTitle", isShowTitle);//从URL获取是否显示标题
            isShowWebTitle = AgentWebUtils.isShowTitle(getUrl(), "isShowWebTitle", isShowWebTitle);//是否显示网页标题
        }

        // A share id replaces the text button with a share icon.
        if (!TextUtils.isEmpty(mShareId)) {
            mTitleBar.removeRightBar();
            mTitleBar.setRightImageBar(R.drawable.icon_advert_share, this);
            isShare = true;
        }

        if (!isShowTitle) {
            mTitleBar.setVisibility(View.GONE);
        } else {
            mTitleBar.setVisibility(View.VISIBLE);
        }

        mAgentWeb.getWebCreator().getWebView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        mAgentWeb.getWebCreator().getWebView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Routes long presses to onLongClick for image handling.
        mAgentWeb.getWebCreator().getWebView().setOnLongClickListener(this);

        // Read by mWebViewClient.onLoadResource to capture cookies for each loaded resource.
        mCookieManager = CookieManager.getInstance();
    }

    /**
     * bindAgentWebSupport assigns mAgentWeb while AgentWeb is being built, before createAgentWeb
     * returns. toSetting applies the base settings first, then fits the page to the screen width
     * and allows media to play without a user gesture. If the launch title contains one specific
     * character, it replaces the whole user agent string with a fixed value.
     */
    public IAgentWebSettings getSettings() {
        return new AbsAgentWebSettings() {
            @Override
            protected void bindAgentWebSupport(AgentWeb agentWeb) {
                mAgentWeb = agentWeb;
            }

            @Override
            public IAgentWebSettings toSetting(WebView webView) {
                super.toSetting(webView);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);//流式布局
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                if (!TextUtils.isEmpty(mTitle) && mTitle.contains("油")) {
                    webView.getSettings().setUserAgentString("98657111Android");
                }
                return this;
            }
        };
    }


    /**
     * Falls back to a fixed home page when the argument is missing or empty. Subclasses may
     * override it, and isTargetHost compares against its result.
     */
    public String getUrl() {
        String target;
        if (TextUtils.isEmpty(target = getArguments().getString(URL_KEY))) {
            target = "http://www.homepage.example/";
        }
        return target;
    }

    @Override
    public void onClick(View v) {

    }

    private boolean isTargetHost(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl)) return false;
        String host = Uri.parse(getUrl()).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
    }

    protected WebViewClient mWebViewClient = new WebViewClient() {

        // Page start times in milliseconds, keyed by URL; a later start of the same URL overwrites
        // the earlier entry.
        private final HashMap<String, Long> timer = new HashMap<>();

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            String url = request.getUrl().toString();
            LogHelper.e("LANCE", "intentApp: url ----------->" + url);
            JumperUtils.intentApp(AgentWebFragment.this, url);
            return super.shouldOverrideUrlLoading(webView, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            LogHelper.e("LANCE", "intentApp: checkUrl2 ----------->" + url);
            JumperUtils.intentApp(AgentWebFragment.this, url);
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // Captured before the host check, so it holds the cookies for the last resource loaded
            // from any host.
            mCookieStr = mCookieManager.getCookie(url);
            // Checks the current page URL, not the resource URL, so every resource of a matching
            // page triggers the writes below.
            if (!isTargetHost(view.getUrl())) return;
            String mid = "mid";
            String token = "token";
            String appStore = "appStore";
            // evaluateJavascript exists from API 19; older devices run the same statements as
            // javascript: URLs. Session values are inserted between single quotes in the script,
            // and appStore is stored as the JSON string "\"app\"".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.evaluateJavascript("window.localStorage.setItem('" + mid + "','" + SessionHelper.getLoginUserId() + "');", null);
                view.evaluateJavascript("window.localStorage.setItem('" + token + "','" + SessionHelper.getLoginToken() + "');", null);
                view.evaluateJavascript("window.localStorage.setItem('" + appStore + "','\"app\"');", null);
            } else {
                view.loadUrl("javascript:localStorage.setItem('" + mid + "','" + SessionHelper.getLoginUserId() + "');");
                view.loadUrl("javascript:localStorage.setItem('" + token + "','" + SessionHelper.getLoginToken() + "');");
                view.loadUrl("javascript:localStorage.setItem('" + appStore + "','\"app\"');");
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogHelper.i(TAG, "mUrl:" + url + " onPageStarted  target:" + getUrl());
            timer.put(url, System.currentTimeMillis());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Example: a start at 1000 ms and a finish at 1350 ms logs a used time of 350.
            if (timer.get(url) != null) {
                long overTime = System.currentTimeMillis();
                Long startTime = timer.get(url);
                LogHelper.i(TAG, "  page mUrl:" + url + "  used time:" + (overTime - startTime));
            }
        }
    };

    private final WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            if (!isShowTitle) {
                mTitleBar.setVisibility(View.GONE);
                return;
            }
            if (!TextUtils.isEmpty(mTitle) && !isShowWebTitle) {
                if (mTitle.length() > 10) {
                    title = mTitle.substring(0, 10).concat("...");
                } else {
                    title = mTitle;
                }
            } else if (mTitleBar != null && !TextUtils.isEmpty(title) && title.length() > 10) {
                title = title.substring(0, 10).concat("...");
            }

            mTitleBar.setTitle(TextUtils.isEmpty(title) || !title.startsWith("http") ? title : AgentWebFragment.this.getString(R.string.cube_views_load_more_loading));
        }
    };


    private final PermissionInterceptor mPermissionInterceptor = new PermissionInterceptor() {
        @Override
        public boolean intercept(final String url, final String[] permissions, String action) {
            // Only logs the request; returning false lets AgentWeb continue its own permission
            // handling.
            LogHelper.i(TAG, "mUrl:" + url + "  permission:" + mGson.toJson(permissions) + " action:" + action);
            return false;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        // The WebView is resumed before the fragment and paused before the fragment, as onPause
        // shows.
        mAgentWeb.getWebCreator().getWebView().onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mAgentWeb.getWebCreator().getWebView().onPause();
        super.onPause();

    }

    /**
     * 执行返回操作
     * 可以重写
     *
     * @return 是否自己消费back按键
     */
    @Override
    public boolean onBackStack() {
        // If AgentWeb has no history entry to return to, the hosting activity is finished.
        // Returning true always marks the back key as consumed.
        if (!mAgentWeb.back()) {
            getActivity().finish();
        }
        return true;
    }

    /**
     * An empty anonymous subclass returned as an override point for subclasses.
     */
    protected MiddlewareWebChromeBase getMiddlewareWebChrome() {
        return new MiddlewareChromeClient() {
        };
    }

    @Override
    public boolean onLongClick(View v) {
        WebView webView = mAgentWeb.getWebCreator().getWebView();
        WebView.HitTestResult htr = webView.getHitTestResult();
        Log.e("Lance", "htr.getType() --->" + htr.getType());
        // Only image hit types are handled; for them getExtra() holds the image URL.
        if (htr.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                htr.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            //获取图片链接
            final String url = htr.getExtra();
            Log.e("Lance", "htr.getType(url) --->" + url);
            if (url != null) {
                new WebBottomDialog(getContext(), this, url, mCookieStr).show();
            }
        }
        // Returning false leaves the long press unconsumed, so the WebView's own long-press
        // handling still runs.
        return false;
    }
}
