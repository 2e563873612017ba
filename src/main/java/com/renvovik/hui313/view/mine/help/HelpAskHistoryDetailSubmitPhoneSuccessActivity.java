/*
 * Confirmation screen shown after a phone number is accepted; its single OK button finishes it,
 * returning to whichever screen opened it.
 */
package com.renvovik.hui313.view.mine.help;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.view.base.BaseActivity;

/**
 * <p>描述：提交手机号结果页</p>
 */
public class HelpAskHistoryDetailSubmitPhoneSuccessActivity extends BaseActivity implements View.OnClickListener {

    private TextView okText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help_ask_history_detail_submit_phone_success;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("提交结果", true);
        okText = findViewById(R.id.txt_ok);
    }

    @Override
    protected void initListeners() {
        // The OK text is the only view wired to this listener, so onClick needs just the one case.
        okText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_ok:// 确定
                finish();
                break;
        }
    }
}
