/*
 * Hosts four tab pages as embedded activities in one window, started through the
 * LocalActivityManager under the ids in TAB_IDS. showTab puts the chosen page's decor view into
 * the content frame and recolors the tab labels. Intents at creation and later through onNewIntent
 * go through handleIntent, which rebuilds every tab after logout, returns to the first tab, opens
 * a web page from a push, or redisplays the current tab. A local broadcast receiver, registered in
 * onCreate and removed in onDestroy, writes today's commission into the third tab's label.
 */
package com.renvovik.hui313.view;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvovik.hui313.R;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.utils.PhoneUtils2;
import com.renvovik.hui313.utils.SpUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.view.home.HomeActivity;
import com.renvovik.hui313.view.information.InformationActivity;
import com.renvovik.hui313.view.mine.MineActivity;
import com.renvovik.hui313.view.profit.ProfitActivity;
import com.renvovik.hui313.view.profit.ProfitEmployeeActivity;

import org.json.JSONObject;

/**
 * 主页面：底部四个标签（首页、商学院、收益、我的），每个标签是一个内嵌的 Activity
 */
public class MainTabActivity extends ActivityGroup implements View.OnClickListener {

    /**
     * The array position is also the tab index used by tabViews and showTab, so the order must
     * match the four tab labels.
     */
    private static final String[] TAB_IDS = {"home", "information", "profit", "mine"};

    private FrameLayout contentLayout;
    private TextView[] tabViews;

    /**
     * -1 until the first showTab; every creation path calls showTab before handleIntent's default
     * branch can read it.
     */
    private int currentTab = -1;
    /**
     * Cleared by the logout intent so that the next onResume with a logged-in user binds the push
     * aliases again.
     */
    private boolean pushAliasBound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        contentLayout = findViewById(R.id.fLayout_content);
        tabViews = new TextView[]{findViewById(R.id.txt_tab_home), findViewById(R.id.txt_tab_information),
                findViewById(R.id.txt_tab_profit), findViewById(R.id.txt_tab_mine)};
        for (TextView tabView : tabViews) {
            tabView.setOnClickListener(this);
        }

        SpUtils.put(this, "app_has_started", true);
        UserSession.activities.add(this);
        // The action string must match the sender's spelling exactly; the receiver handles only
        // messages with type 0.
        LocalBroadcastManager.getInstance(this).registerReceiver(mainTabReceiver, new IntentFilter("MainTabAcivityReceiver"));

