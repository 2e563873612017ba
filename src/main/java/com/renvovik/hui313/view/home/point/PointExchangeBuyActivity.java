/*
 * Runs checkout for a single exchange item. It shows the item with either a cash total or a points
 * cost, fills the shipping address from the user's profile, and lets the address be edited in a
 * separate screen. It then creates the order on the server. Points orders finish right after
 * creation. Cash orders go on to fetch payment methods and payment parameters, then hand off to
 * Alipay on a worker thread or to WeChat; both results end in showPayResult, through the handler
 * or the local broadcast. The address fields and orderResult are shared across these steps, and a
 * stored order number marks an unpaid order that is cancelled before resubmitting or leaving.
 */
package com.renvovik.hui313.view.home.point;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.PayMode;
import com.renvovik.hui313.entity.PointExchangeDetail;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.TerminalApplyAddOrderResult;
import com.renvovik.hui313.entity.UserExt;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.alipay.AlipayResult;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.utils.glide.RoundCenterCropTransform;
import com.renvovik.hui313.utils.handler.MessageCallback;
import com.renvovik.hui313.utils.handler.WeakHandler;
import com.renvovik.hui313.utils.weixin.WxConfig;
import com.renvovik.hui313.view.adapter.PayModeAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.AlertDialogBuilder;
import com.renvovik.hui313.widget.dialog.DialogFactory;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @类名称 PointExchangeBuyActivity
 * @类描述 积分兑换购买界面
 */
