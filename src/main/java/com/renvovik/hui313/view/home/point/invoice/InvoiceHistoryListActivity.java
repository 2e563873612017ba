/*
 * Shows a paged list of past invoices, loading 50 entries per page from the server. Initial load,
 * retry, pull-to-refresh and load-more all go through loadList, and its flags decide whether
 * results replace or extend the list. pageNum is shared across requests: it moves forward before a
 * load-more and moves back when that load fails. Tapping a row opens the detail screen with that
 * entry's id.
 */
package com.renvovik.hui313.view.home.point.invoice;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerViewGif;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.InvoiceHistory;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.view.adapter.InvoiceHistoryAdapter;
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
 * 开票历史列表
 */
public class InvoiceHistoryListActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout loadingLayout;
    private LinearLayout retryLayout;
    private XRecyclerViewGif recyclerView;
    /**
     * Page number of the most recent request, starting at 1; reset to 1 for every load that is not
     * a load-more.
     */
    private int pageNum = 1;
    /**
     * List held by the adapter; load-more pages are appended to this same instance, so it must not
     * be swapped without recreating the adapter.
     */
    private List<InvoiceHistory> invoiceHistories;
    private InvoiceHistoryAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_list_trans_status_bar_white_bg;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("开票历史", true);
        loadingLayout = findViewById(R.id.lLayout_loading);
        retryLayout = findViewById(R.id.lLayout_loading_retry);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initListeners() {
        retryLayout.setOnClickListener(this);
        // Pull-to-refresh waits a second before reloading page one; load-more requests the next
        // page at once.
        recyclerView.setLoadingListener(new XRecyclerViewGif.LoadingListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadList(true, false);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                loadList(false, true);
            }
        });
    }

    @Override
    protected void loadData() {
        // First load: neither refresh nor load-more, so the full-screen loading view is shown.
        loadList(false, false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.lLayout_loading_retry) {
            // Retry restarts from page one with the full-screen loading view.
            loadList(false, false);
        }
    }

    /**
     * 加载开票历史列表
     *
     * @param isRefresh  是否刷新
     * @param isLoadMore 是否加载更多
     */
    private void loadList(boolean isRefresh, boolean isLoadMore) {
        // Without a network, both list spinners are stopped so the list does not stay stuck in a
        // loading state.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "无网络连接");
            loadingLayout.setVisibility(View.GONE);
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
            return;
        }
        // For example, with pageNum at 1 a load-more requests page 2; refresh, retry and first
        // load go back to page 1 and re-enable load-more.
        if (isLoadMore) {
            pageNum++;
        } else {
            pageNum = 1;
            recyclerView.setNoMore(false);
        }
        final int pageSize = 50;
        Map<String, String> params = new HashMap<>();
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(pageSize));
        HttpUtils.post(this, "开发票历史列表", "https://app.merchant.example/merchant/app/integral/invoice/list", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // Only the first load and retry cover the screen; refresh and load-more use the
                // list's own indicators.
                if (!isLoadMore && !isRefresh) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                // The spinners are cleared before the result is checked, so they stop on every
                // branch below.
                loadingLayout.setVisibility(View.GONE);
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                String result = response.body();
                LogUtils.debug("开发票历史列表返回结果：" + result);
                ResultInfo resultInfo = HttpUtils.parseResult(InvoiceHistoryListActivity.this, result, false);
                // A rejected load-more steps pageNum back, e.g. from 3 to 2, so the next attempt
                // asks for page 3 again.
                if (!resultInfo.isOK()) {
                    if (isLoadMore) {
                        pageNum--;
                    }
                    return;
                }
                JSONObject dataJson = JsonUtils.toJsonObject(resultInfo.getData());
                if (dataJson == null) {
                    return;
                }
                // The entries sit under the "list" key of the data object.
                String listStr = dataJson.optString("list");
                List<InvoiceHistory> list = JsonUtils.toList(listStr, InvoiceHistory[].class);
                // Page-one results replace the data and build a fresh adapter and click listener;
                // an empty page one hides the list.
                if (!isLoadMore) {
                    if (!StringUtils.isEmpty(list)) {
                        invoiceHistories = list;
                        adapter = new InvoiceHistoryAdapter(InvoiceHistoryListActivity.this, invoiceHistories);
                        adapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
                            @Override
                            public void onItemClick(View v, int position) {
                                Intent intent = new Intent(InvoiceHistoryListActivity.this, InvoiceHistoryDetailActivity.class);
                                // position - 1 is used as the index into invoiceHistories, so the
                                // first row arrives here as position 1.
                                intent.putExtra("historyId", invoiceHistories.get(position - 1).getId());
                                startActivity(intent);
                            }
                        });
                        recyclerView.setAdapter(adapter);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    // A non-empty later page is appended in place; an empty one marks the list as
                    // having no more pages, which stops further load-more calls until a reset.
                    if (!StringUtils.isEmpty(list)) {
                        invoiceHistories.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        recyclerView.setNoMore(true);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // On network error a load-more undoes its page increment, as on a rejected result.
                if (isLoadMore) {
                    pageNum--;
                }
                loadingLayout.setVisibility(View.GONE);
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
            }
        });
    }

}
