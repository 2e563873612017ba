/*
 * Lists orders for a product type with a state filter chosen from a drop-down popup, and links to
 * KadaiOrderInvalidListActivity for the same product type. The first load, retry and every filter
 * change fetch page one and rebuild the adapter. Pull-to-refresh does the same after one second,
 * and load-more appends the next page. The popup's buttons share this activity's onClick, which
 * routes them to applyFilter. applyFilter stores a server state code in stateFilter and reloads,
 * and loadOrders adds that code to the request only when it is non-empty.
 */
package com.renvovik.hui313.view.home.kadai;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerViewGif;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.KadaiOrder;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.view.adapter.KadaiOrderAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.DialogFactory;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class KadaiOrderListActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout backLayout, filterLayout, loadingLayout, retryLayout;
	private TextView filterText, invalidText;
	private ImageView filterImage;
	private XRecyclerViewGif recyclerView;

	/**
	 * Built on the first showFilterPopup call and reused afterwards. applyFilter calls dismiss on
	 * it, so filter buttons only work once the popup exists.
	 */
	private PopupWindow filterPopup;

	private List<KadaiOrder> orderList;
	private KadaiOrderAdapter adapter;

	private int productType;
	private int pageNum = 1;

	/**
	 * Server state code for the chosen filter. The empty string means no state parameter is sent,
	 * which lists all orders.
	 */
	private String stateFilter = "";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_kadai_order_list;
	}

	@Override
	protected void initView() {
		setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);

		backLayout = findViewById(R.id.lLayout_back);
		filterLayout = findViewById(R.id.lLayout_filter);
		loadingLayout = findViewById(R.id.lLayout_loading);
		retryLayout = findViewById(R.id.lLayout_loading_retry);
		filterText = findViewById(R.id.txt_filter);
		invalidText = findViewById(R.id.txt_invalid);
		filterImage = findViewById(R.id.img_filter);
		recyclerView = findViewById(R.id.recyclerview);

		recyclerView.setLayoutManager(new LinearLayoutManager(this));
	}

	@Override
	protected void initListeners() {
		backLayout.setOnClickListener(this);
		filterLayout.setOnClickListener(this);
		invalidText.setOnClickListener(this);
		retryLayout.setOnClickListener(this);
		recyclerView.setLoadingListener(new XRecyclerViewGif.LoadingListener() {
			@Override
			public void onRefresh() {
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
			case R.id.lLayout_filter:
				showFilterPopup();
				break;
			case R.id.lLayout_loading_retry:
				loadOrders(false, false);
				break;
			// These views live in the popup layout. They arrive here because showFilterPopup
			// registers this activity as their click listener.
			case R.id.txt_filter_all:
				applyFilter(-1);
				break;
			case R.id.txt_filter_no:
				applyFilter(0);
				break;
			case R.id.txt_filter_has:
				applyFilter(1);
				break;
			case R.id.txt_filter_yes:
				applyFilter(2);
				break;
			case R.id.txt_filter_fail:
				applyFilter(3);
				break;
			case R.id.txt_invalid:
				// The invalid-orders screen receives the same productType, so it queries the same
				// product.
				Intent intent = new Intent(this, KadaiOrderInvalidListActivity.class);
				intent.putExtra("productType", productType);
				startActivity(intent);
				break;
		}
	}

	/**
	 * 加载订单
	 */
	private void loadOrders(boolean isRefresh, boolean isLoadMore) {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtils.show(this, "无网络连接");
			loadingLayout.setVisibility(View.GONE);
			recyclerView.refreshComplete();
			recyclerView.loadMoreComplete();
			return;
		}

		// Load-more advances to the next page. Every other load restarts at page 1 and clears the
		// no-more flag, so paging works again after a filter change.
		if (isLoadMore) {
			pageNum += 1;
		} else {
			pageNum = 1;
			recyclerView.setNoMore(false);
		}

		Map<String, String> params = new HashMap<>();
		params.put("pageNum", String.valueOf(pageNum));
		params.put("pageSize", String.valueOf(50));
		params.put("productType", String.valueOf(productType));
		// Example: after choosing 已批核, stateFilter is "4" and the request carries state=4. After
		// choosing 全部, the key is left out entirely.
		if (!"".equals(stateFilter)) {
			params.put("state", stateFilter);
		}

		HttpUtils.post(this, "订单列表", "https://app.example/merchant/app/loan/order/list", params, new StringCallback() {
			@Override
			public void onStart(Request<String, ? extends Request> request) {
				// The full-screen loading layout is used only for the first load, retry and filter
				// changes. Refresh and load-more rely on the list's own header and footer.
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

				ResultInfo resultInfo = HttpUtils.parseResult(KadaiOrderListActivity.this, result, false);
				// A rejected result on load-more rolls pageNum back, so the same page is requested
				// next time.
				if (!resultInfo.isOK()) {
					if (isLoadMore) {
						pageNum -= 1;
					}
					return;
				}

				JSONObject jsonData = JsonUtils.toJsonObject(resultInfo.getData());
				if (jsonData == null) return;

				List<KadaiOrder> list = JsonUtils.toList(jsonData.optString("list"), KadaiOrder[].class);
				// A first-page result replaces orderList and builds a new adapter bound to it. An
				// empty first page, for example a filter with no matches, hides the list.
				if (!isLoadMore) {
					if (!StringUtils.isEmpty(list)) {
						orderList = list;
						adapter = new KadaiOrderAdapter(KadaiOrderListActivity.this, orderList);
						adapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
							@Override
							public void onItemClick(View view, int position) {
								Intent intent = new Intent(KadaiOrderListActivity.this, KadaiOrderDetailActivity.class);
								// The click position is shifted down by one before indexing
								// orderList, so row position 1 maps to the first order.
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
						// An empty extra page means there is nothing further, so the footer stops
						// offering load-more until the next page-one load.
						recyclerView.setNoMore(true);
					}
				}
			}

			@Override
			public void onError(Response<String> response) {
				loadingLayout.setVisibility(View.GONE);
				recyclerView.refreshComplete();
				recyclerView.loadMoreComplete();
				// Network errors undo the page advance exactly as a rejected result does.
				if (isLoadMore) {
					pageNum -= 1;
				}
			}
		});
	}

	/**
	 * 显示筛选弹窗
	 */
	private void showFilterPopup() {
		// Inflating the popup and wiring its listeners happen only once. Later calls just flip the
		// arrow, dim the window and show the same popup again.
		if (filterPopup == null) {
			View popupView = getLayoutInflater().inflate(R.layout.view_pop_kadai_order_list_filter, null);
			TextView allButton = popupView.findViewById(R.id.txt_filter_all);
			TextView noButton = popupView.findViewById(R.id.txt_filter_no);
			TextView hasButton = popupView.findViewById(R.id.txt_filter_has);
			TextView yesButton = popupView.findViewById(R.id.txt_filter_yes);
			TextView failButton = popupView.findViewById(R.id.txt_filter_fail);
			ImageView failLineImage = popupView.findViewById(R.id.img_filter_line_fail);

			allButton.setOnClickListener(this);
			noButton.setOnClickListener(this);
			hasButton.setOnClickListener(this);
			yesButton.setOnClickListener(this);
			failButton.setOnClickListener(this);

			filterPopup = DialogFactory.createPopupWindow(this, popupView, 0, 0, 0);
			// The listener runs on every dismissal, including the one in applyFilter. It turns the
			// arrow back down and restores window alpha to 1.0, undoing the 0.9 set when the popup
			// is shown.
			filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					filterImage.setBackgroundResource(R.drawable.fl_ar_down);
					NetworkUtils.setBackgroundAlpha(KadaiOrderListActivity.this, 1.0f);
				}
			});

			// 产品类型为1时隐藏未通过筛选项
			if (productType == 1) {
				failButton.setVisibility(View.GONE);
				failLineImage.setVisibility(View.GONE);
			}

		}

		// The arrow-up icon and dimming are applied just before showing, and the dismiss listener
		// reverses both.
		filterImage.setBackgroundResource(R.drawable.fl_ar_up);
		NetworkUtils.setBackgroundAlpha(this, 0.9f);
		filterPopup.showAsDropDown(filterLayout);
	}

	/**
	 * 应用筛选
	 */
	private void applyFilter(int filter) {
		// Dismissing first restores the arrow and window alpha before the reload starts.
		filterPopup.dismiss();
		// Maps each button code to a label and a server state. -1 clears the filter, 0 gives "1",
		// 1 gives "4", 2 gives "0" and 3 gives "2". Any other code keeps the previous filter but
		// still reloads.
		switch (filter) {
			case -1:
				filterText.setText("全部");
				stateFilter = "";
				break;
			case 0:
				filterText.setText("待批核");
				stateFilter = "1";
				break;
			case 1:
				filterText.setText("已批核");
				stateFilter = "4";
				break;
			case 2:
				filterText.setText("已结算");
				stateFilter = "0";
				break;
			case 3:
				filterText.setText("未通过");
				stateFilter = "2";
				break;
		}
		// Reloads from page one with the new filter; the page reset and setNoMore(false) happen
		// inside loadOrders.
		loadOrders(false, false);
	}

}
