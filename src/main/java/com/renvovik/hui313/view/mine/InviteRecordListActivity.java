/*
 * Shows paged invite records in a pull-to-refresh list, with total and valid invite counts above
 * it. The first load, retry and refresh each reset to page 1 and also reload the counts. Load-more
 * advances pageNum before its request and steps it back on a network error or a non-OK result.
 * Page-1 results replace both the list and the adapter, while load-more appends to the existing
 * list. An empty load-more page turns off further loading through setNoMore.
 */
package com.renvovik.hui313.view.mine;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerViewGif;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.InviteRecord;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.view.adapter.InviteRecordAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import com.lzy.okgo.request.base.Request;

/**
 * 邀请记录列表
 */
public class InviteRecordListActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout loadingLayout, retryLayout; // loadingLayout 菊花图，retryLayout 重试点击
    private TextView inviteNumText, effectiveNumText; // inviteNumText 总邀请数，effectiveNumText 有效邀请数
    private XRecyclerViewGif recyclerView; // 列表

    private InviteRecordAdapter adapter;
    /**
     * Created together with the adapter when a page-1 load returns rows, and replaced on each such
     * load; load-more appends into it.
     */
    private List<InviteRecord> records;
    /**
     * 1-based page index. After a request finishes it names the last page requested, and failures
     * roll it back.
     */
    private int pageNum = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_record_list;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("邀请记录", true);
        loadingLayout = (LinearLayout) findViewById(R.id.lLayout_loading);
        retryLayout = (LinearLayout) findViewById(R.id.lLayout_loading_retry);
        inviteNumText = (TextView) findViewById(R.id.txt_invite_num);
        effectiveNumText = (TextView) findViewById(R.id.txt_effective_num);
        recyclerView = (XRecyclerViewGif) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initListeners() {
        retryLayout.setOnClickListener(this);
        recyclerView.setLoadingListener(new XRecyclerViewGif.LoadingListener() {
            @Override
            public void onRefresh() { // 刷新
                // Refresh waits one second before reloading page 1 and the counts; the Handler
                // posts to the thread that created it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadRecords(true, false);
                        loadInviteTotal();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() { // 加载更多
                // Load-more fetches the next page with no delay and does not reload the counts.
                loadRecords(false, true);
            }
        });
    }

    @Override
    protected void loadData() {
        loadRecords(false, false);
        loadInviteTotal();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lLayout_loading_retry: // 重新加载
                // Retry repeats the first load, including the full-screen spinner.
                loadData();
                break;
        }
    }

    /**
     * 加载邀请记录列表
     *
     * @param isRefresh 是否刷新
     * @param isLoadMore 是否加载更多
     */
    private void loadRecords(final boolean isRefresh, final boolean isLoadMore) {
        // Returning here, before pageNum changes, means a load-more attempted offline does not
        // skip a page.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "无网络连接");
            loadingLayout.setVisibility(View.GONE);
            recyclerView.refreshComplete(); // 停止刷新
            recyclerView.loadMoreComplete(); // 停止加载更多
            return;
        }
        // Example: with pages 1 and 2 loaded, pageNum is 2; load-more sets it to 3, and an error
        // sets it back to 2.
        if (isLoadMore) {
            pageNum++;
        } else {
            pageNum = 1;
            // Resetting no-more lets a refresh re-enable load-more after an earlier page had
            // reached the end.
            recyclerView.setNoMore(false); // 加载更多 是否可以继续显示加载更多
        }
        Map<String, String> params = new HashMap<>();
        params.put("pageNum", String.valueOf(pageNum)); // 第几页
        params.put("pageSize", String.valueOf(50)); // 每页条数
        HttpUtils.get(this, "记录列表", "https://api.example/merchant/app/personal/invite/list", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // The full-screen spinner is only for the first load or a retry; refresh and
                // load-more use the list's own indicators.
                if (!isLoadMore && !isRefresh) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                // All three indicators are stopped, whichever request started them.
                loadingLayout.setVisibility(View.GONE);
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                String body = response.body();
                LogUtils.info("记录列表返回结果：" + body);
                ResultInfo resultInfo = HttpUtils.parseResult(InviteRecordListActivity.this, body, false);
                if (!resultInfo.isOK()) {
                    // Only load-more steps back; page-1 loads keep pageNum at 1.
                    if (isLoadMore) {
                        pageNum--;
                    }
                    return;
                }
                JSONObject jsonObject = JsonUtils.toJsonObject(resultInfo.getData());
                // A null data object returns without any rollback.
                if (jsonObject == null) {
                    return;
                }
                // Rows are read from the "list" key of the data object.
                List<InviteRecord> newRecords = JsonUtils.toList(jsonObject.optString("list"), InviteRecord[].class);
                if (isLoadMore) {
                    if (!StringUtils.isEmpty(newRecords)) {
                        records.addAll(newRecords);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty page ends paging; pageNum stays at that empty page's number.
                        recyclerView.setNoMore(true);
                    }
                } else {
                    if (!StringUtils.isEmpty(newRecords)) {
                        // A fresh adapter is set instead of notifying the old one, so the list
                        // restarts from the new rows.
                        records = newRecords;
                        adapter = new InviteRecordAdapter(InviteRecordListActivity.this, records);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        // An empty first page hides the list, while the previous rows stay in the
                        // field.
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                loadingLayout.setVisibility(View.GONE);
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                // Mirrors the rollback for a non-OK result, so the same page is requested again
                // next time.
                if (isLoadMore) {
                    pageNum--;
                }
            }
        });
    }

    /**
     * 邀请记录汇总
     */
    private void loadInviteTotal() {
        // Only success is handled, so on failure the counts keep whatever they showed before.
        HttpUtils.get(this, "邀请记录汇总", "https://api.example/merchant/app/personal/invite/total", null, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                LogUtils.info("邀请记录汇总返回结果：" + body);
                ResultInfo resultInfo = HttpUtils.parseResult(InviteRecordListActivity.this, body, false);
                if (!resultInfo.isOK()) {
                    return;
                }
                JSONObject jsonObject = JsonUtils.toJsonObject(resultInfo.getData());
                if (jsonObject == null) {
                    return;
                }
                // Missing "total" or "valid" keys show as 0 because optInt falls back to the given
                // default.
                inviteNumText.setText(String.valueOf(jsonObject.optInt("total", 0)));
                effectiveNumText.setText(String.valueOf(jsonObject.optInt("valid", 0)));
            }
        });
    }

}
