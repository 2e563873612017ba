/*
 * Lists terminal totals for each business and opens TerminalListActivity for the tapped business.
 * loadData makes a single request with no parameters. Pull-to-refresh and load-more are turned
 * off, so the list is filled once per launch. Businesses whose four counts are all zero are
 * dropped before the adapter is built, and clicks index into the kept list.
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
import com.renvovik.hui313.view.adapter.TerminalManageSummaryAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * 终端汇总数据列表
 */
public class TerminalManageActivity extends BaseActivity {
    private XRecyclerViewGif recyclerView;
    private LinearLayout loadingLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_list_trans_status_bar_deep_white_bg;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("终端列表", true);

        loadingLayout = findViewById(R.id.lLayout_loading);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Only one request is ever made here, so both list gestures are switched off.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
    }

    @Override
    protected void loadData() {
        loadSummaryData();
    }

    /**
     * 加载终端汇总数据
     */
    private void loadSummaryData() {
        HttpUtils.request(this, "终端汇总数据列表", "https://app.merchant-platform.example/merchant/app/spreader/biz/data", null, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> response) {
                // Shown when the request starts and hidden when the request finishes.
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                // Hides the loading layout after the request ends either way, which also covers
                // the early returns in onSuccess.
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                LogUtils.info("终端汇总数据列表返回结果：" + result);

                ResultInfo resultInfo = HttpUtils.parseResult(TerminalManageActivity.this, result, false);
                if (!resultInfo.isOK()) {
                    return;
                }

                // The data field is parsed directly into a list of summaries, and an empty list
                // leaves the screen unchanged.
                List<TerminalSummaryData> list = JsonUtils.toList(resultInfo.getData(), TerminalSummaryData[].class);
                if (StringUtils.isEmpty(list)) {
                    return;
                }

                loadingLayout.setVisibility(View.GONE);
                /*只显示有数据的业务*/
                final List<TerminalSummaryData> summaries = new ArrayList<>();
                for (TerminalSummaryData terminalSummaryData : list) {
                    // A business is kept if any of its four counts is above zero. One with zero
                    // activated, zero not activated and zero on both transfer counts is hidden.
                    if (terminalSummaryData.getNotActivateNum() > 0 ||
                            terminalSummaryData.getActivateNum() > 0 ||
                            terminalSummaryData.getSpreaderNotTransfer() > 0 ||
                            terminalSummaryData.getSpeaderTransfer() > 0) {
                        summaries.add(terminalSummaryData);
                    }
                }

                if (!StringUtils.isEmpty(summaries)) {
                    TerminalManageSummaryAdapter summaryAdapter = new TerminalManageSummaryAdapter(TerminalManageActivity.this, summaries);
                    recyclerView.setAdapter(summaryAdapter);
                    recyclerView.setVisibility(View.VISIBLE);
                    summaryAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Positions come in counted from 1, so position 1 maps to
                            // summaries.get(0). The extras keys match the ones
                            // TerminalListActivity reads.
                            TerminalSummaryData terminalSummaryData = summaries.get(position - 1);
                            Bundle bundle = new Bundle();
                            bundle.putString("bussineId", terminalSummaryData.getBussineId());
                            bundle.putString("bizName", terminalSummaryData.getBizName());
                            Intent intent = new Intent(TerminalManageActivity.this, TerminalListActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                } else {
                    // When every business has all-zero counts, the list is hidden.
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
    }
}
