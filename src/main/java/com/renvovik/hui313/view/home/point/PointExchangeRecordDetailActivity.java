/*
 * Shows one points-exchange order. The record id arrives as the "recordId" intent extra, loadData
 * posts it to the order-detail endpoint, and the success callback parses the response into a
 * PointExchangeRecordDetail and fills the views from it. The address block and the express row
 * start hidden in initView. The callback reveals the address block for goods type 0 and the
 * express row for courier-shipped orders. Goods type also picks the picture (fixed drawables for
 * types 1 and 2, a loaded image otherwise) and the status wording, while payment type picks
 * between a money amount and a points amount.
 */
package com.renvovik.hui313.view.home.point;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.PointExchangeRecordDetail;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.utils.glide.RoundCenterCropTransform;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.view.LogisticsInfoListActivity;
import com.renvovik.hui313.view.base.BaseActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.HashMap;
import java.util.Map;

public class PointExchangeRecordDetailActivity extends BaseActivity {
    private LinearLayout loadingLayout;   // 加载布局
    private TextView nameText;   // 名字
    private TextView phoneText;   // 手机号码
    private TextView orderNoText;   // 订单号
    private TextView statusText;   // 订单状态
    private ImageView goodsImage;   // 商品图片
    private TextView goodsNameText;   // 商品名称
    private TextView pointTipText;   // 货币或积分标识
    private TextView pointText;   // 积分
    private TextView timeText;   // 兑换时间
    private LinearLayout addressLayout;   // 收货地址布局
    private TextView addressText;   // 地址
    private RelativeLayout expressLayout;   // 快递布局
    private TextView expressText;   // 快递
    /**
     * Order id read from the launching intent; null when the extra is absent, and sent as the only
     * request parameter.
     */
    private String recordId;   // 记录id

    @Override
    protected int getLayoutId() {
        return R.layout.activity_point_exchange_record_detail;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("兑换详情", true);

        loadingLayout = (LinearLayout) findViewById(R.id.lLayout_loading);
        expressText = (TextView) findViewById(R.id.txt_express);
        expressLayout = (RelativeLayout) findViewById(R.id.rLayout_express);
        // Hidden by default; only a goods-type-0 order in state 2 with logistics type 0 makes it
        // visible.
        expressLayout.setVisibility(View.GONE);
        nameText = (TextView) findViewById(R.id.txt_name);
        phoneText = (TextView) findViewById(R.id.txt_phone);
        addressText = (TextView) findViewById(R.id.txt_address);
        orderNoText = (TextView) findViewById(R.id.txt_order_no);
        statusText = (TextView) findViewById(R.id.txt_status);
        goodsImage = (ImageView) findViewById(R.id.img_ic);
        goodsNameText = (TextView) findViewById(R.id.txt_goods_name);
        pointText = (TextView) findViewById(R.id.txt_point);
        pointTipText = (TextView) findViewById(R.id.txt_point_tip);
        timeText = (TextView) findViewById(R.id.txt_time);
        addressLayout = (LinearLayout) findViewById(R.id.lLayout_addr);
        // Hidden by default so non-physical goods never show an empty consignee block; only goods
        // type 0 reveals it.
        addressLayout.setVisibility(View.GONE);

    }

    @Override
    protected void initData() {
        // loadRecordDetail reads this field to build its request, so it has to be set before
        // loadData fires.
        recordId = getIntent().getStringExtra("recordId");
    }

    @Override
    protected void loadData() {
        loadRecordDetail();
    }

