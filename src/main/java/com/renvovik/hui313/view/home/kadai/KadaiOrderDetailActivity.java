/*
 * Shows one order's details, fetched by the id passed in the "orderId" intent extra. initView
 * hides the reply-time, settle-time, commission-amount and ratio rows. The loadOrderDetail reply
 * then fills the fixed fields and uses the commission type and order state to decide which of
 * those rows to reveal. showCommission and showTimes are the shared helpers for the optional rows,
 * so each state only chooses which of them to call. initData must have read orderId before
 * loadData sends it.
 */
package com.renvovik.hui313.view.home.kadai;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.KadaiOrderDetail;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.view.base.BaseActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 卡贷订单详情
 */
public class KadaiOrderDetailActivity extends BaseActivity {

    private TextView orderNoView;  // 订单编号
    private TextView orderStatusView;  // 订单状态
    private TextView productNameView;  // 产品名称
    private TextView productCodeView;  // 产品代码
    private TextView applyTimeView;  // 申请时间
    private TextView replyTimeView;  // 批核时间
    private TextView ratioView;  // 分佣比例
    private TextView moneyView;  // 分佣金额
    private TextView customerNameView;  // 客户名称
    private TextView customerPhoneView;  // 客户电话

    /**
     * This row and the other three optional rows start hidden, and only the order reply can reveal
     * them.
     */
    private RelativeLayout moneyLayout;  // 金额布局
    private RelativeLayout replyTimeLayout;  // 批核时间布局
    private RelativeLayout settleTimeLayout;  // 结算时间布局
    private TextView settleTimeView;  // 结算时间
    private RelativeLayout ratioLayout;  // 分佣比例布局

    private String orderId;  // 订单id

