/*
 * Fetches the business-school category list from the server and turns it into a tabbed pager, with
 * one InformationListFragment per category. It registers itself in the shared
 * UserSession.activities list before the layout is set. initView must find the pager and tab strip
 * before loadData starts the request, because the success callback writes into both. If the
 * request or parsing fails, or the category list is empty, the screen keeps only its title bar.
 */
package com.renvovik.hui313.view.information;

import android.view.KeyEvent;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.InformationTitle;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.view.adapter.InformationFragmentPagerAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 商学院
 */
public class InformationActivity extends BaseActivity {

    private TabLayout tabLayout;

    private ViewPager viewPager;

    @Override
    protected void initBeforeContent() {
        // Added to the shared activity list before the content view exists, so the activity is
        // listed even if later setup fails.
        UserSession.activities.add(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_information;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black),
                ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("商学院", false);

        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabLayout);
    }

    @Override
    protected void loadData() {
        loadTitles();
    }

    //请求商学院标题内容
    private void loadTitles() {
        String tag = "商学院标题列表";
        String url = "https://app.merchant-platform.example/merchant/app/public/school/type";

        HttpUtils.get(this, tag, url, null, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                LogUtils.debug(tag + "返回结果：" + result);
                ResultInfo resultInfo = HttpUtils.parseResult(InformationActivity.this, result, false);
                // A non-OK result returns with no message, leaving the pager without an adapter.
                if (!resultInfo.isOK()) return;

                List<InformationTitle> infoTitle = JsonUtils.toList
                        (resultInfo.getData(), InformationTitle[].class);
                // Catches both a null and an empty category list; in either case no tabs are
                // created.
                if (StringUtils.isEmpty(infoTitle)) return;

                List<String> titleList = new ArrayList<>();
                List<InformationListFragment> fragmentList = new ArrayList<>();
                // The two lists are filled in the same pass, so tab label i always matches
                // fragment i; each category's key becomes the fragment's type query parameter.
                for (InformationTitle title : infoTitle) {
                    titleList.add(title.getValue());
                    fragmentList.add(InformationListFragment.newInstance(title.getKey(), title.getValue()));
                }

                viewPager.setAdapter(new InformationFragmentPagerAdapter(getSupportFragmentManager(),
                        fragmentList, titleList));
                // Keeps three pages on each side alive, so moving between nearby tabs does not
                // rebuild fragments and reload their lists.
                viewPager.setOffscreenPageLimit(3);
                // With four or fewer categories the tabs share the width; with five or more the
                // strip scrolls.
                tabLayout.setTabMode(fragmentList.size() <= 4 ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
                // Must run after setAdapter, because the tabs are built from the adapter's page
                // titles.
                tabLayout.setupWithViewPager(viewPager);//将TabLayout和ViewPager关联起来
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling super, so Activity's own key-down handling
        // is bypassed.
        return false;
    }
}