        // intentType 0 (after logout) shows the home tab itself: created once, not created and then recreated
        if (getIntent().getIntExtra("intentType", -1) != 0) {
            showTab(0);
        }
        handleIntent(getIntent());
    }

    /**
     * 登录后（启动时已登录，或在标签页之上登录后回到这里）绑定推送别名，每次登录一次；退出登录时已解除
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before the binding calls, so later resumes of this screen do not bind
        // again.
        if (!pushAliasBound && UserSession.isLoggedIn(this)) {
            pushAliasBound = true;
            UserSession.setJpushAlias(this, true);
            UserSession.setMiAlias(this);
            UserSession.setVivoAlias(this);
            UserSession.bindHuaweiPushToken(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * intentType：0 退出登录后，1 推送或外部链接，2 回到首页
     */
    private void handleIntent(Intent intent) {
        int intentType = intent.getIntExtra("intentType", -1);
        LogUtils.debug("MainTabActivity intentType:" + intentType);
        switch (intentType) {
            case 0:
                // 退出登录后：各标签页重新创建，按未登录显示；收益标签去掉上个账号的今日收益；下次登录再绑定推送别名
                pushAliasBound = false;
                for (String id : TAB_IDS) {
                    // Passing true finishes each embedded activity, so the next showTab creates
                    // fresh pages that read the logged-out state.
                    getLocalActivityManager().destroyActivity(id, true);
                }
                tabViews[2].setText(R.string.w_txt_tab_profit);
                showTab(0);
                break;
            case 2:
                showTab(0);
                break;
            case 1:
                openNotice(intent.getStringExtra("noticeTitle"), intent.getStringExtra("noticeContent"),
                        intent.getStringExtra("noticeExtra"));
                break;
            default:
                // 登录后再次进入：当前标签重新显示（收益标签按当前用户是否员工选择页面）
                showTab(currentTab);
                break;
        }
    }

    /**
     * 推送/外部链接：skipUrl 不为空时打开网页
     */
    private void openNotice(String noticeTitle, String noticeContent, String noticeExtra) {
        LogUtils.debug("通知标题：" + noticeTitle + "，内容：" + noticeContent + "，附加：" + noticeExtra);
        JSONObject extra = JsonUtils.toJsonObject(noticeExtra);
        // Missing or unparseable extra JSON ends here with no page opened; optString gives an
        // empty string for a missing skipUrl, which also stops.
        if (extra == null) {
            return;
        }
        String skipUrl = extra.optString("skipUrl");
        if (StringUtils.isEmpty(skipUrl)) {
            return;
        }
        Bundle bundle = new Bundle();
        // A notice without a title uses its content as the page title.
        bundle.putString("title", StringUtils.isEmpty(noticeTitle) ? noticeContent : noticeTitle);
        bundle.putString("url", skipUrl);
        PhoneUtils2.startWebActivity(this, bundle);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabViews.length; i++) {
            // Tabs are matched by view identity, and the array position becomes the tab index.
            if (tabViews[i] == v) {
                showTab(i);
                return;
            }
        }
    }

    private void showTab(int index) {
        Class<?> tabClass;
        switch (index) {
            case 1:
                tabClass = InformationActivity.class;
                break;
            case 2:
                // Both profit pages share the id profit, so when the user type changes the page
                // held under that id is swapped rather than both being kept.
                tabClass = UserSession.isEmployee(this) ? ProfitEmployeeActivity.class : ProfitActivity.class;
                break;
            case 3:
                tabClass = MineActivity.class;
                break;
            // Index 0 lands here, so home is the default page.
            default:
                tabClass = HomeActivity.class;
                break;
        }
        // The manager returns the page already running under this id when the intent matches, so
        // switching tabs keeps each page's state.
        View tabView = getLocalActivityManager().startActivity(TAB_IDS[index], new Intent(this, tabClass)).getDecorView();
        // The content frame holds one page at a time: a page already shown is left in place,
        // otherwise the frame is cleared and the decor view is detached from any old parent first,
        // since a view with a parent cannot be added again.
        if (tabView.getParent() != contentLayout) {
            contentLayout.removeAllViews();
            if (tabView.getParent() != null) {
                ((ViewGroup) tabView.getParent()).removeView(tabView);
            }
            contentLayout.addView(tabView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        tabView.setVisibility(View.VISIBLE);
        tabView.requestFocus();

        currentTab = index;
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setTextColor(ContextCompat.getColor(this,
                    i == index ? R.color.common_theme_red : R.color.common_text_gray));
        }
    }

    /**
     * 收益页发来的今日收益，显示在收益标签上
     */
    private BroadcastReceiver mainTabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("type", -1) != 0) {
                return;
            }
            double todayCommission = intent.getDoubleExtra("todayCommission", 0);
            String label = getString(R.string.w_txt_tab_profit);
            // A zero or negative amount leaves just the plain label, so sending 0 resets it; a
            // positive amount adds a second line starting with a plus sign.
            if (todayCommission > 0) {
                label += "\n+" + NumberUtils.format(todayCommission, 2);
            }
            tabViews[2].setText(label);
        }
    };

    /**
     * 标签页不处理返回键（onKeyDown 返回 false），由主页面关闭
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the whole tab screen at once, whatever tab is showing.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mainTabReceiver);
        SpUtils.put(this, "app_has_started", false);
        super.onDestroy();
    }
}
