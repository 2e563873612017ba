/*
 * Lets the user claim a terminal for one business: it collects a name, a province/city/county and
 * a detailed address, then creates an order and, when a deposit is due, pays it with Alipay or
 * WeChat. Loading runs as a chain. loadBankCards starts loadUserInfo, which starts loadDeposit,
 * and each step runs only after the previous response parses as OK. The hasBankCards and deposit
 * fields carry results forward along that chain. Payment runs submitApply, then loadPayModes,
 * showPayModeDialog and requestPay, and finally hands off to Alipay on a worker thread or to
 * WeChat. The Alipay result comes back through payHandler and the WeChat result through a local
 * broadcast. Both success paths end in goToSuccess.
 */
package com.renvovik.hui313.view.home.merchant;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.AddrResult;
import com.renvovik.hui313.entity.BankCard;
import com.renvovik.hui313.entity.PayMode;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.UserExt;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.utils.handler.MessageCallback;
import com.renvovik.hui313.utils.handler.WeakHandler;
import com.renvovik.hui313.utils.weixin.WxConfig;
import com.renvovik.hui313.utils.alipay.AlipayResult;
import com.renvovik.hui313.view.adapter.PayModeAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.AddressPickerDialog;
import com.renvovik.hui313.widget.dialog.DialogFactory;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述: 终端申领
 *
 */
