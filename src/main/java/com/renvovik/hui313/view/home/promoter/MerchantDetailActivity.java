/*
 * Shows one merchant's profile and products for a promoter. The account number arrives as the
 * "accountNo" intent extra in initData, and loadData posts it to the merchant detail endpoint. The
 * success callback parses the response into a MerchantDetail and writes the nickname, real name,
 * phone, registration time and product list into views that initView has already looked up.
 * Because the callback writes to those views and the request reads accountNo, initView and
 * initData have to run before the response arrives.
 */
package com.renvovik.hui313.view.home.promoter;

import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.MerchantDetail;
import com.renvovik.hui313.entity.MerchantDetailProduct;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.view.adapter.MerchantDetailProductAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商户详情Activity
 */
public class MerchantDetailActivity extends BaseActivity {

    /**
     * 各组件
     */
    private TextView nickNameText;
    private TextView realNameText;
    private TextView phoneText;
    private TextView registerTimeText;
    private RecyclerView productRecyclerView;

    /**
     * 账户号
     */
    private String accountNo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_merchant_detail;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);

        // 标题
        setTitleBar("商户详情", true);

        // 初始化各组件
        nickNameText = findViewById(R.id.txt_nick_name);
        realNameText = findViewById(R.id.txt_real_name);
        phoneText = findViewById(R.id.txt_phone);
        registerTimeText = findViewById(R.id.txt_register_time);
        productRecyclerView = findViewById(R.id.recyclerview);

        // RecyclerView设置
        productRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off, so this RecyclerView does not dispatch nested scroll
        // events to a scrolling parent.
        productRecyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * If the launching intent carries no "accountNo" extra, accountNo stays null and that null is
     * put into the request map as the value.
     */
    @Override
    protected void initData() {
        // 账户号
        accountNo = getIntent().getStringExtra("accountNo");
    }

    @Override
    protected void loadData() {
        // 获取商户详情
        getMerchantDetail();
    }

    /**
     * 获取商户详情
     */
    private void getMerchantDetail() {
        // 请求参数
        Map<String, String> map = new HashMap<>();
        map.put("accountNo", accountNo);

        // Only onSuccess is overridden, so on a network or HTTP error no view is filled and the
        // screen keeps whatever the layout shows.
        HttpUtils.post(this, "商户详情", "https://app.service.example/merchant/app/spreader/member/get", map, new StringCallback() {

            @Override
            public void onSuccess(Response<String> res) {
                String json = res.body();
                LogUtils.debug("商户详情返回结果：" + json);

                ResultInfo resultInfo = HttpUtils.parseResult(MerchantDetailActivity.this, json, false);
                // When parseResult reports a failed result the callback stops here and every field
                // keeps its layout text.
                if (!resultInfo.isOK()) {
                    return;
                }

                MerchantDetail merchantDetail = JsonUtils.fromJson(resultInfo.getData(), MerchantDetail.class);
                // A null from fromJson ends the callback before any view is written.
                if (merchantDetail == null) {
                    return;
                }

                // 设置各组件的值
                nickNameText.setText(merchantDetail.getNickName());
                realNameText.setText(merchantDetail.getRealName());
                phoneText.setText(merchantDetail.getPhone());
                registerTimeText.setText(merchantDetail.getCreateTime());

                List<MerchantDetailProduct> productList = merchantDetail.getList();
                // An adapter is attached only when the list is non-empty. Otherwise the
                // RecyclerView has no adapter and shows no rows.
                if (!StringUtils.isEmpty(productList)) {
                    // 设置商品展示RV的适配器
                    MerchantDetailProductAdapter productAdapter = new MerchantDetailProductAdapter(MerchantDetailActivity.this, productList);
                    productRecyclerView.setAdapter(productAdapter);
                }
            }

        });
    }

}
