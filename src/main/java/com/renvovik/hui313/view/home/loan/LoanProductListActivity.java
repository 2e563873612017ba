/*
 * Fetches one page of loan products at a time over HTTP and shows them in a pull-to-refresh list
 * whose items open a detail screen. The first load, the retry button, pull-to-refresh and
 * load-more all go through loadProducts, which differ only by the two flags passed in. The page
 * counter is shared state across these calls: a first load or refresh resets it to 1 and replaces
 * the list and adapter, while load-more advances it and appends to the existing list. The loading
 * and retry layouts and the list's refresh and load-more indicators are updated from the request
 * callbacks.
 */
package com.renvovik.hui313.view.home.loan;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerViewGif;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.KadaiProduct;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.view.adapter.LoanProductAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoanProductListActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout loadingLayout, retryLayout;
    private XRecyclerViewGif recyclerView;//下拉刷新,上拉加载更多RecyclerView
    private LoanProductAdapter adapter;//适配器
    /**
     * Holds the list the adapter was built with; load-more appends to this same list before
     * notifying the adapter, and the item click handler reads from it.
     */
    private List<KadaiProduct> productList;

    /**
     * One-based page number sent with the request; load-more raises it before sending and lowers
     * it again on failure, so the next load-more asks for the same page.
     */
    private int page = 1;//页号

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_list_trans_status_bar_white_bg;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("拓展业务列表", true);

        loadingLayout = (LinearLayout) findViewById(R.id.lLayout_loading);
        retryLayout = (LinearLayout) findViewById(R.id.lLayout_loading_retry);

        recyclerView = (XRecyclerViewGif) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initListeners() {
        retryLayout.setOnClickListener(this);

        recyclerView.setLoadingListener(new XRecyclerViewGif.LoadingListener() {//下拉刷新，上拉加载更多
            @Override
            public void onRefresh() {//刷新
                // The refresh request starts one second after the pull gesture is released.
                new Handler().postDelayed(new Runnable() {//一秒后刷新

                    @Override
                    public void run() {
                        loadProducts(true, false);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {//加载更多
                loadProducts(false, true);
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void loadData() {
        // Both flags false marks this as the first load, which is the only case that shows the
        // full loading layout.
        loadProducts(false, false);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.lLayout_loading_retry:
                loadProducts(false, false);
                break;
        }
    }

    /**
     * 加载产品列表
     * @param isRefresh 是否是下拉刷新
     * @param isLoadMore 是否是加载更多
     */
    private void loadProducts(final boolean isRefresh, final boolean isLoadMore) {

        // Without a network no request is sent and the page number is left unchanged, but both
        // list indicators are still closed so neither spinner keeps running.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "无网络连接");
            loadingLayout.setVisibility(View.GONE);

            recyclerView.refreshComplete();//关闭下拉刷新
            recyclerView.loadMoreComplete();//关闭上拉加载更多

            return;
        }

        // For example, if pages 1 and 2 are loaded, load-more asks for page 3, and a refresh goes
        // back to page 1.
        if (isLoadMore) {//加载更多
            page++;
        } else {//下拉刷新，或第一次加载
            page = 1;//重置页号
            // Clears any earlier end-of-data mark so load-more works again after a refresh.
            recyclerView.setNoMore(false);//重置加载更多
        }

        Map<String, String> params = new HashMap<>();
        params.put("pageNum", String.valueOf(page));
        // Each request asks for up to 50 records.
        params.put("pageSize", String.valueOf(50));//这里每页取50条记录
        params.put("classifyType", "1");

        HttpUtils.request(this, "产品列表", "https://app.service.example/merchant/h5/public/loan/hot/list", params, new StringCallback() {

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                if (!isLoadMore && !isRefresh) {//第一次加载时显示加载画面
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                // The loading layout and both indicators are closed before parsing, so they end
                // even when the response is rejected below.
                loadingLayout.setVisibility(View.GONE);

                recyclerView.refreshComplete();//关闭下拉刷新
                recyclerView.loadMoreComplete();//关闭上拉加载更多

                String result = response.body();

                LogUtils.debug("产品列表返回结果：" + result);

                ResultInfo resultInfo = HttpUtils.parseResult(LoanProductListActivity.this, result, false);
                if (!resultInfo.isOK()) {
                    if (isLoadMore) page--;//回退页号
                    return;
                }

                JSONObject dataJsonObject = JsonUtils.toJsonObject(resultInfo.getData());
                if (dataJsonObject == null) return;

                // The "list" field of the response data is parsed into product objects.
                List<KadaiProduct> list = JsonUtils.toList(dataJsonObject.optString("list"), KadaiProduct[].class);

                // A first load or refresh replaces the whole list and builds a new adapter; an
                // empty result hides the list.
                if (!isLoadMore) {
                    if (!StringUtils.isEmpty(list)) {
                        productList = list;

                        adapter = new LoanProductAdapter(LoanProductListActivity.this, productList);
                        adapter.setOnItemClickListener(new OnRecyclerItemClickListener() {

                            @Override
                            public void onItemClick(View v, int position) {
                                Intent intent = new Intent(LoanProductListActivity.this, LoanProductDetailActivity.class);
                                // The position given to the click listener is one more than the
                                // index in productList, so one is subtracted before looking up the
                                // product.
                                intent.putExtra("productId", productList.get(position - 1).getId());
                                startActivity(intent);
                            }
                        });
                        recyclerView.setAdapter(adapter);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    // A load-more that returns no items marks the list as having no more data,
                    // which stays until the next refresh or first load resets it.
                    if (!StringUtils.isEmpty(list)) {
                        productList.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else recyclerView.setNoMore(true);
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Rolls back the page increment from this load-more and closes the same views as
                // the success path.
                if (isLoadMore) page--;//回退页号
                loadingLayout.setVisibility(View.GONE);
                recyclerView.refreshComplete();//关闭下拉刷新
                recyclerView.loadMoreComplete();//关闭上拉加载更多
            }
        });
    }
}
