/*
 * Shows a back button over a tab strip and pager of invite-code categories. loadData posts a
 * request for the category list, and a successful, non-empty reply becomes one tab title plus one
 * InviteCodeListFragment per category, keyed by its id and name. The tabs then get custom views
 * whose text size and marker image show which tab is selected, and a listener updates them as the
 * selection moves. initView must bind the views before initListeners and the response handler use
 * them.
 */
package com.renvovik.hui313.view.home.invite;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.InviteCodeClassify;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.view.adapter.InviteFragmentPagerAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请码 列表 入口
 */
public class InviteCodeActivity extends BaseActivity implements View.OnClickListener {

    // 返回
    private LinearLayout backLayout;

    // 分类
    private TabLayout tabLayout;
    /**
     * Has no adapter until the category request succeeds, so a failed or empty reply leaves both
     * the pager and the tab strip empty.
     */
    private ViewPager viewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_code;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black)
                , ContextCompat.getColor(this, R.color.white), true);
        backLayout = findViewById(R.id.lLayout_back);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabLayout);
    }

    @Override
    protected void initListeners() {
        backLayout.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        loadClassifies();
    }

    @Override
    public void onClick(View v) {
        // Only the back container is registered with this listener, so any other id does nothing.
        switch (v.getId()) {
            case R.id.lLayout_back:
                finish();
                break;
        }
    }

    /**
     * 邀请码分类
     */
    private void loadClassifies() {
        HttpUtils.post(this, "邀请码分类列表", "https://app.service.example/merchant/app/public/invite/pic/type", null, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String responseStr = response.body();
                LogUtils.info("邀请码分类列表返回结果：" + responseStr);
                ResultInfo result = HttpUtils.parseResult(InviteCodeActivity.this, responseStr, false);
                if (!result.isOK()) {
                    return;
                }
                // The data is parsed as an array of categories, and an empty or missing list stops
                // here before any adapter is set.
                List<InviteCodeClassify> classifies = JsonUtils.toList(result.getData(), InviteCodeClassify[].class);
                if (StringUtils.isEmpty(classifies)) {
                    return;
                }
                List<String> pageTitles = new ArrayList<>();
                List<InviteCodeListFragment> fragments = new ArrayList<>();
                // Titles and fragments are added in the same order, so index i of pageTitles
                // matches pager page i and tab i in the loop below.
                for (InviteCodeClassify classify : classifies) {
                    pageTitles.add(classify.getShareName());
                    fragments.add(InviteCodeListFragment.newInstance(classify.getId(), classify.getShareName()));
                }
                viewPager.setAdapter(new InviteFragmentPagerAdapter(getSupportFragmentManager(), fragments, pageTitles));
                // Keeps up to three pages on each side of the current one alive, so moving between
                // nearby categories does not rebuild their fragments.
                viewPager.setOffscreenPageLimit(3);
                // Creates one tab per adapter page, so it must follow setAdapter and come before
                // the loop that swaps in custom tab views.
                tabLayout.setupWithViewPager(viewPager);
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if (tab != null) {
                        View view = getLayoutInflater().inflate(R.layout.view_tab_item_invite_code, null);
                        tab.setCustomView(view);
                        // Tab 0 starts in the selected style because the pager opens on page 0,
                        // and every other tab starts small with its marker hidden.
                        setTabItem(view, pageTitles.get(i), i == 0);
                    }
                }
                tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener<TabLayout.Tab>() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        View view = tab.getCustomView();
                        if (view != null) {
                            // An empty name keeps the text set at creation, so only the size and
                            // marker change on selection.
                            setTabItem(view, "", true);
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        if (tab.getCustomView() != null) {
                            setTabItem(tab.getCustomView(), "", false);
                        }
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
            }
        });
    }

    /**
     * 设置自定义Tab
     */
    private void setTabItem(View tabItemView, String name, boolean selected) {
        TextView textView = tabItemView.findViewById(R.id.txt_tag);
        ImageView imageView = tabItemView.findViewById(R.id.img_tag);
        // Text is only replaced for a non-empty name, which is trimmed first.
        if (!StringUtils.isEmpty(name)) {
            textView.setText(name.trim());
        }
        // Selected means 18sp text with the marker visible. Unselected means 14sp text with the
        // marker INVISIBLE, so it still takes up layout space.
        if (selected) {
            textView.setTextSize(18f);
            imageView.setVisibility(View.VISIBLE);
        } else {
            textView.setTextSize(14f);
            imageView.setVisibility(View.INVISIBLE);
        }
    }
}
