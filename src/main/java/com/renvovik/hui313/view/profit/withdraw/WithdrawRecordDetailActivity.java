/*
 * Shows one withdrawal record, passed in by the caller as a serialized intent extra, and maps its
 * numeric state to a status label, a colour and the rows that apply to it. initView looks up the
 * views and hides the failure, change-card and fee rows, and fillViews needs those views already
 * found. initData reads the record and fillViews shows rows according to the state and the fee
 * values. Only in state 4 can the change-card row open the bank card chooser with request code
 * 301. A 101 result from the chooser is passed back as this activity's own result 101 before it
 * finishes, so the list screen reloads.
 */
package com.renvovik.hui313.view.profit.withdraw;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.WithdrawRecord;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.view.mine.bankcard.ChooseBankCardListActivity;

/**
 * 提现记录详情
 */
public class WithdrawRecordDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView typeNameText, moneyText, statusText, serialNumText, cardNoText, applyTimeText, inputTimeText,
            failReasonText, feeText, bankText;
    private RelativeLayout failLayout, inputTimeLayout, changeCardLayout, feeRatioLayout, feeServeLayout;
    private TextView feeRatioText, feeServeText;

    /**
     * Set once in initData from the "record" extra; fillViews and onClick both call its getters
     * directly, so the caller must always supply that extra.
     */
    private WithdrawRecord record;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdraw_record_detail;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this,
                R.color.white), true);
        setTitleBar("提现详情", true);
        moneyText = findViewById(R.id.txt_money);
        statusText = findViewById(R.id.txt_status);
        serialNumText = findViewById(R.id.txt_serial_num);
        cardNoText = findViewById(R.id.txt_card_no);
        applyTimeText = findViewById(R.id.txt_apply_time);
        inputTimeText = findViewById(R.id.txt_input_time);
        failReasonText = findViewById(R.id.txt_fail);
        feeText = findViewById(R.id.txt_fee);
        bankText = findViewById(R.id.txt_bank);
        typeNameText = findViewById(R.id.txt_type_name);
        failLayout = findViewById(R.id.rLayout_fail);
        // Hidden by default; fillViews shows it only for states 1, 3 and 4, and each of those
        // fills it with the record's remark.
        failLayout.setVisibility(View.GONE);
        inputTimeLayout = findViewById(R.id.rLayout_input_time);
        changeCardLayout = findViewById(R.id.rLayout_change_card);
        // Hidden so that the click listener set in initListeners is reachable only after fillViews
        // shows the row for state 4.
        changeCardLayout.setVisibility(View.GONE);
        feeRatioLayout = findViewById(R.id.rLayout_fee_ratio);
        // Both fee rows start hidden and appear only for positive ratio and fee values.
        feeRatioLayout.setVisibility(View.GONE);
        feeServeLayout = findViewById(R.id.rLayout_fee_serve);
        feeServeLayout.setVisibility(View.GONE);
        feeRatioText = findViewById(R.id.txt_fee_ratio);
        feeServeText = findViewById(R.id.txt_fee_serve);
    }

    @Override
    protected void initListeners() {
        changeCardLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Same key that WithdrawRecordListActivity uses when it opens this screen from an item
        // tap.
        record = (WithdrawRecord)getIntent().getSerializableExtra("record");
        fillViews();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.rLayout_change_card: // 更换提现卡
                Bundle bundle = new Bundle();
                bundle.putInt("intentType", 1);
                // The record id, its current card id and its transaction type go to the chooser
                // under the same four keys that the list screen's change-card button builds.
                bundle.putString("recordId", record.getId());
                bundle.putString("disableCardId", record.getCardId());
                bundle.putInt("cashType", record.getTransacType());

                Intent intent = new Intent(this, ChooseBankCardListActivity.class);
                intent.putExtras(bundle);
                // Request code 301 is matched in onActivityResult below.
                startActivityForResult(intent, 301);
                break;
        }
    }

    private void fillViews() {
        typeNameText.setText(record.getBalanceTypeName());
        // The amount is boxed to a Double and formatted with two decimal places by NumberUtils.
        moneyText.setText(NumberUtils.format(Double.valueOf(record.getPresentMoney()), 2));
        int state = record.getState();
        // States 4 and 3 get the same label, colour and remark row; only state 4 also shows the
        // change-card row.
        if(state == 4) { // 提现失败，可更换银行卡
            changeCardLayout.setVisibility(View.VISIBLE);
            statusText.setText("提现失败");
            statusText.setTextColor(ContextCompat.getColor(this, R.color.common_theme_red));

            failLayout.setVisibility(View.VISIBLE);
            failReasonText.setText(record.getRemark());
        }else {
            // Hidden again here even though initView already hid it, so the row is hidden for
            // every state other than 4 no matter what came before.
            changeCardLayout.setVisibility(View.GONE);
            if (state == 2) { // 已到账
                statusText.setText("已到账");
                statusText.setTextColor(ContextCompat.getColor(this, R.color.common_text_gray));

                inputTimeLayout.setVisibility(View.VISIBLE);
                inputTimeText.setText(record.getUpdateTime());
            }else if(state == 3) { // 提现失败
                statusText.setText("提现失败");
                statusText.setTextColor(ContextCompat.getColor(this, R.color.common_theme_red));

                failLayout.setVisibility(View.VISIBLE);
                failReasonText.setText(record.getRemark());
            }else if(state == 1) { // 审核不通过
                statusText.setText("审核未通过");
                statusText.setTextColor(ContextCompat.getColor(this, R.color.common_theme_red));
                failLayout.setVisibility(View.VISIBLE);
                failReasonText.setText(record.getRemark());
            }else { // 提现中
                statusText.setText("提现中");
                statusText.setTextColor(ContextCompat.getColor(this, R.color.common_theme_blue));
            }
        }
        feeText.setText(NumberUtils.format(Double.valueOf(record.getFee()), 2) + "元");

        // The service fee row is nested inside this check, so a positive fee money with a zero
        // ratio still stays hidden.
        if(record.getFeeRatio() > 0)
        {
            feeRatioLayout.setVisibility(View.VISIBLE);
            // The ratio is stored as a fraction: 0.006 becomes 0.6 before formatting and gets a %
            // suffix.
            feeRatioText.setText(NumberUtils.format(Double.valueOf(record.getFeeRatio()*100), 2) + "%");
            if(record.getFeeMoney() > 0)
            {
                feeServeLayout.setVisibility(View.VISIBLE);
                feeServeText.setText(NumberUtils.format(Double.valueOf(record.getFeeMoney()), 2) + "元");
            }
        }

        serialNumText.setText(record.getOrderNo());

        String bank = record.getBankName();
        // Bank name and card number are set only when non-empty; otherwise the text from the
        // layout stays.
        if (!StringUtils.isEmpty(bank)) {
            bankText.setText(bank);
        }
        String cardNo = record.getCardNo();
        if (!StringUtils.isEmpty(cardNo)) {
            cardNoText.setText(cardNo);
        }
        applyTimeText.setText(record.getCreateTime());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing 101 on to the caller makes WithdrawRecordListActivity reload page 1 when it gets
        // the 302 result.
        if(requestCode == 301 && resultCode == 101) { // 更换银行卡成功
            setResult(101);
            finish();
        }
    }
}
