/*
 * Login entry screen offering phone login, WeChat login and links to the user agreement and
 * privacy policy. One click handler routes every tap: phone login opens PhoneLoginActivity for a
 * result, and WeChat login hands off to UserSession and waits for the outcome on a local
 * broadcast. Two receivers are registered in initData and removed in onDestroy. One turns a WeChat
 * auth code into a login call, and the other closes this screen, which PhoneLoginActivity triggers
 * after a successful password login.
 */
package com.renvovik.hui313.view.login;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.PhoneUtils2;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.DialogFactory;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.base.Request;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

/** LoginActivity 登录页面 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /** 手机号登录Text */
    private TextView phoneLoginText;
    /** 微信登录Layout */
    private LinearLayout weixinLoginLayout;
    /** 用户协议Text */
    private TextView serveProtocolText;
    /** 隐私政策Text */
    private TextView privacyProtocolText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        phoneLoginText = findViewById(R.id.txt_phone_login);
        weixinLoginLayout = findViewById(R.id.lLayout_weixin_login);
        serveProtocolText = findViewById(R.id.txt_serve_protocol);
        // setFlags replaces every paint flag at once, so anti-aliasing is set together with the
        // underline to keep the text smooth.
        serveProtocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        privacyProtocolText = findViewById(R.id.txt_privacy_protocol);
        privacyProtocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void initListeners() {
        phoneLoginText.setOnClickListener(this);
        weixinLoginLayout.setOnClickListener(this);
        serveProtocolText.setOnClickListener(this);
        privacyProtocolText.setOnClickListener(this);
    }

    /**
     * Both receivers go on the process-local LocalBroadcastManager, so their action names must
     * match the senders exactly; PhoneLoginActivity sends "loginActivityFinishReceiver" once its
     * login succeeds.
     */
    @Override
    protected void initData() {
        //微信登录结果广播接收器
        LocalBroadcastManager.getInstance(this).registerReceiver(wxAuthReceiver, new IntentFilter("wxAuthResultReceiver"));
        //登录页面销毁广播接收器
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("loginActivityFinishReceiver"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_phone_login:      //手机号登录
                Intent intent = new Intent(this, PhoneLoginActivity.class);
                // Request code 301 is checked in onActivityResult, where this screen closes itself
                // only if PhoneLoginActivity returns RESULT_OK.
                startActivityForResult(intent, 301);
                break;
            case R.id.lLayout_weixin_login:         //微信登录
                UserSession.sendWeixinAuth(this);
                break;
            case R.id.txt_serve_protocol:         //用户协议
                UserSession.openUserAgreement(this, getProgressDialog());
                break;
            case R.id.txt_privacy_protocol:         //隐私政策
                UserSession.openPrivacyPolicy(this, getProgressDialog());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other code or a cancelled result keeps this screen open; for example, pressing back
        // on the phone login page returns here.
        if (requestCode == 301 && resultCode == RESULT_OK) {
            finish();
        }
    }

    //从服务器获取隐私政策
    private void loadPrivacyPolicy() {
        // Fetches the privacy policy address by a fixed config key and opens it in a web page.
        // onStart shows the shared progress dialog, and both onSuccess and onError dismiss it.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("key", "com.hmt.user.private.protocol");
        HttpUtils.get(this, "app隐私政策", "https://app.service.example/merchant/app/public/config/get", paramsMap, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();
                String result = response.body();
                LogUtils.debug("app隐私政策返回结果：" + result);
                ResultInfo resultInfo = HttpUtils.parseResult(LoginActivity.this, result, false);
                // A failed result or an empty data string returns here without opening anything
                // and without any message from this method.
                if (!resultInfo.isOK()) {
                    return;
                }

                String data = resultInfo.getData();
                if (StringUtils.isEmpty(data)) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("title", "隐私政策");
                // The title is fixed, and the loaded address is whatever
                // UserSession.buildUrlWithToken builds from the returned data.
                bundle.putString("url", UserSession.buildUrlWithToken(LoginActivity.this, data));
                PhoneUtils2.startWebActivity(LoginActivity.this, bundle);
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
            }
        });
    }

    //微信登录结果广播接收器
    private BroadcastReceiver wxAuthReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing errCode defaults to -1, so only an explicit 0 counts as a successful
            // authorization; any other code is ignored silently.
            int errCode = intent.getIntExtra("errCode", -1);
            if (errCode == 0) {
                String code = intent.getStringExtra("code");
                // 授权码属于凭证，日志中不输出其内容
                LogUtils.info("广播接收到微信登录授权结果code:" + (code != null ? "***" : null));
                // A new progress dialog is built for each successful authorization and handed to
                // UserSession.loginWeixin together with the code.
                Dialog progressDialog = DialogFactory.createProgressDialogWithMessage(LoginActivity.this, "登录中...");
                UserSession.loginWeixin(LoginActivity.this, code, progressDialog, 1);
            }
        }
    };

    //登录页面销毁广播接收器
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.info("广播接收到登录页面销毁通知");
            // Closes the screen whatever the intent holds, so after a phone login the user lands
            // on the main page with no login screen behind it.
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the two registrations in initData; a receiver left registered would keep the
        // destroyed activity referenced by the broadcast manager.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wxAuthReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }
}
