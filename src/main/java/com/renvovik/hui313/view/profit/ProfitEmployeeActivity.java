/*
 * Shows the employee earnings page in an X5 WebView whose address comes from a remote config
 * request. initView looks up the WebView and gives it a client that opens links in the same view
 * and cancels loading on certificate errors. Each onResume sends the config request, picks the
 * entry named employeeBenefit and loads its content as a URL. Key presses are not passed to the
 * default handling.
 */
package com.renvovik.hui313.view.profit;

import android.graphics.PixelFormat;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ConfigInfo;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.view.base.BaseActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.mm.X5WebUtil;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收益（员工版）页面
 */
public class ProfitEmployeeActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void initBeforeContent() {
        UserSession.activities.add(this);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_profit_employee;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("收益", false);
        // The field must be set before initWebView configures it and before onResume loads a URL
        // into it.
        webView = (WebView) findViewById(R.id.webView);

        initWebView();
    }

    private void initWebView() {
        X5WebUtil.setWebSettings(webView);

        //证书校验失败时取消加载
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link in this same view and returns true, so the link is not handed
                // to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                // Cancelling after the super call makes the load fail instead of going on past an
                // invalid certificate.
                sslErrorHandler.cancel();
            }
        });
    }

    /**
     * 获取 员工收益介绍
     */
    private void loadProfitConfig() {
        Map<String, String> params = new HashMap<>();
        params.put("key", "app.H5.setting");
        HttpUtils.request(this, "H5配置-员工收益说明", "https://app.merchant-api.example/merchant/app/public/config/get", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> result) {
                String res = result.body();
                LogUtils.info("H5配置-员工收益说明返回结果：" + res);

                ResultInfo r = HttpUtils.parseResult(ProfitEmployeeActivity.this, res, false);
                // A failed or non-OK result returns without loading anything, so the view keeps
                // whatever it showed before.
                if (!r.isOK()) return;

                List<ConfigInfo> configList = JsonUtils.toList(r.getData(), ConfigInfo[].class);
                if (StringUtils.isEmpty(configList)) return;

                String h5Url = "";
                for (ConfigInfo configInfo : configList) {
                    // Takes the first entry whose English name is employeeBenefit; later matches
                    // are ignored.
                    if ("employeeBenefit".equals(configInfo.getEnglishName())) {
                        h5Url = configInfo.getContent();
                        break;
                    }
                }
                webView.loadUrl(h5Url);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, so coming back to the page fetches the config again and
        // reloads the page.
        loadProfitConfig();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super skips the Activity's own key handling, including
        // for the back key.
        return false;
    }
}
