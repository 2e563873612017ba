/*
 * Lets the user change the bound phone number. The number arrives prefilled from the launching
 * intent, a verification code is requested for whatever number is in the field, and submitting
 * posts that number with the code. Requesting a code disables the request label and starts a
 * background thread that ticks once per second through the handler, which relabels it with the
 * seconds left and restores it at the end. After a successful update the screen logs in again with
 * the new number and the locally stored password. The counting flag is shared between the UI
 * callbacks, the ticking thread and onDestroy.
 */
package com.renvovik.hui313.view.mine.setting;

import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.SpUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.utils.encrypt.PasswordEncoder;
import com.renvovik.hui313.utils.handler.MessageCallback;
import com.renvovik.hui313.utils.handler.WeakHandler;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.AlertDialogBuilder;
import com.renvovik.hui313.widget.dialog.DialogFactory;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;
import com.lzy.okgo.request.base.Request;

public class ModPhone2Activity extends BaseActivity implements View.OnClickListener {

    private EditText editPhone, editVerify;
    private LinearLayout layoutClearPhone, layoutClearVerify;
    private TextView txtGetVerify, txtOk;

    /**
     * Set by startCountdown and read by the ticking thread as its loop condition; cleared by the
     * handler's reset message and by onDestroy, either of which makes the thread stop at its next
     * check.
     */
    private boolean counting;

