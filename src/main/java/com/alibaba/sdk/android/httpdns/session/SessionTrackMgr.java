/*
 * Creates one random session id per process and turns the network type code reported by
 * NetworkDetector into a lowercase name. The single instance is built lazily, the first time
 * getInstance is called, through a nested holder class.
 */
package com.alibaba.sdk.android.httpdns.session;

import android.util.Log;

import com.alibaba.sdk.android.httpdns.net.NetworkDetector;

import java.util.Random;

public class SessionTrackMgr {

    private String sessionId;

    /**
     * Builds a 12-character id by drawing each character at random from the 62 letters and digits
     * in dict. If anything throws, the exception is logged and sessionId stays null, so
     * getSessionId returns null.
     */
    private SessionTrackMgr() {
        try {
            Random r = new Random();
            char[] v = new char[12];
            String dict = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
            for(int idx = 0; idx < 12; idx++) {
                v[idx] = dict.charAt(r.nextInt(dict.length()));
            }
            sessionId = new String(v);
        } catch (Exception ex) {
            Log.d("SessionTrackMgr", ex.getMessage(), ex);
        }
    }

    /**
     * The JVM initializes this holder only on first access, so INSTANCE is created once and on the
     * first getInstance call.
     */
    private final static class SingletonHolder {
        private final static SessionTrackMgr INSTANCE = new SessionTrackMgr();
    }

    public static SessionTrackMgr getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getNetworkTypeName() {
        // Codes 0 and 255, and any code not listed, all map to "unknown".
        switch (NetworkDetector.getInstance().getNetworkType()) {
            case 0:
                return "unknown";
            case 1:
                return "wifi";
            case 2:
                return "2g";
            case 3:
                return "3g";
            case 4:
                return "4g";
            case 255:
                return "unknown";
            default:
                return "unknown";
        }
    }

}
