/*
 * Lists the terminal products the user can claim and routes each one to the right next screen. A
 * product with no spreader description goes straight to the apply screen; any other product opens
 * its description screen first. Both screens are started with request code 301, and a RESULT_OK
 * reply closes this list. The title's right-hand text opens the order list.
 */
package com.renvovik.hui313.view.home.promoter;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.TerminalProduct;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.view.adapter.TerminalProductAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.Serializable;
import java.util.List;

public class TerminalApplyProductListActivity extends BaseActivity implements View.OnClickListener {

	private TextView rightText;
	private RecyclerView recyclerView;
	private LinearLayout loadingLayout;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_common_list_trans_status_bar_nomore_deep_white_bg;
	}

	@Override
	protected void initView() {
		setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black),
				ContextCompat.getColor(this, R.color.white), true);
		setTitleBar("终端申领", true);
		rightText = findViewById(R.id.txt_right);
		rightText.setText("我的订单");
		loadingLayout = findViewById(R.id.lLayout_loading);
		recyclerView = findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
	}

	@Override
	protected void initListeners() {
		rightText.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		loadProducts();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.txt_right:
				startActivity(new Intent(this, TerminalApplyOrderListActivity.class));
				break;
		}
	}

	private void loadProducts() {
		// The loader shows on start and is hidden in onFinish whatever the outcome; a failed or
		// empty result leaves the list without an adapter.
		HttpUtils.get(this, "终端产品列表", "https://app.mall.example/merchant/app/product/list", null, new StringCallback() {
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
				String result = response.body();
				LogUtils.info("终端产品列表返回结果：" + result);
				ResultInfo resultInfo = HttpUtils.parseResult(TerminalApplyProductListActivity.this, result, false);
				if (!resultInfo.isOK()) {
					return;
				}
				final List<TerminalProduct> products = JsonUtils.toList(resultInfo.getData(), TerminalProduct[].class);
				if (StringUtils.isEmpty(products)) {
					return;
				}
				loadingLayout.setVisibility(View.GONE);
				TerminalProductAdapter adapter = new TerminalProductAdapter(TerminalApplyProductListActivity.this, products);
				recyclerView.setAdapter(adapter);

				adapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						// The product is passed as a Serializable extra, so the cast needs
						// TerminalProduct to implement Serializable or it throws
						// ClassCastException.
						if (StringUtils.isEmpty(products.get(position).getSpreaderBussineDesc())) {
							// 带传入的终端产品信息前往终端申领界面
							Intent intent = new Intent(TerminalApplyProductListActivity.this, TerminalApplyActivity.class);
							intent.putExtra("terminalProduct", (Serializable) products.get(position));
							// Request code 301 ties the reply to onActivityResult below.
							startActivityForResult(intent, 301);
						} else {
							// 进入终端申领描述界面
							Intent intent = new Intent(TerminalApplyProductListActivity.this, TerminalApplyDescActivity.class);
							intent.putExtra("terminalProduct", (Serializable) products.get(position));
							startActivityForResult(intent, 301);
						}
					}
				});
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful reply from the screens opened under 301 closes this list; a cancel or
		// back press keeps it open for another choice.
		if (requestCode == 301 && resultCode == RESULT_OK) {
			finish();
		}
	}
}
