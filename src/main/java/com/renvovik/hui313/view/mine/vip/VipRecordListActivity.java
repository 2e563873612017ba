/*
 * Shows a paged list of VIP records fetched from the server, 50 per page, with pull-to-refresh,
 * load-more and a retry layout. The first load, the retry tap, pull-to-refresh and load-more all
 * go through loadRecords, and two flags control which loading indicator shows and whether the page
 * is replaced or appended. The pageNum field is shared between calls: it resets to 1 for a fresh
 * load, grows by one for load-more, and steps back when a load-more request fails. A first page
 * builds a new adapter over the records list, and later pages append to that same list.
 */
package com.renvovik.hui313.view.mine.vip;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerViewGif;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.VipRecord;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.view.adapter.VipRecordAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import com.lzy.okgo.request.base.Request;

public class VipRecordListActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout loadingLayout;

    private LinearLayout retryLayout;

    private XRecyclerViewGif recyclerView;

    private VipRecordAdapter adapter;

    /**
     * Backs the adapter. A first-page load replaces it, and load-more appends to it in place, so
     * notifyDataSetChanged is enough to show new rows.
     */
    private List<VipRecord> records;

    /**
     * The 1-based page last requested. For example, after two successful load-mores it is 3; a
     * failed third load-more raises it to 4 and then steps it back to 3.
     */
    private int pageNum = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_list_trans_status_bar_white_bg;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("VIP明细", true);

        loadingLayout = (LinearLayout) findViewById(R.id.lLayout_loading);
        retryLayout = (LinearLayout) findViewById(R.id.lLayout_loading_retry);
        recyclerView = (XRecyclerViewGif) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initListeners() {
        retryLayout.setOnClickListener(this);
        recyclerView.setLoadingListener(new XRecyclerViewGif.LoadingListener() {
            // 下拉刷新
            @Override
            public void onRefresh() {
                // Waits 1000 ms, then silently reloads page 1. Silent keeps the full-screen
                // loading layout hidden while the pull-down indicator is showing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadRecords(true, false);
                    }
                }, 1000);
            }

            // 上拉加载更多
            @Override
            public void onLoadMore() {
                // Not silent, but the loadMore flag alone is enough to keep the full-screen
                // loading layout hidden in onStart.
                loadRecords(false, true);
            }
        });
    }

    @Override
    protected void loadData() {
        loadRecords(false, false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lLayout_loading_retry:
                // A retry reloads page 1 with the full-screen loading layout.
                loadRecords(false, false);
                break;
        }
    }

    /**
     * 加载记录列表
     *
     * @param silent   是否静默加载
     * @param loadMore 是否加载更多
     */
    private void loadRecords(boolean silent, boolean loadMore) {
        // With no network, no request is sent and pageNum is left unchanged. Both the refresh and
        // load-more indicators are stopped, so whichever gesture started the call stops spinning.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "无网络连接");
            loadingLayout.setVisibility(View.GONE);
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
            return;
        }

        // The page number must be adjusted before the params are built, because the request
        // carries the new value.
        if (loadMore) {
            pageNum++;
        } else {
            pageNum = 1;
            // Clears any earlier no-more state so that load-more works again after a refresh or
            // retry.
            recyclerView.setNoMore(false);
        }

        Map<String, String> params = new HashMap<>();
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(50));
        HttpUtils.request(this, "记录列表", "https://app.merchant-service.example/merchant/app/vip/card/order/list", params, new StringCallback() {
            // 请求开始
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // The full-screen loading layout appears only for the first load or a retry, never
                // for a refresh or load-more.
                if (!loadMore && !silent) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }

            // 请求成功
            @Override
            public void onSuccess(Response<String> response) {
                // Indicators are reset before parsing, so they stop even when the result turns out
                // to be a failure.
                loadingLayout.setVisibility(View.GONE);
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                String result = response.body();
                LogUtils.debug("记录列表返回结果：" + result);
                ResultInfo resultInfo = HttpUtils.parseResult(VipRecordListActivity.this, result, false);
                // Undoing the increment makes the next load-more ask for the same page again. For
                // example, if a request for page 3 fails, pageNum returns to 2 and the next
                // attempt requests 3.
                if (!resultInfo.isOK()) {
                    if (loadMore) {
                        pageNum--;
                    }
                    return;
                }
                JSONObject resultObj = JsonUtils.toJsonObject(resultInfo.getData());
                if (resultObj == null) {
                    return;
                }
                // The records are read as an array from the "list" key of the data object.
                List<VipRecord> objects = JsonUtils.toList(resultObj.optString("list"), VipRecord[].class);
                if (!loadMore) {
                    if (!StringUtils.isEmpty(objects)) {
                        // A first page replaces the list and gets a fresh adapter. An empty first
                        // page hides the list instead.
                        records = objects;
                        adapter = new VipRecordAdapter(VipRecordListActivity.this, records);

                        recyclerView.setAdapter(adapter);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    if (!StringUtils.isEmpty(objects)) {
                        records.addAll(objects);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty later page marks the end of the data, and pageNum is not
                        // stepped back here.
                        recyclerView.setNoMore(true);
                    }
                }
            }

            // 请求失败
            @Override
            public void onError(Response<String> response) {
                // A network or server error undoes the load-more increment in the same way as a
                // failed result.
                if (loadMore) {
                    pageNum--;
                }
                loadingLayout.setVisibility(View.GONE);
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
            }
        });
    }
}
