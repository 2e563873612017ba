/*
 * Shows a signed-in user's earnings in three groups (merchant, promoter and other) and starts the
 * withdrawal flow for each. Each onResume sends four independent requests: the profit totals, the
 * rules link, the tip texts and the icons, each filling its own views. Clicks go through
 * handleAction, which asks UserSession whether the action is allowed first. A withdrawal then runs
 * a chain of checks, each started from the previous one's success callback: trade password, then
 * bound bank card, then ID photo check, then WithdrawConfirmActivity. The withdrawType field
 * carries the chosen group across this chain, and the balance handed over is read back from the
 * on-screen text.
 */
package com.renvovik.hui313.view.profit;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.BankCard;
import com.renvovik.hui313.entity.ConfigInfo;
import com.renvovik.hui313.entity.ProfitInfo;
import com.renvovik.hui313.entity.ProfitInfoItem;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.utils.PhoneUtils2;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.view.mine.bankcard.IdcardCheckActivity;
import com.renvovik.hui313.view.mine.setting.ModTradePswActivity;
import com.renvovik.hui313.view.profit.withdraw.WithdrawConfirmActivity;
import com.renvovik.hui313.widget.callback.StatusListener;
import com.renvovik.hui313.widget.dialog.AlertDialogBuilder;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Screen whose views are looked up once in initView and then rewritten by network callbacks; no
 * amounts are kept in fields, so the TextViews themselves hold the latest balances.
 */
