/*
 * Shows the outcome of one past assist campaign passed in by VipHelpActivity and lists the friends
 * who helped with it. initData reads the record from the intent extra and sets the result line.
 * loadData then requests that record's friends by id in a single page of up to 1000, showing a
 * loading layout while the request runs.
 */
package com.renvovik.hui313.view.mine.vip;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.VipHelpFriend;
import com.renvovik.hui313.entity.VipHelpRecord;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.view.adapter.VipHelpFriendAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import com.lzy.okgo.request.base.Request;

public class VipHelpDetailActivity extends BaseActivity {

    private TextView txtResult;
    private LinearLayout layoutLoading;
    private RecyclerView recyclerView;

    /**
     * Set in initData from the record extra; loadFriends reads its id, so the record must be set
     * before loadFriends runs.
     */
    private VipHelpRecord record;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_help_detail;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black),
                ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("详情", true);
        txtResult = (TextView) findViewById(R.id.txt_result);
        layoutLoading = (LinearLayout) findViewById(R.id.lLayout_loading);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initData() {
        // Expects the extra to be present; VipHelpActivity puts it there when a list row is
        // tapped.
        record = (VipHelpRecord) getIntent().getSerializableExtra("record");
        // State 1 shows the success text with the reward days; any other state shows the
        // not-reached, expired text.
        if (record.getState() == 1) {
            txtResult.setText("达到助力条件 奖励天数" + record.getRewardDays() + "天");
        } else {
            txtResult.setText("未达到助力条件 已失效");
        }
    }

    @Override
    protected void loadData() {
        loadFriends();
    }

    /**
     * 加载助力好友列表
     */
    private void loadFriends() {
        Map<String, String> params = new HashMap<>();
        // Fetches everything in one page of up to 1000 friends; this screen has no load-more.
        params.put("pageNum", "1");
        params.put("pageSize", "1000");
        params.put("id", record.getId());
        HttpUtils.get(this, "助力好友列表", "https://app.shop.example/merchant/h5/vip/assist/detail", params,
                new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        layoutLoading.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Lets the base callback handle the error first, then hides the loading
                        // layout, as onSuccess also does.
                        super.onError(response);
                        layoutLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        layoutLoading.setVisibility(View.GONE);
                        String result = response.body();
                        LogUtils.debug("助力好友列表返回结果：" + result);
                        ResultInfo resultInfo = HttpUtils.parseResult(VipHelpDetailActivity.this, result, false);
                        if (!resultInfo.isOK()) {
                            return;
                        }
                        JSONObject data = JsonUtils.toJsonObject(resultInfo.getData());
                        if (data == null) {
                            return;
                        }
                        List<VipHelpFriend> datas = JsonUtils.toList(data.optString("list"),
                                VipHelpFriend[].class);
                        // An empty list leaves the RecyclerView without an adapter, so no rows are
                        // drawn.
                        if (StringUtils.isEmpty(datas)) {
                            return;
                        }

                        // A new adapter is set on each successful load, holding the parsed friends
                        // directly.
                        recyclerView.setAdapter(new VipHelpFriendAdapter(VipHelpDetailActivity.this, datas));
                    }
                });
    }
}
