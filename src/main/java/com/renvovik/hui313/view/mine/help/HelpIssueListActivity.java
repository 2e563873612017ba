/*
 * Shows a list of help questions fetched from the server and opens a question's detail page on
 * tap. The caller passes a title and a question type in the intent. initData reads them, and
 * loadData then posts one request whose parameters depend on that type. On a usable reply, the
 * parsed list is kept in issueList and handed to a HelpIssueAdapter, whose click listener indexes
 * back into the same list to build the detail intent. When the reply's data or list cannot be
 * used, the retry layout is shown instead.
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
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.HttpUtils;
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

/**
 *<p>描述：问题列表页面</p>
 */
public class HelpIssueListActivity extends BaseActivity {

    /**
     * Made visible when the reply has no parsable data object or an empty list; a reply that fails
     * isOK leaves it as it was.
     */
    private LinearLayout loadingRetryLayout;

    private RecyclerView issueRecyclerView;



    /**
     * Question type from the intent; -1, the default when the extra is missing, means hot
     * questions.
     */
    private int type;
    /**
     * Filled only by a successful reply; the item click listener reads it by adapter position, so
     * it must stay the same list the adapter was built from.
     */
    private List<HelpIssue> issueList;



    @Override
    protected int getLayoutId() {
        return R.layout.activity_help_issue_list;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);

        loadingRetryLayout = (LinearLayout) findViewById(R.id.lLayout_loading_retry);

        issueRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_issue);
        issueRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        issueRecyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    protected void initData() {
        String title = getIntent().getStringExtra("title");
        type = getIntent().getIntExtra("type",-1);

        setTitleBar(title,true);
    }

    @Override
    protected void loadData() {
        loadIssues();
    }

    // 获取问题列表（type为-1时获取热门问题）
    private void loadIssues() {
        Map<String,String> params = new HashMap<>();
        // Example: type -1 sends isHot=1 with no questionType, while type 3 sends isHot=0 and
        // questionType=3.
        if(type == -1) {
            params.put("isHot", "1");
        } else {
            params.put("isHot", "0");
            params.put("questionType", String.valueOf(type));
        }

        // One page of up to 10000 rows, so the whole list arrives in a single request and no
        // paging is done here.
        params.put("pageNum", "1");
        params.put("pageSize", "10000");

        HttpUtils.request(this,"问题列表","https://app.merchant-service.example/merchant/app/fqa/question/list",params,new StringCallback(){
            @Override
            public void onSuccess(Response<String> loginResponse) {
                String loginResultData = loginResponse.body();

                LogUtils.debug("问题列表返回结果："+loginResultData);

                ResultInfo resultInfo = HttpUtils.parseResult(HelpIssueListActivity.this,loginResultData,false);

                // A failed result returns without touching any view, so neither the list nor the
                // retry layout changes.
                if(!resultInfo.isOK()){
                    return;
                }

                //服务器请求成功后取出data字段对象
                String dataJson = resultInfo.getData();
                JSONObject dataObject = JsonUtils.toJsonObject(dataJson);
                if(dataObject == null){
                    loadingRetryLayout.setVisibility(View.VISIBLE);
                    return;
                }

                //获取data中的list数据
                String listJson = dataObject.optString("list");
                issueList = JsonUtils.toList(listJson,HelpIssue[].class);

                if(StringUtils.isEmpty(issueList)){
                    loadingRetryLayout.setVisibility(View.VISIBLE);
                    return;
                }

                HelpIssueAdapter issueAdapter = new HelpIssueAdapter(HelpIssueListActivity.this,issueList);

                issueRecyclerView.setAdapter(issueAdapter);

                issueAdapter.setOnItemClickListener(new OnRecyclerItemClickListener(){
                    @Override
                    public void onItemClick(View v, int position) {

                        // The position indexes issueList directly, which holds because the adapter
                        // was given this same list.
                        HelpIssue currentIssue = issueList.get(position);

                        Intent intent = new Intent(HelpIssueListActivity.this,HelpIssueDetailActivity.class);
                        // The detail page is sent the question id and name under the keys id and
                        // ques.
                        intent.putExtra("id",currentIssue.getQuestionId());
                        intent.putExtra("ques",currentIssue.getQuestionName());
                        startActivity(intent);
                    }
                });
            }
        });
    }

}
