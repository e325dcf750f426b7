package com.tg.baselib.log.network;

import android.text.TextUtils;

import com.tg.baselib.rx.ObservableHelper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * The shared OkHttp client of the Retrofit services: every request gets the public headers and,
 * for POST forms, the public params and SignData of PublicParamsInterceptor.
 */
public class HttpClient {
    /**
     * Seconds, applied separately to connect, read and write.
     */
    private static final int TIME_OUT = 20;

    private final OkHttpClient mOkHttpClient;

    private HttpClient() {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                .addInterceptor(new PublicParamsInterceptor())
                .build();
    }

    /**
     * Built once, on the first getInstance, by class initialisation, which is thread-safe.
     */
    private static final class Holder {
        private static final HttpClient INSTANCE = new HttpClient();
    }

    public static HttpClient getInstance() {
        return Holder.INSTANCE;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public static Observable<String> download(String url, File file) {
        return download(url, file, null);
    }

    /**
     * Saves url into file when subscribed and emits the file's path; the cookie, if any, goes in
     * the Cookie header. An HTTP error status fails with an IOException.
     */
    public static Observable<String> download(String url, File file, String cookie) {
        // Nothing runs until subscription, and each subscription downloads again.
        return ObservableHelper.create(() -> {
            Request.Builder builder = new Request.Builder().url(url);
            if (!TextUtils.isEmpty(cookie)) {
                builder.header("Cookie", cookie);
            }
            // try-with-resources closes the response and frees its connection, also when an
            // exception is thrown.
            try (Response response = getInstance().getOkHttpClient().newCall(builder.build()).execute()) {
                // The status is checked before the file is opened, so an error response never
                // overwrites an existing file.
                if (!response.isSuccessful()) {
                    throw new IOException("download " + url + " failed: HTTP " + response.code());
                }
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    // The result is ignored; if the folder cannot be made, opening the sink
                    // throws.
                    parent.mkdirs();
                }
                // Opening the sink overwrites any existing file.
                try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                    sink.writeAll(response.body().source());
                }
            }
            // The path is emitted only after the sink and response are closed, so the written data
            // is flushed.
            return file.getAbsolutePath();
        });
    }
}