    /**
     * Receives what the countdown thread sends: what 0 carries the seconds left in arg1 and only
     * changes the label text, while what 1 clears counting and restores the enabled state, text
     * and red colour that startCountdown changed.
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
                    txtGetVerify.setTextColor(ContextCompat.getColor(ModPhone2Activity.this, R.color.common_theme_red));

                    break;
            }
        }
    });

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mod_phone_2;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);//设置状态栏颜色

        setTitleBar("修改手机号", true);

        editPhone = (EditText) findViewById(R.id.edit_phone);
        editVerify = (EditText) findViewById(R.id.edit_verify);

        layoutClearPhone = (LinearLayout) findViewById(R.id.lLayout_clear_phone);
        layoutClearVerify = (LinearLayout) findViewById(R.id.lLayout_clear_verify);

        txtGetVerify = (TextView) findViewById(R.id.txt_get_verify);
        txtOk = (TextView) findViewById(R.id.txt_ok);

    }

    @Override
    protected void initListeners() {
        txtGetVerify.setOnClickListener(this);
        txtOk.setOnClickListener(this);
        layoutClearPhone.setOnClickListener(this);
        layoutClearVerify.setOnClickListener(this);

        // Shows the clear button only while the phone field has text; this watcher does not touch
        // the submit button.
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
                } else {
                    layoutClearPhone.setVisibility(View.GONE);
                }
            }
        });

        // The submit button follows only the code field, so it is enabled as soon as any code text
        // exists, whatever the phone field holds.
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
                    txtOk.setEnabled(true);
                } else {
                    layoutClearVerify.setVisibility(View.GONE);
                    txtOk.setEnabled(false);
                }
            }
        });

    }

    @Override
    protected void initData() {

        String phone = getIntent().getStringExtra("phone");

        // Setting the text fires the phone watcher, which makes the clear button visible for a
        // non-empty extra, so the next line must come after it to hide the button again; a missing
        // extra leaves the field empty.
        editPhone.setText(phone);
        layoutClearPhone.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lLayout_clear_phone://清空手机号码
                editPhone.setText("");
                break;
            case R.id.lLayout_clear_verify://清空验证码
                editVerify.setText("");
                break;
            case R.id.txt_get_verify://获取验证码
                requestVerifyCode();
                break;
            case R.id.txt_ok:
                updatePhone();
                break;
        }
    }

    /**
     * 处理按钮点击
     */
    private void updatePhone() {
        // Both values are trimmed before sending; phone is final because the success callback
        // reuses it as the login account.
        final String phone = editPhone.getText().toString().trim();
        String verifyCode = editVerify.getText().toString().trim();

        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", verifyCode);

        HttpUtils.post(this, "修改手机号",
                "https://app.merchant.example/merchant/app/personal/phone/update", params, new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        //请求开始前
                        showProgressDialog();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        //请求成功后根据业务做数据处理
                        // 用户信息有所变更，刷新会话
                        String result = response.body();
                        LogUtils.debug("修改手机号返回结果：" + result);

                        ResultInfo resultInfo = HttpUtils.parseResult(ModPhone2Activity.this, result, false);
                        // On failure the progress dialog is closed here; on success it is left
                        // open and a separate dialog created for the re-login is handed to
                        // UserSession.
                        if (!resultInfo.isOK()) {//失败
                            dismissProgressDialog();
                            HttpUtils.showErrorMsg(ModPhone2Activity.this, resultInfo.getErrorMsg(), "请稍后重试");
                            return;
                        }

                        // Reads the password saved under user_password, defaulting to an empty
                        // string, and encodes it with PasswordEncoder so the session logs in again
                        // with the new phone number as the account.
                        String userPsw = (String) SpUtils.get(ModPhone2Activity.this, "user_password", "");

                        UserSession.loginByPassword(ModPhone2Activity.this,
                                DialogFactory.createProgressDialogWithMessage(ModPhone2Activity.this, "加载中..."),
                                phone, PasswordEncoder.encode(userPsw), 3);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        //请求失败
                        dismissProgressDialog();

                        // A transport failure shows a generic retry toast, whereas the code
                        // request's onError only closes the dialog.
                        ToastUtils.show(ModPhone2Activity.this, "请稍后重试");
                    }
                });
    }

    /**
     * 获取验证码
     */
    private void requestVerifyCode() {
        // An empty field and a malformed number each show their own toast and return before any
        // request is made.
        final String phoneNumber = editPhone.getText().toString().trim();

        if (StringUtils.isEmpty(phoneNumber)) {
            ToastUtils.show(ModPhone2Activity.this, "请输入手机号");
            return;
        } else if (!StringUtils.isPhoneNumber(phoneNumber)) {
            ToastUtils.show(ModPhone2Activity.this, "手机号错误");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("phone", phoneNumber);
        // The type value is sent as given; the trade-password screen sends a different value to
        // the same endpoint.
        params.put("type", "5");

        HttpUtils.get(ModPhone2Activity.this, "获取验证码",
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

                        ResultInfo resultInfo = HttpUtils.parseResult(ModPhone2Activity.this, result, false);
                        // The countdown starts only when the server reports success; on a failed
                        // response the request label stays enabled so the user can retry, and an
                        // empty error text falls back to a generic send-failed toast.
                        if (!resultInfo.isOK()) {//处理失败
                            String message = resultInfo.getErrorMsg();
                            if (StringUtils.isEmpty(message)) {
                                message = "发送失败";
                            }
                            ToastUtils.show(ModPhone2Activity.this, message);
                            return;
                        }

                        //成功
                        AlertDialogBuilder alert = new AlertDialogBuilder(ModPhone2Activity.this);
                        alert.setMessage("验证码已发送至\n\n" + phoneNumber, true).setPositiveButton("确定", null).show();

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
        // Disabling the label before the thread starts keeps a second request from being sent
        // while the countdown runs.
        txtGetVerify.setEnabled(false);
        txtGetVerify.setTextColor(ContextCompat.getColor(ModPhone2Activity.this, R.color.common_text_gray));
        new Thread() {
            @Override
            public void run() {
                // The loop sends 61 ticks, 60 down to 0, one second apart, so the label reads 60s
                // at once and 0s about 60 seconds later; after the final sleep, about 61 seconds
                // in, the loop ends and what 1 resets the label.
                int count = 60;
                while (count >= 0 && counting) {
                    Message message = handler.obtainMessage(0);
                    message.arg1 = count;
                    handler.sendMessage(message);
                    count--;
                    SystemClock.sleep(1000);
                }
                // Sent after the loop ends for either reason, including after onDestroy has
                // cleared counting.
                handler.sendEmptyMessage(1);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag ends the ticking thread at its next loop check, at most about one
        // sleep later.
        counting = false;
    }
}
