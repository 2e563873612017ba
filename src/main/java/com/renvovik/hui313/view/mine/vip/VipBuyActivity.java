/*
 * Lets the user browse VIP cards in a swipeable pager and buy the selected one with WeChat Pay or
 * Alipay. loadData starts two independent GETs: one fills the introduction WebView and enables or
 * disables the buy button, the other builds the card pager and its adapter. A buy click chains
 * several requests: create an order, fetch the payment methods, show a bottom dialog, then post
 * the chosen pay type and hand the returned payload to the WeChat SDK or to an Alipay PayTask on a
 * worker thread. WeChat results arrive as a local broadcast and Alipay results as a WeakHandler
 * message, and both end in onPaySuccess. cardAdapter is the shared state: it holds the selected
 * card, whose id creates the order and whose price is sent with the payment.
 */
package com.renvovik.hui313.view.mine.vip;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alipay.sdk.app.PayTask;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.PayMode;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.VipCard;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.utils.alipay.AlipayResult;
import com.renvovik.hui313.utils.handler.MessageCallback;
import com.renvovik.hui313.utils.handler.WeakHandler;
import com.renvovik.hui313.utils.weixin.WxConfig;
import com.renvovik.hui313.view.adapter.PayModeAdapter;
import com.renvovik.hui313.view.adapter.VipCardPagerAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.DialogFactory;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.renvovik.hui313.widget.viewpager.transformer.PageScaleTransformer;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import com.lzy.okgo.request.base.Request;

/**
 * VIP卡购买
 */
public class VipBuyActivity extends BaseActivity implements View.OnClickListener {

    private final int defaultType = 1;
    /**
     * 购买
     */
    private TextView buyButton;
    /**
     * 购买记录
     */
    private TextView recordButton;
    /**
     * Vip天数
     */
    private TextView vipDayText;
    /**
     * Vip介绍
     */
    private LinearLayout introductionLayout;
    /**
     * Shows the vipContent rich text from the description config; it is filled through
     * UserSession.loadRichText only when that text is non-empty.
     */
    private WebView webView;
    /**
     * VIP卡列表
     */
    private ViewPager cardPager;
    /**
     * Stays null until the card list response holds at least one card; buyVipCard returns early
     * while it is null, and requestPayInfo reads the price of the selected card from it.
     */
    private VipCardPagerAdapter cardAdapter;
    /**
     * 支付方式对话框
     */
    private Dialog payModeDialog;
    /**
     * Created once together with payModeDialog and reused on later purchases; only its adapter is
     * replaced each time the dialog is shown.
     */
    private RecyclerView payModeRecyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_buy;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("购买VIP卡", true);
        buyButton = findViewById(R.id.txt_buy);
        recordButton = findViewById(R.id.txt_record);
        vipDayText = findViewById(R.id.txt_vip_day);

