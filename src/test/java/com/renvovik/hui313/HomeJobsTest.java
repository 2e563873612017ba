/*
 * Robolectric tests of the home tab, its banners and popups, the headline list, the novice guide,
 * the notification prompt, mobile collection, the article school and the common web page. Each
 * test edits BackendServer's state first, signs in or only agrees the privacy policy, then
 * launches MainTabActivity through startTabs, which stores the host in the tabs field. Tests then
 * check the screens, the intents the app starts and the requests BackendServer recorded. Any
 * server edit meant to shape the first load has to come before startTabs, because the home screen
 * reads the server as it starts.
 */
package com.renvovik.hui313;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jcodecraeer.xrecyclerview.XRecyclerViewGif;
import com.renvovik.hui313.backend.BackendServer;
import com.renvovik.hui313.utils.SpUtils;
import com.renvovik.hui313.view.CommonWebActivity;
import com.renvovik.hui313.view.MainTabActivity;
import com.renvovik.hui313.view.adapter.HeadlineAdapter;
import com.renvovik.hui313.view.adapter.InformationAdapter;
import com.renvovik.hui313.view.information.InformationActivity;
import com.google.android.material.tabs.TabLayout;
import com.renvovik.hui313.view.home.HeadlineListActivity;
import com.renvovik.hui313.view.home.HomeActivity;
import com.renvovik.hui313.view.home.HomeMerchantModuleView;
import com.renvovik.hui313.view.home.HomePromoterModuleView;
import com.renvovik.hui313.view.home.NoviceGuideActivity;
import com.renvovik.hui313.view.profit.ProfitNewWebActivity;
import com.renvovik.hui313.view.profit.ProfitWebActivity;
import com.renvovik.hui313.widget.GifRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * Builds on AppTest, which provides app, MERCHANT, PROMOTER, loginAs, waitFor, touch, dialogWith,
 * dialogWhere and withText; the helpers here only add queries over the app's views and
 * BackendServer's recorded requests.
 */
public class HomeJobsTest extends AppTest {

    /**
     * The tab host of the current test; it stays null until startTabs runs. j19 later hands a
     * result to it and j89 switches its tab.
     */
    private MainTabActivity tabs;

    /** Logs in as the login screen leaves it: the token and the user it stored; the privacy policy agreed. */
    private void signIn(String phone) {
        loginAs(phone);
        // Logged-out tests set only this flag and skip loginAs, so no token or user is stored.
        SpUtils.put(app, "has_agree_privacy_policy", true);
    }

    /**
     * The host is built through setup, so it is created, started and resumed. Its embedded tab
     * activities are reached through the ActivityGroup's LocalActivityManager, and right after
     * launch the current one is the home screen, as j13 asserts.
     */
    private Activity startTabs() {
        tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        return ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
    }

    /**
     * A missing id makes findViewById return null, and getText then throws a NullPointerException
     * rather than returning an empty string.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The match is on the path's end, so callers pass only a path tail. Tests take the count
     * before an action and compare it after: for example, 1 advert load before a pull gives a
     * target of more than 1.
     */
    private static int requestCount(String pathSuffix) {
        int count = 0;
        for (JsonObject request : BackendServer.requests()) {
            if (request.get("path").getAsString().endsWith(pathSuffix)) {
                count++;
            }
        }
        return count;
    }

    /** The next activity the app starts of the given class (others started on the way are skipped). */
    private Intent started(Class<?> cls) {
        // A one-element array, because the lambda cannot assign a local variable. Each intent that
        // doesn't match, including one with no component, is taken off Robolectric's
        // started-activity queue and dropped, so a later call won't see it.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void removeAdverts(int position) {
        // Rebuilds the adverts array, keeping every entry whose advertPosition differs. For
        // example, removeAdverts(2) drops the position-2 entries. The tests that wait for the
        // novice guide or the notification prompt remove position 2 before they start.
        BackendServer.edit(data -> {
            JsonArray kept = new JsonArray();
            for (int i = 0; i < data.getAsJsonArray("adverts").size(); i++) {
                JsonObject advert = data.getAsJsonArray("adverts").get(i).getAsJsonObject();
                if (advert.get("advertPosition").getAsInt() != position) {
                    kept.add(advert);
                }
            }
            data.add("adverts", kept);
        });
    }

