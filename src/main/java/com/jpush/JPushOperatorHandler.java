/*
 * Tracks alias set and delete requests sent to the JPush SDK and retries some failed ones.
 * sendAction on the single instance stores each request in pendingActions under its sequence, then
 * calls the SDK. onAliasOperatorResult later looks the request up by the sequence the SDK reports
 * and removes it. For error codes 6002 or 6014 it posts a retry on the main looper after
 * RETRY_DELAY; the retry increments the static sequence and calls sendAction again. The tag,
 * check-tag and mobile-number callbacks only log.
 */
package com.jpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

/**
 * 极光推送别名操作：按sequence记录每次请求，收到结果后移除；超时或服务繁忙时延迟60秒重试
 */
public class JPushOperatorHandler {

    private static final String TAG = "JPushOperatorHandler";

    /**
     * These are the action values sendAction knows; any other value is logged and dropped.
     */
    private static final int ACTION_SET = 2;
    private static final int ACTION_DELETE = 3;

    /** 请求序号，每次操作前自增 */
    public static int sequence = 1;

    /**
     * In milliseconds: 60 * 1000 = 60000, one minute.
     */
    private static final int RETRY_DELAY = 60 * 1000;

    private static JPushOperatorHandler instance;

    /**
     * Requests waiting for an SDK result, keyed by sequence; a new request with a sequence already
     * present replaces the older entry.
     */
    private final SparseArray<AliasMessage> pendingActions = new SparseArray<>();

    /**
     * Bound to the main looper, so retries run on the main thread whatever thread delivered the
     * result.
     */
    private final Handler retryHandler = new Handler(Looper.getMainLooper());

    /**
     * Application context from the latest sendAction; a retry uses it when the result callback
     * passes a null context.
     */
    private Context context;

    public static class AliasMessage {
        /** 2设置别名，3删除别名 */
        public int action;
        public String alias;
        /** 是否为别名操作 */
        public boolean flag;

        @Override
        public String toString() {
            return "AliasMessage{action=" + action + ", alias='" + alias + "', flag=" + flag + "}";
        }
    }

    private JPushOperatorHandler() {
    }

    /**
     * Lazily creates the single instance; synchronized so two threads cannot each create one.
     */
    public static synchronized JPushOperatorHandler getInstance() {
        if (instance == null) {
            instance = new JPushOperatorHandler();
        }
        return instance;
    }

    public void sendAction(Context context, int sequence, AliasMessage message) {
        if (context == null || message == null) {
            return;
        }
        // Keeps the application context rather than the caller's, so a passed-in Activity is not
        // held here.
        this.context = context.getApplicationContext();
        // Requests with flag false are never stored or sent.
        if (!message.flag) {
            Log.w(TAG, "unsupported action: " + message);
            return;
        }
        // Stored before the SDK call, so a result that arrives quickly still finds its entry.
        pendingActions.put(sequence, message);
        switch (message.action) {
            case ACTION_SET:
                JPushInterface.setAlias(this.context, sequence, message.alias);
                break;
            case ACTION_DELETE:
                JPushInterface.deleteAlias(this.context, sequence);
                break;
            default:
                // Removes the entry just added, since no SDK call is made for it and no result
                // will come.
                pendingActions.remove(sequence);
                Log.w(TAG, "unsupported action: " + message);
                break;
        }
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.i(TAG, "tag result: sequence=" + jPushMessage.getSequence()
                + ", tags=" + jPushMessage.getTags() + ", errorCode=" + jPushMessage.getErrorCode());
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.i(TAG, "check tag result: sequence=" + jPushMessage.getSequence()
                + ", errorCode=" + jPushMessage.getErrorCode());
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        final int resultSequence = jPushMessage.getSequence();
        final AliasMessage message = pendingActions.get(resultSequence);
        pendingActions.remove(resultSequence);
        int errorCode = jPushMessage.getErrorCode();
        Log.i(TAG, "alias result: sequence=" + resultSequence
                + ", alias=" + jPushMessage.getAlias() + ", errorCode=" + errorCode);
        // Success ends here, and so does a result whose sequence was never stored or was already
        // removed, since there is nothing to resend.
        if (errorCode == 0 || message == null) {
            return;
        }
        // 6002 超时，6014 服务器繁忙：稍后重试
        if (errorCode == 6002 || errorCode == 6014) {
            final Context appContext = context != null ? context.getApplicationContext() : this.context;
            // Example: a set request sent with sequence 5 fails with 6002; after 60 s, sequence
            // becomes 6 and the same AliasMessage is resent and stored under 6.
            retryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A fresh sequence keeps the retry's result apart from the failed one; other
                    // error codes get no retry.
                    sequence++;
                    sendAction(appContext, sequence, message);
                }
            }, RETRY_DELAY);
        }
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.i(TAG, "mobile number result: sequence=" + jPushMessage.getSequence()
                + ", errorCode=" + jPushMessage.getErrorCode());
    }
}
