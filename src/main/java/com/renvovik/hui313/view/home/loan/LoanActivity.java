/*
 * Shows the card-loan home screen. On load, one GET fetches the order counts and the product list.
 * It fills three count labels and then reveals the product section with a clickable list. Clicks
 * go to the order list, the product list, an explanation dialog, or a progress web page whose
 * address is fetched on demand and opened with the session token added. The views found in
 * initView are used by both the click listeners and the network callbacks, so initView must have
 * run before either.
 */
package com.renvovik.hui313.view.home.loan;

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
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.PhoneUtils2;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.view.adapter.LoanProductAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.view.home.kadai.KadaiOrderListActivity;
import com.renvovik.hui313.widget.dialog.DialogFactory;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 卡贷主页
 */
public class LoanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The three count labels are written only by the success path of loadLoanIndex; until it
     * succeeds they keep whatever text the layout gives them.
     */
    private TextView orderTxt,                  // 卡贷订单
            uncheckedTxt,                       // 待审核
            checkedTxt,                         // 已审核
            settleTxt,                          // 已结算
            queryProgressTxt;                   // 查询进度
    /**
     * loadingLayout wraps the product list section; it starts hidden and is made visible only when
     * the index response carries products that StringUtils.isEmpty does not report as empty.
     */
    private LinearLayout explainLayout,          // 订单说明
            productLayout,                     // 产品列表
            loadingLayout;                      // 产品模块，有产品时显示
    private RecyclerView productRecycler;       // 代办产品

    @Override
    protected int getLayoutId() {
        return R.layout.activity_loan;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("拓展业务", true);

        loadingLayout = findViewById(R.id.lLayout_kadai_product_model);
        // Hidden up front so that a failed fetch, or one with no products, leaves no blank product
        // block on screen.
        loadingLayout.setVisibility(View.GONE);

        orderTxt = findViewById(R.id.txt_kadai_order);

        uncheckedTxt = findViewById(R.id.txt_kadai_order_uncheck);
        checkedTxt = findViewById(R.id.txt_kadai_order_checked);
        settleTxt = findViewById(R.id.txt_kadai_order_settle);

        explainLayout = findViewById(R.id.lLayout_kadai_order_explain);

        productLayout = findViewById(R.id.lLayout_kadai_product);
        queryProgressTxt = findViewById(R.id.txt_kadai_query_pro);
        // setFlags replaces all of the paint's current flags with underline plus anti-aliasing,
        // which draws the progress label underlined like a link.
        queryProgressTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        productRecycler = findViewById(R.id.recyclerview_product);
        productRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The recycler is set not to take part in nested scrolling with its parent.
        productRecycler.setNestedScrollingEnabled(false);
    }

    @Override
    protected void initListeners() {
        // Only these four views get click handling, and each one needs a matching case in onClick.
        orderTxt.setOnClickListener(this);
        explainLayout.setOnClickListener(this);
        productLayout.setOnClickListener(this);
        queryProgressTxt.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        loadLoanIndex();
    }

    @Override
    public void onClick(View v) {
        // Any id without a case skips the whole switch and nothing happens.
        switch (v.getId()) {
            // 订单说明
            case R.id.lLayout_kadai_order_explain: {
                showOrderExplainDialog();
                break;
            }
            // 代办产品
            case R.id.lLayout_kadai_product: {
                startActivity(new Intent(this, LoanProductListActivity.class));
                break;
            }
            // 卡贷订单
            case R.id.txt_kadai_order: {
                Intent intent = new Intent(this, KadaiOrderListActivity.class);
                // Sends the same productType value, 1, that loadLoanIndex sends with its request.
                intent.putExtra("productType", 1);
                startActivity(intent);
                break;
            }
            // 查询进度
            case R.id.txt_kadai_query_pro: {
                openProgressUrl();
                break;
            }
        }
    }

    /**
     * 获取卡贷页信息
     */
    private void loadLoanIndex() {
        // The single parameter productType=1 is sent with the index request, whose response holds
        // both the counts and the products.
        Map<String, String> params = new HashMap<>();
        params.put("productType", "1");
        HttpUtils.get(this, "卡贷订单信息", "https://app.merchant.example/merchant/app/loan/index", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                LogUtils.debug("卡贷订单信息返回结果：" + body);

                ResultInfo resultInfo = HttpUtils.parseResult(LoanActivity.this, body, false);
                // A non-OK result returns silently and leaves the counts and the hidden product
                // section untouched; this callback has no onError override.
                if (!resultInfo.isOK()) {
                    return;
                }
                JSONObject jsonObject = JsonUtils.toJsonObject(resultInfo.getData());
                if (jsonObject == null) {
                    return;
                }
                // Missing count fields default to 0, so a response that carries only products
                // still shows 0, 0 and 0.
                int waitExamine = jsonObject.optInt("waitExamine", 0);
                int examined = jsonObject.optInt("examined", 0);
                int settlemented = jsonObject.optInt("settlemented", 0);
                uncheckedTxt.setText(String.valueOf(waitExamine));
                checkedTxt.setText(String.valueOf(examined));
                settleTxt.setText(String.valueOf(settlemented));

                String productsStr = jsonObject.optString("products");
                // The products field is read as a JSON array string and mapped to KadaiProduct
                // objects through the array class.
                List<KadaiProduct> products = JsonUtils.toList(productsStr, KadaiProduct[].class);
                if (!StringUtils.isEmpty(products)) {
                    LoanProductAdapter adapter = new LoanProductAdapter(LoanActivity.this, products);
                    productRecycler.setAdapter(adapter);
                    loadingLayout.setVisibility(View.VISIBLE);

                    // The listener captures this same products list, so position indexes the list
                    // the adapter was built from; each successful load builds a new adapter and
                    // listener pair.
                    adapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {
                            Intent intent = new Intent(LoanActivity.this, LoanProductDetailActivity.class);
                            // LoanProductDetailActivity reads the id back under the same productId
                            // key.
                            intent.putExtra("productId", products.get(position).getId());
                            startActivity(intent);
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取进度查询网址
     */
    private void openProgressUrl() {
        Map<String, String> params = new HashMap<>();
        params.put("key", "");
        // A progress dialog covers the wait; onSuccess and onError both dismiss it, so it does not
        // stay up after either outcome.
        HttpUtils.get(this, "查询进度地址", "https://app.merchant.example/merchant/app/public/config/get", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();
                String body = response.body();
                LogUtils.info("查询进度地址返回结果：" + body);

                ResultInfo result = HttpUtils.parseResult(LoanActivity.this, body, false);
                if (!result.isOK()) {
                    return;
                }
                // The data field is used directly as the page address; a non-OK result or an empty
                // address ends the flow with no message.
                String url = result.getData();
                if (StringUtils.isEmpty(url)) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("title", "查询进度");
                // UserSession.buildUrlWithToken builds the address with the session token before
                // the web screen opens.
                bundle.putString("url", UserSession.buildUrlWithToken(LoanActivity.this, url));
                PhoneUtils2.startWebActivity(LoanActivity.this, bundle);
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * 卡贷订单说明弹窗
     */
    private void showOrderExplainDialog() {
        // The view is inflated with a null parent, so the root layout parameters from the XML are
        // not applied at inflation time.
        View view = LayoutInflater.from(this).inflate(R.layout.view_dialog_loan_order_explain, null);
        LinearLayout bgLayout = view.findViewById(R.id.lLayout_bg);
        Dialog dialog = DialogFactory.createNoShadowViewDialog(this, view, 0, 0);
        // Tapping the background layout is the way this code provides to close the dialog.
        bgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