    /**
     * Unlike lastParams, this returns the params of the earliest matching request, as a
     * JsonObject. It returns null when no request matches.
     */
    private static JsonObject firstParams(String pathSuffix) {
        for (JsonObject request : BackendServer.requests()) {
            if (request.get("path").getAsString().endsWith(pathSuffix)) {
                return request.getAsJsonObject("params");
            }
        }
        return null;
    }

    private static boolean hasModule(Activity home, Class<?> cls) {
        ViewGroup modules = home.findViewById(R.id.lLayout_module);
        // The check needs exactly one child, so while a swap leaves an old module next to a new
        // one it is still false.
        return modules.getChildCount() == 1 && cls.isInstance(modules.getChildAt(0));
    }

    private static String firstHeadline(Activity home) {
        ViewGroup banner = home.findViewById(R.id.verticalBannerView);
        // An empty banner gives an empty string, so callers can test isEmpty instead of checking
        // for null.
        return banner.getChildCount() == 0 ? "" : text(banner.getChildAt(0), R.id.txt_msg);
    }

    // ---------------------------------------------------------------- J13

    @Test
    public void j13_homeDashboardShowsStandInDataAndPullRefreshReloads() {
        signIn(MERCHANT);
        Activity home = startTabs();
        assertTrue(home instanceof HomeActivity);
        // The assertions below read every one of these views, so the test first waits until all of
        // them are filled. That includes the merchant module and a banner adapter.
        waitFor(() -> home.findViewById(R.id.rLayout_top_notice).getVisibility() == View.VISIBLE
                && home.findViewById(R.id.txt_point_count).getVisibility() == View.VISIBLE
                && home.findViewById(R.id.txt_msg_count).getVisibility() == View.VISIBLE
                && home.findViewById(R.id.txt_invite_friend_count).getVisibility() == View.VISIBLE
                && !firstHeadline(home).isEmpty()
                && ((ViewPager) home.findViewById(R.id.viewpager_banner_loop)).getAdapter() != null
                && hasModule(home, HomeMerchantModuleView.class));
        // Where a value comes from the server's data, the expected text is read from
        // BackendServer.state() instead of being fixed in the test.
        JsonObject data = BackendServer.state();
        assertEquals(data.getAsJsonObject("systemNotice").get("content").getAsString(), text(home, R.id.txt_top_notice));
        assertEquals("1200", text(home, R.id.txt_point_count));
        assertEquals("+2", text(home, R.id.txt_invite_friend_count));
        // Counts the messages whose read flag is 0. For example, flags 0, 1, 0 make the badge read
        // "2".
        int unread = 0;
        for (int i = 0; i < BackendServer.user(MERCHANT).getAsJsonArray("messages").size(); i++) {
            unread += BackendServer.user(MERCHANT).getAsJsonArray("messages").get(i).getAsJsonObject().get("read").getAsInt() == 0 ? 1 : 0;
        }
        assertEquals(String.valueOf(unread), text(home, R.id.txt_msg_count));
        assertEquals("公告1：新版上线", firstHeadline(home));
        assertEquals("积分商城", text(home, R.id.txt_point_tip));
        // For a merchant account, the apply-to-be-promoter entry shows and the promoter switch
        // stays hidden.
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_to_apply_promoter).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.fLayout_promoter_switch).getVisibility());

        // A new announcement on the server; pulling down reloads the headlines and the banners.
        BackendServer.edit(d -> {
            // The new headline goes first and the existing ones follow. This puts it at index 0,
            // which is the only one firstHeadline reads.
            JsonArray headlines = new JsonArray();
            JsonObject fresh = new JsonObject();
            fresh.addProperty("content", "公告0：刚刚发布");
            fresh.addProperty("createTime", "2024-06-21 09:00:00");
            headlines.add(fresh);
            headlines.addAll(d.getAsJsonArray("headlines"));
            d.add("headlines", headlines);
        });
        // The load count is taken before the pull, so the wait can tell a reload apart from the
        // initial load.
        int advertLoads = requestCount("public/advert/list");
        ((GifRefreshLayout) home.findViewById(R.id.gRefresh)).autoRefresh();
        waitFor(() -> "公告0：刚刚发布".equals(firstHeadline(home)) && requestCount("public/advert/list") > advertLoads);
    }

    @Test
    public void j13_promoterAccountSeesPromoterModuleAndSwitch() {
        signIn(PROMOTER);
        Activity home = startTabs();
        waitFor(() -> hasModule(home, HomePromoterModuleView.class));
        // A promoter account shows the opposite of the merchant case: the switch is visible and
        // the apply entry is gone.
        assertEquals(View.VISIBLE, home.findViewById(R.id.fLayout_promoter_switch).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.img_to_apply_promoter).getVisibility());
    }

    @Test
    public void j13_employeeSeesPromoterModuleWithoutPointsOrNoviceGuide() {
        BackendServer.edit(d -> {
            // Sets newFlag to 1 on every user. The employee account still must not request
            // personal/newflag, which the last assertion checks.
            for (int i = 0; i < d.getAsJsonArray("users").size(); i++) {
                d.getAsJsonArray("users").get(i).getAsJsonObject().addProperty("newFlag", 1);
            }
        });
        removeAdverts(2);
        // This is the account the test treats as an employee; it is neither MERCHANT nor PROMOTER.
        signIn("13800000003");
        Activity home = startTabs();
        // Waits for the notice request and for exactly two advert-list loads. This way the null
        // checks below run after the page has made its other requests, not before.
        waitFor(() -> hasModule(home, HomePromoterModuleView.class) && BackendServer.lastParams("public/system/notice") != null
                && requestCount("public/advert/list") == 2);
        assertEquals(View.GONE, home.findViewById(R.id.rLayout_to_point).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rLayout_to_novice_guide).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.fLayout_promoter_switch).getVisibility());
        // The employee's home never asks for the points balance or the new-user flag.
        assertNull(BackendServer.lastParams("integral/remainder/get"));
        assertNull(BackendServer.lastParams("personal/newflag"));
    }

    @Test
    public void j13_loggedOutHomeShowsPublicPartsAndMerchantModule() {
        // No loginAs here, so the app has no token. The public headlines and the merchant module
        // still load.
        SpUtils.put(app, "has_agree_privacy_policy", true);
        Activity home = startTabs();
        waitFor(() -> !firstHeadline(home).isEmpty() && hasModule(home, HomeMerchantModuleView.class));
        assertEquals(View.GONE, home.findViewById(R.id.txt_point_count).getVisibility());
        // Without a login, the message-count endpoint is never called and the points count stays
        // hidden.
        assertNull(BackendServer.lastParams("personal/msg/count"));
    }

    // ---------------------------------------------------------------- J14

    @Test
    public void j14_floatingSwitchSwapsPromoterAndMerchantModules() {
        signIn(PROMOTER);
        Activity home = startTabs();
        waitFor(() -> hasModule(home, HomePromoterModuleView.class));
        View floating = home.findViewById(R.id.fLayout_promoter_switch);
        View root = home.findViewById(R.id.rLayout_promoter_switch_root);
        long now = SystemClock.uptimeMillis();
        // The tap lands on the centre of the floating switch, measured in the coordinates of its
        // parent.
        float x = (floating.getLeft() + floating.getRight()) / 2f;
        float y = (floating.getTop() + floating.getBottom()) / 2f;
        // DOWN and UP go to the root container at the same point, 50 ms apart, so its touch
        // handling sees a tap and not a drag.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the main looper's tasks that fall due within the next second of clock time, before
        // the module swap is awaited.
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        waitFor(() -> hasModule(home, HomeMerchantModuleView.class));
        assertEquals("已切换至商户身份", ShadowToast.getTextOfLatestToast());
        // The switch stays visible after the swap, so the user can switch back.
        assertEquals(View.VISIBLE, floating.getVisibility());
    }

    // ---------------------------------------------------------------- J15, J16, J17

    @Test
    public void j15_tapHomeBannerOpensAdvertWithToken() {
        signIn(MERCHANT);
        Activity home = startTabs();
        ViewPager banner = home.findViewById(R.id.viewpager_banner_loop);
        waitFor(() -> banner.getAdapter() != null);
        // Jumps to page 0 without animation, so the touch hits the first advert.
        banner.setCurrentItem(0, false);
        touch(banner);
        Intent intent = started(CommonWebActivity.class);
        // The token signIn stored. The advert's URL has to carry it.
        String token = (String) SpUtils.get(app, "token", "");
        assertEquals("新人礼包", intent.getStringExtra("title"));
        assertTrue(intent.getStringExtra("url"), intent.getStringExtra("url").startsWith("https://h5.service.example/activity/newcomer.html"));
        assertTrue(intent.getStringExtra("url"), intent.getStringExtra("url").contains(token));

        // Opens the captured intent in a real CommonWebActivity, to check that the title bar and
        // the WebView use its extras.
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        assertEquals("新人礼包", text(web, R.id.txt_title));
        assertEquals(intent.getStringExtra("url"), shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void j15_closedBannerEntryShowsForceOperationDialog() {
        // Sets isOpen to 1 on the first force.operation.setting entry. With that, tapping the
        // banner shows a maintenance message instead of opening the advert.
        BackendServer.edit(d -> d.getAsJsonObject("config").getAsJsonArray("force.operation.setting")
                .get(0).getAsJsonObject().addProperty("isOpen", 1));
        signIn(MERCHANT);
        Activity home = startTabs();
        ViewPager banner = home.findViewById(R.id.viewpager_banner_loop);
        waitFor(() -> banner.getAdapter() != null);
        touch(banner);
        dialogWhere(dialog -> dialogShows(dialog, "该功能正在维护，请稍后再试"));
        // No activity was started, so the closed entry blocked navigation altogether.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static boolean dialogShows(Dialog dialog, String message) {
        // Searches the dialog's whole decor view for a view showing the message.
        return withText(dialog.getWindow().getDecorView(), message) != null;
    }

    @Test
    public void j16_tapActivityBannerOpensRushPageWithToken() {
        Glide.tearDown(); // Glide is a singleton: an earlier test's memory cache would hold the banner's picture
        signIn(MERCHANT);
        Activity home = startTabs();
        ViewPager banner = home.findViewById(R.id.viewpager_banner_loop_activity);
        // The activity banner can have an adapter while still hidden, so the wait also checks that
        // it is visible.
        waitFor(() -> banner.getAdapter() != null && banner.getVisibility() == View.VISIBLE);
        // its picture, which the app names itself, comes from where the backend setting points
        waitFor(() -> requestCount("/qiangmi.png") > 0);
        touch(banner);
        Intent intent = started(ProfitNewWebActivity.class);
        String token = (String) SpUtils.get(app, "token", "");
        // The exact URL is built from the stored token, the account number and isApp=true. Any
        // change in parameter order fails this check.
        assertEquals("https://h5.service.example/rushmi/index.html?token=" + token + "&accountNo=A10001&isApp=true",
                intent.getStringExtra("url"));
        assertEquals("抢米大赛", intent.getStringExtra("title"));
        // The app passes isShowAppTitleBar as true; the default of false ensures a missing extra
        // fails.
        assertTrue(intent.getBooleanExtra("isShowAppTitleBar", false));
    }

    @Test
    public void j17_popupAdvertOnStartOpensItsTarget() {
        signIn(MERCHANT);
        startTabs();
        // The popup advert is shown on start without the test touching anything. Clicking its
        // image opens the advert's target.
        Dialog dialog = dialogWith(R.id.img_out);
        dialog.findViewById(R.id.img_out).performClick();
        Intent intent = started(CommonWebActivity.class);
        assertEquals("会员日", intent.getStringExtra("title"));
        assertEquals("https://h5.service.example/activity/memberday.html", intent.getStringExtra("url"));
        // webForm 1 is checked against a default of 0, so the extra must be present.
        assertEquals(1, intent.getIntExtra("webForm", 0));
        // The popup is dismissed when its target opens.
        assertTrue(!dialog.isShowing());
    }

    // ---------------------------------------------------------------- J18

    @Test
    public void j18_headlineListPagesAnnouncements() {
        signIn(MERCHANT);
        Activity home = startTabs();
        // The headline strip is clickable only once it is visible.
        waitFor(() -> home.findViewById(R.id.rLayout_headline).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.rLayout_headline).performClick();
        Intent intent = started(HeadlineListActivity.class);
        // 60 announcements: the first page holds 50, loading more brings the other 10.
        BackendServer.edit(d -> {
            JsonArray headlines = new JsonArray();
            for (int i = 1; i <= 60; i++) {
                JsonObject headline = new JsonObject();
                headline.addProperty("content", "公告" + i);
                headline.addProperty("createTime", "2024-06-20 09:00:00");
                headlines.add(headline);
            }
            d.add("headlines", headlines);
        });
        // HeadlineListActivity is not launched by the host; it is built from the captured intent.
        HeadlineListActivity list = Robolectric.buildActivity(HeadlineListActivity.class, intent).setup().get();
        XRecyclerViewGif recycler = list.findViewById(R.id.recyclerview);
        assertEquals("最新公告", text(list, R.id.txt_title));
        waitFor(() -> contentCount(recycler) == 50);
        // The first page is requested with pageNum 1.
        Map<String, String> first = BackendServer.lastParams("public/global/list");
        assertEquals("1", first.get("pageNum"));
        // A scroll far past the end reaches the bottom and triggers loading more, which requests
        // pageNum 2.
        recycler.scrollBy(0, 100000);
        waitFor(() -> contentCount(recycler) == 60);
        assertEquals("2", BackendServer.lastParams("public/global/list").get("pageNum"));
    }

    /**
     * The recycler's adapter is cast to ConcatAdapter, which throws if it is anything else. Only
     * HeadlineAdapter's items are counted, so other adapters in the chain don't add to the total.
     */
    private static int contentCount(XRecyclerViewGif recycler) {
        if (recycler.getAdapter() == null) {
            return 0;
        }
        for (RecyclerView.Adapter<?> adapter : ((ConcatAdapter) recycler.getAdapter()).getAdapters()) {
            if (adapter instanceof HeadlineAdapter) {
                return adapter.getItemCount();
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------- J19

    @Test
    public void j19_noviceGuideFromHomeEntry() {
        signIn(MERCHANT);
        Activity home = startTabs();
        // Waits for the merchant module, so the novice-guide entry is in place before the click.
        waitFor(() -> hasModule(home, HomeMerchantModuleView.class));
        home.findViewById(R.id.rLayout_to_novice_guide).performClick();
        Intent intent = started(NoviceGuideActivity.class);
        // For a merchant the guide opens with isShowPromoter false. The default of true makes a
        // missing extra fail.
        assertTrue(!intent.getBooleanExtra("isShowPromoter", true));
        NoviceGuideActivity guide = Robolectric.buildActivity(NoviceGuideActivity.class, intent).setup().get();
        // Closing the guide sets the result that is handed back below.
        guide.findViewById(R.id.txt_close).performClick();
        // The host hands the guide's result (request 304) to the home tab that asked, which shows its tip.
        AppLauncher.returnResult(tabs, intent, 304, shadowOf(guide).getResultCode(), shadowOf(guide).getResultIntent());
        // The tip the home tab shows on getting the guide's result is a popup window.
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void j19_startUpChainOpensNoviceGuideWhenNewFlagIsOne() {
        // Drops the position-2 adverts, and only the promoter gets newFlag 1, so the start-up
        // chain ends at the novice guide.
        removeAdverts(2);
        BackendServer.edit(d -> {
            for (int i = 0; i < d.getAsJsonArray("users").size(); i++) {
                JsonObject user = d.getAsJsonArray("users").get(i).getAsJsonObject();
                if (PROMOTER.equals(user.get("phone").getAsString())) {
                    user.addProperty("newFlag", 1);
                }
            }
        });
        signIn(PROMOTER);
        startTabs();
        Intent intent = started(NoviceGuideActivity.class);
        // A promoter gets the guide with isShowPromoter true.
        assertTrue(intent.getBooleanExtra("isShowPromoter", false));
        // The new-user flag was sent to the server during the chain.
        assertNotNull(BackendServer.lastParams("personal/newflag"));
    }

    // ---------------------------------------------------------------- J20

    @Test
    public void j20_notificationPromptOpensSystemSettings() {
        removeAdverts(2);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications off, the start-up chain offers a prompt to turn them on.
        shadowOf(manager).setNotificationsEnabled(false);
        signIn(MERCHANT);
        startTabs();
        // Confirming the prompt opens the system's notification settings for this app's package.
        dialogWith(R.id.txt_yes).findViewById(R.id.txt_yes).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals(app.getPackageName(), intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    // ---------------------------------------------------------------- J21

    @Test
    public void j21_mobileCollectionOpensConfiguredPageWithToken() {
        signIn(MERCHANT);
        Activity home = startTabs();
        // The mobile-collection entry opens a page whose address comes from configuration, with
        // the token appended.
        home.findViewById(R.id.lLayout_to_nocard).performClick();
        Intent intent = started(ProfitWebActivity.class);
        assertEquals("https://h5.service.example/pay313/index.html?token=" + SpUtils.get(app, "token", ""),
                intent.getStringExtra("url"));
        // isShowAppTitleBar has a default of false, so the app must pass true for this to hold.
        assertTrue(intent.getBooleanExtra("isShowAppTitleBar", false));
    }

    @Test
    public void j21_loggedOutMobileCollectionAsksToLogIn() {
        SpUtils.put(app, "has_agree_privacy_policy", true);
        Activity home = startTabs();
        home.findViewById(R.id.lLayout_to_nocard).performClick();
        // A logged-out tap shows a dialog asking the user to log in and opens nothing.
        assertNotNull(dialogWith(R.id.txt_to_complete));
        // No request's params name the config key, which shows the page's address was never
        // fetched while logged out.
        for (JsonObject request : BackendServer.requests()) {
            assertTrue(!request.getAsJsonObject("params").toString().contains("merchant.pay313.h5.url"));
        }
    }

    // ---------------------------------------------------------------- J89, J102

    private static int informationCount(XRecyclerViewGif recycler) {
        // The recycler is null until the pager has created its first page, so both null cases
        // count as zero items.
        if (recycler == null || recycler.getAdapter() == null) {
            return 0;
        }
        for (RecyclerView.Adapter<?> adapter : ((ConcatAdapter) recycler.getAdapter()).getAdapters()) {
            if (adapter instanceof InformationAdapter) {
                return adapter.getItemCount();
            }
        }
        return 0;
    }

    private static int browseTimes(String id) {
        // Reads the view count straight from the server's school list. It returns -1 when no
        // article has the id, so a wrong id can't pass the before+1 check.
        JsonArray school = BackendServer.state().getAsJsonArray("school");
        for (int i = 0; i < school.size(); i++) {
            if (id.equals(school.get(i).getAsJsonObject().get("id").getAsString())) {
                return school.get(i).getAsJsonObject().get("browseTimes").getAsInt();
            }
        }
        return -1;
    }

    @Test
    public void j89_businessSchoolListsArticlesAndOpensOneCountingTheView() {
        signIn(MERCHANT);
        startTabs();
        // Clicking the tab label switches the host's current child activity to the business
        // school.
        tabs.findViewById(R.id.txt_tab_information).performClick();
        Activity school = ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
        assertTrue(school instanceof InformationActivity);
        TabLayout tabLayout = school.findViewById(R.id.tabLayout);
        // One tab per category the server returns, with the first one's text checked below.
        waitFor(() -> tabLayout.getTabCount() == 3);
        assertEquals("新手入门", tabLayout.getTabAt(0).getText().toString());
        ViewPager pager = school.findViewById(R.id.viewpager);
        XRecyclerViewGif[] recycler = new XRecyclerViewGif[1];
        waitFor(() -> {
            // The first page's recycler, looked up again on each check because the pager creates
            // its pages later.
            recycler[0] = pager.getChildCount() == 0 ? null : pager.getChildAt(0).findViewById(R.id.recyclerview);
            return informationCount(recycler[0]) == 3;
        });
        // The ternary yields null when the school list was never requested, so the assertion fails
        // on value rather than throwing. Otherwise the earliest request's type must be "1".
        assertEquals("1", BackendServer.lastParams("public/school/list") == null ? null
                : firstParams("public/school/list").get("type").getAsString());

        // The count is taken before the click, so the wait below can look for exactly one more
        // view.
        int before = browseTimes("300");
        // Adapter position 1 of the concatenated adapter opens the article with id 300.
        recycler[0].findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = started(CommonWebActivity.class);
        assertEquals("文章1", intent.getStringExtra("title"));
        assertEquals("https://h5.service.example/school/300.html?token=" + SpUtils.get(app, "token", ""), intent.getStringExtra("url"));
        assertEquals("300", intent.getStringExtra("informationShareId"));
        // Opening the article adds one to its view count on the server.
        waitFor(() -> browseTimes("300") == before + 1);
    }

    @Test
    public void j102_commonWebLoadsUrlAndBackFromLauncherGoesHome() {
        signIn(MERCHANT);
        Intent intent = new Intent(app, CommonWebActivity.class);
        intent.putExtra("title", "活动");
        intent.putExtra("url", "https://h5.service.example/activity/splash.html");
        // isFromLauncher changes what back does: instead of returning, the page starts the tab
        // host.
        intent.putExtra("isFromLauncher", true);
        intent.putExtra("informationShareId", "300");
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        assertEquals("活动", text(web, R.id.txt_title));
        assertEquals("https://h5.service.example/activity/splash.html",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // The share button shows because informationShareId is given.
        assertEquals(View.VISIBLE, web.findViewById(R.id.txt_share).getVisibility());
        web.findViewById(R.id.lLayout_back).performClick();
        // Back starts MainTabActivity and finishes the web page.
        assertEquals(MainTabActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(web.isFinishing());
    }

    @Test
    public void j102_richTextArticleIsLoadedAsHtml() {
        Intent intent = new Intent(app, CommonWebActivity.class);
        intent.putExtra("title", "文章2");
        intent.putExtra("url", "<p>正文2</p>");
        // With webForm 2 the url extra holds HTML. The page loads it with loadData instead of
        // loading an address, as the assertion below shows.
        intent.putExtra("webForm", 2);
        intent.putExtra("informationShareId", "301");
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        assertTrue(shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadData().data.contains("<p>正文2</p>"));
        // The share button stays hidden here, though informationShareId is given.
        assertEquals(View.GONE, web.findViewById(R.id.txt_share).getVisibility());
    }
}