    /**
     * 加载兑换记录详情
     */
    private void loadRecordDetail() {
        // 初始化参数
        Map<String, String> params = new HashMap<>();
        // The server is queried by this id alone; no paging or other filters are sent.
        params.put("id", recordId);

        HttpUtils.post(this, "积分兑换记录详情", "https://app.shop.example/merchant/app/integral/order/get", params,
                new StringCallback() {

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        // Covers the screen while the request is in flight.
                        loadingLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // On a network or HTTP failure only the overlay is removed; every detail
                        // view keeps its layout default.
                        loadingLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // 处理返回数据
                        String resultString = response.body();
                        LogUtils.debug("积分兑换记录详情返回结果：" + resultString);
                        ResultInfo resultInfo = HttpUtils.parseResult(PointExchangeRecordDetailActivity.this, resultString, false);

                        // A result that is not OK ends handling here, before any view is filled.
                        if (!resultInfo.isOK()) {
                            return;
                        }

                        // The result's data field is mapped onto PointExchangeRecordDetail; a null
                        // mapping also ends handling with nothing filled.
                        PointExchangeRecordDetail detail = JsonUtils.fromJson(resultInfo.getData(), PointExchangeRecordDetail.class);

                        if (detail == null) {
                            return;
                        }

                        // The overlay is removed only once a usable detail object exists.
                        loadingLayout.setVisibility(View.GONE);

                        // Goods type 0 is the physical-goods case, the only one with consignee
                        // name, phone and address; every other type keeps the block gone.
                        if (detail.getGoodsType() == 0) {
                            // 实物
                            addressLayout.setVisibility(View.VISIBLE);
                            nameText.setText(detail.getConsigneeName());
                            phoneText.setText(detail.getConsigneePhone());
                            addressText.setText(detail.getConsigneeAddress());
                        } else {
                            addressLayout.setVisibility(View.GONE);
                        }
                        orderNoText.setText("订单号：" + detail.getOrderNo());
                        goodsNameText.setText(detail.getGoodsName());

                        // Payment type 1 shows a money amount with the yuan unit; any other value
                        // shows an integer points amount.
                        if (detail.getPaymentType() == 1) {
                            // 货币
                            pointTipText.setText("元");
                            // A positive amount gets a "+" prefix and yellow text; zero or a
                            // negative amount is shown as formatted, in red. For example 12.5
                            // shows "+" followed by NumberUtils.format(12.5, 2) in yellow, while
                            // -3 shows the formatted -3 in red.
                            if (detail.getOrderMoney() > 0) {
                                pointText.setText("+" + NumberUtils.format(detail.getOrderMoney(), 2));
                                pointText.setTextColor(ContextCompat.getColor(PointExchangeRecordDetailActivity.this, R.color.common_text_yellow));
                            } else {
                                pointText.setText(NumberUtils.format(detail.getOrderMoney(), 2));
                                pointText.setTextColor(ContextCompat.getColor(PointExchangeRecordDetailActivity.this, R.color.common_theme_red));
                            }
                        } else {
                            // 积分
                            pointTipText.setText("积分");
                            // Same sign rule for points: 300 shows "+300" in yellow, while 0 shows
                            // "0" and -300 shows "-300", both in red.
                            if (detail.getOrderIntegral() > 0) {
                                pointText.setText("+" + detail.getOrderIntegral());
                                pointText.setTextColor(ContextCompat.getColor(PointExchangeRecordDetailActivity.this, R.color.common_text_yellow));
                            } else {
                                pointText.setText(String.valueOf(detail.getOrderIntegral()));
                                pointText.setTextColor(ContextCompat.getColor(PointExchangeRecordDetailActivity.this, R.color.common_theme_red));
                            }
                        }

                        // The creation time is shown exactly as the server sends it, with no
                        // reformatting here.
                        timeText.setText(detail.getCreateTime());

                        // Types 1 and 2 use bundled drawables; any other type, including 0, loads
                        // the remote goods image with a rounded center-crop (radius argument 3).
                        if (detail.getGoodsType() == 1) {
                            goodsImage.setImageResource(R.drawable.po_ic_c);
                        } else if (detail.getGoodsType() == 2) {
                            // vip会员
                            goodsImage.setImageResource(R.drawable.po_ic_v);
                        } else {
                            // 实物
                            GlideImageLoader
                                    .with(PointExchangeRecordDetailActivity.this)
                                    .load(detail.getGoodsImg())
                                    .transform(new RoundCenterCropTransform(3))
                                    .into(goodsImage);
                        }

                        // The order-state switch only applies to goods type 0; types 1 and 2 get
                        // one fixed label each below, and any other type leaves the status view as
                        // laid out.
                        if (detail.getGoodsType() == 0) {
                            // 实物
                            switch (detail.getOrderState()) {
                                // States 0 to 7 map to fixed labels, almost all in red; an unknown
                                // state falls to default and leaves the status text unchanged.
                                case 0:
                                    statusText.setText("待付款");
                                    statusText.setTextColor(ContextCompat.getColor(PointExchangeRecordDetailActivity.this, R.color.common_theme_red));
                                    break;
                                case 1:
                                    statusText.setText("待发货");
                                    statusText.setTextColor(ContextCompat.getColor(PointExchangeRecordDetailActivity.this, R.color.common_theme_red));
                                    break;
                                case 2:
                                    // Within the shipped state, logistics type 0 means courier
                                    // delivery: the express row appears and its text opens the
                                    // tracking list. Any other logistics type shows an
                                    // offline-delivery label in gray and keeps the express row
                                    // hidden.
                                    if (detail.getLogisticsType() == 0) {
                                        // 快递发货
                                        statusText.setText("已发货");
                                        statusText.setTextColor(ContextCompat.getColor(PointExchangeRecordDetailActivity.this, R.color.common_theme_red));
                                        expressLayout.setVisibility(View.VISIBLE);
                                        // The listener is set on the text view, not the whole
                                        // express row, so only taps on the text open tracking; it
                                        // captures this response's detail object for the carrier
                                        // data.
                                        expressText.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // 快递详情
                                                Intent intent = new Intent(PointExchangeRecordDetailActivity.this,
                                                        LogisticsInfoListActivity.class);
                                                // Carrier name and tracking number travel under the
                                                // keys "logisticsName" and "logisticsNo"; renaming
                                                // them here breaks the hand-off to the tracking
                                                // screen.
                                                intent.putExtra("logisticsName", detail.getLogisticsName());
                                                intent.putExtra("logisticsNo", detail.getLogisticsNo());
                                                startActivity(intent);
                                            }
                                        });
                                    } else {
                                        // 线下发货
                                        statusText.setText("线下发货");
                                        statusText.setTextColor(ContextCompat.getColor(PointExchangeRecordDetailActivity.this, R.color.common_text_gray));
                                    }
                                    break;
                                case 3:
                                    statusText.setText("已完成");
                                    statusText.setTextColor(ContextCompat.getColor(PointExchangeRecordDetailActivity.this, R.color.common_theme_red));
                                    break;
                                case 4:
                                    statusText.setText("待退款");
                                    statusText.setTextColor(ContextCompat.getColor(PointExchangeRecordDetailActivity.this, R.color.common_theme_red));
                                    break;
                                case 5:
                                    statusText.setText("退款成功");
                                    statusText.setTextColor(ContextCompat.getColor(PointExchangeRecordDetailActivity.this, R.color.common_theme_red));
                                    break;
                                case 6:
                                    statusText.setText("退款失败");
                                    statusText.setTextColor(ContextCompat.getColor(PointExchangeRecordDetailActivity.this, R.color.common_theme_red));
                                    break;
                                case 7:
                                    statusText.setText("已取消");
                                    statusText.setTextColor(ContextCompat.getColor(PointExchangeRecordDetailActivity.this, R.color.common_theme_red));
                                    break;
                                default:
                                    break;
                            }
                        } else if (detail.getGoodsType() == 1) {
                            // Non-physical goods have no shipping states, so one fixed label is
                            // shown whatever the order state is.
                            statusText.setText("发放至“其它收益”");
                            statusText.setTextColor(ContextCompat.getColor(PointExchangeRecordDetailActivity.this, R.color.common_theme_red));
                        } else if (detail.getGoodsType() == 2) {
                            statusText.setText("已延长VIP");
                            statusText.setTextColor(ContextCompat.getColor(PointExchangeRecordDetailActivity.this, R.color.common_theme_red));
                        }
                    }
                }
        );
    }
}
