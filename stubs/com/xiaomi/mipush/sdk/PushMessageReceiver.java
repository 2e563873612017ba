// Stand-in for the Xiaomi MiPush SDK's com.xiaomi.mipush.sdk.PushMessageReceiver (not served here): the app's
// subclass, declared in the manifest for "com.xiaomi.mipush.RECEIVE_MESSAGE" and "...MESSAGE_ARRIVED", gets
// command results (extra KEY_COMMAND, a MiPushCommandMessage) and messages (extra KEY_MESSAGE, a MiPushMessage:
// RECEIVE_MESSAGE = a tapped notification when notified, else a pass-through message; MESSAGE_ARRIVED = a
// notification shown).
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String KEY_COMMAND = "key_command";
    public static final String KEY_MESSAGE = "key_message";

    @Override
    public void onReceive(Context context, Intent intent) {
        Object command = intent.getSerializableExtra(KEY_COMMAND);
        Object message = intent.getSerializableExtra(KEY_MESSAGE);
        if (ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            if (command instanceof MiPushCommandMessage) {
                MiPushCommandMessage commandMessage = (MiPushCommandMessage) command;
                if ("register".equals(commandMessage.getCommand())) {
                    onReceiveRegisterResult(context, commandMessage);
                }
                onCommandResult(context, commandMessage);
            } else if (message instanceof MiPushMessage) {
                MiPushMessage miPushMessage = (MiPushMessage) message;
                if (miPushMessage.isNotified()) {
                    onNotificationMessageClicked(context, miPushMessage);
                } else {
                    onReceivePassThroughMessage(context, miPushMessage);
                }
            }
        } else if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction()) && message instanceof MiPushMessage) {
            onNotificationMessageArrived(context, (MiPushMessage) message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