    @Override
    protected int getLayoutId() {
        return R.layout.activity_kadai_order_detail;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black),
                ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("订单详情", true);
        orderNoView = findViewById(R.id.txt_order_no);
        orderStatusView = findViewById(R.id.txt_order_status);
        productNameView = findViewById(R.id.txt_product_name);
        productCodeView = findViewById(R.id.txt_product_no);
        applyTimeView = findViewById(R.id.txt_apply_time);
        replyTimeView = findViewById(R.id.txt_reply_time);
        ratioView = findViewById(R.id.txt_percentage_ratio);
        moneyView = findViewById(R.id.txt_percentage_money);
        customerNameView = findViewById(R.id.txt_customer_name);
        settleTimeView = findViewById(R.id.txt_settle_time);
        customerPhoneView = findViewById(R.id.txt_customer_phone);
        replyTimeLayout = findViewById(R.id.rLayout_reply_time);
        replyTimeLayout.setVisibility(View.GONE);
        settleTimeLayout = findViewById(R.id.rLayout_settle_time);
        settleTimeLayout.setVisibility(View.GONE);
        moneyLayout = findViewById(R.id.rLayout_percentage_money);
        moneyLayout.setVisibility(View.GONE);
        ratioLayout = findViewById(R.id.rLayout_percentage_ratio);
        ratioLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        // Read once here and sent as the "id" parameter of the detail request.
        orderId = getIntent().getStringExtra("orderId");
    }

    @Override
    protected void loadData() {
        loadOrderDetail();
    }

    /**
     * 加载订单详情
     */
    private void loadOrderDetail() {
        Map<String, String> map = new HashMap<>();
        map.put("id", orderId);
        HttpUtils.post(this, "订单详情", "https://service.example/merchant/app/loan/order/detail"
                , map, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                String jsonStr = response.body();
                LogUtils.info("订单详情返回结果：" + jsonStr);
                // 转换结果信息
                ResultInfo resultInfo = HttpUtils.parseResult(KadaiOrderDetailActivity.this, jsonStr, true);
                if (!resultInfo.isOK()) {
                    return;
                }
                KadaiOrderDetail kadaiOrderDetail = JsonUtils
                        .fromJson(resultInfo.getData(), KadaiOrderDetail.class);
                // A body that does not convert to KadaiOrderDetail is ignored the same way.
                if (kadaiOrderDetail == null) {
                    return;
                }
                // 展示数据
                orderNoView.setText(kadaiOrderDetail.getOrderNo());
                productNameView.setText(kadaiOrderDetail.getProductName());
                productCodeView.setText(kadaiOrderDetail.getProductCode());
                applyTimeView.setText(kadaiOrderDetail.getCreateTime());

                String customerName = kadaiOrderDetail.getRealName();  // 客户名称
                // Name and phone are written only when present, so an empty value keeps whatever
                // text the layout defines.
                if (!StringUtils.isEmpty(customerName)) {
                    customerNameView.setText(customerName);
                }
                String customerPhone = kadaiOrderDetail.getUserPhone();  // 客户电话
                if (!StringUtils.isEmpty(customerPhone)) {
                    customerPhoneView.setText(customerPhone);
                }

                int proportionsType = kadaiOrderDetail.getProportionsType();  // 分佣类型
                // Type 0 shows the ratio row with the proportion value followed by a percent sign;
                // any other type keeps the row hidden.
                if (proportionsType == 0) {  // 百分比
                    ratioLayout.setVisibility(View.VISIBLE);
                    ratioView.setText(kadaiOrderDetail.getProportions() + "%");
                } else {
                    ratioLayout.setVisibility(View.GONE);
                }

                int orderState = kadaiOrderDetail.getState();  // 订单状态
                // State decides the rows. State 0 shows commission, reply time and settle time,
                // and state 4 shows commission and reply time. States 2 and 3 show reply time
                // only, and states 1 and -1 show only the status text. Any other value leaves the
                // status text at its layout default and all optional rows hidden.
                switch (orderState) {
                    case 0:  // 已结算
                        orderStatusView.setText("已结算");
                        // 金额和时间
                        showCommission(kadaiOrderDetail);
                        // 0 is passed only in this settled case, so no other state shows the
                        // settle-time row.
                        showTimes(kadaiOrderDetail, 0);
                        break;
                    case 1:  // 待批核
                        orderStatusView.setText("待批核");
                        break;
                    case 2:  // 未通过
                        orderStatusView.setText("未通过");
                        // 时间
                        showTimes(kadaiOrderDetail, 1);
                        break;
                    case 3:  // 待首刷
                        orderStatusView.setText("待首刷");
                        // 时间
                        showTimes(kadaiOrderDetail, 1);
                        break;
                    case 4:  // 已批核待结算
                        orderStatusView.setText("已批核待结算");
                        // 金额和时间
                        showCommission(kadaiOrderDetail);
                        showTimes(kadaiOrderDetail, 1);
                        break;
                    case -1:  // 已失效
                        orderStatusView.setText("已失效");
                        break;
                }
            }

        });
    }

    /**
     * 显示分佣额
     */
    private void showCommission(KadaiOrderDetail kadaiOrderDetail) {
        // Called for states 0 and 4; the amount is the NumberUtils.format result for the value
        // with 2 as its second argument, followed by 元.
        moneyLayout.setVisibility(View.VISIBLE);
        double commissionMoney = kadaiOrderDetail.getCommissionMoney();  // 分佣额
        String commissionMoneyStr = NumberUtils.format(commissionMoney, 2) + "元";
        moneyView.setText(commissionMoneyStr);
    }

    /**
     * 显示时间
     *
     * @param kadaiOrderDetail 卡贷订单详情
     * @param timeState        时间状态（0：结算时间；1：无结算时间）
     */
    private void showTimes(KadaiOrderDetail kadaiOrderDetail, int timeState) {
        // 批核时间
        replyTimeLayout.setVisibility(View.VISIBLE);
        // The approval row is filled from getUpdateTime, not from a separate approval-time field.
        replyTimeView.setText(kadaiOrderDetail.getUpdateTime());
        // Any timeState other than 0, such as the 1 passed for states 2, 3 and 4, shows only the
        // reply-time row.
        if (timeState == 0) {
            settleTimeLayout.setVisibility(View.VISIBLE);
            settleTimeView.setText(kadaiOrderDetail.getSettlementTime());
        }
    }

}
