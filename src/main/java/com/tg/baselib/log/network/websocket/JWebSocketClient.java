/*
 * Sends each java_websocket client event to LogHelper under one tag: the opened host and port,
 * every text message, the close code and reason, and errors at error level.
 */
package com.tg.baselib.log.network.websocket;

import com.tg.baselib.log.LogHelper;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

/**
 * The IM socket (RFC 6455); JWebSocketClientService overrides the callbacks and calls these
 * first, which only log.
 */
public class JWebSocketClient extends WebSocketClient {
    private static final String TAG = "JWebSocketClient";

    public JWebSocketClient(URI serverUri) {
        super(serverUri, new Draft_6455());
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        // getPort is -1 when the URI names no explicit port, so the log then shows host:-1.
        LogHelper.i(TAG, "onOpen " + getURI().getHost() + ":" + getURI().getPort());
    }

    @Override
    public void onMessage(String message) {
        LogHelper.i(TAG, "onMessage " + message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        // remote is true when the peer started the close.
        LogHelper.i(TAG, "onClose code:" + code + " reason:" + reason + " remote:" + remote);
    }

    @Override
    public void onError(Exception ex) {
        LogHelper.e(TAG, "onError " + ex);
    }
}
