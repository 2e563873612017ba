/*
 * Shows a product's detail page in a WebView and offers an apply button that passes the product id
 * on to LoanProductApplyActivity. The page address comes from a config endpoint; the product id
 * and the stored token are then appended as query parameters before the page loads. Links with
 * http or https stay inside the WebView, and other schemes go to the system. Back walks back
 * through the page history before it closes the screen.
 */
package com.renvovik.hui313.view.home.loan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.SpUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.view.base.BaseActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 代办产品-详情页面
 */

public class LoanProductDetailActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private TextView applyTxt;
    /**
     * Read from the intent in initData and used both in the page URL and in the apply intent.
     */
    private String productId;                   // 产品id

    @Override
    protected int getLayoutId() {
        return R.layout.activity_loan_product_detail;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("产品详情", true);

        applyTxt = findViewById(R.id.txt_apply);
        webView = findViewById(R.id.webView);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // JavaScript and DOM storage are turned on so that the loaded page's scripts can run and
        // keep local data.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // setMixedContentMode exists only from API 21, hence the version check; compatibility mode
        // lets a secure page load some insecure sub-resources.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.debug("shouldOverrideUrlLoading url:" + url);
                // For example, an https link loads in place, while a tel: link is opened through
                // an ACTION_VIEW intent.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                    return true;
                }
                // If no app can handle the scheme, the exception is only printed; returning true
                // keeps the WebView from loading the URL itself in either case.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    @Override
    protected void initListeners() {
        applyTxt.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        productId = getIntent().getStringExtra("productId");
    }

    @Override
    protected void loadData() {
        loadDetailUrl();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 申请
            case R.id.txt_apply: {
                Intent intent = new Intent(this, LoanProductApplyActivity.class);
                intent.putExtra("productId", productId);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * 获取产品详情地址
     */
    private void loadDetailUrl() {
        Map<String, String> params = new HashMap<>();
        params.put("key", "");
        HttpUtils.get(this, "产品详情地址", "https://app.merchant.example/merchant/app/public/config/get", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                LogUtils.info("产品详情地址返回结果：" + body);

                ResultInfo resultInfo = HttpUtils.parseResult(LoanProductDetailActivity.this, body, false);
                // A non-OK result or an empty address leaves the WebView blank, with no message;
                // this callback has no onError override.
                if (!resultInfo.isOK()) {
                    return;
                }
                String baseUrl = resultInfo.getData();
                if (StringUtils.isEmpty(baseUrl)) {
                    return;
                }
                // Builds baseUrl?id=<productId>&token=<token>, so the configured baseUrl must not
                // carry a query part of its own; the token falls back to an empty string when none
                // is stored.
                String url = baseUrl + "?id=" + productId + "&token=" + (String) SpUtils.get(LoanProductDetailActivity.this, "token", "");
                // 日志中不输出token
                LogUtils.debug(baseUrl + "?id=" + productId);
                webView.loadUrl(url);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first returns through pages the WebView has loaded, such as a link followed
            // from the detail page, and finishes the screen only from the first page.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        // Only Back is reported as handled here; other keys go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

}
