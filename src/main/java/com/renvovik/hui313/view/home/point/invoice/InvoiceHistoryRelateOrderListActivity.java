/*
 * Loads the orders linked to one invoice history entry and shows them in a single unpaged list.
 * The entry id arrives as the "historyId" intent extra, is stored by initData, and is sent as the
 * "id" parameter by loadOrders. No retry or refresh is offered; a failed or empty response leaves
 * the list without an adapter.
 */
package com.renvovik.hui313.view.home.point.invoice;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.InvoiceHistoryRelateOrder;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.view.adapter.InvoiceHistoryRelateOrderAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开票历史详情中的关联订单列表
 */
public class InvoiceHistoryRelateOrderListActivity extends BaseActivity {

    private LinearLayout loadingLayout;
    private RecyclerView recyclerView;
    /**
     * Set from the intent in initData; loadOrders sends it, so it needs initData to have run
     * first.
     */
    private String historyId;
    private List<InvoiceHistoryRelateOrder> orders;
    private InvoiceHistoryRelateOrderAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_list_trans_status_bar_nomore_white_bg;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("开票详情", true);
        loadingLayout = findViewById(R.id.lLayout_loading);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Holds null when the starting intent has no "historyId" extra.
        historyId = intent.getStringExtra("historyId");
    }

    @Override
    protected void loadData() {
        loadOrders();
    }

    /**
     * 加载该订单列表
     */
    private void loadOrders() {
        Map<String, String> params = new HashMap<>();
        params.put("id", historyId);
        // One request fetches all linked orders; there is no page number.
        HttpUtils.post(this, "订单列表", "https://app.merchant.example/merchant/app/integral/invoice/order", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Response<String> response) {
                // Loading is hidden before the result is checked, so it goes away on rejected
                // results as well.
                loadingLayout.setVisibility(View.GONE);
                String result = response.body();
                LogUtils.debug("订单列表返回结果：" + result);
                ResultInfo resultInfo = HttpUtils.parseResult(InvoiceHistoryRelateOrderListActivity.this, result, false);
                if (!resultInfo.isOK()) {
                    return;
                }
                // Unlike the history list, the response data is parsed directly as an array of
                // orders rather than from a "list" field.
                List<InvoiceHistoryRelateOrder> list = JsonUtils.toList(resultInfo.getData(), InvoiceHistoryRelateOrder[].class);
                // An empty result sets no adapter, so the list stays blank with no message.
                if (!StringUtils.isEmpty(list)) {
                    orders = list;
                    adapter = new InvoiceHistoryRelateOrderAdapter(InvoiceHistoryRelateOrderListActivity.this, orders);
                    recyclerView.setAdapter(adapter);
                }
            }

            @Override
            public void onError(Response<String> response) {
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }
}
