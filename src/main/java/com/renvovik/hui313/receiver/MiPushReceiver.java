/*
 * Receives Mi Push callbacks. Pass-through messages, arriving notifications, registration results
 * and command results are only logged. A clicked notification is the one event that acts: it opens
 * MainTabActivity or WelcomeActivity with the notice's title, description and content. That launch
 * path reads the app_has_started preference and ends by cancelling this app's notifications.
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
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 小米推送通知广播接收器
 */

public class MiPushReceiver extends PushMessageReceiver {
    /**
     * Pass-through payloads are logged by callback name only; their content is neither read nor
     * forwarded.
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        // 接收服务器推送的透传消息
        LogUtils.debug("MiPushReceiver.onReceivePassThroughMessage...");
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        // 点击通知栏通知消息
        LogUtils.debug("MiPushReceiver.onNotificationMessageClicked...");
        String title = miPushMessage.getTitle(); // 通知标题
        String description = miPushMessage.getDescription(); // 通知描述
        // The content is passed on as the noticeExtra value, so any extra parameters reach the
        // launched activity there.
        String content = miPushMessage.getContent(); // 通知内容， 一般用来作为额外参数使用
        LogUtils.debug("title:" + title);
        LogUtils.debug("description:" + description);
        LogUtils.debug("content:" + content);
        // The description, not the title or content, becomes noticeContent in the launched intent.
        dealClickNotice(context, title, description, content);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        // 收到通知消息的回调
        LogUtils.debug("MiPushReceiver.onNotificationMessageArrived...");
        // Arrival is only logged; nothing is shown or stored here.
        String title = miPushMessage.getTitle(); // 通知标题
        String description = miPushMessage.getDescription(); // 通知描述
        String content = miPushMessage.getContent(); // 通知内容， 一般用来作为额外参数使用
        LogUtils.debug("title:" + title);
        LogUtils.debug("description:" + description);
        LogUtils.debug("content:" + content);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage commandMessage) {
        // 注册命令的返回结果
        LogUtils.debug("MiPushReceiver.onReceiveRegisterResult...");
        String command = commandMessage.getCommand();
        List<String> arguments = commandMessage.getCommandArguments();
        // The first argument is taken as the registration id and the second as an IMEI. Each is
        // null when the list is absent or too short; for example, a one-item list gives mImei as
        // null.
        String mRegId = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String mImei = (arguments != null && arguments.size() > 1) ? arguments.get(1) : null;
        if ("register".equals(command)) {
            // A result code of 0 counts as success; any other code falls through without a log
            // line.
            if (commandMessage.getResultCode() == 0L) {
                // 命令发送成功
                LogUtils.debug("mipush\u53d1\u9001\u6ce8\u518c\u547d\u4ee4\u6210\u529f\uff0cmRegId\uff1a" + mRegId);
            }
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage commandMessage) {
        // 命令执行的返回结果
        LogUtils.debug("MiPushReceiver.onCommandResult...");
        String command = commandMessage.getCommand();
        List<String> arguments = commandMessage.getCommandArguments();
        // For alias and topic commands the first argument is the alias or topic; for accept-time
        // the two arguments are the start and end times.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Commands are matched by exact string, and an unmatched command gets only the entry log
        // line above.
        if ("register".equals(command)) {
            if (commandMessage.getResultCode() == 0L) {
                LogUtils.debug("mipush\u6ce8\u518c\u6210\u529f\uff0cmRegId\uff1a" + cmdArg1);
            }
        } else if ("set-alias".equals(command)) {
            if (commandMessage.getResultCode() == 0L) {
                // 命令发送成功
                LogUtils.debug("mipush\u8bbe\u7f6e\u522b\u540d\u6210\u529f\uff0cmAlias\uff1a" + cmdArg1);
            }
        } else if ("unset-alias".equals(command)) {
            if (commandMessage.getResultCode() == 0L) {
                // 命令发送成功
                LogUtils.debug("mipush\u89e3\u9664\u522b\u540d\u6210\u529f\uff0cmAlias\uff1a" + cmdArg1);
            }
        } else if ("subscribe-topic".equals(command)) {
            if (commandMessage.getResultCode() == 0L) {
                // 命令发送成功
                LogUtils.debug("mipush\u8bbe\u7f6e\u6807\u7b7e\u6210\u529f\uff0cmTopic\uff1a" + cmdArg1);
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (commandMessage.getResultCode() == 0L) {
                // 命令发送成功
                LogUtils.debug("mipush\u89e3\u9664\u6807\u7b7e\u6210\u529f\uff0cmTopic\uff1a" + cmdArg1);
            }
        } else if ("accept-time".equals(command)) {
            if (commandMessage.getResultCode() == 0L) {
                // 命令发送成功
                LogUtils.debug("mipush\u8bbe\u7f6e\u63a5\u6536\u6d88\u606f\u65f6\u95f4\u6210\u529f\uff0cmTopic\uff1a" + cmdArg1);
                LogUtils.debug("mStartTime\uff1a" + cmdArg1);
                LogUtils.debug("mEndTime\uff1a" + cmdArg2);
            }
        }
    }

    /**
     * 点击通知栏
     */
    private void dealClickNotice(Context context, String title, String description, String content) {
        Intent intent = new Intent();
        // The branching and flags match the JPush and vivo receivers. MainTabActivity is opened
        // with CLEAR_TOP and SINGLE_TOP once app_has_started is true; otherwise WelcomeActivity is
        // opened. NEW_TASK is required because the start comes from a non-activity context.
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
        // The notice is bundled under the same keys, with intentType 1, that the other push
        // receivers use.
        Bundle data = new Bundle();
        data.putString("noticeTitle", title);
        data.putString("noticeContent", description);
        data.putString("noticeExtra", content);
        data.putInt("intentType", 1);
        intent.putExtras(data);
        context.startActivity(intent);
        // Clears all of this app's notifications, not only the clicked one.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