        introductionLayout = findViewById(R.id.lLayout_buy_introduction);
        // Hidden at first, and shown only once the description response carries a non-empty
        // vipContent.
        introductionLayout.setVisibility(View.GONE);
        webView = findViewById(R.id.webView);
        // The rich text is laid out in a single column, with JavaScript and DOM storage enabled so
        // scripted content can run.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // setMixedContentMode only exists from Lollipop on, so the call is guarded; it lets the
        // page load http resources inside an https page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        cardPager = findViewById(R.id.viewpager_card);
        // The 14dp margin is converted to pixels. The 0.9 scale transformer shrinks the
        // neighbouring cards, and an offscreen limit of 2 keeps two pages on each side alive.
        cardPager.setPageMargin(NetworkUtils.dp2px(this, 14.0F));
        cardPager.setPageTransformer(true, new PageScaleTransformer(0.9f));
        cardPager.setOffscreenPageLimit(2);
    }

    @Override
    protected void initListeners() {
        buyButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Registered here and unregistered in onDestroy; WeChat results only arrive if the sender
        // uses the same action string.
        LocalBroadcastManager.getInstance(this).registerReceiver(payResultReceiver, new IntentFilter("wxPayResultReceiver"));
    }

    @Override
    protected void loadData() {
        // The two requests run independently, so either response may arrive first.
        loadVipDesc();
        loadVipCards();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 购买
            case R.id.txt_buy:
                buyVipCard();
                break;

            // 购买记录
            case R.id.txt_record:
                startActivity(new Intent(this, VipRecordListActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * 加载VIP模块描述
     */
    private void loadVipDesc() {
        Map<String, String> map = new HashMap<>();
        // This config key selects the VIP description settings, as opposed to the pay-method key
        // used in requestPayMethods.
        map.put("key", "polystone.vip.base.setting");
        HttpUtils.get(this, "vip模块描述", "https://api.merchant.example/merchant/app/public/config/get", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                LogUtils.info("vip模块描述返回结果：" + body);
                ResultInfo info = HttpUtils.parseResult(VipBuyActivity.this, body, false);
                // On failure the method returns quietly: the introduction stays hidden and the buy
                // button keeps its current state.
                if (!info.isOK()) {
                    return;
                }
                JSONObject jsonConfig = JsonUtils.toJsonObject(info.getData());
                if (jsonConfig == null) {
                    return;
                }
                String vipContent = jsonConfig.optString("vipContent", "");
                if (!StringUtils.isEmpty(vipContent)) {
                    introductionLayout.setVisibility(View.VISIBLE);
                    UserSession.loadRichText(webView, vipContent);
                } else {
                    introductionLayout.setVisibility(View.GONE);
                }

                // "member" holds a nested JSON string that is parsed a second time. If isOpen is 0
                // the button is enabled; any other value disables it, and a missing isOpen
                // defaults to 1. For example, {"isOpen":0} enables the button and {"isOpen":2}
                // disables it.
                JSONObject memberObject = JsonUtils.toJsonObject(jsonConfig.optString("member", ""));
                if (memberObject != null) {
                    boolean isOpen = memberObject.optInt("isOpen", 1) == 0 ? true : false;
                    buyButton.setEnabled(isOpen);
                }
            }
        });
    }

    /**
     * 加载VIP卡
     */
    private void loadVipCards() {
        HttpUtils.get(this, "Vip卡列表", "https://api.merchant.example/merchant/app/vip/card/list", null, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                LogUtils.info("Vip卡列表返回结果：" + body);
                ResultInfo info = HttpUtils.parseResult(VipBuyActivity.this, body, false);
                if (!info.isOK()) {
                    return;
                }
                JSONObject jsonCard = JsonUtils.toJsonObject(info.getData());
                if (jsonCard == null) {
                    return;
                }
                // A missing vipDay shows as "0".
                int vipDay = jsonCard.optInt("vipDay", 0);
                vipDayText.setText(String.valueOf(vipDay));
                List<VipCard> cards = JsonUtils.toList(jsonCard.optString("list"), VipCard[].class);
                // With a null or empty list, cardAdapter stays null, so a buy click does nothing.
                if (StringUtils.isEmpty(cards)) {
                    return;
                }
                // The first card is marked chosen so the adapter's selection matches the pager's
                // initial page 0.
                cards.get(0).setChoosed(true);
                cardAdapter = new VipCardPagerAdapter(VipBuyActivity.this, cards);
                cardPager.setAdapter(cardAdapter);
                // PageChangeListener
                cardPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        cardAdapter.selectCard(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
        });
    }

    /**
     * 购买VIP卡
     */
    private void buyVipCard() {
        if (cardAdapter == null) {
            return;
        }
        // The selected card's id is all the order request sends; the price is sent only later, in
        // requestPayInfo.
        VipCard card = cardAdapter.getSelectedCard();
        LogUtils.debug("购买" + card.getVipName());
        Map<String, String> map = new HashMap<>();
        map.put("id", card.getId());
        HttpUtils.post(this, "vip卡购买", "https://api.merchant.example/merchant/app/vip/card/order/create", map, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // The progress dialog opened here stays up through order creation. Each failure
                // branch below closes it before showing its message.
                VipBuyActivity.this.showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                LogUtils.info("vip卡购买返回结果：" + body);
                ResultInfo info = HttpUtils.parseResult(VipBuyActivity.this, body, false);
                if (!info.isOK()) {
                    VipBuyActivity.this.dismissProgressDialog();
                    HttpUtils.showErrorMsg(VipBuyActivity.this, info.getErrorMsg(), "目前无法购买");
                    return;
                }
                JSONObject orderObject = JsonUtils.toJsonObject(info.getData());
                if (orderObject == null) {
                    VipBuyActivity.this.dismissProgressDialog();
                    ToastUtils.showLong(VipBuyActivity.this, "目前无法购买");
                    return;
                }
                String orderNo = orderObject.optString("orderNo");
                if (StringUtils.isEmpty(orderNo)) {
                    VipBuyActivity.this.dismissProgressDialog();
                    ToastUtils.showLong(VipBuyActivity.this, "目前无法购买");
                    return;
                }
                // The dialog is deliberately left open on success. requestPayMethods shows it
                // again in its own onStart and closes it when its response arrives.
                requestPayMethods(orderNo);
            }

            @Override
            public void onError(Response<String> response) {
                VipBuyActivity.this.dismissProgressDialog();
                ToastUtils.showLong(VipBuyActivity.this, "目前无法购买");
            }
        });
    }

    /**
     * 请求支付方式
     *
     * @param orderNo 订单编号
     */
    private void requestPayMethods(String orderNo) {
        Map<String, String> map = new HashMap<>();
        // The data of this config entry is parsed directly as a JSON array of PayMode objects.
        map.put("key", "com.hmt.pay.method");
        HttpUtils.get(this, "支付方式列表", "https://api.merchant.example/merchant/app/public/config/get", map, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                VipBuyActivity.this.showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                VipBuyActivity.this.dismissProgressDialog();
                String body = response.body();
                LogUtils.info("支付方式列表返回结果：" + body);
                ResultInfo info = HttpUtils.parseResult(VipBuyActivity.this, body, false);
                if (!info.isOK()) {
                    HttpUtils.showErrorMsg(VipBuyActivity.this, info.getErrorMsg(), "抱歉，目前无法支付");
                    return;
                }

                List<PayMode> payModes = JsonUtils.toList(info.getData(), PayMode[].class);
                // If the list is empty, no dialog and no message appear, because the progress
                // dialog was already dismissed above.
                if (!StringUtils.isEmpty(payModes)) {
                    showPayModeDialog(payModes, orderNo);
                }
            }

            @Override
            public void onError(Response<String> response) {
                VipBuyActivity.this.dismissProgressDialog();
            }
        });
    }

    /**
     * 支付方式对话框
     *
     * @param payModes 支付方式列表
     * @param orderNo  订单编号
     */
    private void showPayModeDialog(final List<PayMode> payModes, final String orderNo) {
        // The view, recycler and bottom dialog are built lazily on the first purchase and kept for
        // later ones.
        if (payModeDialog == null) {
            View view = getLayoutInflater().inflate(R.layout.view_dialog_sdb_apply_pay_mode, null);
            payModeRecyclerView = view.findViewById(R.id.recyclerview_pay_mode);
            payModeRecyclerView.setLayoutManager(new LinearLayoutManager(this));

            payModeDialog = DialogFactory.createBottomDialog(this, view, 0, 0);
        }

        // A fresh adapter is created on every call so that the click listener captures this call's
        // payModes and orderNo.
        PayModeAdapter payModeAdapter = new PayModeAdapter(this, payModes);
        payModeRecyclerView.setAdapter(payModeAdapter);
        payModeAdapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The dialog is closed before the pay request starts its own progress dialog.
                payModeDialog.dismiss();
                // 请求支付信息
                requestPayInfo(payModes.get(position).getPayType(), orderNo);
            }
        });

        payModeDialog.show();
    }

    /**
     * 请求支付信息
     *
     * @param payType 支付类型
     * @param orderNo 订单编号
     */
    private void requestPayInfo(final int payType, String orderNo) {
        // The price comes from the card selected at the moment the pay method is tapped. It is
        // sent through String.valueOf(double), so a price of 99 is sent as "99.0".
        double money = cardAdapter.getSelectedCard().getPrice();
        Map<String, String> map = new HashMap<>();
        map.put("orderNo", orderNo);
        map.put("money", String.valueOf(money));
        map.put("payType", String.valueOf(payType));
        HttpUtils.post(this, "支付信息", "https://api.merchant.example/merchant/app/public/order/pay", map, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                VipBuyActivity.this.showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                VipBuyActivity.this.dismissProgressDialog();
                String body = response.body();
                LogUtils.info("支付信息返回结果：" + body);
                ResultInfo info = HttpUtils.parseResult(VipBuyActivity.this, body, false);
                if (!info.isOK()) {
                    HttpUtils.showErrorMsg(VipBuyActivity.this, info.getErrorMsg(), "支付失败");
                    return;
                }
                JSONObject payObject = JsonUtils.toJsonObject(info.getData());
                if (payObject == null) {
                    ToastUtils.show(VipBuyActivity.this, "支付失败");
                    return;
                }
                // "obj" carries the provider payload: startWeChatPay parses it as a JSON object,
                // while startAlipay passes it unchanged to payV2. A missing value becomes an empty
                // string.
                String orderInfo = payObject.optString("obj", "");
                // 5、1 走支付宝，6、2 走微信
                if (payType == 6 || payType == 2) {
                    startWeChatPay(orderInfo);
                } else if (payType == 5 || payType == 1) {
                    startAlipay(orderInfo);
                }
            }

            @Override
            public void onError(Response<String> response) {
                VipBuyActivity.this.dismissProgressDialog();
                ToastUtils.show(VipBuyActivity.this, "支付失败");
            }
        });
    }

    /**
     * 微信广播接收
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without errCode defaults to -1 and is reported as a failure. Codes other
            // than 0, -1 and -2 are ignored.
            int errCode = intent.getIntExtra("errCode", -1);
            LogUtils.debug("广播接收到微信支付结果errCode:" + errCode);
            switch (errCode) {
                case 0:
                    // 支付成功
                    onPaySuccess();
                    break;
                case -1:
                    ToastUtils.show(VipBuyActivity.this, "支付失败");
                    break;
                case -2:
                    ToastUtils.show(VipBuyActivity.this, "支付取消");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 调用微信支付
     *
     * @param orderInfo 微信支付信息
     */
    private void startWeChatPay(String orderInfo) {
        try {
            // The app is registered with WeChat under WxConfig.appId before the request is sent,
            // and the same id is used to create the API instance.
            IWXAPI wxapi = WXAPIFactory.createWXAPI(this, WxConfig.appId, false);
            wxapi.registerApp(WxConfig.appId);
            JSONObject jsonObject = new JSONObject(orderInfo);
            PayReq req = new PayReq();
            // The server's JSON keys map onto the PayReq fields, with "package" going to
            // packageValue and "paySign" to sign.
            req.appId = jsonObject.optString("appId");
            req.partnerId = jsonObject.optString("partnerId");
            req.prepayId = jsonObject.optString("prepayId");
            req.packageValue = jsonObject.optString("package");
            req.nonceStr = jsonObject.optString("nonceStr");
            req.timeStamp = jsonObject.optString("timeStamp");
            req.sign = jsonObject.optString("paySign");
            wxapi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the Alipay result from the payment thread; what == 1 marks that result, and other
     * messages are ignored.
     */
    private WeakHandler payHandler = new WeakHandler(this, new MessageCallback() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                AlipayResult alipayResult = new AlipayResult((Map) msg.obj);
                String resultStatus = alipayResult.getResultStatus();
                // Only the status "9000" counts as success; every other status shows the failure
                // toast.
                if (TextUtils.equals(resultStatus, "9000")) {
                    onPaySuccess();
                } else {
                    ToastUtils.show(VipBuyActivity.this, "支付失败");
                }
            }
        }
    });

    /**
     * 调用支付宝支付
     *
     * @param orderInfo 支付宝订单信息
     */
    private void startAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // payV2 blocks until the Alipay flow finishes, which is why this runs on its own
                // thread rather than on the UI thread.
                PayTask alipay = new PayTask(VipBuyActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                LogUtils.debug(result.toString());

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                // The result map goes to payHandler instead of being used here, so the toast and
                // finish are not triggered from the worker thread.
                payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 支付成功
     */
    private void onPaySuccess() {
        // Both payment paths end here: a success toast, then the activity closes.
        ToastUtils.showLong(this, "购买成功");
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in initData.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payResultReceiver);
    }
}
