/*
 * Links the logged-in account to WeChat, then logs in again. Tapping the auth text starts WeChat
 * authorization through UserSession, and the result returns as a local broadcast on
 * "wxAuthResultReceiver". That receiver is registered in initData and unregistered in onDestroy.
 * An OK result posts the code to get a unionId, the unionId is posted to the bind endpoint, and
 * success logs in again with the saved phone and password. One loading dialog is shared across
 * these steps, and every failure dismisses it and shows a toast.
 */
package com.renvovik.hui313.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.User;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.SpUtils;
import com.renvovik.hui313.utils.StatusBarUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.utils.encrypt.PasswordEncoder;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.DialogFactory;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.base.Request;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信绑定
 */
public class BindWeixinActivity extends BaseActivity implements View.OnClickListener {

  private LinearLayout closeLayout;
  private TextView authText;

  private Dialog loadingDialog;

  /**
   * Reads errCode, which defaults to -1 when absent. Only ERR_OK continues; any other value,
   * including a cancel, ends in the failure toast.
   */
  private BroadcastReceiver authReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      int errCode = intent.getIntExtra("errCode", -1);
      // 授权成功
      if (errCode == BaseResp.ErrCode.ERR_OK) {
        String code = intent.getStringExtra("code");
        LogUtils.debug("广播接收到微信登录授权结果code:" + code);

        // 获取unionId
        fetchUnionId(code);
      } else {
        loadingDialog.dismiss();
        ToastUtils.show(BindWeixinActivity.this, "授权失败");
      }
    }
  };

  @Override
  protected int getLayoutId() {
    return R.layout.activity_bind_weixin;
  }

  @Override
  protected void initView() {
    StatusBarUtils.initStatusBar(this);

    closeLayout = (LinearLayout) findViewById(R.id.lLayout_close);
    authText = (TextView) findViewById(R.id.txt_auth);
  }

  @Override
  protected void initListeners() {
    closeLayout.setOnClickListener(this);
    authText.setOnClickListener(this);
  }

  @Override
  protected void initData() {
    // 注册broadcast，接收授权结果
    LocalBroadcastManager.getInstance(this).registerReceiver(authReceiver, new IntentFilter("wxAuthResultReceiver"));
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.lLayout_close: // 返回
        // overridePendingTransition(0, 0) right after finish removes the exit animation.
        finish();
        overridePendingTransition(0, 0);
        break;

      case R.id.txt_auth: // 授权
        // Created on the first tap and reused afterwards. It is not shown here but in the onStart
        // of fetchUnionId, once authorization has succeeded.
        if (loadingDialog == null) {
          loadingDialog = DialogFactory.createProgressDialogWithMessage(this, "授权中...");
        }
        UserSession.sendWeixinAuth(this);
        break;
    }
  }

  /**
   * 获取unionId
   *
   * @param code 微信登录授权码
   */
  private void fetchUnionId(String code) {
    Map<String, String> params = new HashMap<>();
    params.put("code", code);

    // The dialog is shown when this request starts and stays up through the bind request. Each
    // failure path below dismisses it.
    HttpUtils.post(this, "微信登录获取unionId", "https://app.example/merchant/app/public/wxapp/login", params, new StringCallback() {
      @Override
      public void onStart(Request<String, ? extends Request> request) {
        loadingDialog.show();
      }

      @Override
      public void onSuccess(Response<String> response) {
        String returnData = response.body();
        LogUtils.info("微信登录获取unionId返回结果：" + returnData);
        ResultInfo ri = HttpUtils.parseResult(BindWeixinActivity.this, returnData, false);

        if (!ri.isOK()) {
          loadingDialog.dismiss();
          HttpUtils.showErrorMsg(BindWeixinActivity.this, ri.getErrorMsg(), "请稍后重试");
          return;
        }

        User user = JsonUtils.fromJson(ri.getData(), User.class);
        // An OK result still stops here when the data parses to no user or the user has an empty
        // unionId, since the bind step needs that value.
        if (user == null || StringUtils.isEmpty((CharSequence) user.getUnionId())) {
          loadingDialog.dismiss();
          ToastUtils.show(BindWeixinActivity.this, "请稍后重试");
          return;
        }

        // 账号关联微信
        bindWeixinAccount(user.getUnionId());
      }

      @Override
      public void onError(Response<String> response) {
        loadingDialog.dismiss();
        ToastUtils.show(BindWeixinActivity.this, "暂时无法连接");
      }
    });
  }

  /**
   * 绑定微信账号
   */
  private void bindWeixinAccount(String unionId) {
    Map<String, String> params = new HashMap<>();
    params.put("unionId", unionId);

    // There is no onStart here: the dialog shown by fetchUnionId is still visible. On success it
    // is not dismissed but passed on through continueLogin.
    HttpUtils.post(this, "账号关联微信", "https://app.example/merchant/app/personal/bind/wx", params, new StringCallback() {
      @Override
      public void onSuccess(Response<String> response) {
        String returnData = response.body();
        LogUtils.info("账号关联微信返回结果：" + returnData);
        ResultInfo ri = HttpUtils.parseResult(BindWeixinActivity.this, returnData, false);

        if (!ri.isOK()) {
          loadingDialog.dismiss();
          HttpUtils.showErrorMsg(BindWeixinActivity.this, ri.getErrorMsg(), "请稍后重试");
          return;
        }

        // 继续登录
        continueLogin();
      }

      @Override
      public void onError(Response<String> response) {
        loadingDialog.dismiss();
        ToastUtils.show(BindWeixinActivity.this, "暂时无法连接");
      }
    });
  }

  /**
   * 继续登录
   */
  private void continueLogin() {
    // Both values default to empty strings when nothing is saved. The password is encoded before
    // it goes to UserSession.loginByPassword, together with the still-open loading dialog.
    String phone = (String) SpUtils.get(this, "user_phone", "");
    String pwd = (String) SpUtils.get(this, "user_password", "");
    UserSession.loginByPassword(BindWeixinActivity.this, loadingDialog, phone, PasswordEncoder.encode(pwd), 4);
  }

  @Override
  protected void onDestroy() {
    // Unregistering here pairs with the registration in initData, so no broadcast reaches the
    // receiver after the activity is gone.
    super.onDestroy();

    // 取消注册广播接收器
    LocalBroadcastManager.getInstance(this).unregisterReceiver(authReceiver);
  }

  /**
   * Returns true for the back key, so back never closes this screen. The close button is the exit.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) { // 拦截返回键
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
