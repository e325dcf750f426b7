package com.tg.component.webkit.sonic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.just.agentweb.AgentWeb;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads a page in parallel with the creation of its WebView (the VasSonic way): the session
 * fetches the page at once, and the WebView shows the fetched page as soon as both are ready, or
 * loads the url itself when the fetch fails.
 */
public class SonicImpl {

    /**
     * One client shared by every session, created on first use.
     */
    private static OkHttpClient sClient;

    private final String mUrl;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Call mCall;
    private AgentWeb mAgentWeb;
    private String mHtml;
    private boolean mFailed;

    public SonicImpl(String url, Context context) {
        mUrl = url;
    }

    /** Starts fetching the page. */
    public void onCreateSession() {
        // startsWith("http") also admits https. Any other url is marked failed at once, so the
        // WebView loads it itself when bound.
        if (TextUtils.isEmpty(mUrl) || !mUrl.startsWith("http")) {
            mFailed = true;
            return;
        }
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        mCall = sClient.newCall(new Request.Builder().url(mUrl).build());
        // Callbacks run off the main thread; each result is posted so mHtml, mFailed and mAgentWeb
        // are touched only on the main thread.
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                mMainHandler.post(() -> {
                    mFailed = true;
                    show();
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The body is read here, off the main thread. A non-2xx response or one without a
                // body counts as failed.
                String html = response.isSuccessful() && response.body() != null ? response.body().string() : null;
                response.close();
                mMainHandler.post(() -> {
                    mHtml = html;
                    mFailed = html == null;
                    show();
                });
            }
        });
    }

    /** The WebView is ready: it shows the page once fetched. */
    public void bindAgentWeb(AgentWeb agentWeb) {
        mAgentWeb = agentWeb;
        // Both this and the fetch callback call show(), so whichever of the two finishes second
        // loads the page.
        show();
    }

    public void destrory() {
        if (mCall != null) {
            mCall.cancel();
        }
        // Drops results still queued, so nothing loads into the WebView after this.
        mMainHandler.removeCallbacksAndMessages(null);
        mAgentWeb = null;
    }

    private void show() {
        if (mAgentWeb == null) {
            return;
        }
        if (mHtml != null) {
            // The page url is both the base, so relative links resolve against it, and the history
            // url.
            mAgentWeb.getWebCreator().getWebView().loadDataWithBaseURL(mUrl, mHtml, "text/html", "utf-8", mUrl);
            // Each result is used once; clearing it keeps a later show() from loading it again.
            mHtml = null;
        } else if (mFailed) {
            mAgentWeb.getUrlLoader().loadUrl(mUrl);
            // Reset so the fallback loadUrl happens once per failure.
            mFailed = false;
        }
    }
}
