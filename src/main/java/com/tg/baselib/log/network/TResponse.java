/*
 * Gson envelope of a server reply, each field bound to its JSON key; success means code 0, not the
 * status field, and a server clock offset is kept for currentTimeMillis.
 */
package com.tg.baselib.log.network;

import com.google.gson.annotations.SerializedName;

public class TResponse<DATA> {
    @SerializedName("status")
    public boolean mSuccess;

    @SerializedName("RefreshTime")
    public long mRefreshTime;

    @SerializedName("Location")
    public String mLocation;

    @SerializedName("code")
    public int mErrorCode;

    @SerializedName("message")
    public String mMessage;

    @SerializedName("result")
    public DATA mData;

    private static long sDeltaTime;

    public static long currentTimeMillis(){
        return System.currentTimeMillis() + sDeltaTime;
    }

    public boolean isSuccess(){
        return mErrorCode == 0;
    }

    public void setDeltaTime() {
        if (mRefreshTime <= 0) return;
        // RefreshTime is in seconds, e.g. 100 against a device time of 99000 ms stores an offset
        // of 1000.
        sDeltaTime = mRefreshTime * 1000 - System.currentTimeMillis();
    }
}
