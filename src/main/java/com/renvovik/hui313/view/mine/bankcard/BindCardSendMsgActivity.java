/*
 * Second step of binding a bank card. It reads the holder's details from the launching intent,
 * sends an SMS code to the card's phone as soon as the page opens, and then submits the details
 * together with the typed code. After a successful submit it shows a non-cancelable dialog and
 * polls the binding state from a background thread. Both background threads, the SMS countdown and
 * the polling loop, only post numbered messages to the handler, which does all view updates. The
 * final polling result in applyState decides whether the page checks ID-photo verification and
 * finishes with RESULT_OK, or finishes with a failure toast.
 */
package com.renvovik.hui313.view.mine.bankcard;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.PhoneUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.handler.MessageCallback;
import com.renvovik.hui313.utils.handler.WeakHandler;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.AlertDialogBuilder;
import com.renvovik.hui313.widget.dialog.DialogFactory;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import com.lzy.okgo.request.base.Request;

/**
 * 银行卡绑定，验证手机号
 */
public class BindCardSendMsgActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backLayout;

    private TextView phoneView, getVerifyView;
    private EditText verifyEdit;

    private TextView nextView;


    /**
     * Filled in initData from the intent extras and sent unchanged by submitBind; phone is also
     * the number used for every SMS request.
     */
    private String realName, idCardNo, cardNo, phone;
    private String provinceId, cityId;

    /**
     * Both fields are created by showLoadingDialog2, which runs only after a successful submit, so
     * handler cases 2 and 4 and checkIdCardVerified depend on that order.
     */
    private Dialog loadingDialog;
    private TextView progressText;

    /**
     * True from startCountdown until handler case 1; the countdown thread checks it once a second,
     * so clearing it ends the loop early.
     */
    private boolean sendingCode = false; // 是否正在发送验证码

    /**
     * Set true in startStatePolling and cleared by checkBindState once the server reports success
     * or failure, which makes the polling thread stop and send message 4 early.
     */
    private boolean polling = false; // 是否正在请求绑定状态


    /**
     * Server state 1 maps to 0 here and server state 2 maps to 1; it stays -1 when the whole
     * polling run only sees pending answers or failed queries.
     */
    private int applyState = -1; // 0成功，1失败


    /**
     * Message codes: 0 is a countdown tick with seconds left in arg1, 1 ends the countdown, 2 is a
     * polling tick with seconds left in arg1, 3 asks for a state query with the card number in
     * obj, and 4 ends polling.
     */
    private WeakHandler handler = new WeakHandler(this, new MessageCallback() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    int time = msg.arg1;
                    // For example, arg1 = 60 shows "重新获取 60s".
                    getVerifyView.setText("重新获取 " + time + "s");
                    break;
                case 1:// 倒计时结束
                    // Clearing the flag here means a later startCountdown can run again after the
                    // button is re-enabled.
                    sendingCode = false;
                    getVerifyView.setEnabled(true);
                    getVerifyView.setText("获取验证码");
                    getVerifyView.setTextColor(ContextCompat.getColor(BindCardSendMsgActivity.this, R.color.common_theme_red)); // 设置为红色
                    break;
                case 2:
                    int pollingTime = msg.arg1;
                    progressText.setText("正在绑定，请稍后" + pollingTime + "s");
                    break;
                case 3: // 轮询绑定状态，查看是否申请通过
                    // Each message starts one asynchronous request; its answer only changes
                    // polling and applyState, and it does not touch views.
                    checkBindState((String) msg.obj);
                    break;
                case 4: // 轮询结束
                    // Reads whatever applyState holds when message 4 is handled, after the polling
                    // thread has finished.
                    if (applyState == 0) {
                        progressText.setText("加载中...");

                        checkIdCardVerified(); // 绑定成功
                    } else if (applyState == 1) { // 申请失败了
                        loadingDialog.dismiss();
                        ToastUtils.showLong(BindCardSendMsgActivity.this, "绑定失败");
                        finish();
                    } else {  // 什么都不是，结束啦
                        loadingDialog.dismiss();
                        ToastUtils.showLong(BindCardSendMsgActivity.this, "抱歉，审核可能延迟，请稍后查询");
                        finish();
                    }

                    break;
            }
        }
    });


    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_card_send_msg;
    }

    @Override
    protected void initView() {
        // 沉浸状态栏
        setStatusBarColor(ContextCompat.getColor(BindCardSendMsgActivity.this, R.color.common_theme_black), // 标题栏颜色
                ContextCompat.getColor(BindCardSendMsgActivity.this, R.color.white),// 状态栏颜色
                true); // 状态栏字体黑色


        setTitleBar("验证手机号", true);

        // 绑定控件
        backLayout = (LinearLayout) findViewById(R.id.lLayout_back); // 返回键
        phoneView = (TextView) findViewById(R.id.txt_phone); // 手机号
        getVerifyView = (TextView) findViewById(R.id.txt_get_verify); // 获取验证码
        nextView = (TextView) findViewById(R.id.txt_next); // 下一步

        verifyEdit = (EditText) findViewById(R.id.edit_verify); // 验证码
    }

    @Override
    protected void initListeners() {
        backLayout.setOnClickListener(this);
        getVerifyView.setOnClickListener(this);
        nextView.setOnClickListener(this);

        verifyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // "Next" is enabled only while the code field holds at least one character;
                // clearing the field disables it again.
                if (s.length() <= 0) {
                    nextView.setEnabled(false);
                } else {
                    nextView.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The extras are expected to be present; the province id is read from the key
        // "provenceId".
        Bundle bundle = getIntent().getExtras();
        realName = bundle.getString("name");
        idCardNo = bundle.getString("idCardNo");
        cardNo = bundle.getString("cardNo");
        phone = bundle.getString("phone");
        provinceId = bundle.getString("provenceId");
        cityId = bundle.getString("cityId");

        // 设置手机号
        phoneView.setText(PhoneUtils.formatPhone(phone));

        // Sending the code on open starts the 60-second countdown when the server accepts the
        // request.
        sendSmsCode(phone); // 发送验证码
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lLayout_back: // 返回键
                showExitDialog();
                break;
            case R.id.txt_next: // 下一步
                submitBind();
                break;
            case R.id.txt_get_verify: // 获取验证码
                // The button is disabled during the countdown, so this path runs again only after
                // handler case 1 re-enables it.
                sendSmsCode(phone);
                break;
        }
    }


    /**
     * 绑定银行卡
     */
    private void submitBind() {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone); // 银行预留手机号
        params.put("realName", realName); // 真实姓名
        params.put("idcard", idCardNo); // 身份证号
        params.put("provinceId", provinceId); // 省级id
        params.put("cityId", cityId); // 市级id

        params.put("cardNo", cardNo); // 银行卡号

        // The typed code is trimmed, so leading and trailing spaces are not sent.
        params.put("code", verifyEdit.getText().toString().trim()); // 验证码

        HttpUtils.post(this, "绑定银行卡", "https://app.service.example/merchant/app/personal/card/create", params, new StringCallback() {

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();

                String result = response.body();
                LogUtils.info("绑定银行卡返回结果：" + result);

                ResultInfo resultInfo = HttpUtils.parseResult(BindCardSendMsgActivity.this, result, false);
                // On failure the toast shows the server message, or "目前无法绑定" when that message is
                // empty, and the page stays open so the user can retry.
                if (!resultInfo.isOK()) { // 绑定失败
                    String msg;
                    if (StringUtils.isEmpty(resultInfo.getErrorMsg())) {
                        msg = "目前无法绑定";
                    } else {
                        msg = resultInfo.getErrorMsg();
                    }
                    ToastUtils.showLong(BindCardSendMsgActivity.this, msg);
                    return;
                }

                // The dialog must exist before polling starts, because message 2 writes to
                // progressText and message 4 dismisses loadingDialog.
                showLoadingDialog2(); // 开始轮询结果

                // Polling queries the card number received from the intent, not a value returned
                // by this response.
                startStatePolling(cardNo);
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Inflates the status view and keeps a reference to its text so handler case 2 can write the
     * countdown into it. The dialog cannot be cancelled, so only handler case 4 or
     * checkIdCardVerified close it.
     */
    private void showLoadingDialog2() {
        View view = getLayoutInflater().inflate(R.layout.view_dialog_bind_card_check_status, null);

        progressText = view.findViewById(R.id.txt_pro_msg);

        loadingDialog = DialogFactory.createViewDialog(BindCardSendMsgActivity.this, view, 0, 0);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * 检查绑定状态
     */
    private void checkBindState(String cardNo) {
        Map<String, String> params = new HashMap<>();

        params.put("cardNo", cardNo); // 银行卡号

        HttpUtils.get(this, "检查银行卡绑定状态", "https://app.service.example/merchant/app/personal/card/state", params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {

                String result = response.body();
                LogUtils.info("检查银行卡绑定状态返回结果：" + result);

                ResultInfo resultInfo = HttpUtils.parseResult(BindCardSendMsgActivity.this, result, false);
                // A failed query changes nothing, and polling goes on to the next scheduled query.
                if (!resultInfo.isOK()) { // 查询失败
                    return;
                }


                try {
                    JSONObject jsonObject = new JSONObject(resultInfo.getData());
                    // A missing state gives -1, which, like 0, leaves polling running.
                    int state = jsonObject.optInt("state", -1); // 0申请中，1成功，2失败

                    if (state == 0) { // 申请中
                        LogUtils.debug("申请中，继续等待下次请求");
                    } else if (state == 2) { // 申请失败
                        LogUtils.debug("申请失败，停止请求");
                        polling = false; // 结束轮询
                        applyState = 1;
                    } else if (state == 1) { // 申请成功
                        LogUtils.debug("申请成功，停止请求");
                        polling = false; // 结束轮询
                        applyState = 0;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });

    }


    /**
     * 向银行卡绑定的手机号发送验证码
     */
    private void sendSmsCode(String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("type", "4");

        HttpUtils.get(this, "获取验证码", "https://app.service.example/merchant/app/public/h5/smscode/get", params, new StringCallback() {

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();

                String result = response.body();
                LogUtils.info("获取验证码返回结果：" + result);

                ResultInfo resultInfo = HttpUtils.parseResult(BindCardSendMsgActivity.this, result, false);
                // When sending fails, no countdown starts and the button stays enabled.
                if (!resultInfo.isOK()) { // 发送失败
                    String msg;
                    if (StringUtils.isEmpty(resultInfo.getErrorMsg())) {
                        msg = "发送失败";
                    } else {
                        msg = resultInfo.getErrorMsg();
                    }
                    ToastUtils.show(BindCardSendMsgActivity.this, msg);
                    return;
                }

                // 开始倒计时
                startCountdown();
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * 开始轮询请求
     */
    private void startStatePolling(final String cardNo) {
        // The flag is set before the thread starts, so the first loop check sees true.
        polling = true; // 标识开始轮询

        new Thread() {
            @Override
            public void run() {
                int s = 30;
                // Counts from 30 down to 0, which is 31 ticks of about one second each.
                for (int i = s; i >= 0; i--) {
                    if (!polling) {
                        break;
                    }

                    Message message = handler.obtainMessage(2);
                    message.arg1 = i;
                    handler.sendMessage(message);

                    SystemClock.sleep(1000); // 休眠1秒

                    // 按下一秒的剩余时间判断是否查询
                    if ((i - 1) % 3 == 0) {
                        Message message2 = handler.obtainMessage(3);
                        message2.obj = cardNo;
                        handler.sendMessage(message2);
                    }
                }
                // Sent whether the loop ran out or stopped early, so handler case 4 runs once for
                // each polling run.
                handler.sendEmptyMessage(4);
            }
        }.start();
    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        // The countdown stays active until handler case 1 clears this flag and re-enables the
        // button.
        sendingCode = true;
        getVerifyView.setEnabled(false); // 禁用
        getVerifyView.setTextColor(ContextCompat.getColor(this, R.color.common_text_gray)); // 设置为灰色

        new Thread() {
            @Override
            public void run() {
                // Counts from 60 down to 0, which is 61 ticks of about one second each.
                int s = 60;
                for (int i = s; i >= 0; i--) {
                    if (!sendingCode) { // 终止倒计时
                        break;
                    }
                    Message message = handler.obtainMessage(0);
                    message.arg1 = i;
                    handler.sendMessage(message);
                    SystemClock.sleep(1000); // 休眠1秒
                }
                // Sent even when the loop stopped early, so the button is always restored.
                handler.sendEmptyMessage(1);
            }
        }.start();
    }


    /**
     * 判断是否身份证照已经通过验证
     */
    private void checkIdCardVerified() {
        // Runs only after polling has confirmed the binding, and sends no parameters.
        HttpUtils.post(this, "检查是否已经验证身份证照片", "https://app.service.example/merchant/app/personal/idcardimg/state", null, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {

                loadingDialog.dismiss();

                String result = response.body();
                LogUtils.info("检查是否已经验证身份证照片返回结果：" + result);

                ResultInfo resultInfo = HttpUtils.parseResult(BindCardSendMsgActivity.this, result, false);

                // A failed check still counts as a successful binding, because the card is already
                // bound.
                if (!resultInfo.isOK()) {
                    onBindSuccess();

                    return;
                }

                // Data "1" means the ID photo is already verified; any other value opens
                // IdcardCheckActivity before this page finishes.
                if ("1".equals(resultInfo.getData())) {
                    // 已经验证过身份证照片
                } else { // 还没验证身份证照片
                    Intent intent = new Intent(BindCardSendMsgActivity.this, IdcardCheckActivity.class);
                    startActivity(intent);
                }

                onBindSuccess();

            }

            @Override
            public void onError(Response<String> response) {
                loadingDialog.dismiss();

                // A network error here also ends in success, for the same reason as a failed
                // check.
                onBindSuccess();
            }
        });
    }


    private void onBindSuccess() {
        ToastUtils.showLong(this, "绑定成功");
        // Lets the caller know the card was bound, for example so it can reload its card list.
        setResult(RESULT_OK);
        finish();
    }


    /**
     * "确定" closes the page without setting a result; "取消" only dismisses the dialog.
     */
    private void showExitDialog() {
        new AlertDialogBuilder(this)
                .setMessage("确定要退出吗？", true)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the hardware back key through the same confirmation as the title bar's back
        // button, and returns true so the default finish does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        // Only back is consumed; every other key goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }

}
