package com.tg.baselib.log.network.gson;

import com.google.gson.Gson;

/**
 * The one Gson instance of the app (thread-safe).
 */
public class GsonFactory {
    /**
     * Created once at class load and shared instead of making a new Gson per call.
     */
    private static final Gson DEFAULT = new Gson();

    public static Gson getDefault() {
        return DEFAULT;
    }
}
