/*
 * Receives JPush broadcasts and dispatches on the intent action. A registration id is saved to
 * shared preferences under jpush_registration_id, and a custom message becomes a local broadcast.
 * An arriving notification is only logged, and an opened notification launches an activity. Custom
 * messages and opened notifications both read the app_has_started preference to decide what to do.
 * Any exception inside the dispatch is caught and its stack trace printed, so one bad message does
 * not end the receiver.
 */
package com.renvovik.hui313.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.SpUtils;
import com.renvovik.hui313.view.MainTabActivity;
import com.renvovik.hui313.view.WelcomeActivity;

import org.json.JSONObject;

/**
 * 极光推送 广播接收器
 */

public class JPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 获取极光推送Bundle 数据
        Bundle bundle = intent.getExtras();
        // Exceptions from any branch end in the catch below, for example those from reading a
        // missing extras bundle.
        try {
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String mRegId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                LogUtils.debug("MyJPushReceiver\u63a5\u6536\u5230\u7ed1\u5b9a\u7684JPushRegistrationId : " + mRegId);
                // A null or empty id is not saved, so any id stored earlier is kept.
                if (!StringUtils.isEmpty(mRegId)) {
                    SpUtils.put(context, "jpush_registration_id", mRegId);
                }
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {  //接收到推送下来的自定义消息
                LogUtils.debug("MyJPushReceiver\u63a5\u6536\u5230\u81ea\u5b9a\u4e49\u6d88\u606f...");
                handleCustomMessage(context, bundle);
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {// 收到通知
                LogUtils.debug("MyJPushReceiver\u63a5\u6536\u5230\u63a8\u9001\u901a\u77e5...");
                String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
                String content = bundle.getString("cn.jpush.android.ALERT");
                String extra = bundle.getString("cn.jpush.android.EXTRA");
                LogUtils.debug("title:" + title);
                LogUtils.debug("content:" + content);
                LogUtils.debug("extra:" + extra);
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {// 点击通知
                LogUtils.debug("MyJPushReceiver\u76d1\u542c\u5230\u70b9\u51fb\u901a\u77e5\u4e8b\u4ef6");
                openNotification(context, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理用户推送自定义消息
     */
    private void handleCustomMessage(Context context, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Messages are dropped unless the app_has_started preference is true; the preference reads
        // as false when the key is missing.
        boolean appHasStarted = (boolean) SpUtils.get(context, "app_has_started", false);
        LogUtils.debug("app_has_started:" + appHasStarted);
        if (!appHasStarted) {
            return;
        }
        String message = bundle.getString("cn.jpush.android.MESSAGE", "");
        String extras = bundle.getString("cn.jpush.android.EXTRA", "");
        LogUtils.debug("message: " + message);
        LogUtils.debug("extra: " + extras);
        // Processing stops here when JsonUtils returns null for the extras text.
        JSONObject jsonObject = JsonUtils.toJsonObject(extras);
        if (jsonObject == null) {
            return;
        }
        // optInt gives -1 for a missing key, which matches no branch below. For example, extras
        // {"skipType":1,"appType":5} send the message text to bargainGoodsBuyInfoReceiver.
        int skipType = jsonObject.optInt("skipType", -1);
        int appType = jsonObject.optInt("appType", -1);
        // 发送主页面公告广播
        if (skipType == 1) {
            // 如果是公告
            if (appType == 4) {
                Intent messageIntent = new Intent("homeNoticeReceiver");
                messageIntent.putExtra("content", message);
                // Sent through LocalBroadcastManager, so only receivers registered in this process
                // for homeNoticeReceiver get the text, under the extra named content.
                LocalBroadcastManager.getInstance(context).sendBroadcast(messageIntent);
            } else if (appType == 5) {
                // 砍价
                Intent messageIntent = new Intent("bargainGoodsBuyInfoReceiver");
                messageIntent.putExtra("content", message);
                LocalBroadcastManager.getInstance(context).sendBroadcast(messageIntent);
            }
        }
    }

    /**
     * 点击通知栏
     */
    private void openNotification(Context context, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
        String content = bundle.getString("cn.jpush.android.ALERT");
        String extra = bundle.getString("cn.jpush.android.EXTRA");
        LogUtils.debug("title:" + title);
        LogUtils.debug("content: " + content);
        LogUtils.debug("extra: " + extra);
        Intent intent = new Intent();
        // When the app has started, MainTabActivity is brought forward with CLEAR_TOP and
        // SINGLE_TOP, so the activities above it close and an existing instance can take the
        // intent. Otherwise the app starts at WelcomeActivity. NEW_TASK is set on both paths
        // because the start comes from a receiver context, not an activity.
        boolean appHasStarted = (boolean) SpUtils.get(context, "app_has_started", false);
        LogUtils.debug("app_has_started:" + appHasStarted);
        if (appHasStarted) { // 判断应用是否已经启动
            intent.setClass(context, MainTabActivity.class);
            // 跳转到已有的activity，并把这个activity之上的所有activity弹出栈
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else { // 应用未启动
            // 开启应用时， 弹出下面的activity
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, WelcomeActivity.class);
        }
        // These are the same keys, with intentType 1, that the Mi and vivo receivers put in, so
        // both target activities get one extras format from every push channel.
        Bundle data = new Bundle();
        data.putString("noticeTitle", title);
        data.putString("noticeContent", content);
        data.putString("noticeExtra", extra);
        data.putInt("intentType", 1);
        intent.putExtras(data);
        context.startActivity(intent);
        // cancelAll clears every notification this app has posted, not only the one that was
        // tapped.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

}
