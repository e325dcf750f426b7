/*
 * Extends WebView with fixed settings, an optional error overlay, an optional ILoading indicator
 * and scroll callbacks. The constructors configure WebSettings directly and, for setters that may
 * not exist, through reflection that silently skips whatever fails. A web client is expected to
 * call startLoadingProgress, stopLoadingProgress, showErrorView and hideErrorView; the view keeps
 * loading and error state in flags so an indicator or error view attached later picks up the
 * current state. destroy detaches both clients and runs only once.
 */
package com.tg.component.webkit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tg.baselib.utils.FileHelper;
import com.tg.baselib.utils.GlobalStateMgr;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CommonWebView extends WebView {

	private static final String TAG = "CommonWebView";

	private int mNextAction = -1;
	private ILoading mLoading;
	private boolean mIsLoading;
	private boolean mHasDestroy = false;
	private View mErrorView;
	private OnScrollChangedListener mOnScrollChangedListener;
	private boolean mIsErrorOccurred;
	private int mOverScrollByDeltaX;
	private int mOverScrollByDeltaY;
	private boolean mHasPostHideError;

	public CommonWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context);
	}

	public CommonWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	public CommonWebView(Context context) {
		super(context);
		setup(context);
	}

	@SuppressLint({"SetJavaScriptEnabled", "AuthLeak"})
	private void setup(Context context) {
		WebSettings setting = getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setPluginState(WebSettings.PluginState.ON);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		setting.setSupportZoom(true);
		setting.setBuiltInZoomControls(false);
		setting.setMediaPlaybackRequiresUserGesture(false);
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true);
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// setMixedContentMode exists only from API 21, hence the version check.
		if (Build.VERSION.SDK_INT >= 21) {
			setting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		setting.setAllowFileAccess(true);
		setting.setDomStorageEnabled(true);
		// Appends the app's custom agent string to the platform default instead of replacing it.
		String userAgent = setting.getUserAgentString() + " " + GlobalStateMgr.getCustomUserAgent(context);
		setting.setUserAgentString(userAgent);

		callSettingMethod(setting, "setDisplayZoomControls", false);
		callSettingMethod(setting, "setDomStorageEnabled", true);
		callSettingMethod(setting, "setDatabaseEnabled", true);
		String dataBasePath = context.getFilesDir().getPath() + context.getPackageName() + "/databases/";
		callSettingMethod(setting, "setDatabasePath", dataBasePath);
		// 8 * 1024 * 1024 = 8388608 is an int, which widens to long and so selects the long
		// overload, which then looks up a setter taking a long.
		callSettingMethod(setting, "setAppCacheMaxSize", 8 * 1024 * 1024);
		callSettingMethod(setting, "setAppCachePath", getCacheDir().getAbsolutePath());
		callSettingMethod(setting, "setAppCacheEnabled", true);
		callSettingMethod(setting, "setGeolocationEnabled", true);
		callSettingMethod(setting, "setGeolocationDatabasePath", dataBasePath);
	}

	private void callSettingMethod(WebSettings setting, String name, boolean val) {
		try {
			// getMethod needs the exact primitive type, so the lookup uses Boolean.TYPE; every
			// failure, including a setter absent from this WebSettings implementation, is
			// swallowed and that setting is skipped.
			Method method = setting.getClass().getMethod(name, Boolean.TYPE);
			method.invoke(setting, val);
		} catch (NoSuchMethodException e) {

		} catch (IllegalAccessException e) {

		} catch (InvocationTargetException e) {

		} catch (Exception e) {

		}
	}

	private void callSettingMethod(WebSettings setting, String name, String val) {
		try {
			Method method = setting.getClass().getMethod(name, String.class);
			method.invoke(setting, val);
		} catch (NoSuchMethodException e) {

		} catch (IllegalAccessException e) {

		} catch (InvocationTargetException e) {

		} catch (Exception e) {

		}
	}

	private void callSettingMethod(WebSettings setting, String name, long val) {
		try {
			Method method = setting.getClass().getMethod(name, long.class);
			method.invoke(setting, val);
		} catch (NoSuchMethodException e) {

		} catch (IllegalAccessException e) {

		} catch (InvocationTargetException e) {

		} catch (Exception e) {

		}
	}

	private void callHiddenWebViewMethod(String name) {
		try {
			// Looks up a public no-argument WebView method by name and calls it on this view,
			// swallowing any failure, so safeOnResume and safeOnPause never throw.
			Method method = WebView.class.getMethod(name);
			method.invoke(this);
		} catch (NoSuchMethodException e) {

		} catch (IllegalAccessException e) {

		} catch (InvocationTargetException e) {

		} catch (Exception e) {

		}
	}

	public void safeOnResume() {
		callHiddenWebViewMethod("onResume");
	}

	public void safeOnPause() {
		callHiddenWebViewMethod("onPause");
	}

	public File getCacheDir() {
		return FileHelper.getDiskCacheDir(getContext(), "webview");
	}

	private void postAction(int action) {
		mNextAction = action;
	}

	public void refresh() {
		reload();
	}

	public View getErrorView() {
		return mErrorView;
	}

	public void setErrorView(View errorView) {
		// Runs before the field is replaced so a pending delayed hide is removed from the old
		// error view.
		removeHideErrorCallback();
		mErrorView = errorView;
		// An error reported before any view was attached is shown as soon as one arrives;
		// otherwise the new view starts hidden.
		if (mIsErrorOccurred) {
			showErrorView();
		} else if (errorView != null) {
			errorView.setVisibility(View.GONE);
		}
	}

	public boolean isShowError() {
		return mErrorView != null && mErrorView.getVisibility() == View.VISIBLE;
	}

	public void showErrorView() {
		// The flag is set even with no error view so a later setErrorView can display it.
		mIsErrorOccurred = true;
		if (mErrorView != null) {
			// Drops a queued delayed hide so it cannot undo this show.
			removeHideErrorCallback();
			mErrorView.setVisibility(View.VISIBLE);
		}
	}

	public void hideErrorView() {
		mIsErrorOccurred = false;
		// Hiding waits 500 ms and is queued at most once: mHasPostHideError blocks a second post
		// until the runnable runs or is removed. An already hidden view is left alone.
		if (mErrorView != null && mErrorView.getVisibility() == View.VISIBLE && !mHasPostHideError) {
			mHasPostHideError = true;
			mErrorView.postDelayed(mHideErrorRunnable, 500);
		}
	}

	public void setOnScrollChangedListener(OnScrollChangedListener l) {
		mOnScrollChangedListener = l;
	}

	public void startLoadingProgress() {
		if (mLoading != null) {
			mLoading.start();
		}
		mIsLoading = true;
	}

	public void stopLoadingProgress() {
		if (mLoading != null) {
			mLoading.stop();
		}
		mIsLoading = false;
	}

	public boolean isLoading() {
		return mIsLoading;
	}

	public void setLoading(ILoading loading) {
		this.mLoading = loading;
		// Brings the new indicator in line with the current state: started if a load is under way,
		// otherwise reset at once without the delayed hide.
		if (loading != null) {
			if (mIsLoading) {
				loading.start();
			} else {
				loading.stopImmediately();
			}
		}
	}

	private final Runnable mHideErrorRunnable = new Runnable() {

		@Override
		public void run() {
			mErrorView.setVisibility(GONE);
			mHasPostHideError = false;
		}
	};

	private void removeHideErrorCallback() {
		if (mErrorView != null) {
			mErrorView.removeCallbacks(mHideErrorRunnable);
			mHasPostHideError = false;
		}
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangedListener != null) {
			mOnScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	@Override
	public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// onOverScrolled receives no deltas, so the latest ones are kept here and forwarded from
		// there.
		mOverScrollByDeltaX = deltaX;
		mOverScrollByDeltaY = deltaY;
		boolean result = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxOverScrollY, isTouchEvent);
		return result;
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		// The listener hears about over-scroll only when the scroll was clamped on at least one
		// axis.
		if (mOnScrollChangedListener != null && (clampedX || clampedY)) {
			mOnScrollChangedListener.onOverScrolled(this, mOverScrollByDeltaX, mOverScrollByDeltaY, clampedX, clampedY);
		}
	}

	@Override
	public void destroy() {
		// mHasDestroy makes repeated calls destroy the WebView once; both clients are detached
		// before the underlying destroy.
		if (!mHasDestroy) {
			removeHideErrorCallback();
			setWebViewClient(null);
			setWebChromeClient(null);
			super.destroy();
			mHasDestroy = true;
		}
	}

}
