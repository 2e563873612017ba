// Stand-in for HMS SDK 2.x's com.huawei.hms.support.api.push.PushReceiver (Huawei repo only, not served here): the
// app's subclass, declared in the manifest for "com.huawei.android.push.intent.REGISTRATION", gets the push token
// (extra "device_token", UTF-8 bytes) that HMSAgent.Push.getToken asked for.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;

public abstract class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    public static final String EXTRA_DEVICE_TOKEN = "device_token";

    @Override
    public void onReceive(Context context, Intent intent) {
        byte[] token = intent.getByteArrayExtra(EXTRA_DEVICE_TOKEN);
        if (ACTION_REGISTRATION.equals(intent.getAction()) && token != null) {
            Bundle extras = intent.getExtras();
            onToken(context, new String(token, StandardCharsets.UTF_8), extras == null ? new Bundle() : extras);
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }
}