public class ProfitActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Per-group amount views: can-withdraw is the balance later parsed for a withdrawal,
     * has-withdraw and in-withdraw are already paid and pending sums, and the to-*-withdraw views
     * are the buttons.
     */
    private TextView merchantCanWithdraw;
    private TextView merchantHasWithdraw;
    private TextView merchantInWithdraw;
    private TextView promoterCanWithdraw;
    private TextView promoterHasWithdraw;
    private TextView promoterInWithdraw;
    private TextView otherCanWithdraw;
    private TextView otherHasWithdraw;
    private TextView otherInWithdraw;
    private TextView toMerchantWithdraw;
    private TextView toPromoterWithdraw;
    private TextView toOtherWithdraw;

    private TextView promoterProfitAll;
    private TextView merchantProfitAll;
    private TextView otherProfitAll;
    private TextView promoterProfitToday;
    private TextView merchantProfitToday;
    private TextView otherProfitToday;

    private TextView profitRule;
    private TextView otherProfitTip;
    private TextView otherProfitNotCollect;
    private LinearLayout otherProfitLayout;

    private RelativeLayout toOtherProfitLayout;
    private RelativeLayout toPromoterProfitLayout;
    private RelativeLayout toMerchantProfitLayout;
    private ImageView merchantProfitIcon;
    private ImageView promoterProfitIcon;
    private ImageView otherProfitIcon;
    private TextView merchantProfitTip;
    private TextView promoterProfitTip;

    /**
     * Selected withdrawal group: 0 other, 1 merchant, 2 promoter. It is set just before
     * handleAction("lijitixian") and read in checkIdCardVerified after the asynchronous checks
     * finish.
     */
    private int withdrawType;

    @Override
    protected void initBeforeContent() {
        // Registers this activity in the shared UserSession.activities collection before the
        // layout is set.
        UserSession.activities.add(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_profit;
    }

    @Override
    protected void initView() {
        // Colors the status bar with the theme black before any view is looked up.
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), -2, false);
        merchantCanWithdraw = findViewById(R.id.txt_merchant_can_withdraw);
        merchantHasWithdraw = findViewById(R.id.txt_merchant_has_withdraw);
        merchantInWithdraw = findViewById(R.id.txt_merchant_in_withdraw);
        promoterCanWithdraw = findViewById(R.id.txt_promoter_can_withdraw);
        promoterHasWithdraw = findViewById(R.id.txt_promoter_has_withdraw);
        promoterInWithdraw = findViewById(R.id.txt_promoter_in_withdraw);
        otherCanWithdraw = findViewById(R.id.txt_other_can_withdraw);
        otherHasWithdraw = findViewById(R.id.txt_other_has_withdraw);
        otherInWithdraw = findViewById(R.id.txt_other_in_withdraw);
        toMerchantWithdraw = findViewById(R.id.txt_to_merchant_withdraw);
        toPromoterWithdraw = findViewById(R.id.txt_to_promoter_withdraw);
        toOtherWithdraw = findViewById(R.id.txt_to_other_withdraw);

        promoterProfitAll = findViewById(R.id.txt_promoter_profit_all);
        merchantProfitAll = findViewById(R.id.txt_merchant_profit_all);
        promoterProfitToday = findViewById(R.id.txt_promoter_profit_today);
        merchantProfitToday = findViewById(R.id.txt_merchant_profit_today);

        profitRule = findViewById(R.id.txt_profit_rule);
        // The rules link starts hidden and is only shown once loadProfitRule finds non-empty
        // content for its key.
        profitRule.setVisibility(View.GONE);
        otherProfitLayout = findViewById(R.id.lLayout_other_profit);
        // The whole other-profit section starts hidden; loadProfitInfo reveals it only when that
        // group has a total or an uncollected state.
        otherProfitLayout.setVisibility(View.GONE);
        otherProfitAll = findViewById(R.id.txt_other_profit_all);
        otherProfitToday = findViewById(R.id.txt_other_profit_today);
        otherProfitNotCollect = findViewById(R.id.txt_other_profit_not_collect);
        // The uncollected label is hidden until the other item reports a noRevState of 1.
        otherProfitNotCollect.setVisibility(View.GONE);

        toOtherProfitLayout = findViewById(R.id.rLayout_to_other_profit);
        toPromoterProfitLayout = findViewById(R.id.rLayout_to_promoter_profit);
        toMerchantProfitLayout = findViewById(R.id.rLayout_to_merchant_profit);
        merchantProfitIcon = findViewById(R.id.img_merchant_profit_ic);
        promoterProfitIcon = findViewById(R.id.img_promoter_profit_ic);
        otherProfitIcon = findViewById(R.id.img_other_profit_ic);
        merchantProfitTip = findViewById(R.id.txt_merchant_profit_tip);
        promoterProfitTip = findViewById(R.id.txt_promoter_profit_tip);
        otherProfitTip = findViewById(R.id.txt_other_profit_tip);

    }

    @Override
    protected void initListeners() {
        // Every button and row uses this activity as its click listener, and onClick dispatches on
        // the view id.
        toMerchantWithdraw.setOnClickListener(this);
        profitRule.setOnClickListener(this);
        toPromoterWithdraw.setOnClickListener(this);
        toOtherWithdraw.setOnClickListener(this);

        toOtherProfitLayout.setOnClickListener(this);
        toPromoterProfitLayout.setOnClickListener(this);
        toMerchantProfitLayout.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling the superclass, so Activity's default key-down handling is
        // skipped and every key is reported as not handled.
        return false;
    }

    @Override
    public void onClick(View view) {
        // Rows open earnings pages and buttons start a withdrawal. Both go through handleAction,
        // so the UserSession check runs before either.
        switch (view.getId()) {
            case R.id.rLayout_to_merchant_profit:
                handleAction("shanghushouyi");
                break;

            case R.id.rLayout_to_other_profit:
                handleAction("qitashouyi");
                break;

            case R.id.rLayout_to_promoter_profit:
                handleAction("tuiguangyuanshouyi");
                break;

            case R.id.txt_profit_rule:
                loadProfitRule(true, "accountBenifitRule");
                break;

            case R.id.txt_to_merchant_withdraw:
                // The merchant button sets type 1; the action string is the same for all three
                // withdraw buttons, so only this field tells the chain which balance to use.
                withdrawType = 1;
                handleAction("lijitixian");
                break;

            case R.id.txt_to_other_withdraw:
                withdrawType = 0;
                handleAction("lijitixian");
                break;

            case R.id.txt_to_promoter_withdraw:
                withdrawType = 2;
                handleAction("lijitixian");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so amounts refresh after coming back from
        // withdrawal, password or web pages. The four requests are independent and each writes
        // only its own views, so their callbacks may finish in any order.
        loadProfitInfo();
        // Called with open false, so on resume it only updates the link's visibility and never
        // opens the web page.
        loadProfitRule(false, "accountBenifitRule");
        loadProfitDocumentText();
        loadProfitImages();
    }

    /**
     * 相关规则
     */
    private void loadProfitRule(final boolean open, final String key) {
        // All three config loaders use the same endpoint and differ only in this key; the response
        // is a list of ConfigInfo entries matched by English name.
        Map<String, String> params = new HashMap<>();
        params.put("key", "app.H5.setting");
        HttpUtils.post(this, "H5配置-收益", "https://app.merchant-service.example/merchant/app/public/config/get",
                params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // The progress dialog appears only for the user-triggered call; the silent refresh
                // from onResume shows nothing.
                if (open) {
                    showProgressDialog();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                // The dialog is dismissed before any early return, so a failed parse or an empty
                // list never leaves it on screen.
                dismissProgressDialog();
                String jsonResult = response.body();
                LogUtils.debug("H5配置-收益返回结果：" + jsonResult);
                ResultInfo result = HttpUtils.parseResult(ProfitActivity.this, jsonResult, false);
                if (!result.isOK()) {
                    return;
                }

                List<ConfigInfo> list = JsonUtils.toList(result.getData(), ConfigInfo[].class);
                if (StringUtils.isEmpty(list)) {
                    return;
                }

                // Starts empty, so a response without a matching English name takes the
                // hidden-link branch. The break keeps the first match if a name repeats.
                String content = "";
                for (ConfigInfo configInfo : list) {
                    if (key.equals(configInfo.getEnglishName())) {
                        content = configInfo.getContent();
                        break;
                    }
                }

                // Only "accountBenifitRule" is handled; other keys are fetched and then ignored.
                switch (key) {
                    case "accountBenifitRule":
                        if (StringUtils.isEmpty(content)) {
                            profitRule.setVisibility(View.GONE);
                        } else {
                            profitRule.setVisibility(View.VISIBLE);
                            // With open true and content present, the link is opened right away.
                            // The page title is the link's own label, and the URL is built from
                            // the content by UserSession.buildUrlWithToken.
                            if (open) {
                                Bundle bundle = new Bundle();
                                bundle.putString("title", profitRule.getText().toString());
                                bundle.putString("url", UserSession.buildUrlWithToken(ProfitActivity.this, content));
                                PhoneUtils2.startWebActivity(ProfitActivity.this, bundle);
                            }
                        }
                        break;
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * 收益信息
     */
    private void loadProfitInfo() {
        // A logged-out user gets zeroed amounts without any request being sent.
        if (!UserSession.isLoggedIn(this)) {
            resetProfitText();
            return;
        }

        HttpUtils.post(this, "收益信息", "https://app.merchant-service.example/merchant/app/reward/platform/index",
                null, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String jsonResult = response.body();
                LogUtils.debug("收益信息返回结果：" + jsonResult);
                ResultInfo result = HttpUtils.parseResult(ProfitActivity.this, jsonResult, false);
                if (!result.isOK()) {
                    resetProfitText();
                    return;
                }

                // Every failure path (bad result, null data or a network error) ends in
                // resetProfitText, so stale numbers from a previous user or session are not left
                // showing.
                ProfitInfo profitInfo = JsonUtils.fromJson(result.getData(), ProfitInfo.class);
                if (profitInfo == null) {
                    resetProfitText();
                    return;
                }

                // 将今日收益数据传递给Main界面
                Intent intent = new Intent("MainTabAcivityReceiver");
                // Type 0 and todayCommission are the extras of the "MainTabAcivityReceiver"
                // broadcast. It is sent before the group items are checked, so it still goes out
                // when all three items are null.
                intent.putExtra("type", 0);
                intent.putExtra("todayCommission", profitInfo.getTodayCommission());
                LocalBroadcastManager.getInstance(ProfitActivity.this).sendBroadcast(intent);

                // Each group item is optional. A null merchant or promoter item leaves that
                // group's views with whatever they showed before, since only this callback's
                // failure paths reset them.
                ProfitInfoItem spreader = profitInfo.getSpreader();
                if (spreader != null) {
                    // Each amount is passed through NumberUtils.format with 2. The can-withdraw
                    // values written here are the text that checkIdCardVerified later turns back
                    // into a double.
                    promoterProfitAll.setText(NumberUtils.format(spreader.getTotal(), 2));
                    promoterProfitToday.setText("+" + NumberUtils.format(spreader.getToday(), 2));

                    promoterHasWithdraw.setText(NumberUtils.format(spreader.getPresentMoney(), 2));
                    promoterInWithdraw.setText(NumberUtils.format(spreader.getPresentingMoney(), 2));
                    promoterCanWithdraw.setText(NumberUtils.format(spreader.getBalance(), 2));
                }

                ProfitInfoItem account = profitInfo.getAccount();
                if (account != null) {
                    merchantProfitAll.setText(NumberUtils.format(account.getTotal(), 2));
                    merchantProfitToday.setText("+" + NumberUtils.format(account.getToday(), 2));

                    merchantHasWithdraw.setText(NumberUtils.format(account.getPresentMoney(), 2));
                    merchantInWithdraw.setText(NumberUtils.format(account.getPresentingMoney(), 2));
                    merchantCanWithdraw.setText(NumberUtils.format(account.getBalance(), 2));
                }

                ProfitInfoItem other = profitInfo.getOther();
                if (other != null) {
                    // The section is shown if the group has earned anything or has an uncollected
                    // state. For example, total 0 with noRevState 1 shows the section and the
                    // label, while total 0 with noRevState 0 hides it.
                    if (other.getTotal() > 0 || other.getNoRevState() == 1) {
                        otherProfitLayout.setVisibility(View.VISIBLE);
                        otherProfitAll.setText(NumberUtils.format(other.getTotal(), 2));
                        otherProfitToday.setText("+" + NumberUtils.format(other.getToday(), 2));

                        otherHasWithdraw.setText(NumberUtils.format(other.getPresentMoney(), 2));
                        otherInWithdraw.setText(NumberUtils.format(other.getPresentingMoney(), 2));
                        otherCanWithdraw.setText(NumberUtils.format(other.getBalance(), 2));

                        if (other.getNoRevState() == 1) {
                            otherProfitNotCollect.setVisibility(View.VISIBLE);
                        } else {
                            otherProfitNotCollect.setVisibility(View.GONE);
                        }
                    } else {
                        // When the section is hidden, its amount views are not updated and keep
                        // their previous text.
                        otherProfitLayout.setVisibility(View.GONE);
                    }
                } else {
                    otherProfitLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Response<String> response) {
                resetProfitText();
            }
        });
    }

    /**
     * 重置收益信息文本
     */
    private void resetProfitText() {
        // Writes zero into every amount view, including the can-withdraw values a withdrawal would
        // parse. It does not change the visibility of the other-profit section or its uncollected
        // label.
        merchantProfitAll.setText("0.00");
        merchantProfitToday.setText("+0.00");
        merchantHasWithdraw.setText("0.00");
        merchantInWithdraw.setText("0.00");
        merchantCanWithdraw.setText("0.00");

        promoterProfitAll.setText("0.00");
        promoterProfitToday.setText("+0.00");
        promoterHasWithdraw.setText("0.00");
        promoterInWithdraw.setText("0.00");
        promoterCanWithdraw.setText("0.00");

        otherProfitAll.setText("0.00");
        otherProfitToday.setText("+0.00");
        otherHasWithdraw.setText("0.00");
        otherInWithdraw.setText("0.00");
        otherCanWithdraw.setText("0.00");
    }

    /**
     * 检查是否设置过交易密码
     */
    private void checkTradePassword() {
        // First step of the withdrawal chain, reached only through handleAction("lijitixian")
        // after the UserSession check allows it.
        HttpUtils.post(this, "检查是否设置交易密码",
                "https://app.merchant-service.example/merchant/app/personal/check/tradepwd", null,
                new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                String jsonResult = response.body();
                LogUtils.debug("检查是否设置交易密码返回结果：" + jsonResult);
                ResultInfo result = HttpUtils.parseResult(ProfitActivity.this, jsonResult, false);
                if (!result.isOK()) {
                    dismissProgressDialog();
                    return;
                }

                // The data must be exactly the string "true" to go on; any other value, including
                // null, shows the prompt to set a password.
                if ("true".equals(result.getData())) {
                    // The progress dialog is deliberately left open here. checkBankCards shows it
                    // again and checkIdCardVerified dismisses it, so the dialog stays up across
                    // the three requests.
                    checkBankCards();
                } else {
                    dismissProgressDialog();
                    // The dialog offers to open ModTradePswActivity with the session phone and a
                    // set-password title. Cancel just closes it, and the withdrawal does not
                    // resume by itself afterwards.
                    new AlertDialogBuilder(ProfitActivity.this).setTitle("提示")
                            .setMessage("您还未设置交易密码", true)
                            .setPositiveButton("去设置", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(ProfitActivity.this, ModTradePswActivity.class);
                                    intent.putExtra("phone", UserSession.getPhone(ProfitActivity.this));
                                    intent.putExtra("title", "设置交易密码");
                                    startActivity(intent);
                                }
                            }).setNegativeButton("取消", null)
                            .show();
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * 检查是否绑定银行卡
     */
    private void checkBankCards() {
        // Only the first page of up to ten cards is requested, because the check only needs to
        // know whether the list is empty.
        Map<String, String> params = new HashMap<>();
        params.put("pageNum", "1");
        params.put("pageSize", "10");
        HttpUtils.post(this, "银行卡列表", "https://app.merchant-service.example/merchant/app/personal/card/list",
                params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                String jsonResult = response.body();
                LogUtils.debug("银行卡列表返回结果：" + jsonResult);
                ResultInfo result = HttpUtils.parseResult(ProfitActivity.this, jsonResult, false);
                if (!result.isOK()) {
                    dismissProgressDialog();
                    return;
                }

                // Card data comes wrapped in an object whose "list" field holds the array, unlike
                // the config responses, which are the array itself.
                JSONObject jsonObject = JsonUtils.toJsonObject(result.getData());
                if (jsonObject == null) {
                    dismissProgressDialog();
                    return;
                }
                List<BankCard> list = JsonUtils.toList(jsonObject.optString("list"), BankCard[].class);
                if (StringUtils.isEmpty(list)) {
                    dismissProgressDialog();
                    ToastUtils.show(ProfitActivity.this, "请先绑定银行卡");
                    // With no card bound, the user is sent into UserSession's bind-card flow and
                    // the withdrawal stops. After binding, the user has to press withdraw again.
                    UserSession.startBindCard(ProfitActivity.this, getProgressDialog(), true);
                } else {
                    // The dialog stays open into the ID-photo check, which closes it when its
                    // response arrives.
                    checkIdCardVerified();
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * 判断是否已经验证身份证照片
     */
    private void checkIdCardVerified() {
        HttpUtils.get(this, "检查是否已经验证身份证照片",
                "https://app.merchant-service.example/merchant/app/personal/idcardimg/state", null,
                new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                // Dismissed first, because this is the last request in the chain and every branch
                // below either returns or leaves the screen.
                dismissProgressDialog();
                String jsonResult = response.body();
                LogUtils.debug("检查是否已经验证身份证照片返回结果：" + jsonResult);
                ResultInfo result = HttpUtils.parseResult(ProfitActivity.this, jsonResult, false);
                if (!result.isOK()) {
                    return;
                }

                // Only the string "1" counts as verified; any other data sends the user to
                // IdcardCheckActivity.
                if ("1".equals(result.getData())) {
                    // Reads the amount shown in the can-withdraw view of the group saved in
                    // withdrawType. For example, type 1 with the merchant view showing "12.50"
                    // passes 12.5. It stays 0 if the type matches no case.
                    double balance = 0;
                    switch (withdrawType) {
                        case 0:
                            balance = Double.parseDouble(otherCanWithdraw.getText().toString());
                            break;
                        case 1:
                            balance = Double.parseDouble(merchantCanWithdraw.getText().toString());
                            break;
                        case 2:
                            balance = Double.parseDouble(promoterCanWithdraw.getText().toString());
                            break;
                    }

                    // WithdrawConfirmActivity receives the group as "withdrawType" and the parsed
                    // amount as "balance" in the same bundle.
                    Intent intent = new Intent(ProfitActivity.this, WithdrawConfirmActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("withdrawType", withdrawType);
                    bundle.putDouble("balance", balance);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    ToastUtils.show(ProfitActivity.this, "请先验证身份证");
                    startActivity(new Intent(ProfitActivity.this, IdcardCheckActivity.class));
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * 收益文案配置
     */
    private void loadProfitDocumentText() {
        // Loads the text shown under each group's heading, using the same config endpoint with the
        // document key.
        Map<String, String> params = new HashMap<>();
        params.put("key", "app.document.setting");
        HttpUtils.post(this, "文案配置-收益文案", "https://app.merchant-service.example/merchant/app/public/config/get",
                params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String jsonResult = response.body();
                LogUtils.debug("文案配置-收益文案返回结果：" + jsonResult);
                ResultInfo result = HttpUtils.parseResult(ProfitActivity.this, jsonResult, false);
                if (!result.isOK()) {
                    return;
                }

                List<ConfigInfo> list = JsonUtils.toList(result.getData(), ConfigInfo[].class);
                if (StringUtils.isEmpty(list)) {
                    return;
                }

                // Entries whose English name matches none of the cases are skipped. If a name
                // repeats, the later entry's text overwrites the earlier one.
                for (ConfigInfo configInfo : list) {
                    String content = configInfo.getContent();
                    // The three names map to the merchant, promoter and other tips. Unlike the
                    // other views, these are only set by a successful response and never reset.
                    switch (configInfo.getEnglishName()) {
                        case "shanghushenfenWorld":
                            merchantProfitTip.setText(content);
                            break;

                        case "tuiguangyuanshenfenWorld":
                            promoterProfitTip.setText(content);
                            break;

                        case "qitashouyiWorld":
                            otherProfitTip.setText(content);
                            break;
                    }
                }
            }
        });
    }

    /**
     * 收益图片配置
     */
    private void loadProfitImages() {
        // Loads each group's icon URL from the image config. A failure leaves the layout's default
        // images in place.
        Map<String, String> params = new HashMap<>();
        params.put("key", "app.img.setting");
        HttpUtils.post(this, "图片配置-收益图片", "https://app.merchant-service.example/merchant/app/public/config/get",
                params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String jsonResult = response.body();
                LogUtils.debug("图片配置-收益图片返回结果：" + jsonResult);
                ResultInfo result = HttpUtils.parseResult(ProfitActivity.this, jsonResult, false);
                if (!result.isOK()) {
                    return;
                }

                List<ConfigInfo> list = JsonUtils.toList(result.getData(), ConfigInfo[].class);
                if (StringUtils.isEmpty(list)) {
                    return;
                }

                // Each matching entry's content is handed to GlideImageLoader as the source for
                // that group's icon, and unmatched names are skipped.
                for (ConfigInfo configInfo : list) {
                    String content = configInfo.getContent();
                    switch (configInfo.getEnglishName()) {
                        case "otherIncome":
                            GlideImageLoader.with(ProfitActivity.this).load(content)
                                    .into(otherProfitIcon);
                            break;

                        case "businessIncome":
                            GlideImageLoader.with(ProfitActivity.this).load(content)
                                    .into(merchantProfitIcon);
                            break;

                        case "promoterBenefits":
                            GlideImageLoader.with(ProfitActivity.this).load(content)
                                    .into(promoterProfitIcon);
                            break;
                    }
                }
            }
        });
    }

    /**
     * 处理操作
     */
    private void handleAction(final String action) {
        // Every row and button click goes through this UserSession gate. The dialog opens in
        // onStart and is dismissed in both onResult and onStop.
        UserSession.checkForceOperation(this, action, new StatusListener() {
            @Override
            public void onStart() {
                showProgressDialog();
            }

            @Override
            public void onResult(int status, final int option, String tips) {
                dismissProgressDialog();
                // Status 1 blocks the action and shows the tips in a dialog that cannot be
                // cancelled. Only option 1 also logs the user out when it is confirmed.
                if (status == 1) {
                    new AlertDialogBuilder(ProfitActivity.this).setMessage(tips, true)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // For any other option, confirming only closes the dialog and
                                    // the requested action is dropped.
                                    if (option == 1) {
                                        UserSession.logout(ProfitActivity.this, getProgressDialog());
                                    }
                                }
                            }).setCancelable(false).show();
                } else {
                    // When the action is allowed, the tips are only logged and the action runs.
                    LogUtils.info(tips);
                    switch (action) {
                        // The page index for openProfitH5 follows a different order from
                        // withdrawType: promoter is 0, merchant 1 and other 2, while withdrawType
                        // uses other 0, merchant 1 and promoter 2.
                        case "tuiguangyuanshouyi":
                            UserSession.openProfitH5(ProfitActivity.this, getProgressDialog(), 0);
                            break;

                        case "shanghushouyi":
                            UserSession.openProfitH5(ProfitActivity.this, getProgressDialog(), 1);
                            break;

                        case "qitashouyi":
                            UserSession.openProfitH5(ProfitActivity.this, getProgressDialog(), 2);
                            break;

                        case "lijitixian":
                            // Every withdraw button arrives here. Which balance is used was
                            // already fixed by withdrawType in onClick.
                            checkTradePassword();
                            break;
                    }
                }
            }

            @Override
            public void onStop() {
                // Dismisses the dialog opened in onStart; onResult does the same before acting.
                dismissProgressDialog();
            }
        });
    }

}
