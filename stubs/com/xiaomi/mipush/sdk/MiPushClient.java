// Stand-in for the Xiaomi MiPush SDK's com.xiaomi.mipush.sdk.MiPushClient (vendor jar, not served here; MiPush is
// a device service). setAlias / unsetAlias keep the alias in the shared preferences file "mipush_stand_in"
// (key "alias") and report the command result (code 0) to the app's PushMessageReceiver with the broadcast the
// SDK uses ("com.xiaomi.mipush.RECEIVE_MESSAGE", sent to the app's own package).
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;

public abstract class MiPushClient {
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";

    public static void setAlias(Context context, String alias, String category) {
        context.getSharedPreferences("mipush_stand_in", Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
        reportCommand(context, COMMAND_SET_ALIAS, alias);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        context.getSharedPreferences("mipush_stand_in", Context.MODE_PRIVATE).edit().remove("alias").apply();
        reportCommand(context, COMMAND_UNSET_ALIAS, alias);
    }

    private static void reportCommand(Context context, String command, String argument) {
        MiPushCommandMessage message = new MiPushCommandMessage();
        message.setCommand(command);
        message.setCommandArguments(Collections.singletonList(argument));
        message.setResultCode(0);
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.KEY_COMMAND, message);
        context.sendBroadcast(intent);
    }
}
