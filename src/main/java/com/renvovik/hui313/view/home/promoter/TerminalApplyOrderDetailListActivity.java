/*
 * Shows the rows of one terminal apply order and can filter them by terminal number. The order
 * comes from the orderId and orderState intent extras. Edits to the search box update terminalNo,
 * but a request is sent only on a search or Enter key, or when the box becomes empty. Every reload
 * goes through loadDetails, which posts the order id plus the terminal number when it is
 * non-empty, then swaps in a fresh adapter built from the response. loadDetails reads orderId, so
 * initData must fill it before the first load.
 */
package com.renvovik.hui313.view.home.promoter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.TerminalApplyOrderDetail;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.view.adapter.TerminalApplyOrderDetailAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TerminalApplyOrderDetailListActivity extends BaseActivity implements View.OnClickListener {

	private EditText searchEdit;
	private LinearLayout deleteLayout;
	private RecyclerView recyclerView;
	private LinearLayout loadingLayout;
	private LinearLayout retryLayout;

	private String orderId;
	/**
	 * Defaults to 1 when the extra is absent and is passed unchanged to each adapter this screen
	 * builds.
	 */
	private int orderState;
	private List<TerminalApplyOrderDetail> orders;
	private TerminalApplyOrderDetailAdapter adapter;

	/**
	 * Current terminal-number filter; the empty string means no filter, and loadDetails compares
	 * against "" so the field is kept non-null.
	 */
	private String terminalNo = "";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_terminal_apply_order_detail_list;
	}

	@Override
	protected void initView() {
		setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
		setTitleBar("订单详情", true);
		deleteLayout = findViewById(R.id.lLayout_del);
		loadingLayout = findViewById(R.id.lLayout_loading);
		retryLayout = findViewById(R.id.lLayout_loading_retry);
		searchEdit = findViewById(R.id.edit_search);
		recyclerView = findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
	}

	@Override
	protected void initListeners() {
		deleteLayout.setOnClickListener(this);
		retryLayout.setOnClickListener(this);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit only records the text; typing alone never sends a request.
				terminalNo = s.toString();
				if (s.length() > 0) {
					deleteLayout.setVisibility(View.VISIBLE);
				} else {
					// An emptied box, whether typed away or cleared by the delete button, drops
					// the filter and reloads the whole order at once.
					deleteLayout.setVisibility(View.GONE);
					NetworkUtils.hideKeyboard(TerminalApplyOrderDetailListActivity.this, searchEdit);
					terminalNo = "";
					loadDetails();
					searchEdit.clearFocus();
				}
			}
		});

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Fires for the keyboard's search action or a hardware Enter key; event is null
				// for plain IME actions, hence the null check before reading the key code.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					String keyword = searchEdit.getText().toString().trim();
					// A blank or all-space keyword shows a toast and consumes the event without a
					// request.
					if (StringUtils.isEmpty(keyword)) {
						ToastUtils.show(TerminalApplyOrderDetailListActivity.this, "请输入终端号");
						return true;
					}
					NetworkUtils.hideKeyboard(TerminalApplyOrderDetailListActivity.this, searchEdit);
					// Replaces the untrimmed text the watcher stored, so "  T01 " is sent as
					// "T01".
					terminalNo = keyword;
					loadDetails();
					searchEdit.clearFocus();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void initData() {
		orderId = getIntent().getStringExtra("orderId");
		orderState = getIntent().getIntExtra("orderState", 1);
	}

	@Override
	protected void loadData() {
		loadDetails();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lLayout_del:
				// Setting empty text triggers the watcher above, which hides this button and
				// performs the reload.
				searchEdit.setText("");
				break;

			case R.id.lLayout_loading_retry:
				loadDetails();
				break;
		}
	}

	/**
	 * Each call builds a new adapter rather than updating the old one, so rows from a previous
	 * filter are replaced wholesale.
	 */
	private void loadDetails() {
		Map<String, String> params = new HashMap<>();
		params.put("id", orderId);
		if (!"".equals(terminalNo)) {
			params.put("terminalNo", terminalNo);
		}
		HttpUtils.post(this, "终端申请订单明细列表", "https://app.mall.example/merchant/app/terminal/apply/relation", params, new StringCallback() {
			@Override
			public void onStart(Request<String, ? extends Request> request) {
				loadingLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(Response<String> response) {
				loadingLayout.setVisibility(View.GONE);
				String result = response.body();
				LogUtils.debug("终端申请订单明细列表返回结果：" + result);
				ResultInfo resultInfo = HttpUtils.parseResult(TerminalApplyOrderDetailListActivity.this, result, false);
				// A non-OK result leaves the loading view hidden and the current rows on screen.
				if (!resultInfo.isOK()) {
					return;
				}
				List<TerminalApplyOrderDetail> orders = JsonUtils.toList(resultInfo.getData(), TerminalApplyOrderDetail[].class);
				// A result with items replaces the stored list; a filter that matches nothing
				// hides the list instead of showing old rows.
				if (!StringUtils.isEmpty(orders)) {
					TerminalApplyOrderDetailListActivity.this.orders = orders;
					adapter = new TerminalApplyOrderDetailAdapter(TerminalApplyOrderDetailListActivity.this, TerminalApplyOrderDetailListActivity.this.orders, orderState);
					recyclerView.setAdapter(adapter);
					recyclerView.setVisibility(View.VISIBLE);
				} else {
					recyclerView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(Response<String> response) {
				// On a failed request only the loading view is hidden; earlier rows stay visible.
				loadingLayout.setVisibility(View.GONE);
			}
		});
	}
}
