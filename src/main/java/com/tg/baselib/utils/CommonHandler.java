package com.tg.baselib.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread Handler that passes messages on to its owner, held weakly so a pending message does
 * not keep a finished view or fragment alive.
 */
public class CommonHandler extends Handler {
    private final WeakReference<MessageHandler> mHandler;

    public interface MessageHandler {
        void handleMessage(Message msg);
    }

    public CommonHandler(MessageHandler handler) {
        // Bound to the main looper, so handleMessage runs on the main thread whichever thread
        // built the handler.
        super(Looper.getMainLooper());
        // The caller must keep its own strong reference. A lambda held only here can be collected,
        // and then every message is dropped.
        mHandler = new WeakReference<>(handler);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageHandler handler = mHandler.get();
        // Once the owner is collected, messages are dropped silently.
        if (handler != null) {
            handler.handleMessage(msg);
        }
    }
}
