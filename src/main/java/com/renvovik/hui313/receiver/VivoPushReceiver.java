/*
 * Handles vivo push callbacks. A clicked notification opens MainTabActivity or WelcomeActivity,
 * depending on the app_has_started preference, and passes the title, content and skip content as
 * notice extras. A new registration id is only logged. The launch steps mirror the Mi Push and
 * JPush receivers, so the target activities get the same bundle keys.
 */
package com.renvovik.hui313.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.SpUtils;
import com.renvovik.hui313.view.MainTabActivity;
import com.renvovik.hui313.view.WelcomeActivity;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

/**
 * Vivo 消息接收器
 */

public class VivoPushReceiver extends OpenClientPushMessageReceiver {


    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage notificationMessage) {
        //  点击 vivo push 平台下发的通知消息后触发
        LogUtils.debug("VivoPushReceiver.onNotificationMessageClicked");
        String title = notificationMessage.getTitle();
        String content = notificationMessage.getContent();
        // The skip content carries the custom payload and becomes noticeExtra.
        String skipContent = notificationMessage.getSkipContent(); // 自定义透传消息
        LogUtils.debug("title:" + title);
        LogUtils.debug("content:" + content);
        LogUtils.debug("skipContent:" + skipContent);
        dealClickNotice(context, title, content, skipContent);
    }

    @Override
    public void onReceiveRegId(Context context, String s) {
        LogUtils.debug("VivoPushReceiver.onReceiveRegId");
        // The id is logged but not saved, unlike the JPush id, which goes into preferences.
        LogUtils.debug("regId:" + s);
    }

    /**
     * 点击通知栏
     */
    private void dealClickNotice(Context context, String title, String content, String extra) {
        Intent intent = new Intent();
        // A missing preference reads as false, which routes the click through WelcomeActivity.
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
        Bundle data = new Bundle();
        data.putString("noticeTitle", title);
        data.putString("noticeContent", content);
        data.putString("noticeExtra", extra);
        data.putInt("intentType", 1);
        intent.putExtras(data);
        context.startActivity(intent);
        // Cancels every notification this app has posted.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