public class PointExchangeBuyActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout backLayout;
	private LinearLayout loadingLayout;
	private RelativeLayout addAddressLayout;
	private LinearLayout addressLayout;
	private TextView addressNameText;
	private TextView addressPhoneText;
	private TextView addressDetailText;
	private TextView goodsNameText;
	private TextView goodsNumText;
	private ImageView goodsPicImage;
	private TextView goodsPriceTipText;
	private TextView goodsPriceText;
	private TextView addOrderText;
	private TextView orderPriceText;
	private TextView orderPriceTipText;

	/**
	 * Address fields start empty rather than null, so refreshAddressView shows the add-address
	 * prompt until the profile or the address screen supplies values. They are also the parameters
	 * sent with the order.
	 */
	private String addressName = "";
	private String addressPhone = "";
	private String provenceName = "";
	private String cityName = "";
	private String areaName = "";
	private String provenceId = "";
	private String cityId = "";
	private String areaId = "";
	private String detailAddress = "";
	/**
	 * A paymentType equal to this value selects the cash flow (price, pay button, payment
	 * methods); any other value is treated as a points exchange.
	 */
	private final int initialType = 1;
	private PointExchangeDetail pointExchangeDetail;
	/**
	 * Defaults to 1 when the launching intent has no goodsNum. It multiplies the unit price and is
	 * sent with the order.
	 */
	private int goodsNum;

	/**
	 * Set only for cash orders after a successful create. A non-null value with an order number
	 * means a server-side order may still be unpaid; onClick and handleBack check this before
	 * cancelling it.
	 */
	private TerminalApplyAddOrderResult orderResult;
	private WeakHandler payHandler;
	private Dialog payModeDialog;
	private RecyclerView payModeRecyclerView;

	/**
	 * Java runs field initializers before the constructor body, so payMessageCallback is already
	 * assigned when the handler is built here.
	 */
	public PointExchangeBuyActivity() {
		//支付宝支付结果处理
		payHandler = new WeakHandler(this, payMessageCallback);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_point_exchange_buy;
	}

	@Override
	protected void initView() {
		setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
		setTitleBar("商品详情", true);
		loadingLayout = (LinearLayout) findViewById(R.id.lLayout_loading);
		addAddressLayout = (RelativeLayout) findViewById(R.id.rLayout_to_add_address);
		// Both address layouts start hidden, so neither shows until the first refreshAddressView.
		// Until then, the isShown check in onClick blocks ordering.
		addAddressLayout.setVisibility(View.GONE);
		addressLayout = (LinearLayout) findViewById(R.id.lLayout_show_address);
		addressLayout.setVisibility(View.GONE);
		addressNameText = (TextView) findViewById(R.id.txt_address_name);
		addressPhoneText = (TextView) findViewById(R.id.txt_address_phone);
		addressDetailText = (TextView) findViewById(R.id.txt_address_detail);
		goodsNameText = (TextView) findViewById(R.id.txt_goods_name);
		goodsNumText = (TextView) findViewById(R.id.txt_goods_num);
		goodsPicImage = (ImageView) findViewById(R.id.img_goods_pic);
		goodsPriceTipText = (TextView) findViewById(R.id.txt_goods_price_tip);
		goodsPriceText = (TextView) findViewById(R.id.txt_goods_price);
		addOrderText = (TextView) findViewById(R.id.txt_add_order);
		orderPriceText = (TextView) findViewById(R.id.txt_order_price);
		orderPriceTipText = (TextView) findViewById(R.id.txt_order_price_tip);
		backLayout = (LinearLayout) findViewById(R.id.lLayout_back);
	}

	@Override
	protected void initListeners() {
		addAddressLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		addOrderText.setOnClickListener(this);
		backLayout.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// The launching intent must carry this extra. It is dereferenced below without a null
		// check.
		pointExchangeDetail = (PointExchangeDetail) getIntent().getSerializableExtra("pointExchangeDetail");
		goodsNum = getIntent().getIntExtra("goodsNum", 1);
		boolean isPromoter = getIntent().getBooleanExtra("isPromoter", false);
		//商品基本信息展示
		goodsNameText.setText(pointExchangeDetail.getGoodsName());
		goodsNumText.setText(String.valueOf("数量：X" + goodsNum));
		GlideImageLoader.with(this)
				.load(pointExchangeDetail.getGoodsImg())
				.transform(new RoundCenterCropTransform(5))
				.into(goodsPicImage);
		if (pointExchangeDetail.getPaymentType() == initialType) {
			addOrderText.setText("去支付");
			// Picks the unit price by role. For example, a unit price of 12.5 and goodsNum 3 give
			// a total of 37.5, which is passed to NumberUtils.format with 2 for both the item line
			// and the bottom bar.
			double price = isPromoter  ? pointExchangeDetail.getPromoterPrice() : pointExchangeDetail.getBusinessPrice();
			double totalPrice = price * goodsNum;
			goodsPriceText.setText(String.valueOf("¥" + NumberUtils.format(totalPrice, 2)));
			goodsPriceText.setTextColor(ContextCompat.getColor(this, R.color.common_theme_red));
			goodsPriceTipText.setText("订单总价");
			orderPriceText.setText(NumberUtils.format(totalPrice, 2));
			orderPriceTipText.setText("元");
		} else {
			addOrderText.setText("去兑换");
			// Shows the item's integral value as is. It is not multiplied by goodsNum, unlike the
			// cash total.
			goodsPriceText.setText(String.valueOf(pointExchangeDetail.getGoodsIntegral()));
			goodsPriceText.setTextColor(ContextCompat.getColor(this, R.color.common_text_yellow));
			goodsPriceTipText.setText("积分");
			orderPriceText.setText(String.valueOf(pointExchangeDetail.getGoodsIntegral()));
			orderPriceTipText.setText("积分");
		}
		//注册微信支付广播
		LocalBroadcastManager.getInstance(this).registerReceiver(wxPayReceiver, new IntentFilter("wxPayResultReceiver"));
	}

	@Override
	protected void loadData() {
		// Only the profile request runs here. The address views stay hidden until its callback
		// calls refreshAddressView.
		loadUserInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lLayout_back: // 返回
				handleBack();
				break;
			case R.id.rLayout_to_add_address:// 添加收货地址
			case R.id.lLayout_show_address: // 收货地址
				openAddress();
				break;
			case R.id.txt_add_order:// 添加订单
				// isShown on the address layout is true only after refreshAddressView found a
				// complete address, so it serves as the check that the address is filled in.
				if (addressLayout.isShown()) {
					// The button label set in initData tells the cash flow from the points flow.
					if (addOrderText.getText().toString().contains("去支付")) {
						// If an earlier attempt left an order, it is cancelled first, and
						// cancelOrder(true) resubmits once the server confirms. This keeps two
						// orders from staying open at once.
						if (orderResult != null && !StringUtils.isEmpty(orderResult.getOrderNo())) {
							cancelOrder(true);
						} else {
							submitOrder();
						}
					} else {
						// Points exchanges need a confirmation. Cash orders skip it because the
						// payment step follows.
						new AlertDialogBuilder(this)
								.setMessage("确认兑换？", true)
								.setPositiveButton("是", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										submitOrder();
									}
								})
								.setNegativeButton("否", null)
								.show();
					}
				} else {
					ToastUtils.show(this, "请先添加收货地址");
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Passes the current address so the address screen can prefill it. The keys here must match
	 * the ones read back in onActivityResult; note that the ID key is spelled provinceId while the
	 * name key is provenceName.
	 */
	private void openAddress() {
		Bundle bundle = new Bundle();
		bundle.putString("addressName", addressName);
		bundle.putString("addressPhone", addressPhone);
		bundle.putString("detailAddress", detailAddress);
		bundle.putString("provenceName", provenceName);
		bundle.putString("cityName", cityName);
		bundle.putString("areaName", areaName);
		bundle.putString("provinceId", provenceId);
		bundle.putString("cityId", cityId);
		bundle.putString("areaId", areaId);
		Intent intent = new Intent(this, PointExchangeAddressActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 301);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code matches the one used in openAddress. Cancelled or empty results leave
		// the current address unchanged.
		if (requestCode == 301 && resultCode == RESULT_OK) {
			if (data != null && data.getExtras() != null) {
				Bundle bundle = data.getExtras();
				// getString returns null for any key the address screen did not return, which then
				// fails the completeness check in refreshAddressView.
				addressName = bundle.getString("addressName");
				addressPhone = bundle.getString("addressPhone");
				provenceName = bundle.getString("provenceName");
				cityName = bundle.getString("cityName");
				areaName = bundle.getString("areaName");
				provenceId = bundle.getString("provinceId");
				cityId = bundle.getString("cityId");
				areaId = bundle.getString("areaId");
				detailAddress = bundle.getString("detailAddress");
				LogUtils.debug("");
				refreshAddressView();
			}
		}
	}

	/**
	 * 获取用户扩展信息
	 */
	private void loadUserInfo() {
		HttpUtils.get(this,
				"用户扩展信息",
				"https://app.merchant.example/merchant/app/personal/pinfo/get",
				null,
				new StringCallback() {

					@Override
					public void onStart(Request<String, ? extends Request> request) {
						// Shows the inline loading layout rather than the progress dialog that the
						// order and payment calls use.
						loadingLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(Response<String> response) {
						String content = response.body();
						LogUtils.debug("用户扩展信息返回结果：" + content);
						ResultInfo resultInfo = HttpUtils.parseResult(PointExchangeBuyActivity.this, content, false);
						loadingLayout.setVisibility(View.GONE);
						// Every failure path still calls refreshAddressView, so the add-address
						// prompt appears instead of both layouts staying hidden.
						if (!resultInfo.isOK()) {
							refreshAddressView();
							return;
						}
						UserExt userExt = JsonUtils.fromJson(resultInfo.getData(), UserExt.class);
						if (userExt == null) {
							refreshAddressView();
							return;
						}
						addressName = userExt.getRealName();
						addressPhone = userExt.getPhone();
						provenceName = userExt.getProvenceName();
						cityName = userExt.getCityName();
						areaName = userExt.getAreaName();
						provenceId = userExt.getProvenceId();
						cityId = userExt.getCityId();
						areaId = userExt.getAreaId();
						detailAddress = userExt.getAddress();
						refreshAddressView();
					}

					@Override
					public void onError(Response<String> response) {
						loadingLayout.setVisibility(View.GONE);
						refreshAddressView();
					}
				});
	}

	/**
	 * 根据收货地址刷新显示
	 */
	private void refreshAddressView() {
		// The area name and area ID are not part of the completeness check. When they are empty,
		// the order still goes through, and areaName adds nothing to the joined text.
		if (!StringUtils.isEmpty(addressName) && !StringUtils.isEmpty(addressPhone) && !StringUtils.isEmpty(provenceName)
				&& !StringUtils.isEmpty(cityName) && !StringUtils.isEmpty(provenceId) && !StringUtils.isEmpty(cityId)
				&& !StringUtils.isEmpty(detailAddress)) {
			//完整地址
			addAddressLayout.setVisibility(View.GONE);
			addressLayout.setVisibility(View.VISIBLE);
			addressNameText.setText(addressName);
			addressPhoneText.setText(addressPhone);
			// Province, city, area and street are joined with no separator.
			addressDetailText.setText(provenceName + cityName + areaName + detailAddress);
		} else {
			//待完善地址
			addAddressLayout.setVisibility(View.VISIBLE);
			addressLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 提交订单
	 */
	private void submitOrder() {
		// Sends the address currently held in the fields. For cash orders, a successful create
		// replaces orderResult.
		Map<String, String> paramMap = new HashMap<>();
		paramMap.put("goodsId", pointExchangeDetail.getId());
		paramMap.put("goodsNum", String.valueOf(goodsNum));
		paramMap.put("consigneeName", addressName);
		paramMap.put("consigneePhone", addressPhone);
		paramMap.put("consigneeProvinceId", provenceId);
		paramMap.put("consigneeCityId", cityId);
		paramMap.put("consigneeAreaId", areaId);
		paramMap.put("consigneeAddress", detailAddress);
		HttpUtils.post(this,
				"积分兑换",
				"https://app.merchant.example/merchant/app/integral/order/create",
				paramMap,
				new StringCallback() {

					@Override
					public void onStart(Request<String, ? extends Request> request) {
						// In the cash path this dialog is not dismissed on success; loadPayModes
						// shows it again and later dismisses it, so it stays up across the chained
						// requests.
						showProgressDialog();
					}

					@Override
					public void onSuccess(Response<String> response) {
						String content = response.body();
						LogUtils.debug("积分兑换返回结果：" + content);
						ResultInfo resultInfo = HttpUtils.parseResult(PointExchangeBuyActivity.this, content, false);
						if (!resultInfo.isOK()) {
							dismissProgressDialog();
							HttpUtils.showErrorMsg(PointExchangeBuyActivity.this, resultInfo.getErrorMsg(), "兑换失败");
							return;
						}
						// Only cash orders get an order record back to pay. Points orders go
						// straight to the success screen.
						if (pointExchangeDetail.getPaymentType() == initialType) {
							orderResult = JsonUtils.fromJson(resultInfo.getData(), TerminalApplyAddOrderResult.class);
							// The order is usable only if it parses, has a positive amount and has
							// a non-empty order number. Otherwise it is reported as a failed
							// exchange.
							if (orderResult == null
									|| !(orderResult.getMoney() > 0)
									|| StringUtils.isEmpty(orderResult.getOrderNo())) {
								dismissProgressDialog();
								ToastUtils.show(PointExchangeBuyActivity.this, "兑换失败");
								return;
							}
							loadPayModes();
						} else {
							showPayResult(true);
						}
					}

					@Override
					public void onError(Response<String> response) {
						dismissProgressDialog();
						ToastUtils.show(PointExchangeBuyActivity.this, "兑换失败");
					}
				});
	}

	/**
	 * 获取支付方式列表
	 */
	private void loadPayModes() {
		Map<String, String> paramMap = new HashMap<>();
		// Asks the config endpoint for one entry by this key. Its data is expected to be an array
		// of payment methods.
		paramMap.put("key", "com.hmt.pay.method");
		HttpUtils.get(this,
				"支付方式列表",
				"https://app.merchant.example/merchant/app/public/config/get",
				paramMap,
				new StringCallback() {

					@Override
					public void onStart(Request<String, ? extends Request> request) {
						showProgressDialog();
					}

					@Override
					public void onSuccess(Response<String> response) {
						dismissProgressDialog();
						String content = response.body();
						LogUtils.debug("支付方式列表返回结果：" + content);
						ResultInfo resultInfo = HttpUtils.parseResult(PointExchangeBuyActivity.this, content, false);
						if (!resultInfo.isOK()) {
							HttpUtils.showErrorMsg(PointExchangeBuyActivity.this, resultInfo.getErrorMsg(), "抱歉，目前无法支付");
							return;
						}
						// An empty or unparsable list leads to the cannot-pay toast instead of an
						// empty dialog.
						List<PayMode> payModeList = JsonUtils.toList(resultInfo.getData(), PayMode[].class);
						if (!StringUtils.isEmpty(payModeList)) {
							showPayModeDialog(payModeList);
						} else {
							ToastUtils.show(PointExchangeBuyActivity.this, "抱歉，目前无法支付");
						}
					}

					@Override
					public void onError(Response<String> response) {
						dismissProgressDialog();
						ToastUtils.show(PointExchangeBuyActivity.this, "抱歉，目前无法支付");
					}
				});
	}

	/**
	 * 展示支付方式
	 */
	private void showPayModeDialog(List<PayMode> payModes) {
		// The dialog and its list are built once and reused. Each call swaps in a fresh adapter
		// for the latest list.
		if (payModeDialog == null) {
			View payModeView = getLayoutInflater().inflate(R.layout.view_dialog_sdb_apply_pay_mode, null);
			payModeRecyclerView = (RecyclerView) payModeView.findViewById(R.id.recyclerview_pay_mode);
			payModeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
			payModeDialog = DialogFactory.createViewDialog(this, payModeView, 0, 0);
		}
		PayModeAdapter adapter = new PayModeAdapter(this, payModes);
		payModeRecyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The position indexes the list given to this call. The chosen method's payType
				// decides the SDK path in requestPayment.
				payModeDialog.dismiss();
				requestPayment(payModes.get(position).getPayType());
			}
		});
		payModeDialog.show();
	}

	/**
	 * 请求支付
	 *
	 * @param payType 1、5走支付宝支付，2、6走微信支付
	 */
	private void requestPayment(final int payType) {
		// orderResult must already hold a created order. It is set in submitOrder before
		// loadPayModes is called.
		Map<String, String> paramMap = new HashMap<>();
		paramMap.put("orderNo", orderResult.getOrderNo());
		paramMap.put("money", String.valueOf(orderResult.getMoney()));
		paramMap.put("payType", String.valueOf(payType));
		HttpUtils.post(PointExchangeBuyActivity.this,
				"支付信息",
				"https://app.merchant.example/merchant/app/public/order/pay",
				paramMap,
				new StringCallback() {
					@Override
					public void onStart(Request<String, ? extends Request> request) {
						showProgressDialog();
					}

					@Override
					public void onSuccess(Response<String> response) {
						dismissProgressDialog();
						String content = response.body();
						LogUtils.debug("支付信息返回结果：" + content);
						ResultInfo resultInfo = HttpUtils.parseResult(PointExchangeBuyActivity.this, content, false);
						if (!resultInfo.isOK()) {
							HttpUtils.showErrorMsg(PointExchangeBuyActivity.this, resultInfo.getErrorMsg(), "支付失败");
							return;
						}
						JSONObject jsonObject = JsonUtils.toJsonObject(resultInfo.getData());
						if (jsonObject == null) {
							ToastUtils.show(PointExchangeBuyActivity.this, "支付失败");
							return;
						}
						// For Alipay, the obj field is passed straight to the SDK. For WeChat, it
						// is parsed as a JSON object of payment parameters. If obj is missing, an
						// empty string is passed on.
						String payUrl = jsonObject.optString("obj", "");
						// A payType outside these four values gets no further action after the
						// progress dialog is dismissed.
						if (payType == 5 || payType == 1) { //支付宝支付
							payByAlipay(payUrl);
						} else if (payType == 6 || payType == 2) { //微信支付
							payByWechat(payUrl);
						}
					}

					@Override
					public void onError(Response<String> response) {
						dismissProgressDialog();
						ToastUtils.show(PointExchangeBuyActivity.this, "支付失败");
					}
				});
	}

	/**
	 * 支付宝支付
	 *
	 * @param payUrl 调用参数，由服务器获取
	 */
	private void payByAlipay(final String payUrl) {
		// payV2 blocks until Alipay returns, so it runs on a new thread. The result is posted to
		// payHandler so it is handled on the handler's thread.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask task = new PayTask(PointExchangeBuyActivity.this);
				Map<String, String> map = task.payV2(payUrl, true);
				LogUtils.debug(map.toString());
				// what = 1 is the only case payMessageCallback handles; obj carries the result map
				// from the SDK.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = map;
				payHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 微信支付
	 *
	 * @param payInfo 支付信息
	 */
	private void payByWechat(String payInfo) {
		try {
			// The request only starts the WeChat app. The outcome arrives later through the
			// wxPayResultReceiver broadcast.
			IWXAPI wxapi = WXAPIFactory.createWXAPI(this, WxConfig.appId, false);
			wxapi.registerApp(WxConfig.appId);
			// A payInfo string that is not valid JSON throws here and is only printed. No toast
			// appears and the order stays pending.
			JSONObject json = new JSONObject(payInfo);
			PayReq req = new PayReq();
			req.appId = json.optString("appId");
			req.partnerId = json.optString("partnerId");
			req.prepayId = json.optString("prepayId");
			req.packageValue = json.optString("package");
			req.nonceStr = json.optString("nonceStr");
			req.timeStamp = json.optString("timeStamp");
			req.sign = json.optString("paySign");
			wxapi.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 支付回调
	 */
	private MessageCallback payMessageCallback =
			new MessageCallback() {
				@SuppressWarnings("unchecked")
				@Override
				public void handleMessage(Message msg) {
					// Only what = 1, the Alipay result, is handled; other messages are ignored.
					switch (msg.what) {
						case 1:
							Map<String, String> map = (Map<String, String>) msg.obj;
							AlipayResult result = new AlipayResult(map);
							// 判断resultStatus 为9000则代表支付成功
							if (TextUtils.equals(result.getResultStatus(), "9000")) {
								showPayResult(true);
							} else {
								showPayResult(false);
							}
							break;
					}
				}
			};

	/**
	 * 显示支付结果
	 */
	private void showPayResult(boolean isSuccess) {
		// The result screen opens in every case. What happens to this screen then depends on the
		// outcome.
		Intent intent = new Intent(this, PointExchangeResultActivity.class);
		intent.putExtra("paymentType", pointExchangeDetail.getPaymentType());
		intent.putExtra("isSuccess", isSuccess);
		startActivity(intent);
		if (isSuccess) {
			// -1 is Activity.RESULT_OK, so the caller learns that the exchange completed.
			setResult(-1);
			finish();
		} else {
			// On failure, the order is cancelled without retry. cancelOrder then finishes this
			// screen whether the server call succeeds or fails.
			cancelOrder(false);
		}
	}

	/**
	 * 取消订单
	 */
	private void cancelOrder(final boolean retry) {
		// The order number goes in the request path. orderResult must be non-null, and every
		// caller has set or checked it first.
		HttpUtils.post(this,
				"取消订单",
				"https://app.merchant.example/merchant/app/integral/order/remove/" + orderResult.getOrderNo(),
				null,
				new StringCallback() {

					@Override
					public void onStart(Request<String, ? extends Request> request) {
						showProgressDialog();
					}

					@Override
					public void onSuccess(Response<String> response) {
						String content = response.body();
						LogUtils.debug("取消订单返回结果：" + content);
						// With retry, the cancel result is parsed, and only a successful cancel
						// creates a new order. Without retry, the response is not checked and the
						// screen just closes.
						if (retry) {
							ResultInfo resultInfo = HttpUtils.parseResult(PointExchangeBuyActivity.this, content, false);
							if (resultInfo.isOK()) {
								// The progress dialog stays up into submitOrder, which shows it
								// again.
								submitOrder();
							} else {
								dismissProgressDialog();
								HttpUtils.showErrorMsg(PointExchangeBuyActivity.this, resultInfo.getErrorMsg(), "支付失败");
							}
						} else {
							dismissProgressDialog();
							PointExchangeBuyActivity.this.finish();
						}
					}

					@Override
					public void onError(Response<String> response) {
						dismissProgressDialog();
						// A failed cancel during retry stays on the screen with the old order
						// still recorded, so the next tap tries the cancel again.
						if (retry) {
							ToastUtils.show(PointExchangeBuyActivity.this, "支付失败");
						} else {
							PointExchangeBuyActivity.this.finish();
						}
					}
				});
	}

	/**
	 * 广播接收器
	 */
	private BroadcastReceiver wxPayReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing errCode defaults to -1 and is treated as failure. Codes other than 0, -1
			// and -2 are ignored.
			int errCode = intent.getIntExtra("errCode", -1);
			LogUtils.debug("广播接收到微信支付结果errCode:" + errCode);
			//0代表支付成功，-1、-2代表支付失败
			switch (errCode) {
				case 0: // 支付成功
					showPayResult(true);
					break;
				case -1: // 支付失败
					showPayResult(false);
					break;
				case -2:
					showPayResult(false);
					break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initData. Without it, the local broadcast manager would
		// keep a reference to this destroyed activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(wxPayReceiver);
	}

	/**
	 * 处理返回事件
	 */
	private void handleBack() {
		// Leaving with a recorded order first cancels it on the server. cancelOrder(false)
		// finishes the screen once the call returns.
		if (orderResult != null && !StringUtils.isEmpty(orderResult.getOrderNo())) {
			cancelOrder(false);
		} else {
			finish();
		}
	}

	/**
	 * 拦截回退按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through handleBack so any unpaid order is cancelled on the server before
		// leaving. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回
			handleBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
