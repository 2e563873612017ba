/*
 * Receives JPush results for tag, tag-check, alias and mobile-number operations. Each result goes
 * to the JPushOperatorHandler singleton before the superclass method is called. Every override
 * keeps that order, so the handler always sees the result first.
 */
package com.renvovik.hui313.receiver;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.jpush.JPushOperatorHandler;

/**
 * Subclass of the JPush message receiver; the SDK calls these overrides when a tag, alias or
 * mobile-number request completes.
 */
public class JPushTagReceiver extends JPushMessageReceiver {

    /**
     * tag 操作返回
     *
     * @param context        上下文
     * @param jPushMessage   极光消息
     */
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // The handler is fetched through getInstance on each call, so all four kinds of result
        // reach one shared instance.
        JPushOperatorHandler.getInstance().onTagOperatorResult(context, jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        //校验tag 操作返回
        JPushOperatorHandler.getInstance().onCheckTagOperatorResult(context, jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        //alias 操作返回
        JPushOperatorHandler.getInstance().onAliasOperatorResult(context, jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        // 设置手机号码返回
        JPushOperatorHandler.getInstance().onMobileNumberOperatorResult(context, jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }
}
