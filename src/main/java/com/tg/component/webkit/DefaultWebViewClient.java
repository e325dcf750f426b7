/*
 * Links page-load events to CommonWebView: starting a page starts its loading indicator and hides
 * a stale error view, finishing or failing stops it, and a failure shows the error view. Every
 * WebView received is cast to CommonWebView, so this client must be set on one. mClearHistory
 * requests a history clear that lasts until the next finished page.
 */
package com.tg.component.webkit;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class DefaultWebViewClient extends WebViewClient {

	private boolean mHasStared;
	private boolean mClearHistory;

	public DefaultWebViewClient() {

	}

	public DefaultWebViewClient(DefaultWebViewClient client) {

		this.mHasStared = client.mHasStared;
		mClearHistory = client.mClearHistory;
	}

	public void setClearHistory(boolean clearHistory) {
		this.mClearHistory = clearHistory;
	}

	public void reset(DefaultWebViewClient client) {
		if (client != null) {
			mHasStared = client.mHasStared;
			mClearHistory = client.mClearHistory;
		} else {
			mHasStared = false;
			mClearHistory = false;
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		CommonWebView webView = (CommonWebView) view;
		// mHasStared latches so only the first onPageStarted after a finish hides the error view;
		// onPageFinished resets it.
		if (!mHasStared) {
			mHasStared = true;
			if (webView.isShowError()) {
				webView.hideErrorView();
			}
		}
		webView.startLoadingProgress();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		mHasStared = false;
		((CommonWebView)view).stopLoadingProgress();
		// History is cleared once more here and the request dropped, so later pages keep their
		// history.
		if (mClearHistory) {
			mClearHistory = false;
			view.clearHistory();
		}
	}

	@Override
	public void onLoadResource(WebView webView, String url) {
		super.onLoadResource(webView, url);
		if (mClearHistory) {
			webView.clearHistory();
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		CommonWebView webView = (CommonWebView) view;
		webView.showErrorView();
		super.onReceivedError(view, errorCode, description, failingUrl);
		webView.stopLoadingProgress();
	}

}
