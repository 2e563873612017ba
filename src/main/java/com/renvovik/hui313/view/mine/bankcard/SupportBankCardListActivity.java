/*
 * Shows the banks the merchant service supports as a vertical list. loadData makes a single GET
 * request, and a loading layout is visible while it is in flight. The returned data array is
 * parsed into BankSupport items, which are handed to a BankSupportAdapter.
 */
package com.renvovik.hui313.view.mine.bankcard;

import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.BankSupport;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.view.adapter.BankSupportAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.List;
import com.lzy.okgo.request.base.Request;

public class SupportBankCardListActivity extends BaseActivity {
    private LinearLayout loadingLayout;
    private RecyclerView recyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_list_trans_status_bar_nomore_deep_white_bg;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("支持银行", true);
        loadingLayout = (LinearLayout) findViewById(R.id.lLayout_loading);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void loadData() {
        fetchSupportBanks();
    }

    /**
     * 获取支持的银行列表
     */
    private void fetchSupportBanks() {
        HttpUtils.get(this, "支持银行列表", "https://service.example/merchant/app/personal/bank/list", null, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // The loading layout is hidden again in both onSuccess and onError, so it never
                // stays visible after the request ends.
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Response<String> response) {
                loadingLayout.setVisibility(View.GONE);
                String body = response.body();
                LogUtils.info("支持银行列表返回结果：" + body);
                ResultInfo resultInfo = HttpUtils.parseResult(SupportBankCardListActivity.this, body, false);
                // A non-OK result or an empty list simply returns, leaving the RecyclerView with
                // no adapter and nothing shown.
                if (!resultInfo.isOK()) {
                    return;
                }
                // Here data is expected to be a JSON array of banks, unlike the card list
                // endpoint, which wraps its list in an object.
                List<BankSupport> list = JsonUtils.toList(resultInfo.getData(), BankSupport[].class);
                if (StringUtils.isEmpty(list)) {
                    return;
                }
                recyclerView.setAdapter(new BankSupportAdapter(SupportBankCardListActivity.this, list));
            }

            @Override
            public void onError(Response<String> response) {
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }
}
