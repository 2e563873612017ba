/*
 * Lists card-loan products with pull-to-refresh and paging, and opens the detail screen for a
 * tapped item. Every load goes through loadProducts, which keeps pageNum in step with the pages
 * shown. A first load or refresh resets it to 1 and replaces the adapter; a load-more increments
 * it and appends; a failed load-more rolls it back. The loading overlay appears only on a
 * non-silent first-page load, and the list's refresh and load-more indicators are ended on every
 * response, every error and when there is no network.
 */
package com.renvovik.hui313.view.home.kadai;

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
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.view.adapter.KadaiProductAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 卡贷产品列表页
 */
public class KadaiProductListActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout loadingLayout;
    private LinearLayout retryLayout;
    private XRecyclerViewGif recyclerView;

    /**
     * Recreated on every non-empty first-page load; load-more appends into products, the same list
     * the adapter was built with, and then notifies it.
     */
    private KadaiProductAdapter adapter;
    private List<KadaiProduct> products;
    /**
     * One-based number of the last requested page; for example, after the first load and two
     * load-mores it is 3.
     */
    private int pageNum = 1;
    /**
     * Delays pull-to-refresh; onDestroy clears its queue so a pending refresh does not start a
     * request after the screen is gone.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_list_trans_status_bar_white_bg;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black),
                ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("增值业务列表", true);

        loadingLayout = findViewById(R.id.lLayout_loading);
        retryLayout = findViewById(R.id.lLayout_loading_retry);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initListeners() {
        retryLayout.setOnClickListener(this);
        recyclerView.setLoadingListener(new XRecyclerViewGif.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh is silent, so onStart does not show the overlay; the request starts one
                // second after the pull.
                refreshHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadProducts(true, false);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                loadProducts(false, true);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void loadData() {
        // The initial load and the retry tap both use a non-silent first-page load, so the loading
        // overlay shows.
        loadProducts(false, false);
    }

    @Override
    protected void onDestroy() {
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lLayout_loading_retry:
                loadProducts(false, false);
                break;
        }
    }

    /**
     * 加载卡贷产品列表
     * @param silent                是否静默加载,true表示不显示加载框
     * @param loadMore              是否加载更多
     */
    private void loadProducts(final boolean silent, final boolean loadMore) {
        // Without a network the page number is left untouched, and both list indicators are
        // stopped so a pull or load-more does not keep spinning.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "无网络连接");
            loadingLayout.setVisibility(View.GONE);
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
            return;
        }

        // pageNum changes before the request is sent. The callbacks undo a load-more increment on
        // failure, so the next load-more asks for the same page again: if page 3 fails, pageNum
        // returns to 2 and the next attempt requests 3 again.
        if (loadMore) {
            pageNum++;
        } else {
            pageNum = 1;
            // A reset re-enables load-more in case an earlier empty page marked the list as
            // finished.
            recyclerView.setNoMore(false);
        }

        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("pageNum", String.valueOf(pageNum));
        // The page size is fixed at 50; an empty page, not a short one, is what marks the end of
        // the list.
        requestParams.put("pageSize", String.valueOf(50));
        requestParams.put("classifyType", "0");
        HttpUtils.request(this, "产品列表", "https://app.merchant.example/merchant/h5/public/loan/hot/list", requestParams, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                loadingLayout.setVisibility(View.GONE);
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();

                String responseString = response.body();
                LogUtils.info("产品列表返回结果：" + responseString);

                ResultInfo resultInfo = HttpUtils.parseResult(KadaiProductListActivity.this, responseString, false);
                if (resultInfo.isOK()) {
                    JSONObject object = JsonUtils.toJsonObject(resultInfo.getData());
                    if (object == null) {
                        return;
                    }

                    List<KadaiProduct> newProducts = JsonUtils.toList(object.optString("list"), KadaiProduct[].class);
                    // The first page replaces the list wholesale; if it is empty the list view is
                    // hidden.
                    if (!loadMore) {
                        if (!StringUtils.isEmpty(newProducts)) {
                            products = newProducts;

                            adapter = new KadaiProductAdapter(KadaiProductListActivity.this, products);
                            adapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    Intent intent = new Intent(KadaiProductListActivity.this, KadaiProductDetailActivity.class);
                                    // The click position is one past the list index, so
                                    // subtracting 1 maps position 1 to the first product.
                                    intent.putExtra("kadaiProduct", products.get(position - 1));
                                    startActivity(intent);
                                }
                            });
                            recyclerView.setAdapter(adapter);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                        }
                    } else {
                        if (!StringUtils.isEmpty(newProducts)) {
                            products.addAll(newProducts);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty load-more page keeps pageNum at that page's number and
                            // marks the list as having no more items.
                            recyclerView.setNoMore(true);
                        }
                    }
                } else if (loadMore) {
                    // Only a load-more rolls back; a rejected first-page request leaves pageNum at
                    // 1 and the current list as it is.
                    pageNum--;
                }
            }

            @Override
            public void onError(Response<String> response) {
                loadingLayout.setVisibility(View.GONE);
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                if (loadMore) {
                    pageNum--;
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                if (!loadMore && !silent) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
