/*
 * Fetches the VIP terminal rates in one unpaged request when the screen loads, and shows them in a
 * plain RecyclerView. loadData calls loadRates, whose callback shows the loading layout on start,
 * reads the response data as an array of VipTerminalRate and sets an adapter only when the array
 * has entries. onFinish hides the loading layout, so it does not stay on screen when the result
 * fails or is empty.
 */
package com.renvovik.hui313.view.mine.vip;

import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.VipTerminalRate;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.view.adapter.VipTerminalRateAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.List;
import com.lzy.okgo.request.base.Request;

public class VipTerminalRateListActivity extends BaseActivity {
    private LinearLayout loadingLayout;

    private RecyclerView recyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_terminal_rate_list;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("终端费率", true);

        loadingLayout = (LinearLayout) findViewById(R.id.lLayout_loading);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void loadData() {
        loadRates();
    }

    /**
     * 加载终端费率列表
     */
    private void loadRates() {
        // No query parameters are sent, and there is no paging or refresh, so the list is loaded
        // once per screen.
        HttpUtils.request(this, "vip终端费率列表", "https://app.merchant-service.example/merchant/app/vip/ratio", null, new StringCallback() {
            // 请求开始
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                loadingLayout.setVisibility(View.VISIBLE);
            }

            // 请求成功
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                LogUtils.debug("vip终端费率列表返回结果：" + result);
                ResultInfo resultInfo = HttpUtils.parseResult(VipTerminalRateListActivity.this, result, false);
                // On a failed result no adapter is set and the list stays blank; onFinish still
                // hides the loading layout.
                if (!resultInfo.isOK()) {
                    return;
                }
                // Here the data field is itself the JSON array of rates, not an object that wraps
                // a list.
                List<VipTerminalRate> objects = JsonUtils.toList(resultInfo.getData(), VipTerminalRate[].class);
                // The adapter is set only when at least one rate comes back; the loading layout
                // is also hidden when the request finishes.
                if (!StringUtils.isEmpty(objects)) {
                    loadingLayout.setVisibility(View.GONE);
                    recyclerView.setAdapter(new VipTerminalRateAdapter(VipTerminalRateListActivity.this, objects));
                }
            }

            // 请求结束
            @Override
            public void onFinish() {
                // OkGo calls this after onSuccess or onError, so the loading layout is hidden
                // whatever the outcome.
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }
}
