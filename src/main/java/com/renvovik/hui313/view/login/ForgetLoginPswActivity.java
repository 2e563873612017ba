/*
 * Password-reset form with fields for the phone number, the SMS code and the new password entered
 * twice. A text watcher on each field enables the confirm button only while all four fields hold
 * text. Requesting a code starts a 60-second countdown on a background thread, which sends ticks
 * to a WeakHandler that updates the button; the volatile counting flag, shared by both threads,
 * ends the countdown early. Submitting checks the input locally and then posts the phone, code and
 * password; on success the screen sets RESULT_OK and finishes.
 */
package com.renvovik.hui313.view.login;

import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.handler.MessageCallback;
import com.renvovik.hui313.utils.handler.WeakHandler;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.AlertDialogBuilder;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.base.Request;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码
 */
public class ForgetLoginPswActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backLayout;
    private EditText phoneEdit, verifyEdit, pswEdit, pswConfirmEdit;
    private LinearLayout clearPhoneLayout, clearVerifyLayout, clearPswLayout, clearPswConfirmLayout;
    private TextView getVerifyText, confirmText;

    /**
     * Volatile because the main thread writes it (end message, onDestroy) while the countdown
     * thread reads it on every loop; setting it false stops the loop within about one second.
     */
    private volatile boolean counting;
    /**
     * Message 0 is a tick carrying the remaining seconds in arg1. Message 1 ends the countdown: it
     * clears the flag, re-enables the button and restores its label and red colour.
     */
    private WeakHandler handler = new WeakHandler(this, new MessageCallback() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    int counter = msg.arg1;
                    // Example: arg1 = 59 shows "重新获取 59s".
                    getVerifyText.setText("重新获取 " + counter + "s");
                    break;
                case 1:
                    counting = false;
                    getVerifyText.setEnabled(true);
                    getVerifyText.setText("获取验证码");
                    getVerifyText.setTextColor(androidx.core.content.ContextCompat.getColor(ForgetLoginPswActivity.this,
                            R.color.common_theme_red));
                    break;
                default:
                    break;
            }
        }
    });

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_login_psw;
    }

    @Override
    protected void initView() {
        backLayout = (LinearLayout) findViewById(R.id.lLayout_back);
        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        verifyEdit = (EditText) findViewById(R.id.edit_verify);
        pswEdit = (EditText) findViewById(R.id.edit_psw);
        pswConfirmEdit = (EditText) findViewById(R.id.edit_psw_confirm);
        clearPhoneLayout = (LinearLayout) findViewById(R.id.lLayout_clear_phone);
        clearVerifyLayout = (LinearLayout) findViewById(R.id.lLayout_clear_verify);
        clearPswLayout = (LinearLayout) findViewById(R.id.lLayout_clear_psw);
        clearPswConfirmLayout = (LinearLayout) findViewById(R.id.lLayout_clear_psw_confirm);
        getVerifyText = (TextView) findViewById(R.id.txt_get_verify);
        confirmText = (TextView) findViewById(R.id.txt_ok);
    }

    @Override
    protected void initListeners() {
        backLayout.setOnClickListener(this);
        clearPhoneLayout.setOnClickListener(this);
        clearVerifyLayout.setOnClickListener(this);
        clearPswLayout.setOnClickListener(this);
        clearPswConfirmLayout.setOnClickListener(this);
        getVerifyText.setOnClickListener(this);
        confirmText.setOnClickListener(this);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each of the four watchers works the same way. If its own field has text, it
                // shows that field's clear button and checks the other three; if its field is
                // empty, it disables confirm at once.
                if (s.length() > 0) {
                    clearPhoneLayout.setVisibility(View.VISIBLE);
                    updateConfirmState(verifyEdit, pswEdit, pswConfirmEdit);
                } else {
                    clearPhoneLayout.setVisibility(View.GONE);
                    // Any empty field is enough to disable confirm, whatever the other fields
                    // hold.
                    confirmText.setEnabled(false);
                }
            }
        });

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
                    updateConfirmState(phoneEdit, pswEdit, pswConfirmEdit);
                } else {
                    clearVerifyLayout.setVisibility(View.GONE);
                    confirmText.setEnabled(false);
                }
            }
        });

        pswEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearPswLayout.setVisibility(View.VISIBLE);
                    updateConfirmState(phoneEdit, verifyEdit, pswConfirmEdit);
                } else {
                    clearPswLayout.setVisibility(View.GONE);
                    confirmText.setEnabled(false);
                }
            }
        });

        pswConfirmEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearPswConfirmLayout.setVisibility(View.VISIBLE);
                    updateConfirmState(phoneEdit, verifyEdit, pswEdit);
                } else {
                    clearPswConfirmLayout.setVisibility(View.GONE);
                    confirmText.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lLayout_back:
                finish();
                break;
            case R.id.lLayout_clear_phone:
                phoneEdit.setText("");
                break;
            case R.id.lLayout_clear_verify:
                verifyEdit.setText("");
                break;
            case R.id.lLayout_clear_psw:
                pswEdit.setText("");
                break;
            case R.id.lLayout_clear_psw_confirm:
                pswConfirmEdit.setText("");
                break;
            case R.id.txt_get_verify:   //获取验证码
                requestSmsCode();
                break;
            case R.id.txt_ok:           //提交
                resetPassword();
                break;
        }
    }

    /**
     * Trims before checking, so a field holding only spaces counts as empty here.
     */
    private void updateConfirmState(EditText editText1, EditText editText2, EditText editText3) {
        String text1 = editText1.getText().toString().trim();
        String text2 = editText2.getText().toString().trim();
        String text3 = editText3.getText().toString().trim();
        if (text1.length() > 0 && text2.length() > 0 && text3.length() > 0) {
            confirmText.setEnabled(true);
        } else {
            confirmText.setEnabled(false);
        }
    }

    //重设密码
    private void resetPassword() {
        // The checks run in a fixed order, and the first failure shows a toast and stops. The code
        // field has no local check beyond the non-empty rule that enables the button.
        String tag = "重设密码";

        String phone = phoneEdit.getText().toString().trim();
        String verifyCode = verifyEdit.getText().toString().trim();
        String password = pswEdit.getText().toString().trim();
        String confirmPsw = pswConfirmEdit.getText().toString().trim();

        // The phone number is checked again here even though requesting the code already checked
        // it, because the field may have been edited since.
        if (!StringUtils.isPhoneNumber(phone)) {
            ToastUtils.show(ForgetLoginPswActivity.this, "手机号错误");
            return;
        }
        // Example: "abc12" has five characters and is rejected here before the letter-and-digit
        // check runs.
        if (password.length() < 6 || confirmPsw.length() < 6) {
            ToastUtils.show(ForgetLoginPswActivity.this, "密码至少6位");
            return;
        }
        if (!StringUtils.isLetterAndDigit(password)) {
            ToastUtils.show(ForgetLoginPswActivity.this, "密码必须包含数字和字母");
            return;
        }
        // The confirmation only has to match locally; it is not sent with the request.
        if (!TextUtils.equals(password, confirmPsw)) {
            ToastUtils.show(ForgetLoginPswActivity.this, "两次密码不一致，请重新输入");
            return;
        }

        String url = "https://app.merchant-platform.example/merchant/app/public/personal/set/password";
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", verifyCode);
        params.put("password", password);

        HttpUtils.post(this, tag, url, params, new StringCallback() {

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // The progress dialog opens when the request starts and is dismissed in both
                // onSuccess and onError.
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();
                String result = response.body();
                LogUtils.debug(tag + "返回结果：" + result);
                ResultInfo resultInfo = HttpUtils.parseResult(ForgetLoginPswActivity.this, result, false);
                if (!resultInfo.isOK()) {
                    String msg = resultInfo.getErrorMsg();
                    // Uses a generic retry message when the server gives no error text.
                    if (StringUtils.isEmpty(msg)) msg = "请稍后重试";
                    ToastUtils.show(ForgetLoginPswActivity.this, msg);
                    return;
                }
                ToastUtils.showLong(ForgetLoginPswActivity.this, "设置成功");
                // The result is set before finish so a caller that started this screen for a
                // result receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(Response<String> response) {
                // A transport error only closes the dialog, so the user stays on the form with no
                // message.
                dismissProgressDialog();
            }
        });
    }

    // 获取验证码
    private void requestSmsCode() {
        String tag = "获取验证码";

        String phone = phoneEdit.getText().toString().trim();
        // Checking for an empty field first gives a separate "enter phone" message instead of
        // "wrong number".
        if (StringUtils.isEmpty(phone)) {
            ToastUtils.show(ForgetLoginPswActivity.this, "请输入手机号");
            return;
        }
        if (!StringUtils.isPhoneNumber(phone)) {
            ToastUtils.show(ForgetLoginPswActivity.this, "手机号错误");
            return;
        }

        String url = "https://app.merchant-platform.example/merchant/app/public/h5/smscode/get";

        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("type", "2");

        HttpUtils.get(this, tag, url, params, new StringCallback() {

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();
                String result = response.body();
                LogUtils.debug(tag + "返回结果：" + result);

                ResultInfo resultInfo = HttpUtils.parseResult(ForgetLoginPswActivity.this, result, false);
                if (!resultInfo.isOK()) {
                    String msg = resultInfo.getErrorMsg();
                    if (StringUtils.isEmpty(msg)) msg = "发送失败";
                    ToastUtils.show(ForgetLoginPswActivity.this, msg);
                    return;
                }

                // The dialog repeats the number the code went to; the countdown starts while it is
                // showing.
                new AlertDialogBuilder(ForgetLoginPswActivity.this)
                        .setMessage("验证码已发送至\n\n" + phone, true)
                        .setPositiveButton("确定", null)
                        .show();

                //倒计时60s
                startCountdown();
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
                ToastUtils.show(ForgetLoginPswActivity.this, "发送失败");
            }
        });
    }

    //开始计时
    private void startCountdown() {
        // The flag is set and the button disabled on the main thread before the thread starts, so
        // a second tap cannot start a second countdown.
        counting = true;
        getVerifyText.setEnabled(false);
        getVerifyText.setTextColor(androidx.core.content.ContextCompat.getColor(ForgetLoginPswActivity.this,
                R.color.common_text_gray));

        // Example: i runs 60, 59, … 0, giving 61 ticks about one second apart, and then the end
        // message. If counting becomes false first, the loop exits early.
        new Thread() {
            public void run() {
                int i = 60;

                while (i >= 0 && counting) {
                    Message msg = handler.obtainMessage(0);
                    msg.arg1 = i;
                    handler.sendMessage(msg);
                    i--;
                    SystemClock.sleep(1000);
                }

                // Sent whether the loop ran out or was stopped by the flag, so the button is
                // always restored.
                handler.sendEmptyMessage(1);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag lets the countdown thread leave its loop at the next check instead of
        // ticking for up to 60 more seconds.
        counting = false;
    }
}
