/*
 * Shows the user's points-exchange orders as a paged list of 50 per page. Page 1 is loaded on
 * start, on pull-to-refresh and on retry, and the next page on load-more. loadRecords owns the
 * paging state: pageNum advances before a load-more request and is rolled back if the request
 * errors or the result is not OK, while any other load resets it to 1 and re-enables load-more. A
 * first-page result replaces the list and its adapter, a later page is appended, and an empty
 * later page marks the end. Tapping a row opens the detail screen with that record's id, and the
 * title-bar text opens invoice order selection.
 */
package com.renvovik.hui313.view.home.point;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerViewGif;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.PointExchangeRecord;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.view.adapter.PointExchangeRecordAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.view.home.point.invoice.InvoiceOrderChooseListActivity;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PointExchangeRecordListActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout loadingLayout;   // 加载布局
    private LinearLayout retryLayout;   // 重试布局
    private TextView rightText;   // 右侧标题
    private XRecyclerViewGif recyclerView;   // 循环列表

    private PointExchangeRecordAdapter adapter;   // 积分兑换记录适配器
    /**
     * The list behind the current adapter; load-more appends into this same list so the adapter
     * shows new rows after notifyDataSetChanged.
     */
    private List<PointExchangeRecord> records;   // 积分兑换记录集合
    /**
     * 1-based page index; only loadRecords changes it.
     */
    private int pageNum = 1;   // 页号


    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_list_trans_status_bar_white_bg;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("兑换记录", true);

        loadingLayout = (LinearLayout) findViewById(R.id.lLayout_loading);
        retryLayout = (LinearLayout) findViewById(R.id.lLayout_loading_retry);
        rightText = (TextView) findViewById(R.id.txt_right);
        rightText.setText("开发票");

        recyclerView = (XRecyclerViewGif) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initListeners() {
        retryLayout.setOnClickListener(this);
        rightText.setOnClickListener(this);
        recyclerView.setLoadingListener(new XRecyclerViewGif.LoadingListener() {

            @Override
            public void onRefresh() {
                // Refresh waits one second before reloading page 1, so the pull indicator stays
                // visible for at least that long.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadRecords(true, false);
                    }
                }, 1000L);
            }

            @Override
            public void onLoadMore() {
                // Load-more starts at once with isLoadMore true, so pageNum is advanced before the
                // request.
                loadRecords(false, true);
            }
        });
    }

    @Override
    protected void loadData() {
        loadRecords(false, false);
    }

    /**
     * 控件点击监听器
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_right:
                // 开发票
                startActivity(new Intent(PointExchangeRecordListActivity.this, InvoiceOrderChooseListActivity.class));
                break;
            case R.id.lLayout_loading_retry:
                // 重试
                loadRecords(false, false);
                break;
        }
    }

    /**
     * 加载积分兑换记录
     *
     * @param isRefresh  是否刷新
     * @param isLoadMore 是否加载更多
     */
    private void loadRecords(final boolean isRefresh, final boolean isLoadMore) {
        // Without a network no request is sent and pageNum is left as is; both list indicators are
        // stopped so a pull or load-more gesture does not spin forever.
        if (!NetworkUtils.isNetworkAvailable((Context) this)) {
            ToastUtils.show(this, "无网络连接");
            loadingLayout.setVisibility(View.GONE);
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
            return;
        }
        if (isLoadMore) {
            // Example: after page 1, a load-more requests page 2; if it fails, pageNum falls back
            // to 1 so the next attempt asks for page 2 again.
            ++pageNum;
        } else {
            // 初始化页号
            pageNum = 1;
            // 配置是否加载完毕为false
            recyclerView.setNoMore(false);
        }
        // 初始化参数
        Map<String, String> params = new HashMap<>();
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(50));

        HttpUtils.post(PointExchangeRecordListActivity.this, "记录列表", "https://app.shop.example/merchant/app/integral/order/list", params,
                new StringCallback() {

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        // 弹出加载布局
                        if (!isLoadMore && !isRefresh) {
                            // Only the first load and retry show the full-screen overlay; refresh
                            // and load-more rely on the list's own indicators.
                            loadingLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // Loading state is cleared before the result is checked, so a not-OK or
                        // unparsable result still stops the spinners.
                        loadingLayout.setVisibility(View.GONE);
                        recyclerView.refreshComplete();
                        recyclerView.loadMoreComplete();
                        // 处理返回数据
                        String resultString = response.body();
                        LogUtils.debug("记录列表返回结果：" + resultString);
                        ResultInfo resultInfo = HttpUtils.parseResult(PointExchangeRecordListActivity.this, resultString, false);

                        if (!resultInfo.isOK()) {
                            if (isLoadMore) {
                                --pageNum;
                            }
                            return;
                        }

                        JSONObject jsonObject = JsonUtils.toJsonObject(resultInfo.getData());
                        if (null == jsonObject) {
                            return;
                        }
                        // 解析积分兑换记录集合
                        List<PointExchangeRecord> tempRecord = JsonUtils.toList(jsonObject.optString("list"),
                                PointExchangeRecord[].class);
                        // A page-1 load (initial, refresh or retry) rebuilds the adapter over the
                        // fresh list; an empty first page hides the whole list instead.
                        if (!isLoadMore) {
                            // 设置视图
                            if (!StringUtils.isEmpty(tempRecord)) {
                                records = tempRecord;
                                adapter = new PointExchangeRecordAdapter(PointExchangeRecordListActivity.this, records);
                                adapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
                                    @Override
                                    public void onItemClick(View itemView, int position) {
                                        Intent intent = new Intent(PointExchangeRecordListActivity.this,
                                                PointExchangeRecordDetailActivity.class);
                                        // The click position is one past the index in records, so
                                        // position 1 maps to records.get(0).
                                        intent.putExtra("recordId", records.get(position - 1).getId());
                                        startActivity(intent);
                                    }
                                });
                                recyclerView.setAdapter(adapter);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                            }
                        } else {
                            // An empty later page means there is nothing more to fetch, so
                            // load-more stays off until the next page-1 load.
                            if (!StringUtils.isEmpty(tempRecord)) {
                                records.addAll(tempRecord);
                                adapter.notifyDataSetChanged();
                            } else {
                                recyclerView.setNoMore(true);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Same rollback as for a not-OK result, so the failed page is requested
                        // again next time.
                        if (isLoadMore) {
                            --pageNum;
                        }
                        loadingLayout.setVisibility(View.GONE);
                        recyclerView.refreshComplete();
                        recyclerView.loadMoreComplete();
                    }
                }
        );
    }
}
