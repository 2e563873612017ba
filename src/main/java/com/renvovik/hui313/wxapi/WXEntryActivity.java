/*
 * WeChat SDK callback screen. onCreate and onNewIntent pass the launching intent to
 * IWXAPI.handleIntent, which calls back onReq or onResp on this activity. onResp turns the
 * response into a local broadcast chosen by response type. The broadcast carries errCode and, for
 * login only, the authorization code. The activity finishes on every path, so it never stays open.
 */
package com.renvovik.hui313.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.weixin.WxConfig;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录授权、分享、支付的回调页面：把结果转成本地广播（wxAuthResultReceiver、wxShareResultReceiver、
 * wxPayResultReceiver，errCode 0 成功，-1 失败，-2 取消）后关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before handleIntent so that both the first intent and any later intent go
        // through the same API object.
        api = WXAPIFactory.createWXAPI(this, WxConfig.appId);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent now being handled when the activity
        // instance is reused.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        try {
            // A false result means the SDK did not handle the intent, and a thrown exception is
            // printed; in both cases the screen closes instead of staying open.
            if (!api.handleIntent(intent, this)) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests that arrive from WeChat are not acted on; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.debug("微信回调 type:" + resp.getType() + " errCode:" + resp.errCode);
        // Only login responses are cast to SendAuth.Resp, so only that type carries the code
        // extra. Response types other than the three handled here are only logged, with no
        // broadcast.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            Intent intent = new Intent("wxAuthResultReceiver");
            intent.putExtra("errCode", resp.errCode);
            intent.putExtra("code", ((SendAuth.Resp) resp).code);
            // LocalBroadcastManager delivers only within this process, to receivers registered for
            // this exact action string.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            Intent intent = new Intent("wxShareResultReceiver");
            intent.putExtra("errCode", resp.errCode);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent("wxPayResultReceiver");
            intent.putExtra("errCode", resp.errCode);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        finish();
    }
}
