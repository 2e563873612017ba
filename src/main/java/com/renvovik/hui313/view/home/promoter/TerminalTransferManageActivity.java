/*
 * Shows the terminal transfer summary for each business line, fetching the summary list every time
 * the screen resumes and rebuilding the adapter from the response. The callback parses the data
 * into TerminalSummaryData items and puts entries with pending transfers ahead of transferred
 * ones; entries where both counts are zero are left out. Tapping a row passes the business id,
 * name and both counts in a Bundle to the merchant list screen. The loading layout is shown while
 * the request runs and hidden when it finishes.
 */
package com.renvovik.hui313.view.home.promoter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerViewGif;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.TerminalSummaryData;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.view.adapter.TerminalTransferSummaryAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * 终端划拨管理页面
 */
public class TerminalTransferManageActivity extends BaseActivity {

    /**
     * Covers the list while the summary request is in flight; onStart shows it and onFinish hides
     * it.
     */
    private LinearLayout loadingLayout;
    private XRecyclerViewGif recyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_list_trans_status_bar_deep_white_bg;
    }

    @Override
    protected void initView() {
        //设置状态栏颜色
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black),
                ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("划拨管理", true);

        loadingLayout = (LinearLayout) findViewById(R.id.lLayout_loading);

        recyclerView = findViewById(R.id.recyclerview);
        // Pull-to-refresh and load-more are both off because the whole summary arrives in one
        // request and is reloaded on every onResume instead.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the load runs here and not once in initView, coming back from a transfer screen
        // shows updated counts, at the cost of one request per resume.
        loadSummaryData();
    }

    /**
     * 加载划拨-汇总数据
     */
    private void loadSummaryData() {
        HttpUtils.request(this, "终端汇总数据列表",
                "https://api.service.example/merchant/app/spreader/biz/data", null, new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        loadingLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinish() {
                        loadingLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        String result = response.body();
                        LogUtils.debug("终端汇总数据列表返回结果：" + result);
                        ResultInfo resultInfo = HttpUtils.parseResult(TerminalTransferManageActivity.this, result, false);

                        // When the result is not OK the callback returns early, so the previous
                        // adapter and visibility stay as they were.
                        if (!resultInfo.isOK()) {
                            return;
                        }

                        List<TerminalSummaryData> summaryDataList =
                                JsonUtils.toList(resultInfo.getData(), TerminalSummaryData[].class);

                        // An empty result also leaves the screen unchanged, so a previously shown
                        // list stays visible.
                        if (StringUtils.isEmpty(summaryDataList)) {
                            return;
                        }

                        loadingLayout.setVisibility(View.GONE);

                        final List<TerminalSummaryData> summaries = new ArrayList<>();
                        //排序显示：待划拨在前，已划拨在后
                        List<TerminalSummaryData> noTransferSummaries = new ArrayList<>();
                        List<TerminalSummaryData> hasTransferSummaries = new ArrayList<>();
                        // An entry with noTransferNum > 0 goes to the pending group even if
                        // transferNum is also positive. Only entries with noTransferNum <= 0 and
                        // transferNum > 0 go to the transferred group. For example, counts (3,5),
                        // (0,2), (0,0) give pending [(3,5)] and transferred [(0,2)], and (0,0) is
                        // dropped.
                        for (TerminalSummaryData summaryData : summaryDataList) {
                            if (summaryData.getNoTransferNum() > 0) {
                                noTransferSummaries.add(summaryData);
                                continue;
                            }

                            if (summaryData.getTransferNum() > 0) {
                                hasTransferSummaries.add(summaryData);
                            }
                        }
                        // Appending one group after the other keeps the server order inside each
                        // group.
                        summaries.addAll(noTransferSummaries);
                        summaries.addAll(hasTransferSummaries);

                        // This list can still be empty when every entry had zero counts, and in
                        // that case the list view is hidden.
                        if (!StringUtils.isEmpty(summaries)) {
                            final TerminalTransferSummaryAdapter summaryAdapter = new TerminalTransferSummaryAdapter(TerminalTransferManageActivity.this, summaries);
                            recyclerView.setAdapter(summaryAdapter);
                            recyclerView.setVisibility(View.VISIBLE);

                            summaryAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    // The click position is one ahead of the list index: position
                                    // 1 reads summaries.get(0).
                                    TerminalSummaryData summaryData = summaries.get(position - 1);
                                    Bundle bnd = new Bundle();
                                    // These keys must match the ones
                                    // TerminalTransferMerchantListActivity.initData reads,
                                    // spelling included.
                                    bnd.putString("bussineId", summaryData.getBussineId());
                                    bnd.putString("bizName", summaryData.getBizName());
                                    bnd.putInt("notTransferNum", summaryData.getNoTransferNum());
                                    bnd.putInt("hasTransferNum", summaryData.getTransferNum());
                                    Intent intent = new Intent(TerminalTransferManageActivity.this, TerminalTransferMerchantListActivity.class);
                                    intent.putExtras(bnd);
                                    startActivity(intent);
                                }
                            });

                        } else {
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                });
    }
}
