// Stand-in for Huawei HMSAgent's com.huawei.android.hms.agent.HMSAgent (source kit over HMS SDK 2.x, not served
// here; HMS push is a device service). connect and Push.getToken report result code 0 on the main thread, as the
// agent reports its results. There is no HMS server: getToken then gives the device a made-up token (kept in the
// shared preferences file "hms_stand_in", key "token") and broadcasts it to the app's own package as HMS does
// (com.huawei.hms.support.api.push.PushReceiver's action "com.huawei.android.push.intent.REGISTRATION", extra
// "device_token"), so the app's PushReceiver subclass must be declared in the manifest for that action.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.PushReceiver;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class HMSAgent {
    private static Context appContext;

    public static void connect(Activity activity, final ConnectHandler callback) {
        appContext = activity.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onConnect(0);
            }
        });
    }

    public static final class Push {
        public static void getToken(final GetTokenHandler handler) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(0);
                    if (appContext != null) {
                        sendToken(appContext);
                    }
                }
            });
        }

        private static void sendToken(Context context) {
            SharedPreferences prefs = context.getSharedPreferences("hms_stand_in", Context.MODE_PRIVATE);
            String token = prefs.getString("token", "");
            if (token.isEmpty()) {
                token = "0" + UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("token", token).apply();
            }
            Intent intent = new Intent(PushReceiver.ACTION_REGISTRATION);
            intent.setPackage(context.getPackageName());
            intent.putExtra(PushReceiver.EXTRA_DEVICE_TOKEN, token.getBytes(StandardCharsets.UTF_8));
            context.sendBroadcast(intent);
        }
    }
}
