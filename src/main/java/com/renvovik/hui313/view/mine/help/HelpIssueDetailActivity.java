/*
 * Shows one help question. The title comes straight from the launching intent, while the answer
 * body is fetched by id and rendered as rich text in a WebView that initView configures for
 * JavaScript and DOM storage.
 */
package com.renvovik.hui313.view.mine.help;

import android.annotation.SuppressLint;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.HelpIssueDetail;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.view.base.BaseActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>描述：问题详情</p>
 */
public class HelpIssueDetailActivity extends BaseActivity {

    /**
     * 问题ID
     */
    private String questionId;

    private TextView titleText;
    private WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help_issue_detail;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("问题详情", true);

        titleText = findViewById(R.id.txt_question_title);
        webView = findViewById(R.id.webView);
        // The single-column layout fits the rendered content to the screen width.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 适应内容大小
        webView.getSettings().setJavaScriptEnabled(true);// 支持js
        webView.getSettings().setDomStorageEnabled(true);// 开启 DOM storage API 功能

        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            // 开启 Android 5.0 以上混合内容模式
            WebSettings webSettings = webView.getSettings();
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    @Override
    protected void initData() {
        // An absent extra yields null here, for both the id and the title.
        questionId = getIntent().getStringExtra("id");
        String title = getIntent().getStringExtra("ques");
        titleText.setText(title);
    }

    @Override
    protected void loadData() {
        loadDetail();
    }

    /**
     * 获取详情
     */
    private void loadDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("questionId", questionId);
        HttpUtils.get(HelpIssueDetailActivity.this, "问题详情", "https://app.example/merchant/app/fqa/question", params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                String data = response.body();
                LogUtils.info("问题详情返回结果：" + data);

                ResultInfo resultInfo = HttpUtils.parseResult(HelpIssueDetailActivity.this, data, false);
                // Nothing is rendered when the result is rejected, when it does not map to a
                // detail, or when the description is empty; the WebView then stays blank while the
                // title remains shown.
                if (!resultInfo.isOK()) {
                    return;
                }

                HelpIssueDetail detail = JsonUtils.fromJson(resultInfo.getData(), HelpIssueDetail.class);
                if (detail == null) {
                    return;
                }

                String detailStr = detail.getQuestionDesc();
                if (!StringUtils.isEmpty(detailStr)) {
                    UserSession.loadRichText(webView, detailStr);
                }
            }
        });
    }
}
