package com.tg.component.utils;

import android.os.Handler;
import android.os.Message;

/**
 * Runs doScan on the thread of the Looper this Handler uses, with message 0 marking a pending
 * scan.
 */
public abstract class Scanner extends Handler {
    private static final int DEFAULT_SCAN_INTERVAL_MS = 1000;
    private int mInterval = DEFAULT_SCAN_INTERVAL_MS;

    /**
     * 设置扫描的间隔时间
     * @param interval 间隔时间
     */
    public void setInterval(int interval){
        mInterval = interval;
    }

    /**
     * 调用该方法会接着上次暂停时继续定时扫描
     */
    public void resume(){
        // Guarding with hasMessages keeps resume from stacking a second pending scan.
        if (!hasMessages(0))
            sendEmptyMessageDelayed(0, mInterval);
    }

    /**
     * 立刻进行扫描
     */
    public void forceScan()
    {
        // Drops the pending delayed scan so the forced one does not run twice in quick succession.
        removeMessages(0);
        sendEmptyMessage(0);
    }

    /**
     * 调用该方法会暂停定时扫描，调用resume()方法后继续
     */
    public void pause(){
        removeMessages(0);
    }

    public void handleMessage(Message message){
        // Returning false stops the cycle until resume or forceScan is called.
        if (doScan()){
            sendEmptyMessageDelayed(0, mInterval);
        }
    }

    /**
     * Performs one scan. Returns true to schedule the next scan after the interval.
     */
    public abstract boolean doScan();
}
