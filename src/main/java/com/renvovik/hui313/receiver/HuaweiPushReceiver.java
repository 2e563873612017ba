/*
 * Receives the HMS push token, logs it, saves it in shared preferences and then asks UserSession
 * to bind it.
 */
package com.renvovik.hui313.receiver;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.SpUtils;
import com.renvovik.hui313.utils.UserSession;

/**
 * 华为推送接收器：保存 HMS 下发的 token，已登录时绑定到手机号
 */
public class HuaweiPushReceiver extends PushReceiver {

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        LogUtils.debug("HuaweiPushReceiver token:" + token);
        // The save comes before the bind call, so the token stays stored even if binding does
        // nothing, for example when no user is logged in.
        SpUtils.put(context, "hms_push_token", token);
        UserSession.bindHuaweiPushToken(context);
    }
}
