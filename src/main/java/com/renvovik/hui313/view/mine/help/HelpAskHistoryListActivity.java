/*
 * Shows the user's submitted feedback as a paged list and opens the detail screen for a tapped
 * entry. The first load, the retry row, pull-to-refresh and load-more all go through loadList. Its
 * two flags pick the page and how the result is applied: a first load or a refresh replaces
 * historyList and the adapter, while load-more appends to them. pageNum is shared across calls; it
 * is advanced before each load-more request and stepped back when that request fails.
 */
package com.renvovik.hui313.view.mine.help;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerViewGif;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.HelpAskHistory;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.view.adapter.HelpAskHistoryAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import com.lzy.okgo.request.base.Request;

/**
 * <p>描述：提问历史列表</p>
 */
public class HelpAskHistoryListActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout loadingLayout, retryLayout;
    private XRecyclerViewGif recyclerView;
    private HelpAskHistoryAdapter adapter;

    /**
     * pageNum counts from 1; each request asks for a fixed pageSize of 50 entries.
     */
    private int pageNum = 1, pageSize = 50;// 页面为初始页
    /**
     * Replaced by a first load or refresh that returns entries, and extended in place by
     * load-more; it is the same list passed to the adapter.
     */
    private List<HelpAskHistory> historyList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_list_trans_status_bar_deep_white_bg;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("历史意见", true);
        loadingLayout = findViewById(R.id.lLayout_loading);
        retryLayout = findViewById(R.id.lLayout_loading_retry);
        recyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void initListeners() {
        retryLayout.setOnClickListener(this);

        // 刷新监听
        recyclerView.setLoadingListener(new XRecyclerViewGif.LoadingListener() {

            @Override
            public void onRefresh() {// 下拉刷新
                // The refresh request starts only after a one-second delay.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadList(true, false);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {// 上拉加载更多
                loadList(false, true);
            }
        });
    }

    @Override
    protected void loadData() {
        loadList(false, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lLayout_loading_retry:// 加载错误重试
                loadList(false, false);
                break;
        }
    }

    /**
     * 加载列表
     */
    private void loadList(final boolean isRefresh, final boolean isLoadMore) {
        // Without a network, both list indicators are stopped and the method returns before
        // pageNum is touched.
        if (!NetworkUtils.isNetworkAvailable(HelpAskHistoryListActivity.this)) {
            ToastUtils.show(HelpAskHistoryListActivity.this, "无网络连接");
            loadingLayout.setVisibility(View.GONE);
            recyclerView.refreshComplete();//停止刷新
            recyclerView.loadMoreComplete();//停止加载
            return;
        }

        // pageNum changes before the request is sent; a failed load-more steps it back.
        if (isLoadMore) {
            pageNum++;
        } else {
            // Any call that isn't load-more restarts at page 1 and clears the no-more flag, so
            // paging can resume after an earlier end of list.
            pageNum = 1;
            recyclerView.setNoMore(false);
        }

        Map<String, String> params = new HashMap<>();
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(pageSize));
        HttpUtils.get(HelpAskHistoryListActivity.this, "提问历史列表", "https://app.example/merchant/app/fqa/answer/list", params, new StringCallback() {

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // Only the first load and a retry show the full-screen loading view; refresh and
                // load-more rely on the list's own indicators.
                if (!isLoadMore && !isRefresh) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                // All indicators stop before parsing, so they end even when the response is
                // rejected.
                loadingLayout.setVisibility(View.GONE);
                recyclerView.refreshComplete();//停止刷新
                recyclerView.loadMoreComplete();//停止加载

                String data = response.body();
                LogUtils.debug("提问历史列表返回结果：" + data);

                ResultInfo resultInfo = HttpUtils.parseResult(HelpAskHistoryListActivity.this, data, false);
                if (!resultInfo.isOK()) {
                    // A rejected load-more steps pageNum back, so the next attempt asks for the
                    // same page again: if page 2 fails, pageNum returns to 1 and the next
                    // load-more requests page 2 again.
                    if (isLoadMore) {
                        pageNum--;
                    }
                    return;
                }

                JSONObject object = JsonUtils.toJsonObject(resultInfo.getData());
                if (object == null) {
                    return;
                }

                // The page's entries are read from the list field of the data object.
                List<HelpAskHistory> list = JsonUtils.toList(object.optString("list"), HelpAskHistory[].class);
                if (!isLoadMore) {
                    // On a first load or refresh, an empty page hides the list entirely; otherwise
                    // a new adapter replaces the old one.
                    if (!StringUtils.isEmpty(list)) {
                        historyList = list;
                        adapter = new HelpAskHistoryAdapter(HelpAskHistoryListActivity.this, historyList);
                        recyclerView.setAdapter(adapter);

                        recyclerView.setVisibility(View.VISIBLE);

                        adapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
                            @Override
                            public void onItemClick(View itemView, int position) {
                                Intent intent = new Intent(HelpAskHistoryListActivity.this, HelpAskHistoryDetailActivity.class);
                                // The click position is reduced by one before indexing
                                // historyList, so position 1 opens the first entry.
                                intent.putExtra("historyId", historyList.get(position - 1).getId());
                                startActivity(intent);
                            }
                        });
                    } else {
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    // An empty load-more page marks the list as exhausted, and that flag stays
                    // until the next first load or refresh clears it.
                    if (!StringUtils.isEmpty(list)) {
                        historyList.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        recyclerView.setNoMore(true);
                    }
                }


            }

            @Override
            public void onError(Response<String> response) {
                // A transport error undoes a load-more page step in the same way as a rejected
                // result.
                if (isLoadMore) {
                    pageNum--;
                }
                loadingLayout.setVisibility(View.GONE);
                recyclerView.refreshComplete();//停止刷新
                recyclerView.loadMoreComplete();//停止加载
            }
        });
    }
}
