/*
 * Shows a finished payment's order number and time, taken from the intent extras, and closes when
 * the OK button is tapped.
 */
package com.renvovik.hui313.view.home.promoter;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.utils.DateUtils;
import com.renvovik.hui313.view.base.BaseActivity;

import java.util.Date;

public class TerminalApplySuccessActivity extends BaseActivity implements View.OnClickListener {

	private TextView orderNoText;
	private TextView orderTimeText;
	private TextView okButton;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_terminal_apply_success;
	}

	@Override
	protected void initView() {
		setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black),
				ContextCompat.getColor(this, R.color.white), true);
		setTitleBar("支付结果", true);
		orderNoText = findViewById(R.id.txt_order_no);
		orderTimeText = findViewById(R.id.txt_order_time);
		okButton = findViewById(R.id.txt_ok);
	}

	@Override
	protected void initListeners() {
		okButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		String orderNo = getIntent().getStringExtra("orderNo");
		// A missing orderTime defaults to 0, which formats as the epoch start rather than failing.
		long payTime = getIntent().getLongExtra("orderTime", 0);
		// A missing orderNo gives null, which shows as empty text.
		orderNoText.setText(orderNo);
		orderTimeText.setText(DateUtils.format(new Date(payTime)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.txt_ok:
				finish();
				break;
		}
	}
}
