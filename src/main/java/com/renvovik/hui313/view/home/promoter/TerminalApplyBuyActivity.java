/*
 * Confirms and pays for a terminal order. The product and quantity come from the launching Intent,
 * and the total shown is the product's spreader deposit times the quantity. The delivery area and
 * address are prefilled from the user's profile request. Tapping pay checks that there is a
 * province and a non-blank address, then runs submitOrder. Its success callback calls
 * fetchPayModes, whose success opens showPayModeDialog, and tapping a row there runs requestPay;
 * addOrderResult carries the order between these steps. The payment string then goes to Alipay on
 * a worker thread, with the result coming back through handler, or to WeChat, with the result
 * arriving as a local broadcast. Both success paths end in jumpToSuccess.
 */
package com.renvovik.hui313.view.home.promoter;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.AddrResult;
import com.renvovik.hui313.entity.PayMode;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.TerminalApplyAddOrderResult;
import com.renvovik.hui313.entity.TerminalProduct;
import com.renvovik.hui313.entity.UserExt;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.alipay.AlipayResult;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.utils.handler.MessageCallback;
import com.renvovik.hui313.utils.handler.WeakHandler;
import com.renvovik.hui313.utils.weixin.WxConfig;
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
 * 终端购买页
 */
public class TerminalApplyBuyActivity extends BaseActivity implements View.OnClickListener {

    //去支付
    private TextView payButton;
    //选择的区域
    private TextView areaText;
    //收货地址
    private EditText addressEdit;
    //清除收货地址
    private LinearLayout clearAddrLayout;

    //商品图片
    private ImageView productImage;
    //商品名称
    private TextView productNameText;
    //商品数量
    private TextView productNumText;
    //总额
    private TextView priceText;

    //购买数量
    private int buyNum;
    //购买数量默认值
    private final int defaultValue = 1;

    //地区信息
    private String provinceName = "";
    /**
     * The pay check looks only at provinceName, so cityName and countyName may still be empty when
     * submitOrder posts them.
     */
    private String cityName = "";
    private String countyName = "";

    //订单信息
    private TerminalApplyAddOrderResult addOrderResult;

    //终端产品信息
    private TerminalProduct terminalProduct;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_termianl_apply_buy;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("订单确认", true);
        payButton = (TextView) findViewById(R.id.txt_pay);
        areaText = (TextView) findViewById(R.id.txt_area);
        addressEdit = (EditText) findViewById(R.id.edit_addr);
        clearAddrLayout = (LinearLayout) findViewById(R.id.lLayout_clear_addr);

