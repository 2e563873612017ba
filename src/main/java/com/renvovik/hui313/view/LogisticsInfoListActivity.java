/*
 * Shows the tracking steps for one shipment whose carrier name and tracking number arrive as
 * Intent extras. The header shows both values, then loadData fetches the steps once;
 * pull-to-refresh and the retry layout run the same fetch again. A boolean tells the fetch whether
 * it is the pull-to-refresh case, which decides whether the full-screen loading and retry layouts
 * are used or only the list's refresh indicator stops. Each successful fetch replaces the whole
 * list with a new adapter.
 */
package com.renvovik.hui313.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerViewGif;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.LogisticsInfo;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.view.adapter.LogisticsInfoAdapter;
import com.renvovik.hui313.view.base.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 物流信息：logisticsName 物流公司，logisticsNo 物流单号
 */
public class LogisticsInfoListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The fetch callbacks toggle these full-screen states; loading and retry are touched only for
     * non-refresh fetches.
     */
    private LinearLayout loadingLayout, retryLayout, noDataLayout;
    private TextView companyText, numberText;
    private XRecyclerViewGif recyclerView;

    /**
     * Read once in initData and sent unchanged as the request parameters on every fetch.
     */
    private String logisticsName;
    private String logisticsNo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_logistics_info_list;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("物流信息", true);
        loadingLayout = findViewById(R.id.lLayout_loading);
        retryLayout = findViewById(R.id.lLayout_loading_retry);
        noDataLayout = findViewById(R.id.lLayout_no_data);
        companyText = findViewById(R.id.txt_deliver_company);
        numberText = findViewById(R.id.txt_deliver_no);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // No page parameter is ever sent, so load-more is off and onLoadMore below does nothing.
        recyclerView.setLoadingMoreEnabled(false);
    }

    @Override
    protected void initListeners() {
        retryLayout.setOnClickListener(this);
        recyclerView.setLoadingListener(new XRecyclerViewGif.LoadingListener() {
            @Override
            public void onRefresh() {
                loadLogisticsInfo(true);
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    @Override
    protected void initData() {
        logisticsName = getIntent().getStringExtra("logisticsName");
        logisticsNo = getIntent().getStringExtra("logisticsNo");
        // A missing extra shows as an empty value after the label instead of the text null.
        companyText.setText("物流公司：" + (logisticsName == null ? "" : logisticsName));
        numberText.setText("物流单号：" + (logisticsNo == null ? "" : logisticsNo));
    }

    @Override
    protected void loadData() {
        // Runs after initData in BaseActivity.onCreate, so the two tracking fields are already set
        // when this first fetch reads them.
        loadLogisticsInfo(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lLayout_loading_retry:
                loadLogisticsInfo(false);
                break;
            default:
                break;
        }
    }

    /**
     * 物流跟踪信息
     *
     * @param isRefresh 是否下拉刷新
     */
    private void loadLogisticsInfo(final boolean isRefresh) {
        // Without a network the refresh spinner is stopped at once; only a non-refresh fetch also
        // shows the retry layout, so a failed pull-to-refresh keeps the current list visible.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "无网络连接");
            recyclerView.refreshComplete();
            if (!isRefresh) {
                retryLayout.setVisibility(View.VISIBLE);
            }
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("logisticsName", logisticsName);
        params.put("logisticsNo", logisticsNo);
        HttpUtils.get(this, "物流信息", "https://app.example/merchant/app/public/logistics/info", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // A pull-to-refresh already shows its own header indicator, so the full-screen
                // loading state is only used for the first fetch and retries.
                if (!isRefresh) {
                    retryLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                loadingLayout.setVisibility(View.GONE);
                recyclerView.refreshComplete();
                String body = response.body();
                LogUtils.debug("物流信息返回结果：" + body);
                ResultInfo resultInfo = HttpUtils.parseResult(LogisticsInfoListActivity.this, body, false);
                // On an error result a message is shown and the list and no-data states are left
                // as they were.
                if (!resultInfo.isOK()) {
                    HttpUtils.showErrorMsg(LogisticsInfoListActivity.this, resultInfo.getErrorMsg(), "获取物流信息失败");
                    return;
                }
                List<LogisticsInfo> infos = JsonUtils.toList(resultInfo.getData(), LogisticsInfo[].class);
                // An empty result swaps the list for the no-data layout.
                if (StringUtils.isEmpty(infos)) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    return;
                }
                noDataLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // A new adapter is built on each success because the whole result replaces what
                // was shown before.
                recyclerView.setAdapter(new LogisticsInfoAdapter(LogisticsInfoListActivity.this, infos));
            }

            @Override
            public void onError(Response<String> response) {
                loadingLayout.setVisibility(View.GONE);
                recyclerView.refreshComplete();
                // After a failed refresh the old list stays; after a failed first load or retry
                // the retry layout comes back.
                if (!isRefresh) {
                    retryLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
