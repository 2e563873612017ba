/*
 * Shows a three-page swipeable intro, each page a GuideFragment, and ends it when any page calls
 * back. On that callback the first-run flag for the current app version is saved, then the user
 * goes to the main tabs if logged in or to login otherwise, and the guide finishes.
 */
package com.renvovik.hui313.view;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.renvovik.hui313.R;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.SpUtils;
import com.renvovik.hui313.utils.StatusBarUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.view.adapter.FragmentTabAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.view.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动引导页（3页），最后一页点击“立即开启”进入登录页或主页面
 */
public class GuideActivity extends BaseActivity {

    private ViewPager viewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initView() {
        StatusBarUtils.initStatusBar(this);
        viewPager = findViewById(R.id.viewpager);
    }

    @Override
    protected void initData() {
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            GuideFragment fragment = GuideFragment.newInstance(i);
            // Every page gets the same listener and the page index passed back is not used, so any
            // page's open action ends the guide.
            fragment.setOnOpenListener(new GuideFragment.OpenListener() {
                @Override
                public void onOpen(int index) {
                    openApp();
                }
            });
            fragments.add(fragment);
        }
        viewPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), fragments));
        // With a limit of 2 pages on each side and only 3 pages, all guide fragments stay created
        // while swiping.
        viewPager.setOffscreenPageLimit(2);
    }

    private void openApp() {
        // The key includes the version name, so the flag is stored separately for each app
        // version.
        SpUtils.put(this, "has_show_guide_" + NetworkUtils.getVersionName(this), true);
        if (UserSession.isLoggedIn(this)) {
            startActivity(new Intent(this, MainTabActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }
}
