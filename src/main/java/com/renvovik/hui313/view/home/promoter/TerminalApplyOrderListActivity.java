/*
 * Shows the user's terminal apply orders page by page, with a drop-down filter by product. Every
 * load goes through loadOrders, which shares pageNum and selectedProductId with the UI. The first
 * load, retry, pull-to-refresh and a filter change all restart at page 1, while load-more advances
 * a page and steps back if the request fails. The filter popup is built only after the first tap
 * has fetched the product list, and it is then reused. Taps on an order open its detail list, an
 * address dialog or the logistics screen.
 */
package com.renvovik.hui313.view.home.promoter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.XRecyclerViewGif;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.TerminalApplyOrder;
import com.renvovik.hui313.entity.TerminalProduct;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.view.LogisticsInfoListActivity;
import com.renvovik.hui313.view.adapter.TerminalApplyOrderAdapter;
import com.renvovik.hui313.view.adapter.TerminalApplyOrderFilterAdapter;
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

public class TerminalApplyOrderListActivity extends BaseActivity implements View.OnClickListener {

	private XRecyclerViewGif recyclerView;
	private LinearLayout loadingLayout;
	private LinearLayout retryLayout;
	private LinearLayout filterLayout;
	private ImageView filterArrow;
	private TextView filterText;

	/**
	 * Replaced when page 1 loads and extended with addAll on later pages; the adapter is built
	 * with this list, and the item callbacks index into it.
	 */
	private List<TerminalApplyOrder> orders;
	private TerminalApplyOrderAdapter adapter;

	/**
	 * Stays null until a product list has loaded; null makes the filter tap fetch products, and
	 * non-null reuses the popup.
	 */
	private PopupWindow filterPopup;

