/*
 * Collects a name, a phone number and an SMS code to apply for one product, whose id comes from
 * the starting intent. Asking for a code checks the phone number and sends a GET. On success it
 * starts a worker thread that posts one tick per second to countdownHandler, which relabels the
 * send button and finally enables it again. Submitting checks all three fields and posts them with
 * the account number and product id. On success a dialog that cannot be cancelled opens the
 * returned page with the token added and closes this screen. The worker thread, the handler and
 * onDestroy share countingDown, and clearing it stops the loop early.
 */
package com.renvovik.hui313.view.home.loan;

import android.os.Bundle;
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
import com.renvovik.hui313.utils.PhoneUtils2;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.utils.handler.MessageCallback;
import com.renvovik.hui313.utils.handler.WeakHandler;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.AlertDialogBuilder;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * 代办产品-申请页面
 */
public class LoanProductApplyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each clear button is shown only while its field holds text, under the control of the
     * watchers set up in initListeners.
     */
    private LinearLayout clearPhoneLayout,      // 清除手机号
            clearVerifyLayout,                  // 清除验证码
            clearNameLayout;                    // 清除姓名
    private EditText phoneEdit,                 // 手机号
            nameEdit,                           // 姓名
            verifyEdit;                         // 验证码
    private TextView getVerifyTxt,              // 获取验证码
            applyTxt;                           // 申请
    /**
     * Read from the intent in initData and sent unchanged with the application; it stays null if
     * the extra is absent.
     */
    private String productId;                   // 产品id
    /**
     * Set to true by startCountdown and to false by the handler's end message or by onDestroy; the
     * worker thread checks it again before each tick.
     */
    private boolean countingDown;               // 判断是否在倒计时，若已退出界面则终止倒计时

    @Override
    protected int getLayoutId() {
        return R.layout.activity_loan_product_apply;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("订单申请", true);

        phoneEdit = findViewById(R.id.edit_phone);
        nameEdit = findViewById(R.id.edit_name);
        verifyEdit = findViewById(R.id.edit_verify);
        clearPhoneLayout = findViewById(R.id.lLayout_clear_phone);
        clearVerifyLayout = findViewById(R.id.lLayout_clear_verify);
        clearNameLayout = findViewById(R.id.lLayout_clear_name);
        getVerifyTxt = findViewById(R.id.txt_get_verify);
        applyTxt = findViewById(R.id.txt_apply);
    }

    @Override
    protected void initListeners() {
        getVerifyTxt.setOnClickListener(this);
        applyTxt.setOnClickListener(this);
        clearPhoneLayout.setOnClickListener(this);
        clearVerifyLayout.setOnClickListener(this);
        clearNameLayout.setOnClickListener(this);

        // All three watchers follow one rule: after any edit, show the field's clear button when
        // the text is non-empty and hide it otherwise. setText("") from a clear button also fires
        // the watcher, so the button hides itself.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearNameLayout.setVisibility(View.VISIBLE);
                } else {
                    clearNameLayout.setVisibility(View.GONE);
                }
            }
        });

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
                if (s.length() > 0) {
                    clearVerifyLayout.setVisibility(View.VISIBLE);
                } else {
                    clearVerifyLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void initData() {
        productId = getIntent().getStringExtra("productId");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 获取验证码
            case R.id.txt_get_verify: {
                requestVerifyCode();
                break;
            }
            // 申请
            case R.id.txt_apply: {
                submitApply();
                break;
            }
            // 清除手机号
            case R.id.lLayout_clear_phone: {
                phoneEdit.setText("");
                break;
            }
            // 清除验证码
            case R.id.lLayout_clear_verify: {
                verifyEdit.setText("");
                break;
            }
            // 清除姓名
            case R.id.lLayout_clear_name: {
                nameEdit.setText("");
                break;
            }
        }
    }

    /**
     * 申请
     */
    private void submitApply() {
        // All three inputs are trimmed, so an entry made only of spaces counts as empty.
        String userPhone = phoneEdit.getText().toString().trim();
        String realName = nameEdit.getText().toString().trim();
        String code = verifyEdit.getText().toString().trim();

        // The checks run name, then phone, then code, and only the first failure is shown as a
        // toast; no request is sent until all three pass.
        if (StringUtils.isEmpty(realName)) {
            ToastUtils.show(this, "请输入真实姓名");
            return;
        }
        // The empty check runs first, and StringUtils.isPhoneNumber then decides which formats are
        // accepted.
        if (StringUtils.isEmpty(userPhone) || !StringUtils.isPhoneNumber(userPhone)) {
            ToastUtils.show(this, "请输入正确的手机号");
            return;
        }
        if (StringUtils.isEmpty(code)) {
            ToastUtils.show(this, "请输入验证码");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("userPhone", userPhone);
        params.put("realName", realName);
        // accountNo comes from the stored session user, so a user must be present in UserSession
        // before this screen submits.
        params.put("accountNo", UserSession.getUser(this).getAccountNo());
        params.put("productId", productId);
        params.put("code", code);
        HttpUtils.post(this, "申请产品", "https://app.merchant.example/merchant/h5/public/xjloan/apply", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();
                String body = response.body();
                LogUtils.info("申请产品返回结果：" + body);

                ResultInfo resultInfo = HttpUtils.parseResult(LoanProductApplyActivity.this, body, false);
                if (!resultInfo.isOK()) {
                    // Passes the server's error message and 暂时无法申请 to HttpUtils.showErrorMsg, then
                    // stays on the form so the user can retry.
                    HttpUtils.showErrorMsg(LoanProductApplyActivity.this, resultInfo.getErrorMsg(), "暂时无法申请");
                    return;
                }
                // The returned data is taken as the address of the order page and captured as
                // final so the dialog's button can use it.
                final String data = resultInfo.getData();
                // Because the dialog cannot be cancelled, the confirm button is its only exit;
                // that button opens the page and then finishes this screen, so Back does not
                // return to the filled form.
                new AlertDialogBuilder(LoanProductApplyActivity.this)
                        .setMessage("申请成功", true)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("title", "详情");
                                bundle.putString("url", UserSession.buildUrlWithToken(LoanProductApplyActivity.this, data));
                                PhoneUtils2.startWebActivity(LoanProductApplyActivity.this, bundle);
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * 获取验证码
     */
    private void requestVerifyCode() {
        String phone = phoneEdit.getText().toString().trim();
        // The same phone check as in submitApply, so a code is never requested for a number that
        // submitApply would reject.
        if (StringUtils.isEmpty(phone) || !StringUtils.isPhoneNumber(phone)) {
            ToastUtils.show(this, "请输入正确的手机号");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("type", "6");
        HttpUtils.get(this, "获取验证码", "https://app.merchant.example/merchant/app/public/h5/smscode/get", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();
                String body = response.body();
                LogUtils.info("获取验证码返回结果：" + body);

                ResultInfo resultInfo = HttpUtils.parseResult(LoanProductApplyActivity.this, body, false);
                if (!resultInfo.isOK()) {
                    // Falls back to 发送失败 when the server sends an empty error message.
                    String errorMsg = StringUtils.isEmpty(resultInfo.getErrorMsg()) ? "发送失败" : resultInfo.getErrorMsg();
                    ToastUtils.show(LoanProductApplyActivity.this, errorMsg);
                    return;
                }
                new AlertDialogBuilder(LoanProductApplyActivity.this)
                        .setMessage("验证码已发送至\n\n" + phone, true)
                        .setPositiveButton("确定", null)
                        .show();
                // The countdown starts only after a successful send; after a failure or a network
                // error the button stays enabled for another try.
                startCountdown();
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        countingDown = true;
        // The button is disabled at once on the main thread, before the first tick arrives, so a
        // second tap cannot start a second thread.
        getVerifyTxt.setEnabled(false);
        getVerifyTxt.setTextColor(ContextCompat.getColor(LoanProductApplyActivity.this, R.color.common_text_gray));
        new Thread() {
            @Override
            public void run() {
                // The ticks run 60, 59, … 0, which is 61 messages about one second apart; after 0
                // the counter becomes -1 and the loop ends. If countingDown turns false in the
                // meantime, the loop exits at its next check, up to one second later.
                int second = 60;
                while (second >= 0 && countingDown) {
                    // The worker thread never touches the views; each value goes through
                    // countdownHandler as what 0, with the seconds in arg1.
                    Message message = countdownHandler.obtainMessage(0);
                    message.arg1 = second;
                    countdownHandler.sendMessage(message);
                    second--;
                    SystemClock.sleep(1000);
                }
                // The end message is sent after a full count and after an early stop alike, so the
                // button is restored whenever the loop ends.
                countdownHandler.sendEmptyMessage(1);
            }
        }.start();
    }

    /**
     * what 0 writes the remaining seconds into the button label; what 1 clears the flag and
     * restores the button's enabled state, text and colour; any other code is ignored.
     */
    private WeakHandler countdownHandler = new WeakHandler(this, new MessageCallback() {
        @Override
        public void handleMessage(Message msg) {
            int seconds;
            switch (msg.what) {
                case 0:         // 倒计时过程
                    seconds = msg.arg1;
                    getVerifyTxt.setText("重新获取 " + seconds + "s");
                    break;
                case 1:         // 倒计时结束
                    countingDown = false;
                    getVerifyTxt.setEnabled(true);
                    getVerifyTxt.setText("发送验证码");
                    getVerifyTxt.setTextColor(ContextCompat.getColor(LoanProductApplyActivity.this, R.color.common_theme_red));
                    break;
            }
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag makes the worker thread leave its loop within about one second of the
        // screen being destroyed; it still sends its end message to countdownHandler after that.
        countingDown = false;
    }

}
