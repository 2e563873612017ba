/*
 * Shows a paged list of orders from the order-list endpoint for one product type, always querying
 * with state "-1". initData reads productType from the launching intent. The first load and the
 * retry button fetch page one and build a fresh adapter. Pull-to-refresh does the same after a
 * one-second delay, and load-more appends the next page to orderList. Tapping a row opens
 * KadaiOrderDetailActivity with that order's id.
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
import com.renvovik.hui313.entity.KadaiOrder;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.view.adapter.KadaiOrderAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class KadaiOrderInvalidListActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout backLayout, loadingLayout, retryLayout;
	private XRecyclerViewGif recyclerView;

	private List<KadaiOrder> orderList;
	private KadaiOrderAdapter adapter;

	private int productType;
	/**
	 * One-based page counter shared by every load. A load-more raises it before sending, and it is
	 * stepped back when that request fails, so the next attempt asks for the same page again.
	 */
	private int pageNum = 1;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_kadai_order_invalid_list;
	}

	@Override
	protected void initView() {
		setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
		setTitleBar("失效订单", true);

		backLayout = findViewById(R.id.lLayout_back);
		loadingLayout = findViewById(R.id.lLayout_loading);
		retryLayout = findViewById(R.id.lLayout_loading_retry);
		recyclerView = findViewById(R.id.recyclerview);

		recyclerView.setLayoutManager(new LinearLayoutManager(this));
	}

	@Override
	protected void initListeners() {
		backLayout.setOnClickListener(this);
		retryLayout.setOnClickListener(this);
		recyclerView.setLoadingListener(new XRecyclerViewGif.LoadingListener() {
			@Override
			public void onRefresh() {
				// The refresh request is posted 1000 ms later. The header keeps spinning until a
				// response or failure path calls refreshComplete.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadOrders(true, false);
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {
				loadOrders(false, true);
			}
		});
	}

	@Override
	protected void initData() {
		// Falls back to 0 when the extra is missing. The value is sent as productType on every
		// request, so it must be read before loadData runs.
		productType = getIntent().getIntExtra("productType", 0);
	}

	@Override
	protected void loadData() {
		loadOrders(false, false);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.lLayout_back:
				finish();
				break;
			case R.id.lLayout_loading_retry:
				loadOrders(false, false);
				break;
		}
	}

	/**
	 * 加载订单
	 */
	private void loadOrders(boolean isRefresh, boolean isLoadMore) {
		// With no network, no request is sent and pageNum is left unchanged. Both pull states are
		// ended so the header and footer do not keep spinning.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtils.show(this, "无网络连接");
			loadingLayout.setVisibility(View.GONE);
			recyclerView.refreshComplete();
			recyclerView.loadMoreComplete();
			return;
		}

		// Example: after the first load, two load-mores give pageNum 3. Any other call resets it
		// to 1 and re-enables load-more through setNoMore(false).
		if (isLoadMore) {
			pageNum += 1;
		} else {
			pageNum = 1;
			recyclerView.setNoMore(false);
		}

		Map<String, String> params = new HashMap<>();
		params.put("pageNum", String.valueOf(pageNum));
		// Pages hold 50 orders, and this screen always sends the fixed state "-1" instead of a
		// user-chosen filter.
		params.put("pageSize", String.valueOf(50));
		params.put("productType", String.valueOf(productType));
		params.put("state", "-1");

		HttpUtils.post(this, "订单列表", "https://app.example/merchant/app/loan/order/list", params, new StringCallback() {
			@Override
			public void onStart(Request<String, ? extends Request> request) {
				// The full-screen loading layout appears only for the first load and for retry,
				// because refresh and load-more show their own indicators.
				if (!isLoadMore && !isRefresh) {
					loadingLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onSuccess(Response<String> response) {
				loadingLayout.setVisibility(View.GONE);
				recyclerView.refreshComplete();
				recyclerView.loadMoreComplete();

				String result = response.body();
				LogUtils.debug("订单列表返回结果：" + result);

				ResultInfo resultInfo = HttpUtils.parseResult(KadaiOrderInvalidListActivity.this, result, false);
				// A rejected result on load-more rolls pageNum back by one, so the failed page is
				// requested again next time.
				if (!resultInfo.isOK()) {
					if (isLoadMore) {
						pageNum -= 1;
					}
					return;
				}

				JSONObject jsonData = JsonUtils.toJsonObject(resultInfo.getData());
				if (jsonData == null) return;

				List<KadaiOrder> list = JsonUtils.toList(jsonData.optString("list"), KadaiOrder[].class);
				// A first-page result replaces orderList and the adapter entirely. An empty first
				// page hides the list instead of showing an empty one.
				if (!isLoadMore) {
					if (!StringUtils.isEmpty(list)) {
						orderList = list;
						adapter = new KadaiOrderAdapter(KadaiOrderInvalidListActivity.this, orderList);
						adapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
							@Override
							public void onItemClick(View view, int position) {
								Intent intent = new Intent(KadaiOrderInvalidListActivity.this, KadaiOrderDetailActivity.class);
								// The click position is shifted down by one before indexing
								// orderList, so row position 1 opens the first order.
								intent.putExtra("orderId", orderList.get(position - 1).getOrderId());
								startActivity(intent);
							}
						});
						recyclerView.setAdapter(adapter);
						recyclerView.setVisibility(View.VISIBLE);
					} else {
						recyclerView.setVisibility(View.GONE);
					}
				} else {
					if (!StringUtils.isEmpty(list)) {
						orderList.addAll(list);
						adapter.notifyDataSetChanged();
					} else {
						// An empty extra page marks the end of the data, so load-more stops
						// triggering.
						recyclerView.setNoMore(true);
					}
				}
			}

			@Override
			public void onError(Response<String> response) {
				// Transport errors undo the page advance in the same way as a rejected result.
				if (isLoadMore) {
					pageNum -= 1;
				}
				loadingLayout.setVisibility(View.GONE);
				recyclerView.refreshComplete();
				recyclerView.loadMoreComplete();
			}
		});
	}

}
