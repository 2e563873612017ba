/*
 * Read-only screen showing the delivery record for one merchant and business, fetched with the
 * same detail request as the delivery screen. initData stores the ids from the intent extras, and
 * loadData fetches the record with them. There is no loading indicator or error handler, so a
 * failed request leaves the layout as initView set it. The delivery way, company, number and time
 * rows start hidden and are revealed only for a record whose state is 1. The company and tracking
 * number rows appear only when the logistics type is also 0.
 */
package com.renvovik.hui313.view.home.promoter;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.TerminalDeliverDetail;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.view.base.BaseActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

// 终端发货详情
public class TerminalDeliverDetailActivity extends BaseActivity {
    //----------------------View-----------------------
    private LinearLayout deliverWayLayout;              // 发货方式布局
    private LinearLayout deliverCompanyLayout;          // 物流公司布局
    private LinearLayout deliverNoLayout;               // 物流单号布局
    private LinearLayout deliverTimeLayout;             // 发货时间布局
    private TextView statusText;                        // 状态显示TextView
    private TextView nickNameText;                      // 昵称显示TextView
    private TextView realNameText;                      // 真实姓名显示TextView
    private TextView phoneText;                         // 手机号显示TextView
    private TextView merchantNoText;                    // 商户编号显示TextView
    private TextView addressText;                       // 地址显示TextView
    private TextView applyTimeText;                     // 申请时间显示TextView
    private TextView transferTimeText;                  // 划拨时间显示TextView
    private TextView deliverWayText;                    // 发货方式显示TextView
    private TextView deliverCompanyText;                // 物流公司显示TextView
    private TextView deliverNoText;                     // 物流单号显示TextView
    private TextView deliverTimeText;                   // 发货时间显示TextView
    //----------------------Data-----------------------
    private String bussineId;                       // 业务ID
    private String merchantId;                      // 终端商户ID

    @Override
    protected int getLayoutId() {
        return R.layout.activity_terminal_deliver_detail;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("发货详情", true);
        deliverWayLayout = (LinearLayout) findViewById(R.id.lLayout_deliver_way);
        // The four delivery rows begin hidden so that onSuccess only has to reveal the ones that
        // apply to the record.
        deliverWayLayout.setVisibility(View.GONE);
        deliverCompanyLayout = (LinearLayout) findViewById(R.id.lLayout_deliver_company);
        deliverCompanyLayout.setVisibility(View.GONE);
        deliverNoLayout = (LinearLayout) findViewById(R.id.lLayout_deliver_no);
        deliverNoLayout.setVisibility(View.GONE);
        deliverTimeLayout = (LinearLayout) findViewById(R.id.lLayout_deliver_time);
        deliverTimeLayout.setVisibility(View.GONE);

        statusText = (TextView) findViewById(R.id.txt_status);
        nickNameText = (TextView) findViewById(R.id.txt_nick_name);
        realNameText = (TextView) findViewById(R.id.txt_real_name);
        phoneText = (TextView) findViewById(R.id.txt_phone);
        merchantNoText = (TextView) findViewById(R.id.txt_merchant_no);
        addressText = (TextView) findViewById(R.id.txt_addr);
        applyTimeText = (TextView) findViewById(R.id.txt_apply_time);
        transferTimeText = (TextView) findViewById(R.id.txt_transfer_time);
        deliverWayText = (TextView) findViewById(R.id.txt_deliver_way);
        deliverCompanyText = (TextView) findViewById(R.id.txt_deliver_company);
        deliverNoText = (TextView) findViewById(R.id.txt_deliver_no);
        deliverTimeText = (TextView) findViewById(R.id.txt_deliver_time);
    }

    @Override
    protected void initData() {
        // The starting intent must carry an extras bundle; missing ids fall back to empty strings.
        Bundle bundle = getIntent().getExtras();
        bussineId = bundle.getString("bussineId", "");
        merchantId = bundle.getString("merchantId", "");
    }

    @Override
    protected void loadData() {
        loadDeliverDetail();
    }

    // ----------------------------------------------------- Functions ------------------------------------------------------
    private void loadDeliverDetail(){
        Map<String, String> parameters = new HashMap<>();
        parameters.put("id", merchantId);
        parameters.put("bussineId", bussineId);
        // Only onSuccess is overridden, so nothing on screen changes while the request runs or if
        // it fails.
        HttpUtils.get(this, "发货详情", "https://app.merchant.example/merchant/app/terminal/deliver/get", parameters, new StringCallback(){
            @Override
            public void onSuccess(Response<String> response) {
                String data = response.body();
                LogUtils.debug("发货详情返回结果：" + data);
                ResultInfo resultInfo = HttpUtils.parseResult(TerminalDeliverDetailActivity.this, data, false);
                if(!resultInfo.isOK())
                    return;
                TerminalDeliverDetail deliverDetail = JsonUtils.fromJson(resultInfo.getData(), TerminalDeliverDetail.class);
                if(null == deliverDetail)
                    return;
                // Nickname and real name are shown in separate rows here, whereas the delivery
                // screen shows just one of them.
                nickNameText.setText(deliverDetail.getNickName());
                realNameText.setText(deliverDetail.getRealName());
                phoneText.setText(deliverDetail.getPhone());
                // The merchant number row shows the record's account number.
                merchantNoText.setText(deliverDetail.getAccountNo());
                addressText.setText(deliverDetail.getAddress());
                transferTimeText.setText(deliverDetail.getTransferTime());
                // The apply time is the record's creation time.
                applyTimeText.setText(deliverDetail.getCreateTime());
                // For a delivered record the time and way rows are shown first, then the logistics
                // type decides what else appears.
                if(deliverDetail.getState() == 1){      // 已发货
                    statusText.setText("已发货");
                    deliverTimeLayout.setVisibility(View.VISIBLE);
                    deliverTimeText.setText(deliverDetail.getLogisticsTime());
                    deliverWayLayout.setVisibility(View.VISIBLE);
                    // Type 0 matches the "0" the delivery screen sends when logistics info was
                    // entered, so company and number are shown; any other type shows only the way
                    // text, e.g. type 1 leaves both rows hidden.
                    if(deliverDetail.getLogisticsType() == 0){      // 线上发货
                        deliverWayText.setText("线上发货");
                        deliverCompanyLayout.setVisibility(View.VISIBLE);
                        deliverCompanyText.setText(deliverDetail.getLogisticsName());
                        deliverNoLayout.setVisibility(View.VISIBLE);
                        deliverNoText.setText(deliverDetail.getLogisticsNo());
                    }else{      // 线下发货
                        deliverWayText.setText("线下发货");
                    }
                }else{
                    // Any state other than 1, including an unexpected code, is shown as 未发货 and
                    // the delivery rows stay hidden.
                    statusText.setText("未发货");
                }
            }
        });
    }
}
