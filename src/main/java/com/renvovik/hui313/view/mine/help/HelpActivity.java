/*
 * Runs a help-center screen that links to the question-asking and issue-list screens and shows a
 * list of popular questions loaded from the server. initView finds the section layouts and sets up
 * the list, and initListeners attaches click handling to those layouts, so it must run after
 * initView or the fields are still null. onClick chooses a target screen by view id, and
 * openIssueList forwards a title and an int type. initData calls requestIssues, whose callback
 * fills issues and installs an adapter whose item clicks open a detail screen.
 */
package com.renvovik.hui313.view.mine.help;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.HelpIssue;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.view.adapter.HelpIssueAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HelpActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout serveLayout;
    /** 提交问题 */
    private LinearLayout askLayout;
    /** 终端业务 */
    private LinearLayout paymentLayout;
    /** 其它业务 */
    private LinearLayout kadaiLayout;
    /** 常见问题 */
    private LinearLayout commonLayout;
    /** 热门帮助 */
    private RecyclerView recyclerView;
    /**
     * Holds the popular questions from the last successful response; the adapter and the item
     * click handler both use this same list, so an adapter position is also an index into it.
     */
    private List<HelpIssue> issues;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("帮助中心", true);
        serveLayout = (LinearLayout) findViewById(R.id.lLayout_serve);
        askLayout = (LinearLayout) findViewById(R.id.lLayout_ask);
        paymentLayout = (LinearLayout) findViewById(R.id.lLayout_payment);
        kadaiLayout = (LinearLayout) findViewById(R.id.lLayout_kadai);
        commonLayout = (LinearLayout) findViewById(R.id.lLayout_common);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_issue);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Turns off the list's own nested scrolling so it does not scroll separately inside a
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    protected void initListeners() {
        serveLayout.setOnClickListener(this);
        askLayout.setOnClickListener(this);
        paymentLayout.setOnClickListener(this);
        kadaiLayout.setOnClickListener(this);
        commonLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        requestIssues();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lLayout_ask: {
                startActivity(new Intent(HelpActivity.this, HelpAskActivity.class));
                break;
            }
            case R.id.lLayout_payment: {
                openIssueList("终端业务问题", 1);
                break;
            }
            case R.id.lLayout_kadai: {
                openIssueList("其它业务问题", 2);
                break;
            }
            case R.id.lLayout_common: {
                openIssueList("常见问题", -1);
                break;
            }
        }
    }

    /**
     * Sends the title and type as Intent extras, for example the terminal section passes type 1,
     * the other-business section 2, and the common section -1.
     */
    private void openIssueList(String title, int type) {
        Intent intent = new Intent(HelpActivity.this, HelpIssueListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * 请求热门帮助
     */
    private void requestIssues() {
        // Asks for popular questions only (isHot=1), first page, up to 13 items; every parameter
        // is sent as a string.
        Map<String, String> map = new HashMap<>();
        map.put("isHot", "1");
        map.put("pageNum", "1");
        map.put("pageSize", "13");
        HttpUtils.request(this, "问题列表", "https://app.example/merchant/app/fqa/question/list", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String resultJson = response.body();
                LogUtils.debug("问题列表返回结果：" + resultJson);
                // If the parsed result is not OK, the method returns before an adapter is set, so
                // the list area stays blank.
                ResultInfo resultInfo = HttpUtils.parseResult(HelpActivity.this, resultJson, false);
                if (!resultInfo.isOK()) return;

                JSONObject jsonObject = JsonUtils.toJsonObject(resultInfo.getData());
                // A data payload that does not parse as a JSON object also stops here with the
                // list unchanged.
                if (jsonObject == null) return;
                // optString yields an empty string when "list" is absent, which leads to the
                // emptiness check below.
                String listJson = jsonObject.optString("list");
                issues = JsonUtils.toList(listJson, HelpIssue[].class);
                // A null or empty question list also returns without setting an adapter.
                if (StringUtils.isEmpty(issues)) return;

                HelpIssueAdapter adapter = new HelpIssueAdapter(HelpActivity.this, issues);
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Reads the clicked entry from the issues field, which is the list the
                        // adapter was built with, and passes its question id and name to the
                        // detail screen.
                        HelpIssue helpIssue = issues.get(position);
                        Intent intent = new Intent(HelpActivity.this, HelpIssueDetailActivity.class);
                        intent.putExtra("id", helpIssue.getQuestionId());
                        intent.putExtra("ques", helpIssue.getQuestionName());
                        startActivity(intent);
                    }
                });
            }
        });
    }

}