        productImage = (ImageView) findViewById(R.id.img_fpos_pic);
        productNameText = (TextView) findViewById(R.id.txt_fpos_name);
        productNumText = (TextView) findViewById(R.id.txt_fpos_num);
        priceText = (TextView) findViewById(R.id.txt_price);
    }

    @Override
    protected void initListeners() {
        payButton.setOnClickListener(this);
        areaText.setOnClickListener(this);
        clearAddrLayout.setOnClickListener(this);
        //输入文本改变
        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the address has text. loadUserExt's
                // setText also fires this watcher, so a prefilled address shows the button too.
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
        // The launching Intent must carry a TerminalProduct under "terminalProduct", because the
        // lines below dereference it at once. buyNum falls back to defaultValue (1) when "buyNum"
        // is absent.
        terminalProduct = (TerminalProduct) getIntent().getSerializableExtra("terminalProduct");
        buyNum = getIntent().getIntExtra("buyNum", defaultValue);

        //填充商品数据
        productNameText.setText(terminalProduct.getBizName());
        GlideImageLoader.with(this).load(terminalProduct.getImgs()).into(productImage);
        productNumText.setText("数量：x" + buyNum);
        // The total is deposit times quantity, passed to NumberUtils.format with 2 as its second
        // argument. For example, a deposit of 99.5 and a buyNum of 3 give 298.5 before formatting.
        priceText.setText("¥" + NumberUtils.format(Double.valueOf(terminalProduct.getSpreaderDeposit() * buyNum), 2));

        //注册广播，接受支付结果
        LocalBroadcastManager.getInstance(this).registerReceiver(wxPayResultReceiver, new IntentFilter("wxPayResultReceiver"));
    }

    @Override
    protected void loadData() {
        // The profile response writes the area and address fields whenever it arrives. A non-empty
        // profile value therefore replaces any pick or edit the user made before the response.
        loadUserExt();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //去支付
            case R.id.txt_pay:
                // Only the province and the trimmed address are required here. An address of
                // nothing but spaces counts as empty and stops the order.
                if (StringUtils.isEmpty(provinceName) || StringUtils.isEmpty(addressEdit.getText().toString().trim())) {
                    ToastUtils.show(this, "请完善收货地址");
                    return;
                }
                //点击关闭软键盘
                NetworkUtils.hideKeyboard(this, v);
                //提交订单
                submitOrder();
                break;
            //区域
            case R.id.txt_area:
                //点击关闭软键盘
                NetworkUtils.hideKeyboard(this, v);
                //弹出地址选择器
                new AddressPickerDialog(this, new AddressPickerDialog.AddressSelectedListener() {
                    @Override
                    public void onAddressSelected(AddrResult addrResult) {
                        // All three names are replaced with what the picker returns. The label
                        // joins them with single spaces.
                        provinceName = addrResult.getProvinceName();
                        cityName = addrResult.getCityName();
                        countyName = addrResult.getCountyName();
                        areaText.setText(provinceName + " " + cityName + " " + countyName);
                    }
                }).show();
                break;
            //清空收货地址
            case R.id.lLayout_clear_addr:
                // Setting empty text fires afterTextChanged, which hides this clear button again.
                addressEdit.setText("");
                addressEdit.clearFocus();
                //点击关闭软键盘
                NetworkUtils.hideKeyboard(this, v);
                break;
        }
    }

    /**
     * 获取用户扩展信息，填充收货地址
     */
    private void loadUserExt() {
        // Failure is silent here: a non-OK result or unparseable data returns without a message
        // and leaves the current area and address.
        HttpUtils.get(this, "用户扩展信息", "https://app.shop-api.example/merchant/app/personal/pinfo/get", null, new StringCallback() {
            @Override
            public void onSuccess(final Response<String> response) {
                final String result = response.body();
                LogUtils.debug("用户扩展信息返回结果：" + result);
                //判断结果
                final ResultInfo resultInfo = HttpUtils.parseResult(TerminalApplyBuyActivity.this, result, false);
                if (!resultInfo.isOK()) {
                    return;
                }
                //提取用户信息
                final UserExt userExt = JsonUtils.fromJson(resultInfo.getData(), UserExt.class);
                if (userExt == null) {
                    return;
                }
                // Each profile field replaces the current value only when it is non-empty, so a
                // blank profile field keeps what the picker or the defaults already set.
                if (!StringUtils.isEmpty(userExt.getProvenceName())) {
                    provinceName = userExt.getProvenceName();
                }
                if (!StringUtils.isEmpty(userExt.getCityName())) {
                    cityName = userExt.getCityName();
                }
                if (!StringUtils.isEmpty(userExt.getAreaName())) {
                    countyName = userExt.getAreaName();
                }
                // The label is written when any one of the three names is non-empty. With only a
                // province "A", the label reads "A" followed by two spaces, because the empty
                // names are still joined.
                if (!StringUtils.isEmpty(provinceName) || !StringUtils.isEmpty(cityName) || !StringUtils.isEmpty(countyName)) {
                    areaText.setText(provinceName + " " + cityName + " " + countyName);
                }
                if (!StringUtils.isEmpty(userExt.getAddress())) {
                    addressEdit.setText(userExt.getAddress());
                }
            }
        });
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        //参数
        final Map<String, String> params = new HashMap<>();
        // buyNum is the count passed in by the launching screen. The amount later charged is the
        // money in the server's reply, not the on-screen total.
        params.put("num", String.valueOf(buyNum));
        params.put("provinceName", provinceName);
        params.put("cityName", cityName);
        params.put("areaName", countyName);
        params.put("address", addressEdit.getText().toString().trim());
        params.put("type", "1");
        params.put("bussineId", terminalProduct.getId());

        //提交订单
        HttpUtils.post(this, "终端申请下单", "https://app.shop-api.example/merchant/app/terminal/spreader/apply/create", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // On success this progress dialog stays up, because fetchPayModes is called
                // directly and its own onStart shows it again. Every failure branch below
                // dismisses it.
                showProgressDialog();
            }

            @Override
            public void onSuccess(final Response<String> response) {
                final String result = response.body();
                LogUtils.error("终端申请下单返回结果：" + result);
                //判断结果
                final ResultInfo resultInfo = HttpUtils.parseResult(TerminalApplyBuyActivity.this, result, false);
                if (!resultInfo.isOK()) {
                    dismissProgressDialog();
                    HttpUtils.showErrorMsg(TerminalApplyBuyActivity.this, resultInfo.getErrorMsg(), "下单失败");
                    return;
                }
                //提取信息
                addOrderResult = JsonUtils.fromJson(resultInfo.getData(), TerminalApplyAddOrderResult.class);
                if (addOrderResult == null) {
                    dismissProgressDialog();
                    ToastUtils.show(TerminalApplyBuyActivity.this, "下单失败");
                    return;
                }
                //判断信息
                if (!(addOrderResult.getMoney() > 0) || StringUtils.isEmpty(addOrderResult.getOrderNo())) {
                    dismissProgressDialog();
                    ToastUtils.show(TerminalApplyBuyActivity.this, "下单失败");
                    return;
                }
                //立即支付
                fetchPayModes();
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
                ToastUtils.show(TerminalApplyBuyActivity.this, "下单失败");
            }
        });
    }

    /**
     * 获取支付方式列表
     */
    private void fetchPayModes() {
        final Map<String, String> params = new HashMap<>();
        // The list of pay methods is read from a configuration entry named by this key.
        params.put("key", "com.hmt.pay.method");

        HttpUtils.get(this, "支付方式列表", "https://app.shop-api.example/merchant/app/public/config/get", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(final Response<String> response) {
                // Dismissed first, so every outcome below leaves no progress dialog open.
                dismissProgressDialog();
                final String result = response.body();
                LogUtils.error("支付方式列表返回结果：" + result);
                //判断结果
                final ResultInfo resultInfo = HttpUtils.parseResult(TerminalApplyBuyActivity.this, result, false);
                if (!resultInfo.isOK()) {
                    HttpUtils.showErrorMsg(TerminalApplyBuyActivity.this, resultInfo.getErrorMsg(), "抱歉，目前无法支付");
                    return;
                }
                //提取信息
                final List<PayMode> payModes = JsonUtils.toList(resultInfo.getData(), PayMode[].class);
                // When StringUtils.isEmpty reports the list as empty, no dialog opens and no
                // message is shown, so the flow stops quietly.
                if (!StringUtils.isEmpty(payModes)) {
                    //填充弹窗数据
                    showPayModeDialog(payModes);
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Unlike the other requests, a failure here only closes the progress dialog and
                // shows no toast.
                dismissProgressDialog();
            }
        });
    }

    /**
     * 支付方式弹窗
     */
    private Dialog payModeDialog;
    private RecyclerView payModeRecyclerView;

    private void showPayModeDialog(final List<PayMode> payModes) {
        // The dialog and its RecyclerView are built once and reused. Later calls only install a
        // new adapter with the latest list.
        if (payModeDialog == null) {
            final View view = getLayoutInflater().inflate(R.layout.view_dialog_sdb_apply_pay_mode, null);
            payModeRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_pay_mode);
            payModeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            payModeDialog = DialogFactory.createBottomDialog(this, view, 0, 0);
        }
        //更新数据
        final PayModeAdapter payModeAdapter = new PayModeAdapter(this, payModes);
        payModeRecyclerView.setAdapter(payModeAdapter);
        //点击事件
        payModeAdapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                //关闭弹窗
                payModeDialog.dismiss();
                //去支付
                requestPay(payModes.get(position).getPayType());
            }
        });
        //显示弹窗
        payModeDialog.show();
    }

    /**
     * 请求支付
     *
     * @param payType 支付方式
     */
    private void requestPay(final int payType) {
        final Map<String, String> params = new HashMap<>();
        // This needs a prior successful submitOrder, since addOrderResult is dereferenced here.
        // The money sent is the server's order amount.
        params.put("orderNo", addOrderResult.getOrderNo());
        params.put("money", String.valueOf(addOrderResult.getMoney()));
        params.put("payType", String.valueOf(payType));
        //请求支付信息
        HttpUtils.post(this, "支付信息", "https://app.shop-api.example/merchant/app/public/order/pay", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();
                final String result = response.body();
                LogUtils.error("支付信息返回结果：" + result);
                final ResultInfo resultInfo = HttpUtils.parseResult(TerminalApplyBuyActivity.this, result, false);
                if (!resultInfo.isOK()) {
                    HttpUtils.showErrorMsg(TerminalApplyBuyActivity.this, resultInfo.getErrorMsg(), "支付失败");
                    return;
                }
                final JSONObject jsonObject = JsonUtils.toJsonObject(resultInfo.getData());
                if (jsonObject == null) {
                    ToastUtils.show(TerminalApplyBuyActivity.this, "支付失败");
                    return;
                }
                // If "obj" is missing, payInfo becomes "". wxPay() then fails to parse it and
                // shows a failure message.
                final String payInfo = jsonObject.optString("obj", "");

                //判断支付类型
                if (payType == 5 || payType == 1) {
                    //支付宝支付
                    aliPay(payInfo);
                } else if (payType == 6 || payType == 2) {
                    //微信支付
                    wxPay(payInfo);
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
                ToastUtils.show(TerminalApplyBuyActivity.this, "支付失败");
            }
        });
    }

    /**
     * 支付宝支付
     *
     * @param payInfo 支付信息
     */
    private void aliPay(final String payInfo) {
        // payV2 runs on a new thread rather than the calling one. Its result map is posted to
        // handler with what set to 1, so the outcome is handled there.
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                final PayTask alipay = new PayTask(TerminalApplyBuyActivity.this);
                final Map<String, String> result = alipay.payV2(payInfo, true);
                LogUtils.debug(result.toString());
                final Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        final Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    //处理支付宝的handler
    private WeakHandler handler = new WeakHandler(this, new MessageCallback() {
        // Only messages with what equal to 1 are handled, and only aliPay sends those. Any
        // resultStatus other than "9000" shows the payment-failed toast.
        @Override
        public void handleMessage(Message msg) {
            //支付宝支付结果
            if (msg.what == 1) {
                @SuppressWarnings("unchecked")
                final AlipayResult payResult = new AlipayResult((Map<String, String>) msg.obj);
                //判断结果，9000代表成功
                final String resultStatus = payResult.getResultStatus();
                //判断结果
                if (TextUtils.equals(resultStatus, "9000")) {
                    //支付成功
                    jumpToSuccess();
                } else {
                    ToastUtils.show(TerminalApplyBuyActivity.this, "支付失败");
                }
            }
        }
    });

    /**
     * 微信支付
     *
     * @param payInfo 支付信息
     */
    private void wxPay(final String payInfo) {
        try {
            // The API object is created and registered on every call. sendReq does not wait for
            // the outcome; wxPayResultReceiver handles the WeChat result broadcast.
            final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, WxConfig.appId, false);
            // 将该app注册到微信
            msgApi.registerApp(WxConfig.appId);
            //json解析
            final JSONObject json = new JSONObject(payInfo);
            final PayReq request = new PayReq();
            // optString returns "" for missing keys, so absent fields don't throw here. Only
            // unparseable payInfo throws, and the catch below logs it and tells the user payment
            // failed.
            request.appId = json.optString("appId");
            request.partnerId = json.optString("partnerId");
            request.prepayId = json.optString("prepayId");
            request.packageValue = json.optString("package");
            request.nonceStr = json.optString("nonceStr");
            request.timeStamp = json.optString("timeStamp");
            // The reply's "paySign" key goes to PayReq.sign and "package" goes to packageValue.
            // The other keys match the field names.
            request.sign = json.optString("paySign");
            //调起微信支付
            msgApi.sendReq(request);

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(TerminalApplyBuyActivity.this, "支付失败");
        }
    }

    /**
     * 跳转到支付成功页
     */
    private void jumpToSuccess() {
        // The order number and the current device time are passed as the order time. RESULT_OK is
        // set before finish so the launching Activity sees success.
        final Intent intent = new Intent(TerminalApplyBuyActivity.this, TerminalApplySuccessActivity.class);
        intent.putExtra("orderNo", addOrderResult.getOrderNo());
        intent.putExtra("orderTime", System.currentTimeMillis());
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

    //注册微信支付结果的广播接收器
    private BroadcastReceiver wxPayResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //获取微信支付返回代码
            final int errCode = intent.getIntExtra("errCode", -1);
            LogUtils.debug("广播接收到微信支付结果errCode:" + errCode);
            switch (errCode) {
                // 0成功展示成功界面
                case 0:
                    jumpToSuccess();
                    break;
                //-1错误
                case -1: {
                    ToastUtils.show(TerminalApplyBuyActivity.this, "支付失败");
                }
                break;
                //-2用户取消
                case -2: {
                    ToastUtils.show(TerminalApplyBuyActivity.this, "支付取消");
                }
                break;
                // Any other code is ignored and shows no message.
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that initData registered, so broadcasts sent after destruction
        // no longer reach it.
        super.onDestroy();
        //反注册微信支付结果广播接收器
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wxPayResultReceiver);
    }

}
