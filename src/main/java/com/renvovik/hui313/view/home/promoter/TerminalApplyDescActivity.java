/*
 * Shows a terminal product's rich-text description in a WebView and lets the user start an
 * application for it. The product arrives as the "terminalProduct" extra, sets the page title and
 * supplies the description. The apply button forwards it to TerminalApplyActivity with request
 * code 301. A RESULT_OK reply to that code closes this page with RESULT_OK too, passing success
 * back to its own caller.
 */
package com.renvovik.hui313.view.home.promoter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.TerminalProduct;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.view.base.BaseActivity;

/**
 * 终端产品描述页
 */
public class TerminalApplyDescActivity extends BaseActivity implements View.OnClickListener {

    //去申请
    private TextView applyButton;
    //产品描述
    private WebView webView;

    //终端产品信息
    private TerminalProduct terminalProduct;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_terminal_apply_desc;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        applyButton = (TextView) findViewById(R.id.txt_apply);
        webView = (WebView) findViewById(R.id.webView);
        //设置WebView属性
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    @Override
    protected void initListeners() {
        applyButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The launching Intent must supply the product, since its name and description are read
        // right away.
        terminalProduct = (TerminalProduct) getIntent().getSerializableExtra("terminalProduct");
        setTitleBar(terminalProduct.getBizName() + "申领", true);
        //加载图文详情
        UserSession.loadRichText(webView, terminalProduct.getSpreaderBussineDesc());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //申领
            case R.id.txt_apply:
                final Intent intent = new Intent(TerminalApplyDescActivity.this, TerminalApplyActivity.class);
                intent.putExtra("terminalProduct", terminalProduct);
                startActivityForResult(intent, 301);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //申领终端返回
        if (requestCode == 301 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

}
