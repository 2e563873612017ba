// Stand-in for the JPush Android SDK's cn.jpush.android.api.JPushInterface (not served here; JPush is a device
// service). There is no JPush server: init gives the device a made-up registration id and broadcasts it as the
// SDK does (ACTION_REGISTRATION_ID); setAlias / deleteAlias keep the alias and the operation's sequence in the
// shared preferences file "jpush_stand_in" (keys "alias", "sequence") and report success (error code 0) to the
// app's JPushMessageReceiver with the broadcast the SDK uses (action "cn.jpush.android.intent.RECEIVE_MESSAGE",
// sent to the app's own package, so the receiver must be declared in the manifest for that action).
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";

    /** Action of the broadcast that carries operation results to JPushMessageReceiver. */
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    /** Its extra: the JPushMessage of an alias operation. */
    public static final String EXTRA_JPUSH_MESSAGE = "jpush_message";

    private static final String PREFS = "jpush_stand_in";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        String id = getRegistrationID(context);
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs(context).edit().putString("registration_id", id).apply();
        }
        Intent intent = new Intent(ACTION_REGISTRATION_ID);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, id);
        context.sendBroadcast(intent);
    }

    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).putInt("sequence", sequence).apply();
        reportAlias(context, new JPushMessage(sequence, 0, alias));
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove("alias").putInt("sequence", sequence).apply();
        reportAlias(context, new JPushMessage(sequence, 0, null));
    }

    private static void reportAlias(Context context, JPushMessage message) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_JPUSH_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
