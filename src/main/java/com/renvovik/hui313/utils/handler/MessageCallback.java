/*
 * Receives the messages that WeakHandler forwards while its activity is alive.
 */
package com.renvovik.hui313.utils.handler;

import android.os.Message;

/**
 * WeakHandler的消息回调
 */
public interface MessageCallback {

    void handleMessage(Message msg);
}
