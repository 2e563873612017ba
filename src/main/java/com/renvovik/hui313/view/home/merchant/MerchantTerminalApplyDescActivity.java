/*
 * Shows a business's rich-text claim description in a WebView, with an apply button that opens
 * MerchantTerminalApplyActivity. The button passes on the same business id and name. The
 * description, id and name all arrive as intent extras. When the claim screen returns RESULT_OK
 * under the same request code, which happens after a successful claim, this page closes as well.
 */
package com.renvovik.hui313.view.home.merchant;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.view.base.BaseActivity;

/**
 * 描述: 终端申领说明
 *
 */
public class MerchantTerminalApplyDescActivity extends BaseActivity implements View.OnClickListener {
    private TextView applyButton;
    private WebView webView;

    private String businessId; // 业务ID
    private String bizName; // 业务名称

    @Override
    protected int getLayoutId() {
        return R.layout.activity_merchant_terminal_apply_desc;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);

        applyButton = findViewById(R.id.txt_apply);
        webView = findViewById(R.id.webView);
        // The WebView lays content out in a single column and enables JavaScript and DOM storage.
        // Mixed content is always allowed only from API 21, the level where setMixedContentMode
        // exists.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    @Override
    protected void initListeners() {
        applyButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        businessId = getIntent().getStringExtra("bussineId");
        bizName = getIntent().getStringExtra("bizName");
        String bussineDesc = getIntent().getStringExtra("bussineDesc");
        setTitleBar(bizName + "申领 ", true);
        // The description HTML comes from the "bussineDesc" extra and is rendered through
        // UserSession.loadRichText.
        UserSession.loadRichText(webView, bussineDesc);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_apply:
                Intent intent = new Intent(this, MerchantTerminalApplyActivity.class);
                intent.putExtra("bussineId", businessId);
                intent.putExtra("bizName", bizName);
                // The request code 301 is checked again in onActivityResult.
                startActivityForResult(intent, 301);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x12D equals 301, the code used when starting the claim screen. This page finishes only
        // when that screen reports RESULT_OK.
        if (requestCode == 0x12D && resultCode == RESULT_OK) {
            finish();
        }
    }
}
