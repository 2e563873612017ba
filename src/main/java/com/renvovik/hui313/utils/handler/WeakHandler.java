/*
 * Main-looper handler that holds its activity weakly and forwards each message to a callback only
 * while that activity exists and is not destroyed.
 */
package com.renvovik.hui313.utils.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱引用Activity的Handler：Activity被回收或已销毁后不再分发消息，避免内存泄漏
 */
public class WeakHandler extends Handler {

    private final WeakReference<Activity> activityRef;

    private final MessageCallback callback;

    public WeakHandler(Activity activity, MessageCallback callback) {
        // The looper is fixed to the main one, so the handler can be built on any thread and
        // callbacks run on the main thread.
        super(Looper.getMainLooper());
        this.activityRef = new WeakReference<>(activity);
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        Activity activity = activityRef.get();
        // Messages that arrive after destruction, or when no callback was given, are dropped
        // silently.
        if (activity == null || activity.isDestroyed() || callback == null) {
            return;
        }
        callback.handleMessage(msg);
    }
}
