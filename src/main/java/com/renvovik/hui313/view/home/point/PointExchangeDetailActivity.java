/*
 * Shows one points-shop item and runs its exchange. Loading first fetches the user's extended info
 * to decide whether promoter prices apply, then on every outcome fetches the item by the id from
 * the intent and fills in price, stock, button label, rich-text description and banners. The
 * exchange button branches on its own label. A money price opens a quantity dialog that hands off
 * to PointExchangeBuyActivity. A points price checks the balance, then either shows a shortage tip
 * or refetches the user info and goes on to the buy screen (type 0) or a confirm dialog that posts
 * the order. The fields goods, stock, isPromoter, goodsCount and the chosen area ids carry state
 * between these network callbacks and the lazily built dialogs.
 */
package com.renvovik.hui313.view.home.point;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.AddrResult;
import com.renvovik.hui313.entity.ConfigInfo;
import com.renvovik.hui313.entity.PointExchangeDetail;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.UserExt;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.PhoneUtils2;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.utils.glide.RoundCenterCropTransform;
import com.renvovik.hui313.view.adapter.PointGoodsBannerAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.AddressPickerDialog;
import com.renvovik.hui313.widget.dialog.AlertDialogBuilder;
import com.renvovik.hui313.widget.dialog.DialogFactory;
import com.renvovik.hui313.widget.span.TagSpan;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activity started with a "thingsId" extra. It finishes with RESULT_OK after a successful
 * exchange, whether the order was posted here or reported back by PointExchangeBuyActivity.
 */
