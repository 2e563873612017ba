/*
 * Lists the promoter's terminal businesses with their pending and completed delivery counts, and
 * opens the merchant list for the business the user taps. loadBizData runs on every onResume, not
 * just once, so the counts refresh when the user comes back from a delivery. The response is
 * reordered so that businesses with pending deliveries come first. Each tap passes the business
 * id, name and both counts in the intent extras.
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
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.view.adapter.TerminalSummaryAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.ArrayList;
import java.util.List;

// 终端发货管理
public class TerminalDeliverManageActivity extends BaseActivity {
    //----------------------View-----------------------
    private XRecyclerViewGif recyclerView;
    /**
     * Shown from the start of the request until onFinish, which hides it after both success and
     * failure.
     */
    private LinearLayout loadingLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_list_trans_status_bar_deep_white_bg;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("发货管理", true);
        loadingLayout = (LinearLayout) findViewById(R.id.lLayout_loading);
        recyclerView = (XRecyclerViewGif) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Refresh and paging are turned off, so the whole list arrives in one request and is
        // rebuilt on each resume.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBizData();
    }

    // ----------------------------------------------------- Functions ------------------------------------------------------
    // 终端汇总数据
    private void loadBizData(){
        HttpUtils.get(this, "终端汇总数据列表", "https://app.merchant.example/merchant/app/spreader/biz/data", null, new StringCallback(){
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
                String data = response.body();
                LogUtils.debug("终端汇总数据列表返回结果：" + data);
                ResultInfo resultInfo = HttpUtils.parseResult(TerminalDeliverManageActivity.this, data, false);
                if(!resultInfo.isOK())
                    return;
                List<TerminalSummaryData> summaryDataLst = JsonUtils.toList(resultInfo.getData(), TerminalSummaryData[].class);
                // An empty result returns before recyclerView is touched, so whatever an earlier
                // load put there stays.
                if(StringUtils.isEmpty(summaryDataLst))
                    return;
                loadingLayout.setVisibility(View.GONE);
                final List<TerminalSummaryData> waitDeliverList = new ArrayList<>();
                final List<TerminalSummaryData> noWaitDeliverList = new ArrayList<>();
                // 有待发货的排在前面
                for(TerminalSummaryData summaryData : summaryDataLst){
                    // Entries with pending deliveries go first and entries with only completed
                    // ones follow, each group keeping server order; entries with both counts zero
                    // are dropped, e.g. counts (2,0), (0,3), (0,0), (1,5) give the order first,
                    // fourth, second.
                    if(summaryData.getWaitDeliver() > 0){
                        waitDeliverList.add(summaryData);
                    }else if(summaryData.getNoWaitDeliver() > 0){
                        noWaitDeliverList.add(summaryData);
                    }
                }
                waitDeliverList.addAll(noWaitDeliverList);
                // If every entry was dropped, the list is hidden rather than shown empty.
                if(StringUtils.isEmpty(waitDeliverList)){
                    recyclerView.setVisibility(View.GONE);
                }else{
                    // A new adapter is built on each load and replaces the previous one.
                    TerminalSummaryAdapter summaryAdapter = new TerminalSummaryAdapter(TerminalDeliverManageActivity.this, waitDeliverList);
                    recyclerView.setAdapter(summaryAdapter);
                    recyclerView.setVisibility(View.VISIBLE);
                    summaryAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // The click position is one more than the list index, so it is reduced
                            // by one first; position 1 opens the first business.
                            TerminalSummaryData summaryData = waitDeliverList.get(position - 1);
                            Bundle bundle = new Bundle();
                            bundle.putString("bussineId", summaryData.getBussineId());
                            bundle.putString("bizName", summaryData.getBizName());
                            // notDeliverNum carries the pending count and hasDeliverNum the
                            // completed count.
                            bundle.putInt("notDeliverNum", summaryData.getWaitDeliver());
                            bundle.putInt("hasDeliverNum", summaryData.getNoWaitDeliver());
                            Intent intent = new Intent(TerminalDeliverManageActivity.this, TerminalDeliverMerchantListActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                }
            }
        });
    }
}
