/*
 * Shows a paged notice list in a pull-to-refresh list with load-more. One adapter is bound to the
 * headlines list for the screen's lifetime. Each fetch either replaces that list (first load,
 * retry, refresh) or appends the next page (load-more), then notifies the adapter. pageNum tracks
 * the last page asked for and is rolled back when a load-more fails, so the next attempt asks for
 * the same page again.
 */
package com.renvovik.hui313.view.home;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerViewGif;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.Headline;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.view.adapter.HeadlineAdapter;
import com.renvovik.hui313.view.base.BaseActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 最新公告列表
 */
public class HeadlineListActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout loadingLayout, retryLayout;
    private XRecyclerViewGif recyclerView;

    /**
     * Created once in initView around headlines; the fetch callbacks change the list in place and
     * notify this adapter.
     */
    private HeadlineAdapter adapter;
    private List<Headline> headlines = new ArrayList<>();
    /**
     * 1-based page to request; reset to 1 on every fetch that is not a load-more.
     */
    private int pageNum = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_headline_list;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("最新公告", true);
        loadingLayout = findViewById(R.id.lLayout_loading);
        retryLayout = findViewById(R.id.lLayout_loading_retry);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HeadlineAdapter(this, headlines);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        retryLayout.setOnClickListener(this);
        recyclerView.setLoadingListener(new XRecyclerViewGif.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh starts after a 1000 ms delay on the calling thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadHeadlines(true, false);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                loadHeadlines(false, true);
            }
        });
    }

    @Override
    protected void loadData() {
        loadHeadlines(false, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lLayout_loading_retry:
                loadHeadlines(false, false);
                break;
            default:
                break;
        }
    }

    /**
     * 公告列表
     *
     * @param isRefresh  是否刷新
     * @param isLoadMore 是否加载更多
     */
    private void loadHeadlines(final boolean isRefresh, final boolean isLoadMore) {
        // No-network returns before pageNum changes, so there is nothing to roll back; both list
        // indicators are stopped and only the first load or retry shows the retry layout.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "无网络连接");
            loadingLayout.setVisibility(View.GONE);
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
            if (!isRefresh && !isLoadMore) {
                retryLayout.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (isLoadMore) {
            // For example, after pages 1 and 2 are shown, load-more asks for page 3; any failure
            // below sets it back to 2.
            pageNum++;
        } else {
            pageNum = 1;
            // A new first page clears the end-of-list mark so load-more works again.
            recyclerView.setNoMore(false);
        }
        Map<String, String> params = new HashMap<>();
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(50));
        HttpUtils.request(this, "公告列表", "https://app.service.example/merchant/app/public/global/list", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                if (!isLoadMore && !isRefresh) {
                    retryLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                loadingLayout.setVisibility(View.GONE);
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                String body = response.body();
                LogUtils.debug("公告列表返回结果：" + body);
                ResultInfo resultInfo = HttpUtils.parseResult(HeadlineListActivity.this, body, false);
                // Error results and a data field that isn't a JSON object leave the list
                // unchanged; only load-more undoes its page step.
                if (!resultInfo.isOK()) {
                    if (isLoadMore) {
                        pageNum--;
                    }
                    return;
                }
                JSONObject jsonObject = JsonUtils.toJsonObject(resultInfo.getData());
                if (jsonObject == null) {
                    if (isLoadMore) {
                        pageNum--;
                    }
                    return;
                }
                // The items are in the list field of the data object.
                List<Headline> list = JsonUtils.toList(jsonObject.optString("list"), Headline[].class);
                if (isLoadMore) {
                    if (!StringUtils.isEmpty(list)) {
                        headlines.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        // The end of the list is only marked when a load-more page comes back
                        // empty; a short page does not set it.
                        recyclerView.setNoMore(true);
                    }
                } else {
                    // Replaced rather than appended: a refresh or first load that returns an empty
                    // page empties the list.
                    headlines.clear();
                    if (!StringUtils.isEmpty(list)) {
                        headlines.addAll(list);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Response<String> response) {
                loadingLayout.setVisibility(View.GONE);
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                // A failed load-more steps back to the page it was on; a failed refresh keeps the
                // current list without the retry layout.
                if (isLoadMore) {
                    pageNum--;
                } else if (!isRefresh) {
                    retryLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
