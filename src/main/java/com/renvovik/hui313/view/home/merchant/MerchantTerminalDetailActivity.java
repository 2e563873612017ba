/*
 * Shows the details of one terminal application: its status, time, deposit, payment method,
 * delivery, promoter and terminal info. initData takes the terminal id, bussine id and title from
 * the launching intent. loadApplyDetail then posts both ids and, on an OK response, stores the
 * parsed TerApplyDetail in applyDetail. It then shows or hides sections by the detail's state,
 * deposit amount, pay type, logistics type and activation state. The click handler reads that
 * stored detail to open logistics tracking, and reads the promoter phone label to offer a call.
 */
package com.renvovik.hui313.view.home.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.TerApplyDetail;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.PhoneUtils2;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.view.LogisticsInfoListActivity;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.AlertDialogBuilder;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

public class MerchantTerminalDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView
            applyStatusText, applyTimeText, applyMoneyText,
            terminalStatusText, terminalNoText, transferTimeText, activationTimeText,
            promoterNameText, promoterPhoneText,
            transferStatusText, payModeText;
    private RelativeLayout promoterPhoneLayout;
    /**
     * These three sections start hidden in initView and are shown only by the load callback when
     * the detail's fields call for them.
     */
    private LinearLayout terminalInfoLayout, transferLayout, payModeLayout;

    private String terminalId;
    private String bussineId;
    /**
     * Set only inside the load callback and null until a response arrives; the logistics click
     * handler reads its carrier name and tracking number.
     */
    private TerApplyDetail applyDetail;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_merchant_terminal_detail;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);

        terminalInfoLayout = (LinearLayout) findViewById(R.id.lLayout_terminal_info);
        terminalInfoLayout.setVisibility(View.GONE);

        applyStatusText = (TextView) findViewById(R.id.txt_apply_status);
        applyTimeText = (TextView) findViewById(R.id.txt_apply_time);
        applyMoneyText = (TextView) findViewById(R.id.txt_apply_money);
        terminalStatusText = (TextView) findViewById(R.id.txt_terminal_status);
        terminalNoText = (TextView) findViewById(R.id.txt_terminal_no);
        transferTimeText = (TextView) findViewById(R.id.txt_transfer_time);
        activationTimeText = (TextView) findViewById(R.id.txt_activation_time);
        promoterNameText = (TextView) findViewById(R.id.txt_promoter_name);
        promoterPhoneText = (TextView) findViewById(R.id.txt_promoter_phone);
        promoterPhoneLayout = (RelativeLayout) findViewById(R.id.rLayout_promoter_phone);

        transferStatusText = (TextView) findViewById(R.id.txt_transfer_status);
        payModeText = (TextView) findViewById(R.id.txt_pay_mode);
        transferLayout = (LinearLayout) findViewById(R.id.lLayout_to_transfer);
        transferLayout.setVisibility(View.GONE);

        payModeLayout = (LinearLayout) findViewById(R.id.lLayout_pay_mode);
        payModeLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initListeners() {
        promoterPhoneLayout.setOnClickListener(this);
        transferLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // getExtras is used without a null check, so the screen must be started with an intent
        // carrying extras; missing keys fall back to empty strings.
        Bundle bundle = getIntent().getExtras();
        terminalId = bundle.getString("terminalId", "");
        bussineId = bundle.getString("bussineId", "");

        String bizName = bundle.getString("bizName", "");
        setTitleBar(bizName, true);
    }

    @Override
    protected void loadData() {
        loadApplyDetail();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rLayout_promoter_phone:
                // Trimmed so a label holding only spaces counts as empty and no dialog is shown.
                final String phone = promoterPhoneText.getText().toString().trim();
                if (StringUtils.isEmpty((CharSequence) phone)) {
                    return;
                }

                // The number is shown in a confirmation dialog first; PhoneUtils2.call runs only
                // when the user taps the positive button, and the negative button just closes the
                // dialog.
                new AlertDialogBuilder(this)
                        .setMessage(phone, true)
                        .setPositiveButton("呼叫", new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                PhoneUtils2.call(MerchantTerminalDetailActivity.this, phone);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            case R.id.lLayout_to_transfer:
                // This row is made visible only after applyDetail has loaded with state 2, so
                // applyDetail is set by the time it can be tapped; without both a carrier name and
                // a tracking number nothing is opened.
                if (StringUtils.isEmpty((CharSequence) applyDetail.getLogisticsName())
                        || StringUtils.isEmpty((CharSequence) applyDetail.getLogisticsNo())) {
                    return;
                }

                Intent logisticsIntent = new Intent(this, LogisticsInfoListActivity.class);
                logisticsIntent.putExtra("logisticsName", applyDetail.getLogisticsName());
                logisticsIntent.putExtra("logisticsNo", applyDetail.getLogisticsNo());
                startActivity(logisticsIntent);
                break;
            default:
                break;
        }
    }

    /**
     * 获取申请详情
     */
    private void loadApplyDetail() {
        // Both ids come from initData, so this request depends on initData having run first; a
        // missing extra is sent as an empty string.
        Map<String, String> params = new HashMap<>();
        params.put("id", terminalId);
        params.put("bussineId", bussineId);

        HttpUtils.request(this, "申请详情",
                "https://api.example/merchant/app/terminal/apply/get",
                params,
                new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        String data = response.body();
                        LogUtils.info("申请详情返回结果：" + data);

                        ResultInfo applyResult = HttpUtils.parseResult(MerchantTerminalDetailActivity.this, data, false);
                        if (!applyResult.isOK()) {
                            return;
                        }

                        // Kept in the field so later clicks can use its logistics data; a null
                        // parse returns here and leaves every section as initView set it.
                        applyDetail = JsonUtils.fromJson(applyResult.getData(), TerApplyDetail.class);
                        if (applyDetail == null) {
                            return;
                        }

                        // State申请状态 -1：未申请 0：未划拨 1：未发货 2：已完成
                        switch (applyDetail.getState()) {
                            case -1:
                                applyStatusText.setText("未申请");
                                break;
                            case 0:
                                applyStatusText.setText("未划拨");
                                break;
                            case 1:
                                applyStatusText.setText("未发货");
                                break;
                            case 2:
                                applyStatusText.setText("已完成");
                                break;
                            default:
                                break;
                        }

                        applyTimeText.setText(applyDetail.getCreateTime());

                        // A zero or negative amount counts as no deposit: the label reads 无押金 and
                        // the pay mode row is hidden. Otherwise NumberUtils formats the amount
                        // with two decimals and 元 is appended.
                        if (applyDetail.getApplyAmount() > 0) {
                            String moneyText = NumberUtils.format(applyDetail.getApplyAmount(), 2) + "元";
                            if (applyDetail.getBackState() == 1) {
                                moneyText += "";
                            }
                            applyMoneyText.setText(moneyText);

                            // PayType 支付方式：5：支付宝 6：微信
                            switch (applyDetail.getPayType()) {
                                case 5:
                                    payModeLayout.setVisibility(View.VISIBLE);
                                    payModeText.setText("支付宝");
                                    break;
                                case 6:
                                    payModeLayout.setVisibility(View.VISIBLE);
                                    payModeText.setText("微信");
                                    break;
                                default:
                                    payModeLayout.setVisibility(View.GONE);
                                    break;
                            }
                        } else {
                            applyMoneyText.setText("无押金");
                            payModeLayout.setVisibility(View.GONE);
                        }

                        // The delivery row appears only for completed applications (state 2). For
                        // logistics type 0 it is clickable and leads to tracking. For any other
                        // type it reads 线下发货 and is made non-clickable, so taps do nothing.
                        if (applyDetail.getState() == 2) {
                            transferLayout.setVisibility(View.VISIBLE);
                            // LogisticsType 物流方式 0：物流 其他：线下发货
                            if (applyDetail.getLogisticsType() == 0) {
                                transferStatusText.setText("查看物流");
                                transferLayout.setClickable(true);
                            } else {
                                transferStatusText.setText("线下发货");
                                transferLayout.setClickable(false);
                            }
                        } else {
                            transferLayout.setVisibility(View.GONE);
                        }

                        // Promoter name and phone are set for every state; the phone label is what
                        // the call dialog later reads.
                        promoterNameText.setText(applyDetail.getSpreaderName());
                        promoterPhoneText.setText(applyDetail.getSpreaderPhone());

                        // Terminal info is shown only for states 1 and 2; state -1, state 0 and
                        // any other value hide it.
                        if (applyDetail.getState() != 1 && applyDetail.getState() != 2) {
                            terminalInfoLayout.setVisibility(View.GONE);
                        } else {
                            terminalInfoLayout.setVisibility(View.VISIBLE);
                            // ActivationState 激活状态 1:已激活 其他:未激活
                            if (applyDetail.getActivationState() == 1) {
                                terminalStatusText.setText("已激活");
                                activationTimeText.setText(applyDetail.getActivationTime());
                            } else {
                                terminalStatusText.setText("未激活");
                                activationTimeText.setText("未激活");
                            }

                            // Terminal number and transfer time are filled for both visible
                            // states, whatever the activation state.
                            terminalNoText.setText(applyDetail.getTerminalNo());
                            transferTimeText.setText(applyDetail.getTransferTime());
                        }
                    }
                });
    }
}
