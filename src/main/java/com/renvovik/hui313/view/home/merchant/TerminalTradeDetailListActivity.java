/*
 * Shows one merchant's paged trade details and summary totals (trade amount, profit, service fee).
 * It does this by sending the business id to a list endpoint and a totals endpoint. loadTrades
 * shares the page counter, the details list and the adapter across calls. A first load, a retry or
 * a pull-down refresh resets to page 1 and replaces the list, while pull-up fetches the next page
 * of 50 and appends it. loadTradeTotal fills the three header text views independently of the
 * list. Refresh reruns both requests after a one-second delay, and retry reruns both through
 * loadData.
 */
package com.renvovik.hui313.view.home.merchant;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerViewGif;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.TerminalTradeDetail;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.view.adapter.TerminalTradeDetailAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 交易明细列表界面
 * */
public class TerminalTradeDetailListActivity extends BaseActivity implements View.OnClickListener {

    private TextView moneyText;//交易额
    private TextView profitText;//收益
    private TextView serveText;//服务费

    private LinearLayout loadingLayout;
    private LinearLayout retryLayout;
    private XRecyclerViewGif recyclerView;
    private TerminalTradeDetailAdapter adapter;

    /**
     * Read from the intent extra "bussineId" and sent under that same key in both requests.
     */
    private String businessId;
    /**
     * Assigned only when a first page comes back non-empty; later pages are appended to this same
     * list, which the adapter displays.
     */
    private List<TerminalTradeDetail> details;
    /**
     * Number of the page most recently requested; it is reset to 1 for every non-load-more
     * request.
     */
    private int page = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_terminal_trade_detail_list;
    }

    @Override
    protected void initView() {
        //设置状态栏背景图色及字体颜色
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);

        setTitleBar("交易明细", true);

        loadingLayout = findViewById(R.id.lLayout_loading);
        retryLayout = findViewById(R.id.lLayout_loading_retry);

        moneyText = findViewById(R.id.txt_col_money);
        profitText = findViewById(R.id.txt_col_profit);
        serveText = findViewById(R.id.txt_col_serve);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initListeners() {
        retryLayout.setOnClickListener(this);

        recyclerView.setLoadingListener(new XRecyclerViewGif.LoadingListener() {
            @Override
            public void onRefresh() {//下拉刷新
                //延迟1秒加载
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadTrades(true, false);
                        loadTradeTotal();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {//上拉加载更多
                // Load more fetches only the next page; the totals are not requested again.
                loadTrades(false, true);
            }
        });
    }

    @Override
    protected void initData() {
        businessId = getIntent().getStringExtra("bussineId");
    }

    @Override
    protected void loadData() {
        loadTrades(false, false);
        loadTradeTotal();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lLayout_loading_retry) {//加载失败后重试按钮
            // Refetches both the first page and the totals, so the full loading view appears
            // again.
            loadData();
        }
    }

    /**
     * 查询交易明细
     *
     * @param manualFresh 是否手动刷新
     * @param loadMore    是否加载更多
     */
    private void loadTrades(final boolean manualFresh, final boolean loadMore) {
        // Without a network, both list indicators are ended so the refresh and load-more spinners
        // stop; page and data stay unchanged.
        if (!NetworkUtils.isNetworkAvailable((Context) this)) {
            ToastUtils.show(this, "无网络连接");
            loadingLayout.setVisibility(View.GONE);
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
            return;
        }

        if (loadMore) {//加载更多
            // For example, after pages 1 and 2 are shown, this requests page 3; a failure below
            // moves the counter back to 2.
            ++page;
        } else {//下拉刷新
            page = 1;
            // Clears any earlier no-more state so pull-up loading works again after the list
            // restarts from page 1.
            recyclerView.setNoMore(false);
        }

        Map<String, String> map = new HashMap<>();
        map.put("pageNum", String.valueOf(page));
        map.put("pageSize", String.valueOf(50));
        map.put("bussineId", businessId);

        HttpUtils.request(this, "交易明细列表", "https://api.example/merchant/app/reward/bussine/trade/list", map, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // Only the initial or retry load covers the screen with the loading page; refresh
                // and load more rely on the list's own header and footer indicators.
                if (!loadMore && !manualFresh) {//首次加载显示加载页面
                    loadingLayout.setVisibility(View.VISIBLE);
                    retryLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                loadingLayout.setVisibility(View.GONE);
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                String result = response.body();

                LogUtils.debug("交易明细列表返回结果：" + result);

                ResultInfo info = HttpUtils.parseResult(TerminalTradeDetailListActivity.this, result, false);
                // On a failed result, a load-more request undoes its increment so the next pull
                // asks for the same page again.
                if (!info.isOK()) {
                    if (loadMore) {
                        --page;
                    }
                    return;
                }

                JSONObject jsonObject = JsonUtils.toJsonObject(info.getData());
                // When the data is not a JSON object, the indicators have already stopped and the
                // shown list stays as it was.
                if (jsonObject == null) {
                    return;
                }

                List<TerminalTradeDetail> list = JsonUtils.toList(jsonObject.optString("list"), TerminalTradeDetail[].class);

                // A first page or refresh builds a new adapter over the fresh list; an empty first
                // page hides the list instead.
                if (!loadMore) {
                    if (!StringUtils.isEmpty(list)) {
                        details = list;

                        adapter = new TerminalTradeDetailAdapter(TerminalTradeDetailListActivity.this, details);

                        recyclerView.setAdapter(adapter);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    if (!StringUtils.isEmpty(list)) {//下一页数据
                        details.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else {//没有更多数据
                        // An empty next page marks the end of the data, so the list stops offering
                        // load more until the next reset.
                        recyclerView.setNoMore(true);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                loadingLayout.setVisibility(View.GONE);
                if (loadMore) {
                    --page;
                } else if (!manualFresh) {
                    retryLayout.setVisibility(View.VISIBLE);
                }
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
            }
        });
    }

    /**
     * 汇总信息
     */
    private void loadTradeTotal() {
        Map<String, String> map = new HashMap<>();
        map.put("bussineId", businessId);
        // This callback handles only success, so on a failed request the header keeps its previous
        // values.
        HttpUtils.request(this, "交易明细汇总", "https://api.example/merchant/app/reward/bussine/trade/total", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();

                LogUtils.debug("交易明细汇总返回结果：" + result);

                ResultInfo info = HttpUtils.parseResult(TerminalTradeDetailListActivity.this, result, false);
                if (!info.isOK()) {
                    return;
                }

                JSONObject jsonObject = JsonUtils.toJsonObject(info.getData());
                if (jsonObject == null) {
                    return;
                }

                // Missing or non-numeric fields default to 0.0; the service fee value is read from
                // the "cntProfit" key.
                double tradeAmount = jsonObject.optDouble("tradeAmount", 0.0);//交易额
                double profit = jsonObject.optDouble("profit", 0.0);//收益
                double monthServiceMoney = jsonObject.optDouble("cntProfit", 0.0);//服务费

                // The trade amount is shown as an absolute value, so -1234.5 and 1234.5 display
                // the same, while profit and service fee keep their sign; each value gets the "元"
                // suffix.
                moneyText.setText(NumberUtils.format(Double.valueOf(Math.abs(tradeAmount)), 2) + "元");
                profitText.setText(NumberUtils.format(Double.valueOf(profit), 2) + "元");
                serveText.setText(NumberUtils.format(Double.valueOf(monthServiceMoney), 2) + "元");
            }
        });
    }
}
