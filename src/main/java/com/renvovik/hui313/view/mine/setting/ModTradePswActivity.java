/*
 * Sets the trade password for the phone number passed in the launching intent, with the screen
 * title also taken from the intent. The phone field is filled and locked, a verification code is
 * requested for it, and submitting validates the number, a minimum length and that both password
 * entries match before posting phone, code and password. Each of the four text watchers shows its
 * own clear button and recomputes the submit button through updateSubmitEnabled, checking the
 * other three fields. Requesting a code starts a one-second countdown: a background thread ticks
 * through the handler while the volatile counting flag, shared with onDestroy, keeps it running.
 */
package com.renvovik.hui313.view.mine.setting;

import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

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
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;
import com.lzy.okgo.request.base.Request;

public class ModTradePswActivity extends BaseActivity implements View.OnClickListener {

    private EditText editPhone, editVerify, editPsw, editPswAgain;
    private LinearLayout layoutClearPhone, layoutClearVerify, layoutClearPsw, layoutClearPswAgain, layoutPswShow;
    private TextView txtGetVerify, txtOk;
    private ImageView imgPswShow;

    /**
     * Toggled by the eye button and applied to both password fields together, so the two entries
     * switch between masked and plain at the same time.
     */
    private boolean pswVisible = false; //交易密码是否可见

