/*
 * Shows a fixed confirmation screen after an invoice is created, with a themed status bar and a
 * title bar; its only action is the OK button, which closes it.
 */
package com.renvovik.hui313.view.home.point.invoice;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.view.base.BaseActivity;

/**
 * 开发票成功
 *
 */
public class InvoiceAddSuccessActivity extends BaseActivity implements View.OnClickListener {

    private TextView okButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invoice_add_success;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black),
                ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("开票成功", true);

        okButton = findViewById(R.id.txt_ok);
    }

    @Override
    protected void initListeners() {
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener is set only on the OK button, so this id check only guards against other
        // views.
        if (v.getId() == R.id.txt_ok) {
            finish();
        }
    }

}
