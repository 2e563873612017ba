/*
 * Shows the outcome of a points exchange or payment from two intent extras. "isSuccess" (default
 * false) picks the icon, the tip and the button text, and "paymentType" (default 0) picks payment
 * wording for 1 and exchange wording otherwise. The button only closes the screen.
 */
package com.renvovik.hui313.view.home.point;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.view.base.BaseActivity;

public class PointExchangeResultActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleText;   // 标题
    private ImageView resultIcon;   // 结果图标
    private TextView resultTipText;   // 结果提示文字
    private TextView okButton;   // 确认按钮文字

    @Override
    protected int getLayoutId() {
        return R.layout.activity_point_exchange_result;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("结果", true);
        titleText = (TextView) findViewById(R.id.txt_pay_success_tip);
        okButton = (TextView) findViewById(R.id.txt_ok);
        resultTipText = (TextView) findViewById(R.id.txt_result_tip);
        resultIcon = (ImageView) findViewById(R.id.img_result_icon);
    }

    @Override
    protected void initListeners() {
        okButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // 支付方式
        int paymentType = getIntent().getIntExtra("paymentType", 0);
        // 判断结果
        if (getIntent().getBooleanExtra("isSuccess", false)) {
            // For example paymentType 1 with success shows "支付成功"; any other payment type shows
            // "兑换成功".
            titleText.setText(paymentType == 1 ? "支付成功" : "兑换成功");
            resultIcon.setBackgroundResource(R.drawable.buy_success_2);
            resultTipText.setVisibility(View.VISIBLE);
            okButton.setText("完成");
        } else {
            titleText.setText(paymentType == 1 ? "支付失败" : "兑换失败");
            resultIcon.setBackgroundResource(R.drawable.buy_fail_2);
            // INVISIBLE rather than GONE keeps the tip's space, so the layout does not shift on
            // failure.
            resultTipText.setVisibility(View.INVISIBLE);
            okButton.setText("返回积分商城");
        }
    }


    /**
     * 控件点击监听器
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_ok:
                // Both outcomes just finish this screen; the failure label does not start another
                // screen.
                finish();
                break;
        }
    }
}