public class MerchantTerminalApplyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Views looked up in initView. The click listeners and text watchers that use them are
     * attached in initListeners.
     */
    private TextView payButton, areaText, depositText, depositTipText;
    private LinearLayout clearAddrLayout, clearNameLayout, loadingLayout;
    private EditText addressEdit, nameEdit, phoneEdit;

    /**
     * Taken from the intent extra "bizName". It is used in the page title and in the deposit tip
     * text.
     */
    private String bizName; // 业务名称

    // 存放省市区名称
    private String provinceName = "",
            cityName = "",
            countyName = "";

    /**
     * Filled by submitApply from the order-creation response, and only when a deposit is due.
     * requestPay sends it as the order to pay.
     */
    private String orderNo = ""; // 订单号
    /**
     * Sent as the "num" parameter. Because it is final, every order carries the string "1".
     */
    private final int applyType = 1;
    /**
     * Stays 0 until loadDeposit receives a positive amount. submitApply compares it with exactly 0
     * to decide whether to skip payment, and requestPay sends it as the money amount.
     */
    private double deposit = 0; // 押金
    /**
     * Set by loadBankCards before it calls loadUserInfo, so it is already known when loadUserInfo
     * decides whether to lock the name field.
     */
    private boolean hasBankCards = false; // 是否有已绑银行卡

    /**
     * Read from the intent extra "bussineId". It is sent with both the deposit query and the order
     * creation.
     */
    private String businessId; // 业务ID

    @Override
    protected int getLayoutId() {
        return R.layout.activity_merchant_terminal_apply;
    }

    @Override
    protected void initView() {
        // Colors the status bar with the theme black and white. The final true is passed through
        // to BaseActivity.
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);

        payButton = findViewById(R.id.txt_pay);
        areaText = findViewById(R.id.txt_area);
        depositText = findViewById(R.id.txt_deposit);
        depositTipText = findViewById(R.id.txt_deposit_tip);
        addressEdit = findViewById(R.id.edit_addr);
        nameEdit = findViewById(R.id.edit_name);
        phoneEdit = findViewById(R.id.edit_phone);
        clearAddrLayout = findViewById(R.id.lLayout_clear_addr);
        clearNameLayout = findViewById(R.id.lLayout_clear_name);
        loadingLayout = findViewById(R.id.lLayout_loading);
    }

    @Override
    protected void initListeners() {
        payButton.setOnClickListener(this);
        areaText.setOnClickListener(this);
        clearAddrLayout.setOnClickListener(this);
        clearNameLayout.setOnClickListener(this);

        // Shows the name's clear button only while the field has text. Setting the text from code,
        // as the clear button and the prefill do, also fires this watcher.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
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

        // Same rule for the address field: its clear button is visible only while the field is
        // non-empty.
        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearAddrLayout.setVisibility(View.VISIBLE);
                } else {
                    clearAddrLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The extra key is spelled "bussineId". MerchantTerminalApplyDescActivity puts the same
        // key, so both places must change together.
        businessId = getIntent().getStringExtra("bussineId");
        bizName = getIntent().getStringExtra("bizName");
        setTitleBar(bizName + "申领", true);

        // Listens on the local broadcast action "wxPayResultReceiver", which carries the WeChat
        // payment result. The receiver is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter("wxPayResultReceiver");
        LocalBroadcastManager.getInstance(this).registerReceiver(payResultReceiver, intentFilter);
    }

    @Override
    protected void loadData() {
        // Starts the loading chain. The deposit amount is known only once all three requests have
        // returned OK.
        loadBankCards();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Emptying the field fires its watcher, which hides this clear button again.
            case R.id.lLayout_clear_addr: // 清除详细地址
                addressEdit.setText("");
                addressEdit.clearFocus();
                NetworkUtils.hideKeyboard(this, v);
                break;

            case R.id.lLayout_clear_name: // 清除姓名
                nameEdit.setText("");
                nameEdit.clearFocus();
                NetworkUtils.hideKeyboard(this, v);
                break;

            case R.id.txt_area: // 选择省市区
                NetworkUtils.hideKeyboard(this, v);
                // A picked area overwrites all three stored names, including any values prefilled
                // by loadUserInfo, and shows them in the label separated by spaces.
                new AddressPickerDialog(this, new AddressPickerDialog.AddressSelectedListener() {
                    @Override
                    public void onAddressSelected(AddrResult result) {
                        provinceName = result.getProvinceName();
                        cityName = result.getCityName();
                        countyName = result.getCountyName();
                        areaText.setText(provinceName + " " + cityName + " " + countyName);
                    }
                }).show();
                break;

            case R.id.txt_pay: // 点击支付
                // 检测参数
                if (StringUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    ToastUtils.show(this, "请输入姓名");
                    return;
                } else if (StringUtils.isEmpty(areaText.getText().toString())) {
                    ToastUtils.show(this, "请选择省市区");
                    return;
                } else if (StringUtils.isEmpty(addressEdit.getText().toString().trim())) {
                    ToastUtils.show(this, "请输入详细地址");
                    return;
                }

                NetworkUtils.hideKeyboard(this, v);
                submitApply(); // 提交申请
                break;
        }
    }

    /**
     * 加载银行卡列表
     */
    private void loadBankCards() {
        // Only the first page of up to 10 cards is requested, because the result is used only to
        // tell whether any card exists.
        Map<String, String> params = new HashMap<>();
        params.put("pageNum", "1");
        params.put("pageSize", "10");
        HttpUtils.get(this, "银行卡列表", "https://app.example/merchant/app/personal/card/list", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // The loading overlay appears here. On success it stays up until loadDeposit
                // receives a non-negative deposit.
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Response<String> response) {
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                LogUtils.info("银行卡列表返回结果：" + result);
                ResultInfo resultInfo = HttpUtils.parseResult(MerchantTerminalApplyActivity.this, result, false);
                if (resultInfo.isOK()) {
                    JSONObject jsonObject = JsonUtils.toJsonObject(resultInfo.getData());
                    if (jsonObject == null)
                        return;

                    String bankcardJson = jsonObject.optString("list");
                    List<BankCard> bankCardList = JsonUtils.toList(bankcardJson, BankCard[].class);
                    // Any card in the list marks the user as having a bound card. An empty list
                    // leaves hasBankCards false.
                    if (!StringUtils.isEmpty(bankCardList)) {
                        hasBankCards = true;
                    }

                    // Continues the chain whether or not cards were found, but only when the
                    // response parsed as OK.
                    loadUserInfo();
                }
            }
        });
    }

    /**
     * 加载用户扩展信息
     */
    private void loadUserInfo() {
        HttpUtils.get(this, "用户扩展信息", "https://app.example/merchant/app/personal/pinfo/get", null, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                LogUtils.debug("用户扩展信息返回结果：" + result);
                ResultInfo resultInfo = HttpUtils.parseResult(MerchantTerminalApplyActivity.this, result, false);
                if (resultInfo.isOK()) {
                    UserExt userExt = JsonUtils.fromJson(resultInfo.getData(), UserExt.class);
                    if (userExt == null) {
                        return;
                    }

                    // The phone is always copied from the profile. It is displayed only and is not
                    // sent by submitApply.
                    phoneEdit.setText(userExt.getPhone());
                    if (!StringUtils.isEmpty(userExt.getRealName())) {
                        nameEdit.setText(userExt.getRealName());
                        // The name is locked only when the profile has a real name and the user
                        // has a bound card. Otherwise it stays editable.
                        if (hasBankCards) {
                            nameEdit.setEnabled(false);
                            clearNameLayout.setVisibility(View.GONE);
                        }
                    }

                    // Each profile value replaces the stored name only when it is non-empty, so
                    // empty profile fields keep whatever is already stored.
                    if (!StringUtils.isEmpty(userExt.getProvenceName())) {
                        provinceName = userExt.getProvenceName();
                    }
                    if (!StringUtils.isEmpty(userExt.getCityName())) {
                        cityName = userExt.getCityName();
                    }
                    if (!StringUtils.isEmpty(userExt.getAreaName())) {
                        countyName = userExt.getAreaName();
                    }

                    // The label is set when any of the three parts is non-empty. For example,
                    // province "P" with an empty city and county gives "P" followed by two spaces,
                    // which already passes the area check in onClick.
                    if (!StringUtils.isEmpty(provinceName) || !StringUtils.isEmpty(cityName) || !StringUtils.isEmpty(countyName)) {
                        areaText.setText(provinceName + " " + cityName + " " + countyName);
                    }

                    if (!StringUtils.isEmpty(userExt.getAddress())) {
                        addressEdit.setText(userExt.getAddress());
                    }

                    // The deposit is fetched last. It decides the pay button's wording and whether
                    // submitApply will ask for payment.
                    loadDeposit();
                }
            }
        });
    }

    /**
     * 获取押金
     */
    private void loadDeposit() {
        Map<String, String> params = new HashMap<>();
        params.put("bussineId", businessId);
        HttpUtils.get(this, "申请押金", "https://app.example/merchant/app/terminal/apply/price", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                LogUtils.info("申请押金返回结果：" + result);
                ResultInfo resultInfo = HttpUtils.parseResult(MerchantTerminalApplyActivity.this, result, false);
                if (resultInfo.isOK()) {
                    JSONObject jsonObject = JsonUtils.toJsonObject(resultInfo.getData());
                    if (jsonObject == null)
                        return;
                    // A missing "deposit" key gives the default -1. Only a non-negative value
                    // hides the loading overlay and updates the button and labels.
                    double deposit = jsonObject.optDouble("deposit", -1);
                    if (deposit >= 0) {
                        loadingLayout.setVisibility(View.GONE);

                        // A positive amount is stored in the field and shown through
                        // NumberUtils.format with 2 as the precision argument, followed by "元". A
                        // zero amount leaves the field at 0 and switches to the no-deposit
                        // wording.
                        if (deposit > 0) { // 有押金
                            MerchantTerminalApplyActivity.this.deposit = deposit;
                            payButton.setText("去支付");
                            depositTipText.setText("*激活" + bizName + "押金原路返回");
                            depositText.setText(NumberUtils.format(MerchantTerminalApplyActivity.this.deposit, 2) + "元");
                        } else { // 无押金
                            payButton.setText("确认并提交");
                            depositText.setText("无押金");
                            depositTipText.setText("*无押金不需交费");
                        }
                    }
                }
            }
        });
    }

    /**
     * 提交申请
     */
    private void submitApply() {
        Map<String, String> params = new HashMap<>();
        // Concatenating with an empty string turns the int into text, giving "1".
        params.put("num", applyType + "");
        params.put("provinceName", provinceName);
        params.put("cityName", cityName);
        params.put("areaName", countyName);
        params.put("address", addressEdit.getText().toString().trim());
        params.put("realName", nameEdit.getText().toString().trim());
        // The order type is always sent as "0".
        params.put("type", "0");
        params.put("bussineId", businessId);
        HttpUtils.post(this, "申请下单", "https://app.example/merchant/app/terminal/spreader/apply/create", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // This progress dialog stays open on the deposit path while loadPayModes runs.
                // Every early exit below dismisses it first.
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                LogUtils.info("申请下单返回结果：" + result);
                ResultInfo resultInfo = HttpUtils.parseResult(MerchantTerminalApplyActivity.this, result, false);
                if (resultInfo.isOK()) { // 申请成功
                    // An exact comparison is enough because the deposit is either still 0 or the
                    // positive amount that loadDeposit stored.
                    if (deposit == 0) { // 如果无押金，则到成功页面
                        dismissProgressDialog();
                        goToSuccess();
                    } else { // 如果有押金，则调到支付选择弹框
                        JSONObject jsonObject = JsonUtils.toJsonObject(resultInfo.getData());
                        if (jsonObject == null) {
                            dismissProgressDialog();
                            ToastUtils.showLong(MerchantTerminalApplyActivity.this, "目前无法申请");
                            return;
                        }
                        // Kept in the field so that requestPay can send it after the user picks a
                        // payment method.
                        orderNo = jsonObject.optString("orderNo");
                        if (StringUtils.isEmpty(orderNo)) {
                            dismissProgressDialog();
                            ToastUtils.showLong(MerchantTerminalApplyActivity.this, "目前无法申请");
                            return;
                        }

                        // The progress dialog is not dismissed here. loadPayModes shows it again
                        // and dismisses it when its own response arrives.
                        loadPayModes(); // 加载支付方式
                    }
                } else {
                    dismissProgressDialog();
                    HttpUtils.showErrorMsg(MerchantTerminalApplyActivity.this, resultInfo.getErrorMsg(), "目前无法申请");
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * 获取支付方式列表
     */
    private void loadPayModes() {
        Map<String, String> params = new HashMap<>();
        // Fetches the public config entry with this key and reads it as a list of payment methods.
        params.put("key", "com.hmt.pay.method");
        HttpUtils.get(this, "支付方式列表", "https://app.example/merchant/app/public/config/get", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();
                String result = response.body();
                LogUtils.info("支付方式列表返回结果：" + result);
                ResultInfo resultInfo = HttpUtils.parseResult(MerchantTerminalApplyActivity.this, result, false);
                if (resultInfo.isOK()) {
                    List<PayMode> payModes = JsonUtils.toList(resultInfo.getData(), PayMode[].class);
                    // An empty list shows no dialog and no message. The progress dialog has
                    // already been dismissed at this point.
                    if (!StringUtils.isEmpty(payModes)) {
                        showPayModeDialog(payModes); // 显示支付方式选择弹框
                    }
                } else {
                    HttpUtils.showErrorMsg(MerchantTerminalApplyActivity.this, resultInfo.getErrorMsg(), "抱歉，目前无法支付");
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
            }
        });
    }

    private Dialog payModeDialog;
    private RecyclerView payModeList;

    /**
     * 选择是支付宝还是微信支付
     */
    private void showPayModeDialog(List<PayMode> payModes) {
        // The dialog and its RecyclerView are built once and reused. Each call installs a fresh
        // adapter holding the current list.
        if (payModeDialog == null) {
            View view = getLayoutInflater().inflate(R.layout.view_dialog_sdb_apply_pay_mode, null);
            payModeList = view.findViewById(R.id.recyclerview_pay_mode);
            payModeList.setLayoutManager(new LinearLayoutManager(this));
            payModeDialog = DialogFactory.createBottomDialog(this, view, 0, 0);
        }

        PayModeAdapter payModeAdapter = new PayModeAdapter(this, payModes);
        payModeList.setAdapter(payModeAdapter);
        // The listener captures this call's payModes, so the clicked position always indexes the
        // list that the adapter is showing.
        payModeAdapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The dialog closes before the pay request is sent, so a second tap cannot start
                // another request from the same dialog.
                payModeDialog.dismiss();
                requestPay(payModes.get(position).getPayType());
            }
        });
        payModeDialog.show();
    }

    /**
     * 调起支付
     *
     * @param payType 支付方式（1、5支付宝 2、6微信）
     */
    private void requestPay(final int payType) {
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", orderNo);
        // The amount is the double turned into text. For example, a deposit of 99 is sent as
        // "99.0".
        params.put("money", String.valueOf(deposit));
        params.put("payType", String.valueOf(payType));
        HttpUtils.post(this, "支付信息", "https://app.example/merchant/app/public/order/pay", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();
                String result = response.body();
                LogUtils.info("支付信息返回结果：" + result);
                ResultInfo resultInfo = HttpUtils.parseResult(MerchantTerminalApplyActivity.this, result, false);
                if (resultInfo.isOK()) {
                    JSONObject jsonObject = JsonUtils.toJsonObject(resultInfo.getData());
                    if (jsonObject == null) {
                        ToastUtils.show(MerchantTerminalApplyActivity.this, "支付失败");
                        return;
                    }
                    // "obj" holds the provider payload. For Alipay it is passed as-is to payV2;
                    // for WeChat it is parsed as JSON in startWechatPay. A missing key gives an
                    // empty string.
                    String payInfo = jsonObject.optString("obj", "");

                    // Pay types 1 and 5 go to Alipay, and 2 and 6 go to WeChat. Any other type
                    // does nothing after the progress dialog closes.
                    if (payType == 5 || payType == 1) { // 支付宝
                        startAlipay(payInfo);
                    } else if (payType == 6 || payType == 2) { // 微信
                        startWechatPay(payInfo);
                    }
                } else {
                    HttpUtils.showErrorMsg(MerchantTerminalApplyActivity.this, resultInfo.getErrorMsg(), "支付失败");
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
                ToastUtils.show(MerchantTerminalApplyActivity.this, "支付失败");
            }
        });
    }

    /**
     * 开始支付宝支付
     */
    private void startAlipay(final String payInfo) {
        // payV2 waits for the Alipay flow to finish, so it runs on a new thread. Its result map is
        // posted to payHandler to be handled there.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(MerchantTerminalApplyActivity.this);
                Map<String, String> result = alipay.payV2(payInfo, true);
                LogUtils.debug(result.toString());

                // The what value 1 matches the only case that payHandler handles.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        // 在子线程中调起支付宝
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Receives the Alipay result map posted by the pay thread. Messages with any other what value
     * are ignored.
     */
    private WeakHandler payHandler = new WeakHandler(this, new MessageCallback() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 支付结果
                    AlipayResult payResult = new AlipayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();

                    // Only status "9000" counts as success. Every other status, including a
                    // cancel, shows the same failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 支付成功
                        goToSuccess();
                    } else {
                        // 支付失败
                        ToastUtils.show(MerchantTerminalApplyActivity.this, "支付失败");
                    }
                    break;
            }
        }
    });

    /**
     * 开始微信支付
     */
    private void startWechatPay(String payInfo) {
        // If payInfo is not valid JSON, the exception is caught, no request is sent and the user
        // sees a failure toast.
        try {
            // 微信appid
            IWXAPI api = WXAPIFactory.createWXAPI(this, WxConfig.appId, false);
            // The app id is registered before sendReq. The same WxConfig.appId is used both to
            // create the API and to register it.
            api.registerApp(WxConfig.appId);

            // Copies the payload's keys into PayReq. "package" becomes packageValue and "paySign"
            // becomes sign, and optString turns any missing key into an empty string.
            JSONObject data = new JSONObject(payInfo);
            PayReq req = new PayReq();
            req.appId = data.optString("appId");
            req.partnerId = data.optString("partnerId");
            req.prepayId = data.optString("prepayId");
            req.packageValue = data.optString("package");
            req.nonceStr = data.optString("nonceStr");
            req.timeStamp = data.optString("timeStamp");
            req.sign = data.optString("paySign");

            //开始支付
            api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(MerchantTerminalApplyActivity.this, "支付失败");
        }
    }

    /**
     * 接收微信支付结果的广播
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to -1 and so shows the failure toast. Codes other than 0,
            // -1 and -2 produce no message.
            int errCode = intent.getIntExtra("errCode", -1);
            LogUtils.debug("广播接收到微信支付结果" + "errCode:" + errCode);
            switch (errCode) {
                case 0: // 支付成功
                    goToSuccess(); // 跳转到成功页面
                    break;

                case -1: // 支付失败
                    ToastUtils.show(MerchantTerminalApplyActivity.this, "支付失败");
                    break;

                case -2: // 用户取消支付，给出提示
                    ToastUtils.show(MerchantTerminalApplyActivity.this, "支付取消");
                    break;
            }
        }
    };

    /**
     * 跳转到成功页面
     */
    private void goToSuccess() {
        // Opens the success page, then sets result -1, which is Activity.RESULT_OK, so
        // MerchantTerminalApplyDescActivity also closes when this activity finishes.
        Intent intent = new Intent(this, MerchantTerminalApplySuccessActivity.class);
        startActivity(intent);

        setResult(-1);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Balances the registration made in initData, so the WeChat receiver no longer fires once
        // this activity is gone.
        super.onDestroy();
        // 取消微信支付广播注册
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payResultReceiver);
    }
}
