/*
 * Shows the outcome of a terminal transfer using the extras the transfer list screen sends: the
 * business name, the merchant name and formatted phone, the transferred terminal numbers and the
 * returned address. The OK button closes the screen, while the deliver button forwards the
 * business id, name and merchant id to TerminalDeliverActivity and then closes it as well.
 */
package com.renvovik.hui313.view.home.promoter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.TerminalTransferMerchant;
import com.renvovik.hui313.utils.PhoneUtils;
import com.renvovik.hui313.view.base.BaseActivity;

public class TerminalTransferResultActivity extends BaseActivity implements View.OnClickListener {

    private TextView typeText;
    private TextView nameText;
    private TextView phoneText;
    private TextView okText;
    private TextView numberText;
    private TextView addressText;
    private TextView deliverText;

    private TerminalTransferMerchant merchant;
    private String businessId;
    private String bizName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_terminal_transfer_result;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("划拨结果", true);

        nameText = (TextView) findViewById(R.id.txt_name);
        phoneText = (TextView) findViewById(R.id.txt_phone);
        okText = (TextView) findViewById(R.id.txt_ok);
        numberText = (TextView) findViewById(R.id.txt_number);
        addressText = (TextView) findViewById(R.id.txt_addr);
        deliverText = (TextView) findViewById(R.id.txt_to_deliver);
        typeText = (TextView) findViewById(R.id.txt_terminal_type);
    }

    @Override
    protected void initListeners() {
        okText.setOnClickListener(this);
        deliverText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The merchant extra must be present for the name and phone to be set, while the string
        // extras fall back to empty strings.
        Bundle bundle = getIntent().getExtras();
        bizName = bundle.getString("bizName", "");
        businessId = bundle.getString("bussineId", "");
        merchant = (TerminalTransferMerchant)bundle.getSerializable("transferMerchant");
        String terminalNo = bundle.getString("terminalNo", "");
        String address = bundle.getString("address", "");

        typeText.setText(bizName);
        nameText.setText(merchant.getNickName());
        phoneText.setText(PhoneUtils.formatPhone(merchant.getPhone()));
        // Terminal numbers arrive comma-joined, such as T1,T2, and are shown one per line.
        numberText.setText(terminalNo.replaceAll(",", "\n"));
        addressText.setText(address);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_ok:
                finish();
                break;
            case R.id.txt_to_deliver:
                Bundle bundle = new Bundle();
                bundle.putString("bussineId", businessId);
                bundle.putString("bizName", bizName);
                bundle.putString("merchantId", merchant.getId());
                Intent intent = new Intent(this, TerminalDeliverActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                // Finishing after delivery starts means back navigation from the delivery screen
                // skips this result screen.
                finish();
                break;
            default:
                break;
        }
    }
}
