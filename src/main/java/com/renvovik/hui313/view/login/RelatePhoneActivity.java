/*
 * Collects a phone number, an SMS verification code, a password typed twice and an invite code,
 * then either registers a new account or links the phone to the user in the session. The intent
 * extra "type" chooses the mode: 1 registers, anything else links. The text watchers keep each
 * clear button and the OK button in step with the fields. Requesting a code starts a background
 * countdown thread that sends messages to the handler to relabel the code button, and the thread
 * and the UI share the countingDown flag. Pressing OK validates the form, posts it, and on success
 * either saves the returned user and opens the main tabs or hands over to
 * UserSession.loginByPassword.
 */
package com.renvovik.hui313.view.login;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.User;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.SpUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.utils.encrypt.PasswordEncoder;
import com.renvovik.hui313.utils.handler.MessageCallback;
import com.renvovik.hui313.utils.handler.WeakHandler;
import com.renvovik.hui313.view.MainTabActivity;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.AlertDialogBuilder;
import com.renvovik.hui313.widget.dialog.DialogFactory;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.base.Request;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 关联手机号界面
 */
public class RelatePhoneActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backLayout;
    private EditText phoneEdit;
    private EditText verifyEdit;
    private EditText passwordEdit;
    private EditText passwordConfirmEdit;
    private EditText inviteCodeEdit;
    /**
     * Each clear layout is visible only while its matching field holds text, and clicking it
     * empties that field.
     */
    private LinearLayout clearPhoneLayout;
    private LinearLayout clearVerifyLayout;
    private LinearLayout clearPasswordLayout;
    private LinearLayout clearPasswordConfirmLayout;
    private LinearLayout clearInviteCodeLayout;
    private TextView getVerifyText;
    private TextView okText;
    private TextView aboutInviteCodeText;

    private TextView titleText;

    /**
     * Shared between the UI thread and the countdown thread. startCountdown sets it, and handler
     * case 1 and onDestroy clear it. The thread's loop only keeps going while it is true.
     */
    private boolean countingDown;

    /**
     * Read in initData from the intent, defaulting to 0. In register only the value 1 takes the
     * registration branch, and every other value takes the linking branch.
     */
    private int type;//0-关联手机号，1-注册

    /**
     * Receives the messages posted by the thread in startCountdown. what 0 carries the seconds
     * left in arg1, for example arg1 = 45 shows "重新获取 45s". what 1 resets the code button.
     */
    private WeakHandler handler = new WeakHandler(this, new MessageCallback() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 0:
                    int arg1 = msg.arg1;
                    getVerifyText.setText("重新获取 " + arg1 + "s");
                    break;
                // The thread sends this once after its loop ends, whether it counted down to 0 or
                // stopped because countingDown went false. It clears the flag and re-enables the
                // button in its red theme colour.
                case 1:
                    countingDown = false;
                    getVerifyText.setEnabled(true);
                    getVerifyText.setText("获取验证码");
                    getVerifyText.setTextColor(ContextCompat.getColor(RelatePhoneActivity.this, R.color.common_theme_red));
                    break;
            }
        }
    });

    @Override
    protected int getLayoutId() {
        return R.layout.activity_relate_phone;
    }

    @Override
    protected void initView() {
        // Every other init method and handler uses these fields, so this must run before them or
        // they would hit null views.
        backLayout = findViewById(R.id.lLayout_back);
        phoneEdit = findViewById(R.id.edit_phone);
        verifyEdit = findViewById(R.id.edit_verify);
        passwordEdit = findViewById(R.id.edit_psw);
        passwordConfirmEdit = findViewById(R.id.edit_psw_confirm);
        inviteCodeEdit = findViewById(R.id.edit_invite_code);
        clearPhoneLayout = findViewById(R.id.lLayout_clear_phone);
        clearVerifyLayout = findViewById(R.id.lLayout_clear_verify);
        clearPasswordLayout = findViewById(R.id.lLayout_clear_psw);
        clearPasswordConfirmLayout = findViewById(R.id.lLayout_clear_psw_confirm);
        clearInviteCodeLayout = findViewById(R.id.lLayout_clear_invite_code);
        getVerifyText = findViewById(R.id.txt_get_verify);
        okText = findViewById(R.id.txt_ok);
        titleText = findViewById(R.id.txt_title);

        aboutInviteCodeText = findViewById(R.id.txt_about_invite_code);
        // setFlags replaces the paint's whole flag set, leaving only underline and anti-alias on
        // the invite-code hint text.
        aboutInviteCodeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void initListeners() {
        // All these views share the single onClick switch below, which tells them apart by view
        // id.
        backLayout.setOnClickListener(this);
        clearPhoneLayout.setOnClickListener(this);
        clearVerifyLayout.setOnClickListener(this);
        clearPasswordLayout.setOnClickListener(this);
        clearPasswordConfirmLayout.setOnClickListener(this);
        clearInviteCodeLayout.setOnClickListener(this);
        getVerifyText.setOnClickListener(this);
        okText.setOnClickListener(this);
        aboutInviteCodeText.setOnClickListener(this);

        // Each watcher follows the same rule. When its field becomes non-empty it shows that
        // field's clear button and re-checks the other four fields. When it becomes empty it hides
        // the clear button and disables OK right away.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearPhoneLayout.setVisibility(View.VISIBLE);
                    // This field is known to be non-empty here, so only the other four are passed
                    // to updateOkButtonState.
                    updateOkButtonState(verifyEdit, passwordEdit, passwordConfirmEdit, inviteCodeEdit);
                } else {
                    clearPhoneLayout.setVisibility(View.GONE);
                    okText.setEnabled(false);
                }
            }
        });

        // Same pattern for the verification code, checking phone, both passwords and invite code.
        verifyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearVerifyLayout.setVisibility(View.VISIBLE);
                    updateOkButtonState(phoneEdit, passwordEdit, passwordConfirmEdit, inviteCodeEdit);
                } else {
                    clearVerifyLayout.setVisibility(View.GONE);
                    okText.setEnabled(false);
                }
            }
        });

        // Same pattern for the password field.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearPasswordLayout.setVisibility(View.VISIBLE);
                    updateOkButtonState(phoneEdit, verifyEdit, passwordConfirmEdit, inviteCodeEdit);
                } else {
                    clearPasswordLayout.setVisibility(View.GONE);
                    okText.setEnabled(false);
                }
            }
        });

        // Same pattern for the confirmation field, which register later compares with the
        // password.
        passwordConfirmEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearPasswordConfirmLayout.setVisibility(View.VISIBLE);
                    updateOkButtonState(phoneEdit, verifyEdit, passwordEdit, inviteCodeEdit);
                } else {
                    clearPasswordConfirmLayout.setVisibility(View.GONE);
                    okText.setEnabled(false);
                }
            }
        });

        // The invite code is required as well, so OK stays disabled until it has text, whether
        // typed, prefilled in initData or loaded by loadDefaultInviteCode.
        inviteCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearInviteCodeLayout.setVisibility(View.VISIBLE);
                    updateOkButtonState(phoneEdit, verifyEdit, passwordEdit, passwordConfirmEdit);
                } else {
                    clearInviteCodeLayout.setVisibility(View.GONE);
                    okText.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // With no extra the screen runs in linking mode (0). Values other than 0 and 1 keep the
        // layout's own title and button text.
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            titleText.setText("关联手机号");
            okText.setText("立即关联");
        } else if (type == 1) {
            titleText.setText("注册");
            okText.setText("立即注册");
        }
        // If the session user already has a spreader code, the field is filled and locked. The
        // setText call fires the invite watcher, which makes the clear button visible, so hiding
        // it must come after the setText.
        User user = UserSession.getUser(this);
        if (user != null) {
            String spreaderCode = user.getSpreaderCode();
            if (!StringUtils.isEmpty(spreaderCode)) {
                inviteCodeEdit.setText(spreaderCode);
                inviteCodeEdit.setEnabled(false);
                inviteCodeEdit.setTextColor(ContextCompat.getColor(this, R.color.common_text_gray));
                clearInviteCodeLayout.setVisibility(View.GONE);
                aboutInviteCodeText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.lLayout_back:
                //返回
                finish();
                break;

            case R.id.lLayout_clear_phone:
                // Setting empty text fires the field's watcher, which hides this clear button and
                // disables OK. The other clear cases work the same way.
                phoneEdit.setText("");
                break;

            case R.id.lLayout_clear_verify:
                verifyEdit.setText("");
                break;

            case R.id.lLayout_clear_psw:
                passwordEdit.setText("");
                break;

            case R.id.lLayout_clear_psw_confirm:
                passwordConfirmEdit.setText("");
                break;

            case R.id.lLayout_clear_invite_code:
                inviteCodeEdit.setText("");
                break;

            case R.id.txt_about_invite_code:
                //关于邀请码的提示
                new AlertDialogBuilder(this)
                        .setTitle("温馨提示")
                        .setMessage("如果您当前没有邀请人，系统将自动分配一个平台邀请码，负责服务于您！", true)
                        .setPositiveButtonWithColor("确定", ContextCompat.getColor(this, R.color.common_theme_red), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadDefaultInviteCode();
                            }
                        })
                        .setNegativeButtonWithColor("取消", ContextCompat.getColor(this, R.color.common_text_gray), null)
                        .show();
                break;

            case R.id.txt_get_verify:
                //获取验证码
                requestVerifyCode();
                break;

            // The OK button is only enabled once all five fields have text, and register then
            // applies its own stricter checks.
            case R.id.txt_ok:
                //注册
                register();
                break;

            default:
                break;
        }
    }

    //加载默认邀请码
    private void loadDefaultInviteCode() {
        // Requests the config value under the key "default.spreader.code". If the request fails,
        // the result is not OK or the data is empty, the field is left as it was and only the
        // progress dialog is dismissed.
        Map<String, String> params = new HashMap<>();
        params.put("key", "default.spreader.code");
        HttpUtils.get(this, "默认邀请码", "https://app.mall.example/merchant/app/public/config/get", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();
                String s = response.body();
                LogUtils.debug("默认邀请码返回结果：" + s);
                ResultInfo result = HttpUtils.parseResult(RelatePhoneActivity.this, s, false);
                if (result.isOK()) {
                    String data = result.getData();
                    if (!StringUtils.isEmpty(data)) {
                        // Filling the field fires its watcher, which shows the clear button and
                        // re-checks whether OK can be enabled.
                        inviteCodeEdit.setText(data);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * OK becomes enabled only when all four given fields are non-empty after trimming. For
     * example, a confirmation field holding only "  " trims to length 0 and keeps OK disabled.
     */
    private void updateOkButtonState(EditText editText1, EditText editText2, EditText editText3, EditText editText4) {
        if (editText1.getText().toString().trim().length() > 0 && editText2.getText().toString().trim().length() > 0
                && editText3.getText().toString().trim().length() > 0 && editText4.getText().toString().trim().length() > 0) {
            okText.setEnabled(true);
        } else {
            okText.setEnabled(false);
        }
    }

    /**
     * Checks run in order: a valid phone first, then both password and confirmation at least 6
     * characters with the password passing isLetterAndDigit, then the two must match. For example,
     * "abc12" has length 5 and gets the password-format toast. The verification code is not
     * checked here, only sent.
     */
    private void register() {
        final String phone = phoneEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        String confirmPsw = passwordConfirmEdit.getText().toString().trim();
        if (StringUtils.isEmpty(phone) || !StringUtils.isPhoneNumber(phone)) {
            ToastUtils.show(this, "请输入正确的手机号");
            return;
        }
        if (password.length() >= 6 && confirmPsw.length() >= 6
                && StringUtils.isLetterAndDigit(password)) {
            if (!TextUtils.equals(password, confirmPsw)) {
                ToastUtils.show(this, "两次密码不一致，请重新输入");
                return;
            }
            // Created before the request so that every callback below shares one dialog. It is
            // shown in onStart and must be dismissed on each path, or passed on to
            // loginByPassword.
            final Dialog progressDialog = DialogFactory.createProgressDialogWithMessage(this, "加载中...");
            Map<String, String> params = new HashMap<>();
            params.put("phone", phone);
            params.put("password", password);
            params.put("code", verifyEdit.getText().toString().trim());
            params.put("spreaderCode", inviteCodeEdit.getText().toString().trim());
            // unionId is sent only when the session user has a non-empty one, so the request also
            // works with no user logged in.
            if (UserSession.getUser(this) != null) {
                String unionId = UserSession.getUser(this).getUnionId();
                if (!StringUtils.isEmpty(unionId)) {
                    params.put("unionId", unionId);
                }
            }
            HttpUtils.post(this, "注册", "https://app.mall.example/merchant/app/public/h5/register", params, new StringCallback() {
                @Override
                public void onStart(Request<String, ? extends Request> request) {
                    progressDialog.show();
                }

                @Override
                public void onSuccess(Response<String> response) {
                    String s = response.body();
                    ResultInfo resultInfo = HttpUtils.parseResult(RelatePhoneActivity.this, s, false);
                    if (resultInfo.isOK()) {
                        // In registration mode the response data is parsed as a User. When it
                        // parses, the JSON, token, phone and encoded password are stored, and then
                        // after a 1000 ms delay the screen opens the main tabs, broadcasts the two
                        // finish actions and closes.
                        if (type == 1) {
                            //注册
                            User user = JsonUtils.fromJson(resultInfo.getData(), User.class);
                            if (user != null) {
                                SpUtils.put(RelatePhoneActivity.this, "user_json", JsonUtils.toJson(user));
                                SpUtils.put(RelatePhoneActivity.this, "token", user.getToken());
                                SpUtils.put(RelatePhoneActivity.this, "user_phone", phone);
                                SpUtils.put(RelatePhoneActivity.this, "user_password", PasswordEncoder.encode(password));
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        RelatePhoneActivity.this.startActivity(new Intent(RelatePhoneActivity.this, MainTabActivity.class));
                                        // The action strings must match what the receiving screens
                                        // register for, or those screens stay open behind the main
                                        // tabs.
                                        LocalBroadcastManager.getInstance(RelatePhoneActivity.this).sendBroadcast(new Intent("loginActivityFinishReceiver"));//发送finish掉LoginActivity的广播
                                        LocalBroadcastManager.getInstance(RelatePhoneActivity.this).sendBroadcast(new Intent("phoneLoginActivityFinishReceiver"));//发送finish掉PhoneLoginActivity的广播
                                        RelatePhoneActivity.this.finish();
                                    }
                                }, 1000);
                            } else {
                                // The server reported success but returned no parseable user, so
                                // the user is told to log in again and the screen closes without
                                // storing anything.
                                progressDialog.dismiss();
                                ToastUtils.showLong(RelatePhoneActivity.this, "注册成功，请重新登录");
                                RelatePhoneActivity.this.finish();
                            }
                        } else {
                            //关联手机号
                            UserSession.loginByPassword(RelatePhoneActivity.this, progressDialog, phone, password, 1);
                        }
                    } else {
                        progressDialog.dismiss();
                        // A non-OK result shows the server's error message, falling back to the
                        // generic retry text.
                        HttpUtils.showErrorMsg(RelatePhoneActivity.this, resultInfo.getErrorMsg(), "操作失败，请重试");
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    // Network or transport failures get the same generic retry toast, after
                    // dismissing the dialog.
                    progressDialog.dismiss();
                    ToastUtils.show(RelatePhoneActivity.this, "操作失败，请重试");
                }
            });
        } else {
            ToastUtils.show(this, "请设置6-20位的数字字母组合密码");
        }
    }

    //请求验证码
    private void requestVerifyCode() {
        // Uses the same phone field that register reads. An empty phone and a badly formatted
        // phone get separate toasts before any request is made.
        final String phone = phoneEdit.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            ToastUtils.show(this, "请输入手机号");
            return;
        }
        if (!StringUtils.isPhoneNumber(phone)) {
            ToastUtils.show(this, "手机号错误");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // Sent as the constant "1" on every code request from this screen.
        params.put("type", "1");
        HttpUtils.get(this, "获取验证码", "https://app.mall.example/merchant/app/public/h5/smscode/get", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();
                String s = response.body();
                LogUtils.debug("获取验证码返回结果：" + s);
                ResultInfo resultInfo = HttpUtils.parseResult(RelatePhoneActivity.this, s, false);
                if (resultInfo.isOK()) {
                    // The countdown starts only after the server confirms sending, so a failed
                    // request leaves the button usable for an immediate retry.
                    new AlertDialogBuilder(RelatePhoneActivity.this).setMessage("验证码已发送至\n\n" + phone, true).setPositiveButton("确定", null).show();
                    startCountdown();
                } else {
                    String errorMsg = resultInfo.getErrorMsg();
                    // Falls back to "发送失败" when the server gives no error text.
                    if (StringUtils.isEmpty(errorMsg)) {
                        errorMsg = "发送失败";
                    }
                    ToastUtils.show(RelatePhoneActivity.this, errorMsg);
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
                ToastUtils.show(RelatePhoneActivity.this, "发送失败");
            }
        });
    }

    //开始验证码倒计时
    private void startCountdown() {
        // Disabling the button and greying it before the thread starts blocks a second request
        // while the countdown runs.
        countingDown = true;
        getVerifyText.setEnabled(false);
        getVerifyText.setTextColor(ContextCompat.getColor(this, R.color.common_text_gray));
        new Thread() {
            @Override
            public void run() {
                // Counts 60 down to 0 inclusive, sending each value and then sleeping a second, so
                // the label runs from 60s to 0s over about 61 seconds. It stops early after the
                // current sleep once countingDown turns false.
                for (int countdown = 60; countdown >= 0 && countingDown; countdown--) {
                    Message msg = handler.obtainMessage(0);
                    msg.arg1 = countdown;
                    handler.sendMessage(msg);
                    SystemClock.sleep(1000);
                }
                // Sent after every exit from the loop, so the button is re-enabled even when the
                // countdown was cut short.
                handler.sendEmptyMessage(1);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag makes the countdown thread leave its loop after its current sleep,
        // instead of ticking on for up to 60 seconds after the screen is gone.
        countingDown = false;
    }
}
