/*
 * Lets the user reset the login password with a phone number, an SMS verification code and a
 * password typed twice. Four text watchers keep each field's clear button in sync and enable the
 * confirm button only while all four fields are non-empty. Tapping the get-code button validates
 * the phone and requests a code; on success it starts a 60-second countdown thread that drives the
 * button label through timerHandler, and the shared counting flag can stop it. Tapping confirm
 * validates the inputs locally, posts the reset, and on a successful result returns RESULT_OK and
 * finishes.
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
import com.renvovik.hui313.utils.handler.MessageCallback;
import com.renvovik.hui313.utils.handler.WeakHandler;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.AlertDialogBuilder;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;
import com.lzy.okgo.request.base.Request;

/**
 * 修改登录密码
 */
public class ModLoginPswActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText verifyEdit;
    private EditText pswEdit;
    private EditText pswAgainEdit;
    private LinearLayout clearPhoneLayout;
    private LinearLayout clearVerifyLayout;
    private LinearLayout clearPswLayout;
    private LinearLayout clearPswAgainLayout;
    private LinearLayout pswShowLayout;
    private TextView getVerifyView;
    private TextView okView;
    private ImageView pswShowImage;

    /**
     * Starts false, matching masked password fields; each tap on the eye toggle flips it, and both
     * password fields always follow it together.
     */
    private boolean pswVisible = false;//是否显示密码

    @Override
    protected int getLayoutId() {
        // Layout resource id handed to BaseActivity; every view id looked up in initView must
        // exist in it.
        return R.layout.activity_mod_login_psw;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("修改登录密码", true);

        // initListeners dereferences these fields, so they must be assigned here before listeners
        // are wired.
        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        verifyEdit = (EditText) findViewById(R.id.edit_verify);
        pswEdit = (EditText) findViewById(R.id.edit_psw);
        pswAgainEdit = (EditText) findViewById(R.id.edit_psw_again);
        clearPhoneLayout = (LinearLayout) findViewById(R.id.lLayout_clear_phone);
        clearVerifyLayout = (LinearLayout) findViewById(R.id.lLayout_clear_verify);
        clearPswLayout = (LinearLayout) findViewById(R.id.lLayout_clear_psw);
        clearPswAgainLayout = (LinearLayout) findViewById(R.id.lLayout_clear_psw_again);
        pswShowLayout = (LinearLayout) findViewById(R.id.lLayout_psw_show);
        getVerifyView = (TextView) findViewById(R.id.txt_get_verify);
        okView = (TextView) findViewById(R.id.txt_ok);
        pswShowImage = (ImageView) findViewById(R.id.img_psw_show);
    }

    @Override
    protected void initListeners() {
        getVerifyView.setOnClickListener(this);
        okView.setOnClickListener(this);
        clearPhoneLayout.setOnClickListener(this);
        clearVerifyLayout.setOnClickListener(this);
        clearPswLayout.setOnClickListener(this);
        clearPswAgainLayout.setOnClickListener(this);
        pswShowLayout.setOnClickListener(this);

        // Each watcher below shows its field's clear button while the field has text. When its own
        // field is non-empty it checks only the other three fields, since its own is known to have
        // text; when it becomes empty it disables confirm directly.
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
                    updateSubmitState(verifyEdit, pswEdit, pswAgainEdit);
                } else {
                    clearPhoneLayout.setVisibility(View.GONE);
                    okView.setEnabled(false);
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
                    updateSubmitState(phoneEdit, pswEdit, pswAgainEdit);
                } else {
                    clearVerifyLayout.setVisibility(View.GONE);
                    okView.setEnabled(false);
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
                    // Example: phone and code filled, repeat field empty; typing "a" here checks
                    // phone, code and repeat, finds the repeat empty and leaves confirm disabled.
                    updateSubmitState(phoneEdit, verifyEdit, pswAgainEdit);
                } else {
                    clearPswLayout.setVisibility(View.GONE);
                    okView.setEnabled(false);
                }
            }
        });
        pswAgainEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearPswAgainLayout.setVisibility(View.VISIBLE);
                    updateSubmitState(phoneEdit, verifyEdit, pswEdit);
                } else {
                    clearPswAgainLayout.setVisibility(View.GONE);
                    okView.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clear buttons empty their field with setText(""), which fires that field's watcher,
        // hiding the clear button and disabling confirm.
        switch (v.getId()) {
            case R.id.lLayout_clear_phone:
                phoneEdit.setText("");
                break;
            case R.id.lLayout_clear_psw:
                pswEdit.setText("");
                break;
            case R.id.lLayout_clear_psw_again:
                pswAgainEdit.setText("");
                break;
            case R.id.lLayout_clear_verify:
                verifyEdit.setText("");
                break;
            case R.id.txt_get_verify:
                requestVerifyCode();
                break;
            case R.id.txt_ok:
                submit();
                break;
            case R.id.lLayout_psw_show:
                //显示或隐藏密码
                pswVisible = !pswVisible;
                // Both password fields switch together: HideReturnsTransformationMethod shows
                // plain text, PasswordTransformationMethod masks it, and the eye image changes to
                // match.
                if (pswVisible) {
                    pswShowImage.setBackgroundResource(R.drawable.l_e_s);
                    // 设置EditText文本为可见的
                    pswEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pswAgainEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pswShowImage.setBackgroundResource(R.drawable.l_e_h);
                    // 设置EditText文本为隐藏的
                    pswEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pswAgainEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // 切换后将EditText光标置于末尾
                pswEdit.setSelection(pswEdit.getText().toString().trim().length());
                // Both offsets use the trimmed length, which equals the full text length only when
                // the text has no leading or trailing whitespace.
                pswAgainEdit.setSelection(pswAgainEdit.getText().toString().trim().length());
                break;
        }
    }

    /**
     * Enables confirm only when all three given fields have text left after trim; a field holding
     * only "  " trims to "" and keeps confirm disabled. Callers pass the three fields other than
     * the one whose watcher fired.
     */
    private void updateSubmitState(EditText edit1, EditText edit2, EditText edit3) {
        String str1 = edit1.getText().toString().trim();
        String str2 = edit2.getText().toString().trim();
        String str3 = edit3.getText().toString().trim();
        if (str1.length() > 0 && str2.length() > 0 && str3.length() > 0) {
            okView.setEnabled(true);
        } else {
            okView.setEnabled(false);
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: phone format, then both
     * passwords at least 6 characters after trim, then StringUtils.isLetterAndDigit on the first
     * password, then equality of the two. Example: "abc12" fails the length check; "abc123"
     * against "abc124" passes length and reaches the mismatch toast. The verification code is
     * checked only by the non-empty state that enabled the button.
     */
    private void submit() {
        final String phone = phoneEdit.getText().toString().trim();
        String verifyCode = verifyEdit.getText().toString().trim();
        String psw = pswEdit.getText().toString().trim();
        String pswAgain = pswAgainEdit.getText().toString().trim();
        if (!StringUtils.isPhoneNumber(phone)) {
            ToastUtils.show(this, "手机号错误");
            return;
        }
        if (psw.length() < 6 || pswAgain.length() < 6) {
            ToastUtils.show(this, "密码至少6位");
            return;
        }
        if (!StringUtils.isLetterAndDigit(psw)) {
            ToastUtils.show(this, "密码必须包含数字和字母");
            return;
        }
        if (!TextUtils.equals(psw, pswAgain)) {
            ToastUtils.show(this, "两次密码不一致，请重新输入");
            return;
        }

        // Only the first password is sent; the repeat exists for the local equality check.
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", verifyCode);
        params.put("password", psw);
        HttpUtils.post(this, "重设登录密码", "https://app.service.example/merchant/app/public/personal/set/password", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();
                String content = response.body();
                LogUtils.debug("重设登录密码返回结果：" + content);
                ResultInfo result = HttpUtils.parseResult(ModLoginPswActivity.this, content, false);
                // RESULT_OK tells the launching screen the password changed before this activity
                // finishes.
                if (result.isOK()) {
                    ToastUtils.show(ModLoginPswActivity.this, "修改成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Falls back to a generic retry message when the result carries no error text.
                    String msg = StringUtils.isEmpty(result.getErrorMsg()) ? "请稍后重试" : result.getErrorMsg();
                    ToastUtils.show(ModLoginPswActivity.this, msg);
                }
            }

            @Override
            public void onError(Response<String> response) {
                // A network failure only closes the progress dialog; no message is shown and the
                // form keeps its input for another attempt.
                dismissProgressDialog();
            }
        });
    }

    /**
     * 请求验证码
     */
    private void requestVerifyCode() {
        // Empty input is checked before format so the user gets the "enter phone" toast rather
        // than the "wrong phone" one.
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
        // The type value "2" is sent with the phone as given; ModPhone1Activity sends "3" to the
        // same endpoint.
        params.put("type", "2");
        HttpUtils.get(this, "获取验证码", "https://app.service.example/merchant/app/public/h5/smscode/get", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();
                String content = response.body();
                LogUtils.debug("获取验证码返回结果：" + content);
                ResultInfo result = HttpUtils.parseResult(ModLoginPswActivity.this, content, false);
                // The countdown starts only after the server confirms sending; a failed send
                // leaves the button enabled for another try.
                if (result.isOK()) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(ModLoginPswActivity.this);
                    builder.setMessage("验证码已发送至\n\n" + phone, true).setPositiveButton("确定", null).show();
                    startCountdown();
                } else {
                    String msg = StringUtils.isEmpty(result.getErrorMsg()) ? "发送失败" : result.getErrorMsg();
                    ToastUtils.show(ModLoginPswActivity.this, msg);
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Shared between the countdown thread, which reads it on each loop pass, and the UI code that
     * sets and clears it; clearing it ends the loop early.
     */
    private boolean counting;
    // 倒计时：0 更新剩余秒数，1 结束并恢复按钮
    private WeakHandler timerHandler = new WeakHandler(this, new MessageCallback() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 carries the remaining seconds in arg1, so arg1 60 shows "重新获取 60s"; what 1
            // resets the flag, re-enables the button and restores its label and red colour.
            switch (msg.what) {
                case 0:
                    int seconds = msg.arg1;
                    getVerifyView.setText("重新获取 " + seconds + "s");
                    break;
                case 1:
                    counting = false;
                    getVerifyView.setEnabled(true);
                    getVerifyView.setText("获取验证码");
                    getVerifyView.setTextColor(ContextCompat.getColor(ModLoginPswActivity.this, R.color.common_theme_red));
                    break;
            }
        }
    });

    /**
     * The button is disabled and greyed before the thread starts, so another tap cannot start a
     * second countdown while this one runs.
     */
    private void startCountdown() {
        counting = true;
        getVerifyView.setEnabled(false);
        getVerifyView.setTextColor(ContextCompat.getColor(ModLoginPswActivity.this, R.color.common_text_gray));
        new Thread() {
            @Override
            public void run() {
                // Trace: sec runs 60, 59, ..., 0, posting 61 updates one second apart; the loop
                // then exits with sec at -1 and message 1 restores the button, about 61 seconds in
                // all. If counting turns false first, the loop exits after the current sleep and
                // message 1 is still sent.
                int sec = 60;
                while (sec >= 0 && counting) {
                    Message msg = timerHandler.obtainMessage(0);
                    msg.arg1 = sec;
                    timerHandler.sendMessage(msg);
                    sec--;
                    SystemClock.sleep(1000);
                }
                timerHandler.sendEmptyMessage(1);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag lets the countdown thread leave its loop within about a second of the
        // activity being destroyed.
        counting = false;
    }
}
