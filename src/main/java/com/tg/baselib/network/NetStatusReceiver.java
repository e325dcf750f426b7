/*
 * Turns connectivity broadcasts into a status code and passes it to one listener only when it
 * differs from the last value seen. onReceive maps the active network to unavailable, Wi-Fi or
 * mobile, then compares the result with lastNetStatus. That field and connectedCount are static,
 * so every instance of the receiver shares them. Nothing is reported, and lastNetStatus is not
 * updated, until setNetStateListener has been called.
 */
package com.tg.baselib.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetStatusReceiver extends BroadcastReceiver {

    public static final int NETSTATUS_INAVAILABLE = 0;
    public static final int NETSTATUS_WIFI = 1;
    public static final int NETSTATUS_MOBILE = 2;

    /**
     * Starts at 0, the unavailable code, so a first unavailable broadcast is not reported, while a
     * first Wi-Fi one (1 != 0) is.
     */
    private static int lastNetStatus;
    private static int netStatus = NETSTATUS_INAVAILABLE;
    private static int connectedCount = 0;
    private INetStatusListener mINetStatusListener;

    public  interface INetStatusListener {
        void onNetStatus(int status);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectionManager =
                (ConnectivityManager)context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
        // A network type other than mobile or Wi-Fi matches neither case and is treated as
        // unavailable.
        int netStatus = NETSTATUS_INAVAILABLE;
        if (networkInfo != null && networkInfo.isAvailable()) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    netStatus = NETSTATUS_MOBILE;
                    connectedCount = 1;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    netStatus = NETSTATUS_WIFI;
                    connectedCount = 1;
                    break;
            }
        } else {
            netStatus = NETSTATUS_INAVAILABLE;
            connectedCount = 1;
        }

        Log.i("NetStatusReceiver","===当前网络状态：" + netStatus);

        if(mINetStatusListener != null){
            if(connectedCount == 1 && lastNetStatus != netStatus){
                mINetStatusListener.onNetStatus(netStatus);
                connectedCount = 0;
            }
            lastNetStatus = netStatus;
        }
    }

    public void setNetStateListener(INetStatusListener l){
        this.mINetStatusListener = l;
    }
}