	/**
	 * 1-based number of the last page requested.
	 */
	private int pageNum = 1;
	/**
	 * Empty means all products; it is sent as bussineId only when non-empty.
	 */
	private String selectedProductId = "";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_terminal_apply_order_list;
	}

	@Override
	protected void initView() {
		setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
		setTitleBar("我的订单", true);
		loadingLayout = findViewById(R.id.lLayout_loading);
		retryLayout = findViewById(R.id.lLayout_loading_retry);
		filterLayout = findViewById(R.id.lLayout_filter);
		filterArrow = findViewById(R.id.img_filter);
		filterText = findViewById(R.id.txt_filter);
		recyclerView = findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
	}

	@Override
	protected void initListeners() {
		retryLayout.setOnClickListener(this);
		filterLayout.setOnClickListener(this);
		recyclerView.setLoadingListener(new XRecyclerViewGif.LoadingListener() {
			@Override
			public void onRefresh() {
				// Waits 1000 ms before reloading page 1; refresh=true keeps the full-screen loader
				// hidden because the pull header shows progress.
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
	protected void loadData() {
		loadOrders(false, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lLayout_loading_retry:
				loadOrders(false, false);
				break;
			case R.id.lLayout_filter:
				if (filterPopup == null) {
					loadProducts();
				} else
					showFilterDropDown();
				break;
		}
	}

	private void loadOrders(final boolean refresh, final boolean loadMore) {
		// Without a network, all spinners stop and the method returns before pageNum changes, so a
		// later load-more still asks for the right page.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtils.show(this, "无网络连接");
			loadingLayout.setVisibility(View.GONE);
			recyclerView.refreshComplete();
			recyclerView.loadMoreComplete();
			return;
		}
		// Example: with pages 1 and 2 loaded, pageNum is 2 and load-more requests page 3; if that
		// fails, the decrement in onError or on a non-OK result brings it back to 2.
		if (loadMore) {
			pageNum++;
		} else {
			pageNum = 1;
			// Re-enables load-more, which an empty later page may have switched off.
			recyclerView.setNoMore(false);
		}
		Map<String, String> params = new HashMap<>();
		params.put("pageNum", String.valueOf(pageNum));
		// Page size is fixed at 50 orders per request.
		params.put("pageSize", String.valueOf(50));
		if (!StringUtils.isEmpty(selectedProductId)) {
			params.put("bussineId", selectedProductId);
		}
		HttpUtils.post(this, "订单列表", "https://app.mall.example/merchant/app/terminal/spreader/apply/list", params, new StringCallback() {
			@Override
			public void onStart(Request<String, ? extends Request> request) {
				// The full-screen loader appears only for initial, retry and filter loads; the
				// pull and load-more indicators cover the other two cases.
				if (!loadMore && !refresh) {
					loadingLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onSuccess(Response<String> response) {
				loadingLayout.setVisibility(View.GONE);
				// Both completion calls run whichever gesture started the request, so neither
				// indicator stays spinning.
				recyclerView.refreshComplete();
				recyclerView.loadMoreComplete();
				String result = response.body();
				LogUtils.info("订单列表返回结果：" + result);
				ResultInfo resultInfo = HttpUtils.parseResult(TerminalApplyOrderListActivity.this, result, false);
				if (!resultInfo.isOK()) {
					if (loadMore) {
						pageNum--;
					}
					return;
				}
				// The data is an object whose "list" field holds this page's orders.
				JSONObject jsonObj = JsonUtils.toJsonObject(resultInfo.getData());
				if (jsonObj == null) {
					return;
				}
				List<TerminalApplyOrder> orders = JsonUtils.toList(jsonObj.optString("list"), TerminalApplyOrder[].class);
				// A page-1 result rebuilds the adapter and its three listeners and discards
				// earlier rows; an empty page 1 hides the list.
				if (!loadMore) {
					if (!StringUtils.isEmpty(orders)) {
						TerminalApplyOrderListActivity.this.orders = orders;
						adapter = new TerminalApplyOrderAdapter(TerminalApplyOrderListActivity.this,
								TerminalApplyOrderListActivity.this.orders);
						recyclerView.setAdapter(adapter);
						recyclerView.setVisibility(View.VISIBLE);

						adapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
							@Override
							public void onItemClick(View view, int position) {
								// The callback's position is one higher than the list index:
								// position 1 selects orders.get(0). The address and express
								// callbacks below use the same offset.
								TerminalApplyOrder order = TerminalApplyOrderListActivity.this.orders.get(position - 1);
								Intent intent = new Intent(TerminalApplyOrderListActivity.this, TerminalApplyOrderDetailListActivity.class);
								intent.putExtra("orderId", order.getId());
								intent.putExtra("orderState", order.getState());
								startActivity(intent);
							}
						});

						adapter.setOnAddrClickListener(new TerminalApplyOrderAdapter.AddrClickListener() {
							@Override
							public void onAddrClick(int pos) {
								showAddressDialog(TerminalApplyOrderListActivity.this.orders.get(pos - 1));
							}
						});

						adapter.setOnExpressClickListener(new TerminalApplyOrderAdapter.ExpressClickListener() {
							@Override
							public void onExpressClick(int pos) {
								TerminalApplyOrder order = TerminalApplyOrderListActivity.this.orders.get(pos - 1);
								Intent intent = new Intent(TerminalApplyOrderListActivity.this, LogisticsInfoListActivity.class);
								intent.putExtra("logisticsName", order.getLogisticsName());
								intent.putExtra("logisticsNo", order.getLogisticsNo());
								startActivity(intent);
							}
						});
					} else {
						recyclerView.setVisibility(View.GONE);
					}
				} else {
					// Later pages are appended in place; an empty page marks the end so load-more
					// stops triggering.
					if (!StringUtils.isEmpty(orders)) {
						TerminalApplyOrderListActivity.this.orders.addAll(orders);
						adapter.notifyDataSetChanged();
					} else {
						recyclerView.setNoMore(true);
					}
				}
			}

			@Override
			public void onError(Response<String> response) {
				if (loadMore) {
					pageNum--;
				}
				loadingLayout.setVisibility(View.GONE);
				recyclerView.refreshComplete();
				recyclerView.loadMoreComplete();
			}
		});
	}

	/**
	 * Reuses the product-list request; a failed or empty reply leaves filterPopup null, so the
	 * next filter tap tries again.
	 */
	private void loadProducts() {
		HttpUtils.get(this, "终端产品列表", "https://app.mall.example/merchant/app/product/list", null, new StringCallback() {
			@Override
			public void onStart(Request<String, ? extends Request> request) {
				showProgressDialog();
			}

			@Override
			public void onSuccess(Response<String> response) {
				dismissProgressDialog();
				String result = response.body();
				LogUtils.info("终端产品列表返回结果：" + result);
				ResultInfo resultInfo = HttpUtils.parseResult(TerminalApplyOrderListActivity.this, result, false);
				if (!resultInfo.isOK()) {
					return;
				}
				List<TerminalProduct> products = JsonUtils.toList(resultInfo.getData(), TerminalProduct[].class);
				if (StringUtils.isEmpty(products)) {
					return;
				}
				// Prepends an "all" entry with id "", which the filter treats as no product
				// filter.
				TerminalProduct product = new TerminalProduct();
				product.setBizName("全部");
				product.setId("");
				products.add(0, product);
				showFilterPopup(products);
			}

			@Override
			public void onError(Response<String> response) {
				dismissProgressDialog();
			}
		});
	}

	/**
	 * Only the address comes from the order; the name and phone shown are the logged-in user's
	 * from the session.
	 */
	private void showAddressDialog(TerminalApplyOrder order) {
		View view = LayoutInflater.from(this).inflate(R.layout.view_dialog_terminal_apply_order_addr, null);
		LinearLayout layout = view.findViewById(R.id.lLayout_bg);
		TextView nameText = view.findViewById(R.id.txt_addr_name);
		TextView phoneText = view.findViewById(R.id.txt_addr_phone);
		TextView addrText = view.findViewById(R.id.txt_addr_detail);
		TextView closeText = view.findViewById(R.id.txt_close);

		ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
		// The dialog is 72% of the screen width, truncated to whole pixels: a 1080 px screen gives
		// 777.
		layoutParams.width = (int) (NetworkUtils.getDisplayMetrics(this).widthPixels * 0.72);
		layout.setLayoutParams(layoutParams);

		final Dialog dialog = DialogFactory.createViewDialog(this, view, 0, 0);

		closeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		nameText.setText(UserSession.getNickName(this));
		phoneText.setText(UserSession.getPhone(this));
		addrText.setText(order.getAddress());

		dialog.show();
	}

	/**
	 * Called once per screen, since later taps reuse filterPopup through showFilterDropDown.
	 */
	private void showFilterPopup(final List<TerminalProduct> products) {
		View view = getLayoutInflater().inflate(R.layout.view_pop_terminal_apply_order_list_filter, null);
		RecyclerView recyclerView = view.findViewById(R.id.recyclerview_filter);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		filterPopup = DialogFactory.createPopupWindow(this, view, 0, 0, 0);
		// Undoes both changes made by showFilterDropDown: the arrow points down again and the
		// background returns to full opacity.
		filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				filterArrow.setBackgroundResource(R.drawable.fl_ar_down);
				NetworkUtils.setBackgroundAlpha(TerminalApplyOrderListActivity.this, 1);
			}
		});

		TerminalApplyOrderFilterAdapter adapter = new TerminalApplyOrderFilterAdapter(this, products);
		recyclerView.setAdapter(adapter);

		adapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				filterPopup.dismiss();
				// Unlike the order list, the filter adapter's position maps straight to the index,
				// so position 0 is the "all" entry.
				TerminalProduct product = products.get(position);
				selectedProductId = product.getId();
				filterText.setText(product.getBizName());
				// A new filter always restarts at page 1 and resets the no-more flag.
				loadOrders(false, false);
			}
		});

		showFilterDropDown();
	}

	/**
	 * Needs filterPopup already built; it flips the arrow up and dims the window to 0.9 until the
	 * popup is dismissed.
	 */
	private void showFilterDropDown() {
		filterArrow.setBackgroundResource(R.drawable.fl_ar_up);
		filterPopup.showAsDropDown(filterLayout);
		NetworkUtils.setBackgroundAlpha(this, 0.9f);
	}
}
