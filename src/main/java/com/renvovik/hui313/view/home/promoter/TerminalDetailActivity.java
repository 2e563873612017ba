/*
 * Shows one terminal's details, fetched with the terminal number and business id taken from the
 * launching intent. The merchant section starts hidden. The response callback fills in the
 * terminal fields and reveals the merchant fields only when the terminal has been transferred. If
 * the result is not OK or the data does not parse, the callback changes nothing.
 */
package com.renvovik.hui313.view.home.promoter;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.TerminalDetail;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.view.base.BaseActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

public class TerminalDetailActivity extends BaseActivity {

    /**
     * Both values are read from intent extras in initData and sent as the two request parameters
     * in loadDetail.
     */
    private String businessId;
    private String terminalNo;

    private LinearLayout merchantInfoLayout;
    private TextView transferStatusText;
    private TextView activationStatusText;
    private TextView terminalNoText;
    private TextView createTimeText;
    private TextView depositText;
    private TextView nickNameText;
    private TextView realNameText;
    private TextView merchantPhoneText;
    private TextView merchantDepositText;
    private TextView transferTimeText;
    private TextView activationTimeText;
    private TextView terminalTypeText;

    @Override
    protected int getLayoutId () {
        return R.layout.activity_terminal_detail;
    }

    @Override
    protected void initView () {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this,
                                                                          R.color.white), true);

        setTitleBar("终端详情", true);

        merchantInfoLayout = findViewById(R.id.lLayout_merchant_info);
        // Hidden up front so that an untransferred terminal, or a load that fills nothing, never
        // shows empty merchant fields.
        merchantInfoLayout.setVisibility(View.GONE);
        transferStatusText = findViewById(R.id.txt_transfer_status);
        activationStatusText = findViewById(R.id.txt_activation_status);
        terminalNoText = findViewById(R.id.txt_terminal_no);
        createTimeText = findViewById(R.id.txt_create_time);
        depositText = findViewById(R.id.txt_deposit);
        nickNameText = findViewById(R.id.txt_nick_name);
        realNameText = findViewById(R.id.txt_real_name);
        merchantPhoneText = findViewById(R.id.txt_merchant_phone);
        merchantDepositText = findViewById(R.id.txt_merchant_deposit);
        transferTimeText = findViewById(R.id.txt_transfer_time);
        activationTimeText = findViewById(R.id.txt_activation_time);
        terminalTypeText = findViewById(R.id.txt_terminal_type);

    }

    @Override
    protected void initData () {
        // 获取传递的业务信息
        Bundle bundle = getIntent().getExtras();

        String bizName = bundle.getString("bizName", "");
        businessId = bundle.getString("bussineId", "");
        terminalNo = bundle.getString("terminalNo", "");

        setTitleBar(bizName, true);
        // The business name serves both as the screen title and as the terminal-type value.
        terminalTypeText.setText(bizName);
    }

    @Override
    protected void loadData () {
        loadDetail();
    }

    private void loadDetail () {
        Map<String, String> params = new HashMap<>();
        params.put("terminalNo", terminalNo);
        params.put("bussineId", businessId);

        // Only onSuccess is overridden here, so this callback updates nothing when the request
        // fails.
        HttpUtils.post(this, "终端详情", "https://app.example/merchant/app/terminal/get", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                LogUtils.debug("终端详情返回结果：" + result);

                ResultInfo resultInfo = HttpUtils.parseResult(TerminalDetailActivity.this,
                                                              result,
                                                              false);
                if (!resultInfo.isOK()) {
                    return;
                }

                // 终端详情对象
                TerminalDetail detail = JsonUtils.fromJson(resultInfo.getData(),
                                                           TerminalDetail.class);
                if (detail == null) {
                    return;
                }

                terminalNoText.setText(detail.getTerminalNo());
                createTimeText.setText(detail.getCreateTime());
                // Both money fields are converted with Double.valueOf and passed to
                // NumberUtils.format with 2 as the digit count, then prefixed with ¥.
                depositText.setText("¥" + NumberUtils.format(Double.valueOf(detail.getSpreaderMoney()),
                                                             2));

                // Only a transfer state of 1 reveals and fills the merchant section; any other
                // value keeps it hidden.
                if (detail.getTransferState() == 1) { // 划拨状态，1-已划拨
                    merchantInfoLayout.setVisibility(View.VISIBLE);
                    transferStatusText.setText("已划拨");

                    // Activation is checked only for transferred terminals. A state other than 1
                    // puts "未激活" in both the status and the time field, since there is no
                    // activation time to show.
                    if (detail.getActivationState() == 1) { // 激活状态，1-已激活
                        activationStatusText.setText("已激活");
                        activationTimeText.setText(detail.getActivationTime());
                    } else {
                        activationStatusText.setText("未激活");
                        activationTimeText.setText("未激活");
                    }

                    nickNameText.setText(detail.getNickName());
                    realNameText.setText(detail.getRealName());
                    merchantPhoneText.setText(detail.getPhone());
                    merchantDepositText.setText("¥" + NumberUtils.format(Double.valueOf(detail.getRefundMoney()),
                                                                         2));
                    transferTimeText.setText(detail.getTransferTime());

                } else {
                    merchantInfoLayout.setVisibility(View.GONE);
                }
            }
        });
    }
}
