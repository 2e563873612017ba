/*
 * Shows a summary screen with four order-status counts and a product list, with links to the order
 * list, the product list, an explanation dialog and a progress-query web page. loadData calls
 * loadOrderInfo, whose reply fills the counts. When products are present, that reply also builds
 * the product adapter and reveals the product section that initView hid. The underlined query link
 * calls queryProgressAddress, which fetches an address and opens it in the in-app web page, with a
 * progress dialog shown for the length of the request. The explanation dialog is built locally and
 * closes when its background is tapped.
 */
package com.renvovik.hui313.view.home.kadai;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.KadaiProduct;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.PhoneUtils2;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.view.adapter.KadaiProductAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.DialogFactory;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 卡贷
 */
public class KadaiActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Hidden in initView and shown only once a reply carries a non-empty product list, so the
     * section stays hidden on failure or when there are no products.
     */
    private LinearLayout productModelLayout;
    private RecyclerView productRecyclerView;

    /**
     * The four count views below are filled from the loadOrderInfo reply; orderView itself only
     * opens KadaiOrderListActivity.
     */
    private TextView orderView;  // 卡贷进件
    private TextView uncheckView;  // 待审核
    private TextView checkedView;  // 已审核
    private TextView settleView;  // 待结算
    private TextView checkFailView;  // 已失败
    private LinearLayout orderExplainLayout; // 进件说明
    private LinearLayout productLayout;  // 产品
    private TextView queryProductView;  // 查询进度

    @Override
    protected int getLayoutId() {
        return R.layout.activity_kadai;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black),
                ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("增值业务", true);
        productModelLayout = findViewById(R.id.lLayout_kadai_product_model);
        productModelLayout.setVisibility(View.GONE);

        orderView = findViewById(R.id.txt_kadai_order);
        uncheckView = findViewById(R.id.txt_kadai_order_uncheck);
        checkedView = findViewById(R.id.txt_kadai_order_checked);
        settleView = findViewById(R.id.txt_kadai_order_settle);
        checkFailView = findViewById(R.id.txt_kadai_order_checkFail);
        orderExplainLayout = findViewById(R.id.lLayout_kadai_order_explain);

        productLayout = findViewById(R.id.lLayout_kadai_product);
        queryProductView = findViewById(R.id.txt_kadai_query_pro);
        // Underlines the query text and keeps anti-aliasing; setFlags replaces any flags the paint
        // had, so both flags are set together here.
        queryProductView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        productRecyclerView = findViewById(R.id.recyclerview_product);
        // 设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        productRecyclerView.setLayoutManager(layoutManager);
        // 关闭嵌套滑动
        productRecyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    protected void initListeners() {
        orderView.setOnClickListener(this);
        orderExplainLayout.setOnClickListener(this);
        productLayout.setOnClickListener(this);
        queryProductView.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // Only the order summary loads when the screen starts; the progress address is fetched
        // only when the link is tapped.
        loadOrderInfo();
    }

    @Override
    public void onClick(View v) {
        // Each view registered in initListeners maps to one case here, and an id without a case
        // does nothing.
        switch (v.getId()) {
            case R.id.txt_kadai_order:  // 卡贷进件
                startActivity(new Intent(this, KadaiOrderListActivity.class));
                break;
            case R.id.lLayout_kadai_order_explain:  // 进件说明
                showOrderExplainDialog();
                break;
            case R.id.lLayout_kadai_product:  // 产品
                startActivity(new Intent(this, KadaiProductListActivity.class));
                break;
            case R.id.txt_kadai_query_pro:  // 查询进度
                queryProgressAddress();
                break;
        }
    }

    /**
     * 加载信息
     */
    private void loadOrderInfo() {
        Map<String, String> map = new HashMap<>();
        // One request returns both the status counts and the product list, filtered by productType
        // "0".
        map.put("productType", "0");
        HttpUtils.post(this, "卡贷订单信息", "https://service.example/merchant/app/loan/index"
                , map, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                String jsonStr = response.body();
                LogUtils.debug("卡贷订单信息返回结果：" + jsonStr);
                // 转换结果信息
                ResultInfo resultInfo = HttpUtils
                        .parseResult(KadaiActivity.this, jsonStr, false);
                // A rejected reply, or data that does not parse to a JSON object, leaves the
                // counts at their layout defaults and the product section hidden.
                if (!resultInfo.isOK()) {
                    return;
                }
                JSONObject jsonObject = JsonUtils.toJsonObject(resultInfo.getData());
                if (jsonObject == null) {
                    return;
                }
                // Each missing count falls back to 0, so the views show "0" rather than keeping
                // their layout text.
                int waitExamine = jsonObject.optInt("waitExamine", 0);  // 待审核
                int examined = jsonObject.optInt("examined", 0);  // 已审核
                int settlemented = jsonObject.optInt("settlemented", 0);  // 待结算
                int notPass = jsonObject.optInt("notPass", 0);  // 未通过
                // 配置数据
                uncheckView.setText(String.valueOf(waitExamine));
                checkedView.setText(String.valueOf(examined));
                settleView.setText(String.valueOf(settlemented));
                checkFailView.setText(String.valueOf(notPass));
                // 获取产品列表
                final List<KadaiProduct> products = JsonUtils
                        .toList(jsonObject.optString("products"), KadaiProduct[].class);
                // With no products the counts stay filled but the product section stays hidden.
                if (StringUtils.isEmpty(products)) {  // 产品信息为空
                    return;
                }
                KadaiProductAdapter adapter = new KadaiProductAdapter(KadaiActivity.this, products);
                productRecyclerView.setAdapter(adapter);
                productModelLayout.setVisibility(View.VISIBLE);
                adapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // 跳转到产品详情页面
                        Intent intent = new Intent(KadaiActivity.this, KadaiProductDetailActivity.class);
                        // The product at the tapped position is sent as the "kadaiProduct" extra.
                        // The cast needs each KadaiProduct to be Serializable at runtime,
                        // otherwise it throws ClassCastException.
                        intent.putExtra("kadaiProduct", (Serializable) products.get(position));
                        startActivity(intent);
                    }
                });
            }

        });
    }

    /**
     * 查询进度地址
     */
    private void queryProgressAddress() {
        Map<String, String> map = new HashMap<>();
        map.put("key", "");
        HttpUtils.post(this, "查询进度地址", "https://service.example/merchant/app/public/config/get"
                , map, new StringCallback() {

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // The progress dialog opened here is closed in both onSuccess and onError, so
                // every finished request removes it.
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();
                String jsonStr = response.body();
                LogUtils.info("查询进度地址返回结果：" + jsonStr);
                // 转换结果信息
                ResultInfo resultInfo = HttpUtils.parseResult(KadaiActivity.this, jsonStr, false);
                // A rejected reply or an empty address opens nothing, and the dialog is already
                // closed because dismissProgressDialog ran first.
                if (!resultInfo.isOK()) {
                    return;
                }
                // The data field is used directly as the address string rather than parsed as
                // JSON.
                String value = resultInfo.getData();
                if (StringUtils.isEmpty(value)) {  // 值为空
                    return;
                }
                // 站内浏览
                Bundle bundle = new Bundle();
                bundle.putString("title", "查询进度");
                // The address goes through UserSession.buildUrlWithToken before it opens in the in-app web
                // page titled 查询进度.
                bundle.putString("url", UserSession.buildUrlWithToken(KadaiActivity.this, value));
                // The in-app web page receives its "title" and "url" through this bundle.
                PhoneUtils2.startWebActivity(KadaiActivity.this, bundle);
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
            }

        });
    }

    /**
     * 显示进件说明对话框
     */
    private void showOrderExplainDialog() {
        // Inflated with no parent because the dialog created below hosts the view.
        View view = LayoutInflater.from(this).inflate(R.layout.view_dialog_kadai_order_explain, null);
        LinearLayout bgLayout = view.findViewById(R.id.lLayout_bg);
        final Dialog dialog = DialogFactory.createNoShadowViewDialog(this, view
                , 0, 0);
        // Tapping the background layout is the only dismiss action this method wires up.
        bgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
