// Stand-in for Huawei HMSAgent's com.huawei.android.hms.agent.HMSAgent (source kit over HMS SDK 2.x, not served
// here; HMS push is a device service). connect and Push.getToken report result code 0 on the main thread, as the
// agent reports its results. The real token would then come in a broadcast to an HMS push receiver; the app
// declares none, so this stand-in sends no token.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public final class HMSAgent {
    public static void connect(Activity activity, final ConnectHandler callback) {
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
                }
            });
        }
    }
}
