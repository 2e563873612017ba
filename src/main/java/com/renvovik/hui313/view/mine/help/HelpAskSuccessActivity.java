/*
 * Shown after a question is submitted, offering two ways onward: viewing the question history or
 * asking another question. Either choice opens the next screen and finishes this one, so it does
 * not remain in the back stack.
 */
package com.renvovik.hui313.view.mine.help;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.view.base.BaseActivity;

/**
 * <p>描述：提交问题成功页面</p>
 */
public class HelpAskSuccessActivity extends BaseActivity implements View.OnClickListener {

    private TextView historyText, askText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help_ask_success;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("提交问题", true);
        historyText = findViewById(R.id.txt_history);
        askText = findViewById(R.id.txt_ask);
        // Only the ask-again link is underlined; setFlags replaces the paint's other flags with
        // underline and anti-aliasing.
        askText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void initListeners() {
        historyText.setOnClickListener(this);
        askText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_history:// 查看提问历史
                startActivity(new Intent(HelpAskSuccessActivity.this, HelpAskHistoryListActivity.class));
                // Finishing after the start means going back from the history list skips this
                // success page.
                finish();
                break;

            case R.id.txt_ask:// 继续提问
                startActivity(new Intent(HelpAskSuccessActivity.this, HelpAskActivity.class));
                finish();
                break;
        }
    }
}
