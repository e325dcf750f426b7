package com.tg.baselib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {

    /**
     * The ConnectivityManager type of the active network (TYPE_MOBILE 0, TYPE_WIFI 1, ...), or -1
     * when there is no connected network.
     */
    public static int getNetWorkType(Context context) {
        // A missing service gives -1, the same as no network.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is still connecting also gives -1.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }
}