    /**
     * volatile so the countdown thread sees the false written by the handler's reset or by
     * onDestroy at its next loop check.
     */
    private volatile boolean counting;
    /**
     * Receives what the countdown thread sends: what 0 carries the seconds left in arg1 and only
     * updates the label text, while what 1 clears counting and restores the enabled state, text
     * and red colour set aside by startCountdown.
     */
    private WeakHandler handler = new WeakHandler(this, new MessageCallback() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    int count = msg.arg1;
                    txtGetVerify.setText("重新获取 " + count + "s");

                    break;
                case 1:
                    counting = false;
                    txtGetVerify.setEnabled(true);
                    txtGetVerify.setText("获取验证码");
                    txtGetVerify.setTextColor(ContextCompat.getColor(ModTradePswActivity.this, R.color.common_theme_red));

                    break;
            }
        }
    });

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mod_trade_psw;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);//设置状态栏颜色

        editPhone = (EditText) findViewById(R.id.edit_phone);
        editVerify = (EditText) findViewById(R.id.edit_verify);
        editPsw = (EditText) findViewById(R.id.edit_psw);
        editPswAgain = (EditText) findViewById(R.id.edit_psw_again);

        layoutClearPhone = (LinearLayout) findViewById(R.id.lLayout_clear_phone);
        layoutClearVerify = (LinearLayout) findViewById(R.id.lLayout_clear_verify);
        layoutClearPsw = (LinearLayout) findViewById(R.id.lLayout_clear_psw);
        layoutClearPswAgain = (LinearLayout) findViewById(R.id.lLayout_clear_psw_again);
        layoutPswShow = (LinearLayout) findViewById(R.id.lLayout_psw_show);

        txtGetVerify = (TextView) findViewById(R.id.txt_get_verify);
        txtOk = (TextView) findViewById(R.id.txt_ok);

        imgPswShow = (ImageView) findViewById(R.id.img_psw_show);

    }

    @Override
    protected void initListeners() {
        txtGetVerify.setOnClickListener(this);
        txtOk.setOnClickListener(this);
        layoutClearPhone.setOnClickListener(this);
        layoutClearVerify.setOnClickListener(this);
        layoutClearPsw.setOnClickListener(this);
        layoutClearPswAgain.setOnClickListener(this);
        layoutPswShow.setOnClickListener(this);

        // Each watcher knows its own field is non-empty from s and hands the other three fields to
        // updateSubmitEnabled; emptying any field disables submit at once without checking the
        // rest.
        editPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    layoutClearPhone.setVisibility(View.VISIBLE);
                    updateSubmitEnabled(editVerify, editPsw, editPswAgain);
                } else {
                    layoutClearPhone.setVisibility(View.GONE);
                    txtOk.setEnabled(false);
                }
            }
        });

        editVerify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    layoutClearVerify.setVisibility(View.VISIBLE);
                    updateSubmitEnabled(editPhone, editPsw, editPswAgain);
                } else {
                    layoutClearVerify.setVisibility(View.GONE);
                    txtOk.setEnabled(false);
                }
            }
        });

        editPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    layoutClearPsw.setVisibility(View.VISIBLE);
                    updateSubmitEnabled(editPhone, editVerify, editPswAgain);
                } else {
                    layoutClearPsw.setVisibility(View.GONE);
                    txtOk.setEnabled(false);
                }
            }
        });

        editPswAgain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    layoutClearPswAgain.setVisibility(View.VISIBLE);
                    updateSubmitEnabled(editPhone, editVerify, editPsw);
                } else {
                    layoutClearPswAgain.setVisibility(View.GONE);
                    txtOk.setEnabled(false);
                }
            }
        });

    }

    @Override
    protected void initData() {
        // The title is not fixed in code but taken from the intent, together with the phone number
        // to work on.
        String title = getIntent().getStringExtra("title");
        String phone = getIntent().getStringExtra("phone");

        setTitleBar(title, true);

        // setText fires the phone watcher, which shows the clear button and runs
        // updateSubmitEnabled on the still-empty other fields, leaving submit disabled; the field
        // is then locked and the clear button hidden again, so the user cannot replace the number
        // passed in.
        editPhone.setText(phone);
        editPhone.setEnabled(false);
        layoutClearPhone.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lLayout_clear_phone://清空手机号
                editPhone.setText("");
                break;
            case R.id.lLayout_clear_verify://清空验证码
                editVerify.setText("");
                break;
            case R.id.lLayout_clear_psw://清空密码
                editPsw.setText("");
                break;
            case R.id.lLayout_clear_psw_again://清空密码2
                editPswAgain.setText("");
                break;
            case R.id.lLayout_psw_show://切换是否明文显示
                // Each tap flips the flag; HideReturnsTransformationMethod shows the characters as
                // typed, PasswordTransformationMethod masks them, and the icon swaps between the
                // two drawables to match.
                pswVisible = !pswVisible;
                if (pswVisible) {
                    imgPswShow.setBackgroundResource(R.drawable.l_e_s);
                    editPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    editPswAgain.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    imgPswShow.setBackgroundResource(R.drawable.l_e_h);
                    editPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    editPswAgain.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                //设置光标到文本末尾
                editPsw.setSelection(editPsw.getText().toString().trim().length());
                editPswAgain.setSelection(editPswAgain.getText().toString().trim().length());

                break;
            case R.id.txt_get_verify://获取验证码
                requestVerifyCode();
                break;
            case R.id.txt_ok:
                modifyTradePsw();
                break;
        }
    }

    /**
     * 处理提交按钮显示
     */
    private void updateSubmitEnabled(EditText otherEdit1, EditText otherEdit2, EditText otherEdit3) {
        // Called only when the changed field is non-empty, so submit is enabled exactly when these
        // three trimmed texts are also non-empty; for example, with phone, code and first password
        // filled, typing one character into the second password enables it.
        if (otherEdit1.getText().toString().trim().length() > 0 && otherEdit2.getText().toString().trim().length() > 0
                && otherEdit3.getText().toString().trim().length() > 0) {
            txtOk.setEnabled(true);
        } else {
            txtOk.setEnabled(false);
        }
    }

    /**
     * 处理按钮点击
     */
    private void modifyTradePsw() {
        final String phone = editPhone.getText().toString().trim();
        String verifyCode = editVerify.getText().toString().trim();
        String psw = editPsw.getText().toString().trim();
        String psw2 = editPswAgain.getText().toString().trim();

        // The checks run in order and each returns with its own toast: phone format, then both
        // passwords at least 6 characters after trimming, then equality; for example 12345 fails
        // the length check, and 123456 against 123457 fails the match.
        if (!StringUtils.isPhoneNumber(phone)) {
            ToastUtils.show(ModTradePswActivity.this, "手机号错误");
            return;
        }

        if (psw.length() < 6 || psw2.length() < 6) {
            ToastUtils.show(ModTradePswActivity.this, "请输入6位交易密码");
            return;
        }

        if (!TextUtils.equals(psw, psw2)) {
            ToastUtils.show(ModTradePswActivity.this, "两次密码不一致，请重新输入");
            return;
        }

        // Only one copy of the password is sent, since both entries have already been checked
        // equal; the verification code is sent as typed after trimming.
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", verifyCode);
        params.put("password", psw);

        HttpUtils.post(this, "重设交易密码",
                "https://app.merchant.example/merchant/app/personal/set/tradepwd", params, new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        //请求开始前
                        showProgressDialog();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        //请求成功后根据业务做数据处理
                        dismissProgressDialog();
                        String result = response.body();
                        LogUtils.debug("重设交易密码返回结果：" + result);
                        ResultInfo resultInfo = HttpUtils.parseResult(ModTradePswActivity.this, result, false);
                        // An empty server message falls back to a retry hint, and the screen stays
                        // open with its input so the user can correct it.
                        if (!resultInfo.isOK()) {//失败
                            String message = resultInfo.getErrorMsg();
                            if (StringUtils.isEmpty(message)) {
                                message = "请稍后重试";
                            }
                            ToastUtils.show(ModTradePswActivity.this, message);

                            return;
                        }

                        // Success closes the screen directly; no re-login happens here, unlike the
                        // phone-change screen.
                        ToastUtils.show(ModTradePswActivity.this, "设置成功");
                        finish();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        //请求失败
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * 获取验证码
     */
    private void requestVerifyCode() {
        // The field is locked to the intent's number, so these checks apply to the number the
        // caller passed in.
        final String phoneNumber = editPhone.getText().toString().trim();

        if (StringUtils.isEmpty(phoneNumber)) {
            ToastUtils.show(ModTradePswActivity.this, "请输入手机号");
            return;
        } else if (!StringUtils.isPhoneNumber(phoneNumber)) {
            ToastUtils.show(ModTradePswActivity.this, "手机号错误");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("phone", phoneNumber);
        // The type value is sent as given; it differs from the value the phone-change screen sends
        // to the same endpoint.
        params.put("type", "3");

        HttpUtils.get(ModTradePswActivity.this, "获取验证码",
                "https://app.merchant.example/merchant/app/public/h5/smscode/get", params, new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        //请求开始前
                        showProgressDialog();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        //请求成功后根据业务做数据处理
                        dismissProgressDialog();
                        String result = response.body();
                        LogUtils.debug("获取验证码返回结果：" + result);

                        ResultInfo resultInfo = HttpUtils.parseResult(ModTradePswActivity.this, result, false);
                        // A failed response shows the server's message or a generic send-failed
                        // text and returns without starting the countdown.
                        if (!resultInfo.isOK()) {//处理失败
                            String message = resultInfo.getErrorMsg();
                            if (StringUtils.isEmpty(message)) {
                                message = "发送失败";
                            }
                            ToastUtils.show(ModTradePswActivity.this, message);
                            return;
                        }

                        //成功
                        AlertDialogBuilder alert = new AlertDialogBuilder(ModTradePswActivity.this);
                        alert.setMessage("验证码已发送至\n\n" + phoneNumber, true).setPositiveButton("确定", null).show();

                        // The countdown starts only after a successful response; a failed response
                        // or onError leaves the label enabled for another try.
                        startCountdown();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        //请求失败
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        //获取验证码后开始倒计时
        counting = true;
        txtGetVerify.setEnabled(false);
        txtGetVerify.setTextColor(ContextCompat.getColor(ModTradePswActivity.this, R.color.common_text_gray));
        new Thread() {
            @Override
            public void run() {
                // 61 ticks from 60 down to 0, a second apart; the reset message follows about 61
                // seconds after the start, or right after the next check once counting turns
                // false.
                int count = 60;
                while (count >= 0 && counting) {
                    Message message = handler.obtainMessage(0);
                    message.arg1 = count;
                    handler.sendMessage(message);
                    count--;
                    SystemClock.sleep(1000);
                }
                // Sent whichever way the loop ended, so the handler restores the label after a
                // full countdown and after an early stop alike.
                handler.sendEmptyMessage(1);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticking thread at its next loop check, at most about one sleep later.
        counting = false;
    }
}
