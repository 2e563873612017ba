/*
 * Shows the transfer details of one merchant's application for a business. initData reads the
 * business name, business id and merchant id from the extras and puts the name in the
 * terminal-type field. loadData then requests the record, sending the merchant id as "id". The
 * transfer block with the terminal number and time stays hidden unless the record's state is 1.
 * The remaining fields are filled in either case.
 */
package com.renvovik.hui313.view.home.promoter;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.SdbTerminalTransferDetail;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.view.base.BaseActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 终端详情-划拨详情
 */
public class TerminalTransferDetailActivity extends BaseActivity {
    private LinearLayout transferInfoLayout;
    private TextView statusText, nickNameText, phoneText, realNameText, merchantNoText;
    private TextView addressText, applyTimeText, transferTimeText, terminalNoText, depositText, terminalTypeText;
    private String businessId, merchantId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_terminal_transfer_detail;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("划拨详情", true);
        transferInfoLayout = findViewById(R.id.lLayout_transfer_info);
        // Stays hidden until a loaded record reports state 1, so a not-yet-transferred record or a
        // failed load never shows empty transfer fields.
        transferInfoLayout.setVisibility(View.GONE);
        statusText = findViewById(R.id.txt_status);
        nickNameText = findViewById(R.id.txt_nick_name);
        realNameText = findViewById(R.id.txt_real_name);
        phoneText = findViewById(R.id.txt_phone);
        merchantNoText = findViewById(R.id.txt_merchant_no);
        depositText = findViewById(R.id.txt_deposit);
        applyTimeText = findViewById(R.id.txt_apply_time);
        addressText = findViewById(R.id.txt_addr);
        terminalNoText = findViewById(R.id.txt_terminal_no);
        transferTimeText = findViewById(R.id.txt_transfer_time);
        terminalTypeText = findViewById(R.id.txt_terminal_type);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        String bizName = bundle.getString("bizName", "");
        // Extras default to empty strings, so a missing merchant id still sends the request, with
        // an empty id.
        businessId = bundle.getString("bussineId", "");
        merchantId = bundle.getString("merchantId", "");

        terminalTypeText.setText(bizName);
    }

    @Override
    protected void loadData() {
        loadDetail();
    }

    /**
     * 加载划拨详情数据
     */
    private void loadDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("id", merchantId);
        params.put("bussineId", businessId);
        HttpUtils.request(this, "划拨详情", "https://app.merchant-platform.example/merchant/app/terminal/transfer/get", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                LogUtils.info("划拨详情返回结果：" + result);

                ResultInfo resultInfo = HttpUtils.parseResult(TerminalTransferDetailActivity.this, result, false);
                // A result that isn't OK, or data that doesn't parse, leaves every field at its
                // layout default.
                if (!resultInfo.isOK()) {
                    return;
                }

                SdbTerminalTransferDetail item = JsonUtils.fromJson(resultInfo.getData(), SdbTerminalTransferDetail.class);
                if (item == null) {
                    return;
                }

                // Any state other than 1 is shown as not transferred.
                if (item.getState() == 1) { //1-已划拨
                    statusText.setText("已划拨");
                    transferInfoLayout.setVisibility(View.VISIBLE);
                    terminalNoText.setText(item.getTerminalNo());
                    transferTimeText.setText(item.getTransferTime());
                } else {
                    statusText.setText("未划拨");
                }

                nickNameText.setText(item.getNickName());
                realNameText.setText(item.getRealName());
                phoneText.setText(item.getPhone());
                merchantNoText.setText(item.getAccountNo());
                // The amount goes through Double.valueOf and then NumberUtils.format with 2, and
                // the 元 suffix is added after.
                depositText.setText(NumberUtils.format(Double.valueOf(item.getApplyAmount()), 2) + "元");
                applyTimeText.setText(item.getCreateTime());
                addressText.setText(item.getAddress());
            }
        });
    }
}
