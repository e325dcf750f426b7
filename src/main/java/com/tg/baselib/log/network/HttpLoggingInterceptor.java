package com.tg.baselib.log.network;

import com.tg.baselib.log.LogHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Logs requests and responses through LogHelper, by okhttp's logging interceptor.
 */
public class HttpLoggingInterceptor implements Interceptor {
    private static final String TAG = "OkHttp";

    public enum Level {
        /** No logs. */
        NONE,
        /** Request and response lines, headers and bodies. */
        BODY
    }

    /**
     * Every log line goes to LogHelper.d under the tag "OkHttp".
     */
    private final okhttp3.logging.HttpLoggingInterceptor mDelegate =
            new okhttp3.logging.HttpLoggingInterceptor(message -> LogHelper.d(TAG, message));

    public void setLevel(Level level) {
        // Mapped by name, so each constant here must have a namesake in okhttp's Level; an unknown
        // name throws IllegalArgumentException.
        mDelegate.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.valueOf(level.name()));
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // All work is done by okhttp's interceptor, which logs nothing until setLevel is called.
        return mDelegate.intercept(chain);
    }
}
