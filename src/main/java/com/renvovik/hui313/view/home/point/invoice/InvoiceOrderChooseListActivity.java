/*
 * Lets the user tick orders, see the running count and total, and go on to create an invoice for
 * the ticked ones. All orders are fetched in one request of up to 10000 rows, and the adapter and
 * the summary work on the same orders list. Each tick change, select-all or invoice tap runs
 * refreshSummary, which recomputes count, total and the select-all state from the choosed flags.
 * Invoicing opens the add screen with request code 301, and a RESULT_OK reply closes this screen
 * as well.
 */
package com.renvovik.hui313.view.home.point.invoice;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.InvoiceOrder;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.view.adapter.InvoiceOrderChooseAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发票-订单选择列表
 */
public class InvoiceOrderChooseListActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout loadingLayout;
    private TextView rightText;
    private TextView toInvoiceText;
    private LinearLayout checkAllLayout;
    private LinearLayout moneyLayout;
    private LinearLayout retryLayout;
    private ImageView checkImage;
    private TextView countText;
    private TextView moneyText;
    private RecyclerView recyclerView;
    /**
     * Shared with the adapter; the choosed flag on each order is the only record of the selection.
     */
    private List<InvoiceOrder> orders;
    private InvoiceOrderChooseAdapter adapter;
    /**
     * Recomputed by every refreshSummary run; select-all uses the last value to decide whether to
     * tick or untick every order.
     */
    private boolean allChecked = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invoice_order_choose_list;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("开发票", true);
        loadingLayout = findViewById(R.id.lLayout_loading);
        rightText = findViewById(R.id.txt_right);
        rightText.setText("开票历史");

        toInvoiceText = findViewById(R.id.txt_to_invoice);
        checkAllLayout = findViewById(R.id.lLayout_check_all);
        moneyLayout = findViewById(R.id.lLayout_money);
        checkImage = findViewById(R.id.img_check);
        countText = findViewById(R.id.txt_count);
        moneyText = findViewById(R.id.txt_money);
        retryLayout = findViewById(R.id.lLayout_loading_retry);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initListeners() {
        rightText.setOnClickListener(this);
        toInvoiceText.setOnClickListener(this);
        checkAllLayout.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        loadOrders();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.txt_right) {
            startActivity(new Intent(this, InvoiceHistoryListActivity.class));
        } else if (id == R.id.txt_to_invoice) {
            // orders and adapter are both set only after a non-empty load, and refreshSummary
            // iterates orders, so taps before then are ignored.
            if (orders == null || adapter == null) {
                return;
            }
            refreshSummary(true);
        } else if (id == R.id.lLayout_check_all) {
            if (orders == null || adapter == null) {
                return;
            }
            // Flips every order to the opposite of the last summary state, e.g. with 2 of 3 ticked
            // allChecked is false, so all 3 become ticked.
            for (InvoiceOrder order : orders) {
                order.setChoosed(!allChecked);
            }
            adapter.notifyDataSetChanged();
            refreshSummary(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 301 is the request code used when opening the invoice screen; a successful result means
        // the invoice was made, so this list closes too.
        if (requestCode == 301) {
            if (resultCode == RESULT_OK) {
                finish();//关闭当前列表页
            }
        }
    }

    /**
     * 加载订单列表
     */
    private void loadOrders() {
        Map<String, String> params = new HashMap<>();
        // A single page of 10000 rows is requested, so the screen assumes it gets every order in
        // one response.
        params.put("pageNum", "1");
        params.put("pageSize", "10000");
        HttpUtils.post(this, "开发票订单列表", "https://app.merchant.example/merchant/app/integral/invoice/order/list", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                LogUtils.debug("开发票订单列表返回结果：" + result);
                ResultInfo resultInfo = HttpUtils.parseResult(InvoiceOrderChooseListActivity.this, result, false);
                // A rejected result, missing data or empty list each hide the loading view and
                // show the retry view.
                if (!resultInfo.isOK()) {
                    loadingLayout.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                    return;
                }
                JSONObject dataJson = JsonUtils.toJsonObject(resultInfo.getData());
                if (dataJson == null) {
                    loadingLayout.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                String listStr = dataJson.optString("list");
                // Replaces orders with a fresh list; an adapter built for an older list keeps
                // pointing at that older one.
                orders = JsonUtils.toList(listStr, InvoiceOrder[].class);
                if (!StringUtils.isEmpty(orders)) {
                    adapter = new InvoiceOrderChooseAdapter(InvoiceOrderChooseListActivity.this, orders);
                    adapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {
                            // The adapter flips the tapped order's flag, then the summary is
                            // rebuilt from all orders.
                            adapter.toggleChoose(position);
                            refreshSummary(false);
                        }
                    });
                    recyclerView.setAdapter(adapter);

                    // Runs once after loading so the count, total and select-all icon match any
                    // orders the server already marked as chosen.
                    refreshSummary(false);
                } else {
                    retryLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Response<String> response) {
                // The base callback's error handling runs before the retry view is shown.
                super.onError(response);
                loadingLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 刷新统计信息
     * @param isInvoice 是否要开发票
     */
    private void refreshSummary(boolean isInvoice) {
        // Starts true and becomes false at the first unticked order, so an empty list would count
        // as all checked.
        allChecked = true;
        StringBuilder selectedIds = new StringBuilder();
        double money = 0;
        int count = 0;
        for (InvoiceOrder order : orders) {
            if (order.isChoosed()) {
                count++;
                money = money + order.getOrderMoney();
                // Ids are joined with a trailing comma, e.g. orders 5 and 8 give "5,8,".
                selectedIds.append(order.getId()).append(",");
            } else {
                allChecked = false;
            }
        }

        if (allChecked) {
            checkImage.setBackgroundResource(R.drawable.check_on);
        } else {
            checkImage.setBackgroundResource(R.drawable.check_off);
        }
        // The total is a double sum of order amounts, formatted by NumberUtils with precision
        // argument 2.
        moneyText.setText(NumberUtils.format(money, 2));
        countText.setText(String.valueOf(count));
        // The money row is hidden while nothing is ticked.
        if (count == 0) {
            moneyLayout.setVisibility(View.GONE);
        } else {
            moneyLayout.setVisibility(View.VISIBLE);
        }

        if (isInvoice) {
            // Going on needs a positive total, not just a ticked order, so orders that total 0
            // still show the select-orders prompt.
            if (money > 0) {
                Intent intent = new Intent(this, InvoiceAddActivity.class);
                String selectedIdsStr = selectedIds.toString();
                // Strips the final comma: "5,8," becomes "5,8". money > 0 means at least one id
                // was added, so a comma is always present here.
                selectedIdsStr = selectedIdsStr.substring(0, selectedIdsStr.lastIndexOf(","));
                intent.putExtra("money", money);
                intent.putExtra("orderIds", selectedIdsStr);
                startActivityForResult(intent, 301);
            } else {
                ToastUtils.show(this, "请选择订单");
            }
        }
    }

}
