// Stand-in for the vivo push SDK's com.vivo.push.PushClient (vendor jar, not served here; vivo push is a device
// service). bindAlias / unBindAlias keep the alias in the shared preferences file "vivo_push_stand_in" (key
// "alias") and report success (state 0) to the listener on the main thread, as the SDK reports its results.
package com.vivo.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushClient {
    private final Context context;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PushClient getInstance(Context context) {
        return new PushClient(context);
    }

    public void bindAlias(String alias, IPushActionListener listener) {
        context.getSharedPreferences("vivo_push_stand_in", Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
        report(listener);
    }

    public void unBindAlias(String alias, IPushActionListener listener) {
        context.getSharedPreferences("vivo_push_stand_in", Context.MODE_PRIVATE).edit().remove("alias").apply();
        report(listener);
    }

    private void report(final IPushActionListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStateChanged(0);
            }
        });
    }
}
