// Stand-in for the vivo push SDK's com.vivo.push.sdk.OpenClientPushMessageReceiver (vendor jar, not served
// here): the app's subclass, declared in the manifest for "com.vivo.pushclient.action.RECEIVE", gets a tapped
// notification (extra EXTRA_NOTIFICATION, a UPSNotificationMessage) or a registration id (extra EXTRA_REG_ID).
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE = "com.vivo.pushclient.action.RECEIVE";
    public static final String EXTRA_NOTIFICATION = "notification";
    public static final String EXTRA_REG_ID = "reg_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) {
            return;
        }
        Object notification = intent.getSerializableExtra(EXTRA_NOTIFICATION);
        if (notification instanceof UPSNotificationMessage) {
            onNotificationMessageClicked(context, (UPSNotificationMessage) notification);
        } else if (intent.hasExtra(EXTRA_REG_ID)) {
            onReceiveRegId(context, intent.getStringExtra(EXTRA_REG_ID));
        }
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }
}