public class PointExchangeDetailActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager bannerPager;
    private CirclePageIndicator bannerIndicator;
    /**
     * Exchange button. onClick reads its label back to choose between the money flow and the
     * points flow.
     */
    private TextView exchangeButton;
    private TextView nameText;
    private TextView priceText, priceFromText, storeText;

    private LinearLayout loadingLayout;
    private WebView webView;

    /**
     * Address dialog and its inputs. They are created on the first showAddrDialog call and then
     * reused, so the inputs stay null until that call.
     */
    private Dialog addrDialog;
    private TextView addrAreaText;
    private EditText addrNameEdit, addrPhoneEdit, addrDetailEdit;

    /**
     * Shortage tip, built once by showPointTipDialog.
     */
    private Dialog pointTipDialog;

    /**
     * Quantity dialog for money-priced items, built once by showNumDialog. The minus and plus
     * clicks update countText and commitText.
     */
    private Dialog numDialog;
    private ImageView goodsImage;
    private TextView goodsNameText, goodsPriceText;
    private TextView countText, commitText;

    /**
     * Copied from the loaded item. It stays 0 until the detail arrives, so tapping the button
     * before then only shows the out-of-stock toast.
     */
    private int stock;
    /**
     * Quantity in the number dialog. The minus and plus handlers keep it within 1..stock, and it
     * is not reset when the dialog is reopened.
     */
    private int goodsCount = 1;
    /**
     * True only when the user info reports account type 1. It picks the promoter price over the
     * business price everywhere a price is shown or multiplied here.
     */
    private boolean isPromoter = false;
    /**
     * Item id from the intent. It is sent as "id" when loading the item and as "goodsId" when
     * ordering.
     */
    private String thingsId;
    /**
     * Loaded item; null until loadGoodsDetail parses a successful result.
     */
    private PointExchangeDetail goods;
    /**
     * Area ids sent with a type 0 order. They come from the address picker or are prefilled from
     * the user's saved area; otherwise they stay empty.
     */
    private String provinceId = "", cityId = "", countyId = "";


    @Override
    protected int getLayoutId() {
        return R.layout.activity_point_goods_detail;
    }

    /**
     * Sets the bar colours and title, binds the page views, and prepares the WebView that later
     * shows the item description through UserSession.loadRichText.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black),
                ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("商品详情", true);

        bannerPager = (ViewPager) findViewById(R.id.viewpager_banner);
        bannerIndicator = (CirclePageIndicator) findViewById(R.id.circlePageIndicator_banner);
        exchangeButton = (TextView) findViewById(R.id.txt_exchange);

        nameText = (TextView) findViewById(R.id.txt_name);
        priceText = (TextView) findViewById(R.id.txt_price);
        storeText = (TextView) findViewById(R.id.txt_store);
        priceFromText = (TextView) findViewById(R.id.txt_price_from);

        loadingLayout = (LinearLayout) findViewById(R.id.lLayout_loading);
        webView = (WebView) findViewById(R.id.webView);

        // Uses a single-column layout and turns on JavaScript and DOM storage for the description
        // HTML.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // setMixedContentMode exists only from API 21, hence the version check. The mode chosen
        // lets HTTPS pages load HTTP resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    @Override
    protected void initListeners() {
        exchangeButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Both loadGoodsDetail and submitExchange use this value; a missing extra leaves it null.
        thingsId = getIntent().getStringExtra("thingsId");
    }

    @Override
    protected void loadData() {
        // Starts the load chain with user info first and the item second, so isPromoter is settled
        // before any price is drawn.
        loadUserInfo();
    }

    /**
     * One handler for the page button and for every button inside the three lazily built dialogs,
     * which all register this activity as their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_exchange:
                // The label test works because loadGoodsDetail writes a label ending in 元兑换 only
                // for payment type 1. For example, a business price of 9.9 gives such a label and
                // opens the quantity dialog, while a label like 100积分兑换 goes to the points check.
                if (stock > 0) {
                    if (exchangeButton.getText().toString().contains("元兑换")) {
                        showNumDialog();
                    } else {
                        checkIntegral();
                    }
                } else {
                    ToastUtils.show(this, "库存不足");
                }
                break;
            // Buttons of the shortage tip. Confirming also opens the points explanation page.
            case R.id.txt_point_tip_cancel:
                pointTipDialog.dismiss();
                break;
            case R.id.txt_point_tip_ok:
                pointTipDialog.dismiss();
                showIntegralDesc();
                break;
            // Opens the area picker. The chosen ids are stored for submitExchange, and the joined
            // names fill the area text, which submitExchange checks for emptiness.
            case R.id.txt_addr_area:
                NetworkUtils.hideKeyboard(this, v);
                AddressPickerDialog addressPickerDialog = new AddressPickerDialog(this, new AddressPickerDialog.AddressSelectedListener() {
                    @Override
                    public void onAddressSelected(AddrResult addrResult) {
                        provinceId = addrResult.getProvinceId();
                        cityId = addrResult.getCityId();
                        countyId = addrResult.getCountyId();
                        addrAreaText.setText(addrResult.getProvinceName() + addrResult.getCityName() + addrResult.getCountyName());
                    }
                });
                addressPickerDialog.show();
                break;
            // Confirm button of the address dialog.
            case R.id.txt_addr_ok:
                submitExchange(v);
                break;
            case R.id.rLayout_addr_close:
                addrDialog.dismiss();
                break;
            // Minus stops at 1 and plus stops at stock, so with stock 3 the count moves only among
            // 1, 2 and 3. Each change reprices the commit button.
            case R.id.txt_num_dialog_minus:
                if (goodsCount > 1) {
                    goodsCount--;
                    countText.setText(String.valueOf(goodsCount));
                    updateTotalPrice();
                }
                break;
            case R.id.txt_num_dialog_plus:
                if (goodsCount < stock) {
                    goodsCount++;
                    countText.setText(String.valueOf(goodsCount));
                    updateTotalPrice();
                } else {
                    ToastUtils.show(this, "库存不足");
                }
                break;
            // Commit hands the chosen count to the buy screen.
            case R.id.txt_num_dialog_commit:
                numDialog.dismiss();

                startBuyActivity();

                break;
            default:
                break;

        }
    }

    /**
     * Passes the item, quantity and promoter flag. Request code 301 is the one onActivityResult
     * checks.
     */
    private void startBuyActivity() {
        Intent intent = new Intent(this, PointExchangeBuyActivity.class);
        intent.putExtra("pointExchangeDetail", goods);
        intent.putExtra("goodsNum", goodsCount);
        intent.putExtra("isPromoter", isPromoter);
        startActivityForResult(intent, 301);
    }

    /**
     * Closes this page with RESULT_OK only when the buy screen returns RESULT_OK for request 301;
     * any other result leaves the page open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 301 && resultCode == RESULT_OK) {
            // 从兑换购买页面返回，购买成功后关闭
            LogUtils.info("从兑换购买页面返回，购买成功后关闭");
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Fetches the config list for key app.H5.setting and takes the content of the entry whose
     * English name is integralDesc, then opens it in the web page. A failed result, an empty list
     * or a missing entry just dismisses the progress dialog.
     */
    private void showIntegralDesc() {
        Map<String, String> params = new HashMap<>();
        params.put("key", "app.H5.setting");
        HttpUtils.get(this, "H5配置-积分说明", "https://server.example/merchant/app/public/config/get", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();
                String responseBody = response.body();
                LogUtils.debug("H5配置-积分说明返回结果：" + responseBody);
                ResultInfo resultInfo = HttpUtils.parseResult(PointExchangeDetailActivity.this, responseBody, false);
                if (!resultInfo.isOK()) {
                    return;
                }

                List<ConfigInfo> configInfoList = JsonUtils.toList(resultInfo.getData(), ConfigInfo[].class);
                if (StringUtils.isEmpty(configInfoList)) {
                    return;
                }

                String integralDesc = "";
                // Stops at the first match, so later entries with the same name are ignored.
                for (ConfigInfo configInfo : configInfoList) {
                    if ("integralDesc".equals(configInfo.getEnglishName())) {
                        integralDesc = configInfo.getContent();
                        break;
                    }
                }

                if (!StringUtils.isEmpty(integralDesc)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "积分说明");

                    // The configured value is turned into a URL by UserSession.buildUrlWithToken, not used
                    // directly.
                    bundle.putString("url", UserSession.buildUrlWithToken(PointExchangeDetailActivity.this, integralDesc));
                    PhoneUtils2.startWebActivity(PointExchangeDetailActivity.this, bundle);
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Compares the remaining points with the item's points price. The button calls this only when
     * stock is positive and the label lacks 元兑换.
     */
    private void checkIntegral() {
        HttpUtils.get(this, "积分", "https://server.example/merchant/app/integral/remainder/get", null, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                // The progress dialog is dismissed on every exit except the enough-points branch,
                // where confirmExchange shows and dismisses its own.
                String responseBody = response.body();
                LogUtils.debug("积分返回结果：" + responseBody);
                ResultInfo resultInfo = HttpUtils.parseResult(PointExchangeDetailActivity.this, responseBody, false);
                if (!resultInfo.isOK()) {
                    dismissProgressDialog();
                    return;
                }

                JSONObject jsonObject = JsonUtils.toJsonObject(resultInfo.getData());
                if (jsonObject == null) {
                    dismissProgressDialog();
                    return;
                }

                // A missing integral field counts as 0. For example, a balance of 80 against a
                // price of 100 takes the shortage branch, while 100 against 100 goes on to
                // confirmExchange.
                int integral = jsonObject.optInt("integral", 0);
                if (integral < goods.getGoodsIntegral()) {
                    // 积分不足
                    dismissProgressDialog();
                    showPointTipDialog();
                } else {
                    // 积分足够
                    confirmExchange();
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Built once and reused. It is not cancelable, so only its two buttons, routed through
     * onClick, close it.
     */
    private void showPointTipDialog() {
        if (pointTipDialog == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.view_dialog_point_tip, null);

            TextView cancelText = (TextView) contentView.findViewById(R.id.txt_point_tip_cancel);
            TextView okText = (TextView) contentView.findViewById(R.id.txt_point_tip_ok);
            cancelText.setOnClickListener(this);
            okText.setOnClickListener(this);

            pointTipDialog = DialogFactory.createViewDialog(this, contentView, 0, 0);
            pointTipDialog.setCancelable(false);
        }

        pointTipDialog.show();
    }

    /**
     * Every outcome continues to loadGoodsDetail, including a failed result, unparseable data and
     * a network error, so the item is always requested. Only a parsed user can turn isPromoter on.
     */
    private void loadUserInfo() {
        HttpUtils.get(this, "用户扩展信息", "https://server.example/merchant/app/personal/pinfo/get", null, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // loadGoodsDetail hides this overlay once the item is drawn or its request errors.
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Response<String> response) {
                String responseBody = response.body();
                LogUtils.info("用户扩展信息返回结果：" + responseBody);
                ResultInfo resultInfo = HttpUtils.parseResult(PointExchangeDetailActivity.this, responseBody, false);
                if (!resultInfo.isOK()) {
                    loadGoodsDetail();
                    return;
                }

                UserExt user = JsonUtils.fromJson(resultInfo.getData(), UserExt.class);
                if (user == null) {
                    loadGoodsDetail();
                    return;
                }

                isPromoter = (user.getAccountType() == 1);
                loadGoodsDetail();
            }

            @Override
            public void onError(Response<String> response) {
                loadGoodsDetail();
            }
        });
    }

    /**
     * Requests the item by thingsId and renders it. A not-OK result or unparseable data returns
     * early with the loading overlay still visible, while the network error path hides it.
     */
    private void loadGoodsDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("id", thingsId);

        HttpUtils.get(this, "积分兑换详情", "https://server.example/merchant/app/integral/goods/get", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Response<String> response) {
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Response<String> response) {
                String responseBody = response.body();
                LogUtils.debug("积分兑换详情返回结果：" + responseBody);
                ResultInfo resultInfo = HttpUtils.parseResult(PointExchangeDetailActivity.this, responseBody, false);
                if (!resultInfo.isOK()) {
                    return;
                }

                goods = JsonUtils.fromJson(resultInfo.getData(), PointExchangeDetail.class);
                if (goods == null) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                nameText.setText(goods.getGoodsName());

                // Type 0 shows a purchase price: the promoter or business price when payment type
                // is 1, otherwise goodsMoney. Type 1 shows a face value from goodsMoney, and type
                // 2 shows the reward days. Other types leave both labels unchanged.
                switch (goods.getGoodsType()) {
                    case 0:
                        priceFromText.setText("购买价：");

                        if (goods.getPaymentType() == 1) {
                            priceText.setText(NumberUtils.format(isPromoter ? goods.getPromoterPrice() : goods.getBusinessPrice(), 2) + "元");
                        } else {
                            priceText.setText(NumberUtils.format(goods.getGoodsMoney(), 2) + "元");
                        }
                        break;
                    case 1:
                        priceFromText.setText("面值：");
                        priceText.setText(NumberUtils.format(goods.getGoodsMoney(), 2) + "元");
                        break;
                    case 2:
                        priceFromText.setText(String.valueOf("VIP时间："));
                        priceText.setText(String.valueOf(goods.getRewardDays() + "天"));
                        break;
                    default:
                        break;
                }

                // Stock is stored here, before the button text is set, so onClick and the plus
                // limit both use the loaded value.
                stock = goods.getGoodsStock();
                storeText.setText(String.valueOf("库存：" + stock));

                // onClick later inspects the text chosen here. Payment type 1 gives a money label,
                // any other payment type gives a points label, and zero stock gives a grey
                // sold-out label.
                if (stock > 0) {
                    if (goods.getPaymentType() == 1) {
                        exchangeButton.setText(NumberUtils.format(isPromoter ? goods.getPromoterPrice() : goods.getBusinessPrice(), 2) + "元兑换");
                    } else {
                        exchangeButton.setText(String.valueOf(goods.getGoodsIntegral() + "积分兑换"));
                    }
                } else {
                    exchangeButton.setText("已兑换完");
                    exchangeButton.setBackgroundColor(Color.parseColor("#b3b3b3"));
                }

                String goodsDesc = goods.getGoodsDesc();
                if (!StringUtils.isEmpty(goodsDesc)) {
                    UserSession.loadRichText(webView, goodsDesc);
                }

                // The indicator is attached only when there is more than one banner, so a single
                // image shows without dots.
                List<String> banners = goods.getBannerList();
                if (!StringUtils.isEmpty(banners)) {
                    PointGoodsBannerAdapter bannerAdapter = new PointGoodsBannerAdapter(PointExchangeDetailActivity.this, banners);
                    bannerPager.setAdapter(bannerAdapter);
                    if (banners.size() > 1) {
                        bannerIndicator.setViewPager(bannerPager);
                    }
                }
            }
        });
    }

    /**
     * Builds the text 赠推广员 followed by the price and draws a TagSpan over the first four
     * characters only, the tag word itself. INCLUSIVE_EXCLUSIVE lets text inserted at the very
     * start join the tag.
     */
    private void setPromoterLabel(TextView view, String price) {
        SpannableString ss = new SpannableString("赠推广员 " + price);
        ss.setSpan(new TagSpan(Color.parseColor("#ff4b4d"), Color.parseColor("#ffffff"), NetworkUtils.dp2px(this, 3), NetworkUtils.sp2px(this, 10), NetworkUtils.dp2px(this, 5), NetworkUtils.dp2px(this, 2)),
                0, "赠推广员".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        view.setText(ss);
    }

    /**
     * Refetches the user info before the exchange. Type 0 items continue to the buy screen with
     * the current goodsCount, and other types open the confirm dialog. A failed result still
     * continues, with a null user; only a network error stops the flow.
     */
    private void confirmExchange() {
        HttpUtils.get(this, "用户扩展信息", "https://server.example/merchant/app/personal/pinfo/get", null, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();
                String responseBody = response.body();
                LogUtils.debug("用户扩展信息返回结果：" + responseBody);
                ResultInfo resultInfo = HttpUtils.parseResult(PointExchangeDetailActivity.this, responseBody, false);
                UserExt user = null;
                if (resultInfo.isOK()) {
                    user = JsonUtils.fromJson(resultInfo.getData(), UserExt.class);
                }

                if (PointExchangeDetailActivity.this.goods.getGoodsType() == 0) {
                    startBuyActivity();
                } else {
                    showExchangeConfirm(user);
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Builds the confirmation text from the item name plus a tail that depends on type. Type 1
     * names the credited amount from goodsCost, type 2 names the VIP days added, and other types
     * get only the name part. Confirming posts the order through submitExchange.
     */
    private void showExchangeConfirm(UserExt user) {
        StringBuilder content = new StringBuilder();
        content.append("您兑换的商品是“");
        content.append(goods.getGoodsName());
        content.append("”，");
        switch (goods.getGoodsType()) {
            case 1:
                content.append("实际到账金额");
                content.append(NumberUtils.format(goods.getGoodsCost(), 2));
                content.append("元，兑换后请至“其它收益”领取");
                break;
            case 2:
                content.append("兑换后将自动延长");
                content.append(goods.getRewardDays());
                content.append("天的商户VIP期限");
                break;
        }

        new AlertDialogBuilder(this).setTitle("确认兑换").setMessage(content.toString(), true)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        submitExchange(view);
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    /**
     * Builds the address dialog on first use at 80% of the screen width (for example, 864 px on a
     * 1080 px display). It then prefills the inputs from the user on every call.
     */
    private void showAddrDialog(UserExt user) {

        if (addrDialog == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.view_dialog_point_goods_detail_addr, null);

            LinearLayout bgLayout = (LinearLayout) contentView.findViewById(R.id.lLayout_addr_bg);
            RelativeLayout closeLayout = (RelativeLayout) contentView.findViewById(R.id.rLayout_addr_close);
            closeLayout.setOnClickListener(this);

            TextView okText = (TextView) contentView.findViewById(R.id.txt_addr_ok);
            okText.setOnClickListener(this);

            addrAreaText = (TextView) contentView.findViewById(R.id.txt_addr_area);
            addrAreaText.setOnClickListener(this);
            addrNameEdit = (EditText) contentView.findViewById(R.id.edit_addr_name);
            addrPhoneEdit = (EditText) contentView.findViewById(R.id.edit_addr_phone);
            addrDetailEdit = (EditText) contentView.findViewById(R.id.edit_addr_detail);

            ViewGroup.LayoutParams params = bgLayout.getLayoutParams();
            params.width = (int) (NetworkUtils.getDisplayMetrics(this).widthPixels * 0.8);
            bgLayout.setLayoutParams(params);

            addrDialog = DialogFactory.createViewDialog(this, contentView, 0, 0);
            addrDialog.setCancelable(false);
        }

        // The area and its three ids are filled only when all six province, city and area names
        // and ids are non-empty. A partial saved area leaves any earlier picker choice in place.
        if (user != null) {
            if (!StringUtils.isEmpty(user.getRealName())) {
                addrNameEdit.setText(user.getRealName());
                addrNameEdit.setSelection(user.getRealName().length());
            }
            addrPhoneEdit.setText(user.getPhone());
            if (!StringUtils.isEmpty(user.getProvenceName()) && !StringUtils.isEmpty(user.getCityName()) && !StringUtils.isEmpty(user.getAreaName())
                    && !StringUtils.isEmpty(user.getProvenceId()) && !StringUtils.isEmpty(user.getCityId()) && !StringUtils.isEmpty(user.getAreaId())) {
                addrAreaText.setText(user.getProvenceName() + user.getCityName() + user.getAreaName());
                provinceId = user.getProvenceId();
                cityId = user.getCityId();
                countyId = user.getAreaId();
            }
            if (!StringUtils.isEmpty(user.getAddress())) {
                addrDetailEdit.setText(user.getAddress());
            }
        }

        addrDialog.show();
    }

    /**
     * Builds the bottom quantity dialog on first use. Each time it opens, it refreshes the image,
     * name, unit price and total from the current goods.
     */
    private void showNumDialog() {

        if (numDialog == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.view_dialog_goods_num_edit, null);

            goodsImage = (ImageView) contentView.findViewById(R.id.img_num_dialog_goods_pic);
            goodsNameText = (TextView) contentView.findViewById(R.id.txt_num_dialog_goods_name);
            goodsPriceText = (TextView) contentView.findViewById(R.id.txt_num_dialog_goods_price);

            TextView minusText = (TextView) contentView.findViewById(R.id.txt_num_dialog_minus);
            minusText.setOnClickListener(this);
            TextView plusText = (TextView) contentView.findViewById(R.id.txt_num_dialog_plus);
            plusText.setOnClickListener(this);

            countText = (TextView) contentView.findViewById(R.id.txt_num_dialog_count);
            commitText = (TextView) contentView.findViewById(R.id.txt_num_dialog_commit);
            commitText.setOnClickListener(this);

            numDialog = DialogFactory.createBottomDialog(this, contentView, 0, 0);
        }

        GlideImageLoader.with(this).load(goods.getGoodsImg()).transform(new RoundCenterCropTransform(5)).into(goodsImage);
        goodsNameText.setText(goods.getGoodsName());
        // The unit price follows the same promoter rule as the page label.
        double price = isPromoter ? goods.getPromoterPrice() : goods.getBusinessPrice();
        goodsPriceText.setText(NumberUtils.format(price, 2));
        updateTotalPrice();

        numDialog.show();
    }

    /**
     * The total is the unit price times goodsCount, passed to NumberUtils.format with 2 and shown
     * with the 元兑换 suffix. For example, 12.5 times 3 gives 37.5. commitText exists only after
     * showNumDialog has built the dialog.
     */
    private void updateTotalPrice() {
        double price = isPromoter ? goods.getPromoterPrice() : goods.getBusinessPrice();
        commitText.setText(String.valueOf(NumberUtils.format(price * goodsCount, 2) + "元兑换"));
    }

    /**
     * Posts the exchange order for thingsId with goodsNum set to 1. For type 0 it first checks the
     * address inputs in order (receiver, phone, area, detail) and stops with a toast at the first
     * failure. The consignee fields and stored area ids are added only when all checks pass.
     */
    private void submitExchange(View view) {
        Map<String, String> params = new HashMap<>();
        params.put("goodsId", thingsId);
        params.put("goodsNum", "1");

        if (goods.getGoodsType() == 0) {
            // 实物兑换，提交地址信息
            String consigneeName = addrNameEdit.getText().toString().trim();
            String consigneePhone = addrPhoneEdit.getText().toString().trim();
            String address = addrDetailEdit.getText().toString().trim();
            String areaText = addrAreaText.getText().toString().trim();

            if (StringUtils.isEmpty(consigneeName)) {
                ToastUtils.show(this, "请输入收货人");
                return;
            }
            // An empty phone and a phone that StringUtils.isPhoneNumber rejects get the same
            // message.
            if (StringUtils.isEmpty(consigneePhone) || !StringUtils.isPhoneNumber(consigneePhone)) {
                ToastUtils.show(this, "请输入正确的手机号");
                return;
            }
            // Only the visible area text is checked here, not the stored ids.
            if (StringUtils.isEmpty(areaText)) {
                ToastUtils.show(this, "请选择区域");
                return;
            }
            if (StringUtils.isEmpty(address)) {
                ToastUtils.show(this, "请输入所在地址");
                return;
            }

            params.put("consigneeName", consigneeName);
            params.put("consigneePhone", consigneePhone);
            params.put("consigneeProvinceId", provinceId);
            params.put("consigneeCityId", cityId);
            params.put("consigneeAreaId", countyId);
            params.put("consigneeAddress", address);

        }

        // The address dialog is closed only after validation passes, so a failed check keeps the
        // inputs on screen.
        NetworkUtils.hideKeyboard(this, view);
        if (addrDialog != null) {
            addrDialog.dismiss();
        }

        HttpUtils.post(this, "积分兑换", "https://server.example/merchant/app/integral/order/create", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();
                String responseBody = response.body();
                LogUtils.debug("积分兑换返回结果：" + responseBody);
                ResultInfo resultInfo = HttpUtils.parseResult(PointExchangeDetailActivity.this, responseBody, false);
                // Failures reported by the server show the returned message through
                // HttpUtils.showErrorMsg, with 兑换失败 as the fallback text.
                if (!resultInfo.isOK()) {
                    HttpUtils.showErrorMsg(PointExchangeDetailActivity.this, resultInfo.getErrorMsg(), "兑换失败");
                    return;
                }

                // The back key cannot dismiss the success dialog. Its OK button sets RESULT_OK and
                // finishes, just as onActivityResult does for the buy screen.
                new AlertDialogBuilder(PointExchangeDetailActivity.this).setTitle("兑换成功!").setMessage("我们正在安排发货\n兑换后可在【兑换记录】查看", true)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PointExchangeDetailActivity.this.setResult(RESULT_OK);
                                PointExchangeDetailActivity.this.finish();
                            }
                        }).setCancelable(false).show();
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
                ToastUtils.show(PointExchangeDetailActivity.this, "兑换失败");
            }
        });
    }
}
