/*
 * Shows one card-loan product passed in by the list screen and offers two actions on it. initData
 * reads the product from the "kadaiProduct" extra, and loadData then fetches its detail. The
 * detail fills the name, introduction, rich-text web view and image banner, and records the
 * picture address that is later handed to the share screen. The apply button forwards the same
 * product to the apply screen. The share button first asks the server for a QR base address,
 * extends it with the product id and the user's account number, and opens the share screen with
 * it.
 */
package com.renvovik.hui313.view.home.kadai;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.KadaiProduct;
import com.renvovik.hui313.entity.KadaiProductDetail;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.User;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.view.adapter.BannerPagerAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.viewpagerindicator.LinePageIndicator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 增值业务产品详情页
 */
public class KadaiProductDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView applyText;
    private TextView shareText;
    private ViewPager bannerPager;
    private LinePageIndicator bannerIndicator;
    private TextView nameText;
    private TextView descText;
    private WebView webView;

    private KadaiProduct product;
    /**
     * Set from the detail response's picture; if share is tapped before that response arrives, the
     * share screen receives this initial value as its background address.
     */
    private String shareBgUrl = "";//分享背景图片地址

    @Override
    protected int getLayoutId() {
        return R.layout.activity_kadai_product_detail;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black),
                ContextCompat.getColor(this, R.color.white), true);

        applyText = findViewById(R.id.txt_apply);
        shareText = findViewById(R.id.txt_share);
        bannerPager = findViewById(R.id.viewpager_banner);
        bannerIndicator = findViewById(R.id.linePageIndicator_banner);
        nameText = findViewById(R.id.txt_name);
        descText = findViewById(R.id.txt_desc);
        webView = findViewById(R.id.webView);
        // These settings apply to the HTML that loadProductDetail passes to
        // UserSession.loadRichText.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    @Override
    protected void initListeners() {
        applyText.setOnClickListener(this);
        shareText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The list screen puts the product under this key; its id drives both requests below and
        // the same object is forwarded to the apply screen.
        product = (KadaiProduct)getIntent().getSerializableExtra("kadaiProduct");
        setTitleBar(product.getProductName(), true);
    }

    @Override
    protected void loadData() {
        loadProductDetail();
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.txt_apply:
                intent = new Intent(this, KadaiProductApplyActivity.class);
                // The apply screen receives the product under the same key this screen read it
                // from.
                intent.putExtra("kadaiProduct", product);
                startActivity(intent);
                break;
            case R.id.txt_share:
                openShareQrCode();
                break;
        }
    }

    /**
     * 打开分享二维码页
     */
    private void openShareQrCode() {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("key", "");
        // The progress dialog is shown in onStart and dismissed in both onSuccess and onError, so
        // it closes on any outcome the callback reports.
        HttpUtils.request(this, "卡贷分享二维码地址", "https://app.merchant.example/merchant/app/public/config/get", requestParams, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();
                String responseString = response.body();
                LogUtils.info("卡贷分享二维码地址返回结果：" + responseString);

                ResultInfo resultInfo = HttpUtils.parseResult(KadaiProductDetailActivity.this, responseString, false);
                if (resultInfo.isOK()) {
                    String qrUrl = resultInfo.getData();
                    // With an empty address nothing opens and no message is shown.
                    if (!StringUtils.isEmpty(qrUrl)) {
                        User user = UserSession.getUser(KadaiProductDetailActivity.this);
                        // A '?' is always appended, so the server's address is used as a base
                        // without a query of its own; the product id and the signed-in user's
                        // account number become its parameters.
                        qrUrl += "?id=" + product.getId() + "&accountNo=" + user.getAccountNo();

                        Intent intent = new Intent(KadaiProductDetailActivity.this, KadaiProductShareActivity.class);
                        intent.putExtra("qrCodeUrl", qrUrl);
                        intent.putExtra("productShareBgUrl", shareBgUrl);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * 加载产品详情
     */
    private void loadProductDetail() {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("id", product.getId());
        // This callback defines no onStart or onError, so no progress dialog is shown and a failed
        // request leaves the page with its layout defaults.
        HttpUtils.request(this, "卡贷产品详情", "https://app.merchant.example/merchant/h5/public/loan/detail", requestParams, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String responseString = response.body();
                LogUtils.info("卡贷产品详情返回结果：" + responseString);

                ResultInfo resultInfo = HttpUtils.parseResult(KadaiProductDetailActivity.this, responseString, false);
                if (resultInfo.isOK()) {
                    String data = resultInfo.getData();
                    KadaiProductDetail detail = JsonUtils.fromJson(data, KadaiProductDetail.class);
                    // If the data cannot be parsed into a detail, the views keep their defaults
                    // and shareBgUrl keeps its previous value.
                    if (detail == null) {
                        return;
                    }

                    shareBgUrl = detail.getPicture();

                    nameText.setText(detail.getProductName());
                    descText.setText(detail.getIntroduce());

                    String productDetail = detail.getProductDetail();
                    // Empty HTML leaves the web view unloaded.
                    if (!StringUtils.isEmpty(productDetail)) {
                        UserSession.loadRichText(webView, productDetail);
                    }

                    List<String> images = detail.getPics();
                    if (!StringUtils.isEmpty(images)) {
                        BannerPagerAdapter adapter = new BannerPagerAdapter(KadaiProductDetailActivity.this, images);
                        bannerPager.setAdapter(adapter);
                        // The line indicator is attached only when there is more than one picture,
                        // so a single-image banner shows no indicator; an empty or missing list
                        // leaves the pager without an adapter.
                        if (images.size() > 1) {
                            bannerIndicator.setViewPager(bannerPager);
                        }
                    }
                }
            }
        });
    }
}
