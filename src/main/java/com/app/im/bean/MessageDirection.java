package com.app.im.bean;

/**
 * Whether a message was sent by the current user or received from someone else.
 */
public enum MessageDirection {
    Send,
    Receive
}
