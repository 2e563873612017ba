/*
 * Confirmation screen shown after a withdrawal request, with the amount and bank taken from the
 * intent extras and the time the screen opened. Every way out goes through finishWithResult, which
 * sets result 101 before finishing: the done text, the back layout, the hardware back key and the
 * record link. The record link first starts WithdrawRecordListActivity and then closes this
 * screen.
 */
package com.renvovik.hui313.view.profit.withdraw;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.utils.DateUtils;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.view.base.BaseActivity;

import java.util.Date;

public class WithdrawResultActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backLayout;
    private TextView rightText, recordText, moneyText, timeText, bankText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdraw_result;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this,
                R.color.white), true);
        TextView centerTitleText = findViewById(R.id.txt_title);
        centerTitleText.setText("提现结果");

        rightText = findViewById(R.id.txt_right);
        rightText.setText("完成");
        backLayout = findViewById(R.id.lLayout_back);
        backLayout.setVisibility(View.VISIBLE);

        recordText = findViewById(R.id.txt_record);
        moneyText = findViewById(R.id.txt_money);
        timeText = findViewById(R.id.txt_time);
        bankText = findViewById(R.id.txt_bank);
    }

    @Override
    protected void initListeners() {
        rightText.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        recordText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The caller must pass extras; a missing money key reads as 0.0 under Bundle rules, and a
        // missing bank reads as an empty string.
        Bundle bundle = getIntent().getExtras();
        double money = bundle.getDouble("money"); // 提现金额
        String bankName = bundle.getString("bank", ""); // 提现银行名称

        // Prefixes ¥ to the amount formatted with two decimal places.
        moneyText.setText("¥" + NumberUtils.format(Double.valueOf(money), 2));
        bankText.setText(bankName);
        // The time shown is the device's current time when the screen opened, formatted by
        // DateUtils.
        timeText.setText(DateUtils.format(new Date()));
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.txt_right: // 完成
            case R.id.lLayout_back: // 返回
                finishWithResult();
                break;

            case R.id.txt_record: // 跳转查看提现记录
                // The list is started as a plain activity, not for a result, and this screen still
                // finishes with 101.
                startActivity(new Intent(this, WithdrawRecordListActivity.class));
                finishWithResult();
                break;
        }
    }

    private void finishWithResult() {
        // 101 is the same code that WithdrawRecordListActivity and WithdrawRecordDetailActivity
        // treat as "something changed".
        setResult(101);
        finish();
    }

    // 监听手机硬件返回按钮事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes with 101 and is consumed; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 按返回键 关闭页面
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
