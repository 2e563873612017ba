/*
 * First step of changing the bound phone number: shows the current number from the "phone" extra
 * in a read-only field and checks an SMS code sent to it. Tapping the get-code button requests a
 * code and starts a 60-second countdown, driven by a worker thread, timerHandler and the counting
 * flag. Confirm posts the number and code for checking; when the check passes, ModPhone2Activity
 * opens with the number as "oldPhone", and this screen finishes when that step reports RESULT_OK.
 */
package com.renvovik.hui313.view.mine.setting;

import android.content.Intent;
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
 * 修改手机号（1）
 */
public class ModPhone1Activity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText verifyEdit;
    private LinearLayout clearPhoneLayout;
    private LinearLayout clearVerifyLayout;
    private TextView getVerifyView;
    private TextView okView;

    @Override
    protected int getLayoutId() {
        // Layout resource id handed to BaseActivity; initView looks up all six views in it.
        return R.layout.activity_mod_phone_1;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("修改手机号", true);

        phoneEdit = findViewById(R.id.edit_phone);
        verifyEdit = findViewById(R.id.edit_verify);
        clearPhoneLayout = findViewById(R.id.lLayout_clear_phone);

        clearVerifyLayout = findViewById(R.id.lLayout_clear_verify);
        getVerifyView = findViewById(R.id.txt_get_verify);
        okView = findViewById(R.id.txt_ok);
    }

    @Override
    protected void initListeners() {
        getVerifyView.setOnClickListener(this);
        okView.setOnClickListener(this);
        clearPhoneLayout.setOnClickListener(this);
        clearVerifyLayout.setOnClickListener(this);

        // Only toggles the phone clear button; unlike the code watcher it never changes the
        // confirm button.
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
                } else {
                    clearPhoneLayout.setVisibility(View.GONE);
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
                // Confirm depends only on the code field, since the phone is prefilled and
                // read-only; any non-empty code, such as "1", enables it.
                if (s.length() > 0) {
                    clearVerifyLayout.setVisibility(View.VISIBLE);
                    okView.setEnabled(true);
                } else {
                    clearVerifyLayout.setVisibility(View.GONE);
                    okView.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // If the extra is missing, getStringExtra returns null and setText leaves the field empty;
        // requestVerifyCode then stops at the "enter phone" toast.
        String secPhone = getIntent().getStringExtra("phone");
        phoneEdit.setText(secPhone);
        //禁止编辑手机号
        phoneEdit.setEnabled(false);
        // setText above fired the phone watcher, which showed the clear button for a non-empty
        // number; hiding it afterwards leaves the read-only field without one.
        clearPhoneLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lLayout_clear_phone:
                phoneEdit.setText("");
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
        }
    }

    /**
     * 提交表单
     */
    private void submit() {
        // No local validation runs here; the server check decides, and the button is enabled only
        // while the code field is non-empty.
        final String phone = phoneEdit.getText().toString().trim();
        final String verifyCode = verifyEdit.getText().toString().trim();

        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", verifyCode);
        // "3" matches the type sent when requesting the code in requestVerifyCode below.
        params.put("type", "3");

        HttpUtils.post(this, "检查验证码", "https://app.service.example/merchant/app/public/h5/smscode/check", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {

                String content = response.body();
                LogUtils.debug("检查验证码返回结果：" + content);
                ResultInfo result = HttpUtils.parseResult(ModPhone1Activity.this, content, false);
                // dismissProgressDialog is called separately in each branch, so the dialog closes
                // before ModPhone2Activity opens or the error appears.
                if (result.isOK()) {
                    //验证通过，跳转修改界面
                    dismissProgressDialog();
                    Intent intent = new Intent(ModPhone1Activity.this, ModPhone2Activity.class);
                    intent.putExtra("oldPhone", phone);
                    // Request code 301 is matched in onActivityResult, and the verified number
                    // travels as "oldPhone".
                    startActivityForResult(intent, 301);

                } else {
                    dismissProgressDialog();
                    // HttpUtils.showErrorMsg receives the server message together with "请稍后重试" as
                    // fallback text.
                    HttpUtils.showErrorMsg(ModPhone1Activity.this, result.getErrorMsg(), "请稍后重试");
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Unlike the password screen, a network failure here also shows a retry toast
                // after closing the dialog.
                dismissProgressDialog();
                ToastUtils.show(ModPhone1Activity.this, "请稍后重试");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes only when step two returns RESULT_OK; any other result returns the user here
        // with the code still entered.
        if (requestCode == 301 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * 请求验证码
     */
    private void requestVerifyCode() {
        // The phone comes from the read-only field, so these checks guard an empty or malformed
        // "phone" extra.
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
        params.put("type", "3");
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
                ResultInfo result = HttpUtils.parseResult(ModPhone1Activity.this, content, false);
                if (result.isOK()) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(ModPhone1Activity.this);
                    builder.setMessage("验证码已发送至\n\n" + phone, true).setPositiveButton("确定", null).show();
                    startCountdown();
                } else {
                    String msg = StringUtils.isEmpty(result.getErrorMsg()) ? "发送失败" : result.getErrorMsg();
                    ToastUtils.show(ModPhone1Activity.this, msg);
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Set and cleared by UI code and read by the countdown thread on each loop pass; clearing it
     * ends the countdown early.
     */
    private boolean counting;
    // 倒计时：0 更新剩余秒数，1 结束并恢复按钮
    private WeakHandler timerHandler = new WeakHandler(this, new MessageCallback() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 shows the remaining seconds from arg1; what 1 ends the countdown and restores
            // the enabled, red "获取验证码" button.
            switch (msg.what) {
                case 0:
                    int seconds = msg.arg1;
                    getVerifyView.setText("重新获取 " + seconds + "s");
                    break;
                case 1:
                    counting = false;
                    getVerifyView.setEnabled(true);
                    getVerifyView.setText("获取验证码");
                    getVerifyView.setTextColor(ContextCompat.getColor(ModPhone1Activity.this, R.color.common_theme_red));
                    break;
            }
        }
    });

    /**
     * Disabling the button before starting the thread stops another tap from starting a parallel
     * countdown.
     */
    private void startCountdown() {
        counting = true;
        getVerifyView.setEnabled(false);
        getVerifyView.setTextColor(ContextCompat.getColor(ModPhone1Activity.this, R.color.common_text_gray));
        new Thread() {
            @Override
            public void run() {
                // Posts 61 updates from 60 down to 0, one per second, then message 1; if counting
                // goes false earlier, the loop exits after its current sleep and message 1 still
                // follows.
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
        // Lets the countdown thread stop within about a second after the screen is destroyed.
        counting = false;
    }
}
