/*
 * Pages through the user's withdrawal records from a POST endpoint, 50 per request, into an
 * XRecyclerViewGif. loadRecords is the single entry point for the first load, retry,
 * pull-to-refresh, load-more and reloads after a result. Its two flags decide whether the loading
 * overlay shows and whether pageNum moves forward or resets to 1. pageNum is shared state: it is
 * raised before a load-more request and lowered again if that request fails. A first-page load
 * replaces the list and builds a new adapter with its click handlers, while later pages are
 * appended; a 101 result from the detail screen or the card chooser reloads page 1.
 */
package com.renvovik.hui313.view.profit.withdraw;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerViewGif;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.WithdrawRecord;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.view.adapter.WithdrawRecordAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.view.mine.bankcard.ChooseBankCardListActivity;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.base.Request;
import com.lzy.okgo.model.Response;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 提现记录列表页
 */
public class WithdrawRecordListActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout retryLayout, loadingLayout;
    private XRecyclerViewGif recyclerView;

    /**
     * Page most recently requested, counting from 1; it is raised before a load-more request so a
     * failed request can restore it.
     */
    private int pageNum = 1;
    /**
     * Shared with the adapter; a first-page load replaces it, load-more appends to it, and the
     * item handlers read this field at click time.
     */
    private List<WithdrawRecord> records;
    private WithdrawRecordAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_list_trans_status_bar_white_bg;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this,
                R.color.white), true);
        setTitleBar("提现记录", true);
        loadingLayout = findViewById(R.id.lLayout_loading);
        retryLayout = findViewById(R.id.lLayout_loading_retry);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initListeners() {
        retryLayout.setOnClickListener(this);
       // onRefresh() waits 1000 ms and then reloads page 1 without showing loadingLayout. onLoadMore() requests the
       // next page.
       recyclerView.setLoadingListener(new XRecyclerViewGif.LoadingListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadRecords(true, false);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                loadRecords(false, true);
            }
        });
    }

    @Override
    protected void loadData() {
        // The first load shows the full loading overlay because neither flag is set.
        loadRecords(false, false);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.lLayout_loading_retry: // 加载出错 重试
                loadRecords(false, false);
                break;
        }
    }

    // 加载提现记录列表
    private void loadRecords(final boolean silient, final boolean loadMore) {
        // With no network, every indicator is stopped and pageNum is left untouched, so the next
        // pull-up asks for the same page again.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "无网络连接");
            loadingLayout.setVisibility(View.GONE);
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
            return;
        }

        // Example: after pages 1 and 2 have loaded, pageNum is 2; a pull-up sets it to 3, and if
        // that request fails it goes back to 2.
        if (loadMore) { // 上拉加载更多
            pageNum++;
        }else {
            pageNum = 1;
            // Clears the end-of-list flag so that pull-up loading works again after a reload.
            recyclerView.setNoMore(false);
        }

        Map<String, String> params = new HashMap<>();
        params.put("pageNum", String.valueOf(pageNum)); // 当前页码
        params.put("pageSize", String.valueOf(50)); // 页面大小

        HttpUtils.post(this, "提现记录列表", "https://api.shop.example/merchant/app/personal/withdraw/list", params, new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        // The overlay is only for a first-page load that is not silent; refresh
                        // and load-more use the list's own header and footer indicators.
                        if(!loadMore && !silient) {
                            loadingLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // Every indicator is cleared whichever kind of load started, since this
                        // callback does not know which indicator is showing.
                        loadingLayout.setVisibility(View.GONE);
                        recyclerView.refreshComplete();
                        recyclerView.loadMoreComplete();
                        String responseData = response.body();
                        LogUtils.debug("提现记录列表返回结果：" + responseData);
                        ResultInfo result = HttpUtils.parseResult(WithdrawRecordListActivity.this,
                                responseData, false);
                        if(result.isOK()) {
                            String data = result.getData();
                            JSONObject object = JsonUtils.toJsonObject(data);
                            // If the data is not a JSON object, the method returns without
                            // touching the list, and pageNum stays where it was set before the
                            // request.
                            if(object == null) {
                                return;
                            }
                            String str = object.optString("list");
                            // Records are read from the "list" array inside the data object.
                            List<WithdrawRecord> tempList = JsonUtils.toList(str, WithdrawRecord[].class);
                            if (!loadMore) {
                                if (!StringUtils.isEmpty(tempList)) {
                                    records = tempList;
                                    // A new adapter is built on each first-page load, and its
                                    // handlers read the records field rather than a local copy, so
                                    // appended items are reachable too.
                                    adapter = new WithdrawRecordAdapter(WithdrawRecordListActivity.this, records);
                                    recyclerView.setAdapter(adapter);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    adapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, int position) {
                                            // 跳转提现详情
                                            Intent intent = new Intent(WithdrawRecordListActivity.this,
                                                    WithdrawRecordDetailActivity.class);
                                            // Positions from the adapter are one higher than the
                                            // list index, so position 1 opens records.get(0).
                                            intent.putExtra("record", (Serializable) records.get(position - 1));
                                            // Request code 302: the detail screen returns 101
                                            // after a card change, which triggers a reload.
                                            startActivityForResult(intent, 302);
                                        }
                                    });
                                    adapter.setOnChangeCardClickListener(new WithdrawRecordAdapter.OnChangeCardListener() {
                                        @Override
                                        public void onChangeCard(int position) {
                                            // 更换银行卡
                                            WithdrawRecord record = records.get(position - 1);
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("intentType", 1);
                                            bundle.putString("recordId", record.getId());
                                            bundle.putString("disableCardId", record.getCardId());
                                            bundle.putInt("cashType", record.getTransacType());

                                            Intent intent = new Intent(WithdrawRecordListActivity.this, ChooseBankCardListActivity.class);
                                            intent.putExtras(bundle);
                                            startActivityForResult(intent, 301);
                                        }
                                    });
                                }else {
                                    // An empty first page only hides the list; records and adapter
                                    // keep their previous values.
                                    recyclerView.setVisibility(View.GONE);
                                }
                            } else {
                                if (!StringUtils.isEmpty(tempList)) {
                                    records.addAll(tempList);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // An empty next page marks the end; pageNum stays at that
                                    // empty page's number.
                                    recyclerView.setNoMore(true);
                                }
                            }
                        } else if (loadMore) {
                            // A load-more that the server rejects restores the previous page so
                            // the next pull-up asks for it again.
                            pageNum--;
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        loadingLayout.setVisibility(View.GONE);
                        recyclerView.refreshComplete();
                        recyclerView.loadMoreComplete();
                        if (loadMore) {
                            // Transport errors roll back the same way; a failed first-page load
                            // leaves pageNum at 1.
                            pageNum--;
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For both request codes, only a 101 result reloads page 1 with the overlay; other result
        // codes are ignored.
        switch(requestCode) {
            case 301: // 更换银行卡
                if(resultCode == 101) {
                    loadRecords(false, false);
                }
                break;
            case 302: // 查看详情后返回
                if(resultCode == 101) { // 有变更 需重新加载数据
                    loadRecords(false, false);
                }
                break;
        }
    }
}
