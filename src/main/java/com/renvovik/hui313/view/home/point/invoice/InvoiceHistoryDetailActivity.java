/*
 * Fetches one past invoice by the historyId in the starting Intent and fills a read-only detail
 * page from the server response. The request starts in loadData and needs initData to have stored
 * the ID first; a loading layout covers the page while the request is in flight. The response
 * decides which rows appear: the taxpayer number row follows the numeric invoice type, while the
 * email row, or the name and address rows, follow the invoice style string. The related-orders row
 * opens the order list for the same historyId, but only after a successful load attaches its click
 * listener.
 */
package com.renvovik.hui313.view.home.point.invoice;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.InvoiceHistoryDetail;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.view.base.BaseActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * 发票开票历史详情页面
 *
 */
public class InvoiceHistoryDetailActivity extends BaseActivity {

    /**
     * 发票ID
     */
    private String historyId;

    // 控件定义
    private LinearLayout nameLayout, emailLayout, addrLayout, identifyNoLayout, loadingLayout;
    private TextView nameText, emailText, phoneText, addrText, invoiceTitleText,
            identifyNoText, moneyText, timeText, relateOrderText;
    private RelativeLayout relateOrderLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invoice_history_detail;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black),
                ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("开票详情", true);

        loadingLayout = findViewById(R.id.lLayout_loading);
        relateOrderLayout = findViewById(R.id.rLayout_relate_order);
        nameLayout = findViewById(R.id.lLayout_name);
        emailLayout = findViewById(R.id.lLayout_email);
        addrLayout = findViewById(R.id.lLayout_addr);
        identifyNoLayout = findViewById(R.id.lLayout_identify_no);
        nameText = findViewById(R.id.txt_name);
        emailText = findViewById(R.id.txt_email);
        phoneText = findViewById(R.id.txt_phone);
        addrText = findViewById(R.id.txt_addr);
        invoiceTitleText = findViewById(R.id.txt_invoice_title);
        identifyNoText = findViewById(R.id.txt_identify_no);
        moneyText = findViewById(R.id.txt_money);
        timeText = findViewById(R.id.txt_time);
        relateOrderText = findViewById(R.id.txt_relate_order);
    }

    @Override
    protected void initData() {
        // 获取发票ID
        historyId = getIntent().getStringExtra("historyId");
    }

    @Override
    protected void loadData() {
        loadHistoryDetail();
    }

    /**
     * A failed result or data that cannot be parsed makes onSuccess return early. The text views
     * then stay empty and the related-orders row gets no listener.
     */
    private void loadHistoryDetail() {
        // 发送网络请求
        Map<String, String> params = new HashMap<>();
        // Sent as received under the key id; a missing extra leaves it null.
        params.put("id", historyId);
        HttpUtils.get(this, "开发票历史详情",
                "https://api.merchant.example/merchant/app/integral/invoice/get", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // The loading layout is hidden when the request finishes, whatever its result.
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Response<String> response) {
                // 返回结果的处理
                String retString = response.body();
                LogUtils.debug("开发票历史详情返回结果：" + retString);
                ResultInfo result = HttpUtils.parseResult(InvoiceHistoryDetailActivity.this, retString, false);
                if (!result.isOK()) {
                    return;
                }

                InvoiceHistoryDetail invoiceHistoryDetail = JsonUtils.fromJson(result.getData(), InvoiceHistoryDetail.class);
                if (invoiceHistoryDetail == null) {
                    return;
                }

                loadingLayout.setVisibility(View.GONE);
                phoneText.setText(invoiceHistoryDetail.getConsigneePhone());
                invoiceTitleText.setText(invoiceHistoryDetail.getInvoiceTitle());
                // Prefixed with ¥ and formatted to two decimals with NumberUtils.format, the same
                // way the add page shows its amount.
                moneyText.setText("¥" + NumberUtils.format(invoiceHistoryDetail.getInvoiceMoney(), 2));
                timeText.setText(invoiceHistoryDetail.getCreateTime());
                // For example, an order count of 3 reads 包含3个订单.
                relateOrderText.setText("包含" + invoiceHistoryDetail.getOrderNum() + "个订单");
                // Only the value 0 takes the personal branch; any other number is treated as a
                // company and fills the taxpayer number.
                if (invoiceHistoryDetail.getInvoiceType() == 0) {
                    // 个人，不显示纳税人识别号
                    identifyNoLayout.setVisibility(View.GONE);
                } else {
                    // 单位，显示纳税人识别号
                    identifyNoLayout.setVisibility(View.VISIBLE);
                    identifyNoText.setText(invoiceHistoryDetail.getTallageNo());
                }

                // The style is compared as a string. Only "0" means electronic, so any other
                // value, including null, takes the paper branch.
                if ("0".equals(invoiceHistoryDetail.getInvoiceStyle())) {
                    // 电子发票，显示邮箱，不显示收件人和地址
                    nameLayout.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.VISIBLE);
                    emailText.setText(invoiceHistoryDetail.getConsigneeEmail());
                    addrLayout.setVisibility(View.GONE);
                } else {
                    // 纸质发票，显示收件人和地址，不显示邮箱
                    nameLayout.setVisibility(View.VISIBLE);
                    nameText.setText(invoiceHistoryDetail.getConsigneeName());
                    emailLayout.setVisibility(View.GONE);
                    addrLayout.setVisibility(View.VISIBLE);
                    addrText.setText(invoiceHistoryDetail.getConsigneeAddress());
                }

                // 打开订单列表
                relateOrderLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This listener is attached only after a successful load. The list screen
                        // receives this invoice's historyId under the same extra name.
                        Intent intent = new Intent(InvoiceHistoryDetailActivity.this,
                                InvoiceHistoryRelateOrderListActivity.class);
                        intent.putExtra("historyId", historyId);
                        startActivity(intent);
                    }
                });
            }
        });
    }

}
