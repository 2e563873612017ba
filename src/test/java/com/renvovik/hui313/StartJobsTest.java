/*
 * Drives the app's start-up screens under Robolectric the way a user would: the welcome splash,
 * the guide pager, a deep-link launch, phone login and the four-tab shell. Each test builds an
 * activity, clicks its views, then takes the next started Intent from the shadow to see where the
 * app went, building that target itself when it needs to go further. Tests share state through the
 * app's SpUtils preferences (the guide flag, the token, the phone) and through the requests
 * BackendServer records, which are matched by path suffix. Asynchronous replies are awaited by
 * waitFor polling rather than fixed sleeps.
 */
package com.renvovik.hui313;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.renvovik.hui313.backend.BackendServer;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.SpUtils;
import com.renvovik.hui313.view.CommonWebActivity;
import com.renvovik.hui313.view.GuideActivity;
import com.renvovik.hui313.view.MainTabActivity;
import com.renvovik.hui313.view.WelcomeActivity;
import com.renvovik.hui313.view.home.HomeActivity;
import com.renvovik.hui313.view.information.InformationActivity;
import com.renvovik.hui313.view.login.LoginActivity;
import com.renvovik.hui313.view.login.PhoneLoginActivity;
import com.renvovik.hui313.view.mine.MineActivity;
import com.renvovik.hui313.view.profit.ProfitActivity;
import com.renvovik.hui313.view.profit.ProfitEmployeeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start (J1 launch, J2 guide, J3 deep link, J6 phone login, J12 main tabs). */
public class StartJobsTest extends AppTest {

    /**
     * Second account, used only to reach the employee variant of the profit tab; every other test
     * here logs in as MERCHANT.
     */
    private static final String EMPLOYEE = "13800000003";

    private void guideShown() {
        // The key carries the running version name, so WelcomeActivity treats the guide as seen
        // only for this version and goes on to the advert instead of GuideActivity.
        SpUtils.put(app, "has_show_guide_" + NetworkUtils.getVersionName(app), true);
    }

    private static Intent nextStarted(Activity activity) {
        // Peeks first so the wait leaves the Intent in place, then consumes it, so a later call
        // sees the following start and not this one again.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Activity currentTab(MainTabActivity tabs) {
        // MainTabActivity hosts each tab as a child activity in its LocalActivityManager, so the
        // tab on screen is that manager's current activity rather than a view.
        return ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
    }

    private static boolean requested(String path) {
        // Scans every request recorded so far in the test, so a matching request from an earlier
        // step also counts, and any path ending in the given suffix matches.
        for (JsonObject request : BackendServer.requests()) {
            if (request.get("path").getAsString().endsWith(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Written by each phoneLogin call so the calling test can check afterwards that the login
     * screen finished.
     */
    private LoginActivity loginScreen;

    /** Logs in as the user would: LoginActivity -> PhoneLoginActivity, typed phone and password; returns the next screen. */
    private Intent phoneLogin(String phone, String password) {
        loginScreen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        loginScreen.findViewById(R.id.txt_phone_login).performClick();
        // The click only records the start; PhoneLoginActivity is then built by hand from that
        // same Intent so it receives the extras it would get on a device.
        Intent intent = shadowOf(loginScreen).getNextStartedActivity();
        assertEquals(PhoneLoginActivity.class.getName(), intent.getComponent().getClassName());
        PhoneLoginActivity screen = Robolectric.buildActivity(PhoneLoginActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.edit_phone)).setText(phone);
        ((EditText) screen.findViewById(R.id.edit_psw)).setText(password);
        View button = screen.findViewById(R.id.txt_login);
        // With both fields filled the button must be enabled; a disabled button would ignore the
        // click and the wait below would run out.
        assertTrue(button.isEnabled());
        button.performClick();
        // Waits for either outcome, a stored token on success or a toast on failure, so one helper
        // serves both the success and the refused-login tests.
        waitFor(() -> !SpUtils.get(app, "token", "").equals("") || ShadowToast.getTextOfLatestToast() != null);
        // Runs a second of fake time on the main looper so navigation posted after the reply has
        // started the next screen before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Null when nothing was started, which is how the refused-login tests tell that no next
        // screen opened.
        return shadowOf(screen).getNextStartedActivity();
    }

    // ---------------------------------------------------------------- J1 launch

    @Test
    public void j1_splashShowsAdvertAndSkipGoesToLogin() {
        // Without the flag WelcomeActivity takes the first-run path to the guide and the skip
        // button would never appear.
        guideShown();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TextView skip = welcome.findViewById(R.id.txt_skip);
        // The skip button becomes visible only after the advert reply is handled, so waiting for
        // it also waits for the advert request checked next.
        waitFor(() -> skip.getVisibility() == View.VISIBLE);
        assertTrue(requested("/merchant/app/public/advert/list"));
        assertTrue(skip.getText().toString().startsWith("跳过"));
        skip.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
        // Skip also finishes the splash, so going back from login does not return to it.
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void j1_tappingTheAdvertOpensItsPage() {
        guideShown();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> welcome.findViewById(R.id.txt_skip).getVisibility() == View.VISIBLE);
        welcome.findViewById(R.id.img_advertising).performClick();
        Intent web = nextStarted(welcome);
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        // The page address comes from the advert reply, and isFromLauncher marks that the page was
        // opened from the splash.
        assertEquals("https://h5.service.example/activity/splash.html", web.getStringExtra("url"));
        assertTrue(web.getBooleanExtra("isFromLauncher", false));
    }

    @Test
    public void j1_firstRunGoesToGuideAndLoggedInRunToMainTabs() {
        // No guide flag is set yet, so the first launch goes to GuideActivity and no advert
        // request is made on that path.
        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(GuideActivity.class.getName(), nextStarted(first).getComponent().getClassName());
        assertTrue(!requested("/merchant/app/public/advert/list"));

        guideShown();
        // After login the second launch takes the logged-in branch, and skip leads to
        // MainTabActivity instead of LoginActivity.
        loginAs(MERCHANT);
        WelcomeActivity later = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        later.findViewById(R.id.txt_skip).performClick();
        assertEquals(MainTabActivity.class.getName(), nextStarted(later).getComponent().getClassName());
    }

    // ---------------------------------------------------------------- J2 guide

    @Test
    public void j2_guideButtonOnLastPageOpensLoginAndIsRemembered() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // instantiateItem hands back the fragment the adapter holds for that position, so its view
        // can be read without swiping.
        Fragment first = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        assertEquals(View.INVISIBLE, first.getView().findViewById(R.id.txt_open).getVisibility());
        pager.setCurrentItem(2);
        // setCurrentItem posts page work; idling the main looper lets the last page's view exist
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment last = (Fragment) pager.getAdapter().instantiateItem(pager, 2);
        View open = last.getView().findViewById(R.id.txt_open);
        assertEquals(View.VISIBLE, open.getVisibility());
        assertEquals("多重收益", ((TextView) last.getView().findViewById(R.id.txt_title)).getText().toString());
        open.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(guide).getComponent().getClassName());

        // the flag GuideActivity wrote is the one WelcomeActivity reads: the next launch asks for the advert
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // This test never sets the guide flag itself, so the advert request on this launch shows
        // that the guide's button wrote the flag WelcomeActivity reads.
        waitFor(() -> requested("/merchant/app/public/advert/list"));
        welcome.findViewById(R.id.txt_skip).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
    }

    // ---------------------------------------------------------------- J3 deep link

    @Test
    public void j3_deepLinkOpensLoginOrMainTabsWithTheUrl() throws Exception {
        String url = "https://h5.service.example/activity/splash.html";
        // The target address is encoded into the url query parameter so its own ':' and '/'
        // survive parsing of the outer link.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("renvovik://com.renvovik.hui313?url=" + Uri.encode(url)));
        WelcomeActivity loggedOut = Robolectric.buildActivity(WelcomeActivity.class, link).setup().get();
        // Logged out, the link still lands on LoginActivity; only the logged-in launch is checked
        // for passing the url on.
        assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

        loginAs(MERCHANT);
        WelcomeActivity loggedIn = Robolectric.buildActivity(WelcomeActivity.class, link).setup().get();
        Intent main = shadowOf(loggedIn).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
        // The link reaches the tabs as intentType 1 plus a noticeExtra JSON whose skipUrl holds
        // the address.
        assertEquals(1, main.getIntExtra("intentType", -1));
        assertEquals(url, new JSONObject(main.getStringExtra("noticeExtra")).getString("skipUrl"));

        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, main).setup().get();
        assertTrue(currentTab(tabs) instanceof HomeActivity);
        // Built from that Intent, the tab shell shows the home tab and at once starts
        // CommonWebActivity with the linked address.
        Intent web = shadowOf(tabs).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("url"));
    }

    // ---------------------------------------------------------------- J6 phone login

    @Test
    public void j6_phoneLoginLandsOnHomeTab() {
        Intent next = phoneLogin(MERCHANT, PASSWORD);
        assertNotNull(next);
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        // The typed phone is what the login endpoint received and what is stored under user_phone
        // afterwards.
        assertEquals(MERCHANT, BackendServer.lastParams("/merchant/app/public/login").get("phone"));
        assertEquals(MERCHANT, SpUtils.get(app, "user_phone", ""));
        assertTrue(loginScreen.isFinishing());
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        assertTrue(currentTab(tabs) instanceof HomeActivity);
    }

    @Test
    public void j6_wrongPasswordShowsTheServersMessage() {
        Intent next = phoneLogin(MERCHANT, "wrong999");
        assertEquals(null, next);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        // A refused login leaves the token empty, so the rest of the app stays logged out.
        assertEquals("", SpUtils.get(app, "token", ""));
    }

    @Test
    public void j6_blankPasswordShowsTheServersPrompt() {
        assertEquals(null, phoneLogin(MERCHANT, "  "));
        // The two spaces reach the server as an empty password, and the message shown is the one
        // from the server's reply.
        assertEquals("", BackendServer.lastParams("/merchant/app/public/login").get("password"));
        assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- J12 main tabs

    @Test
    public void j12_fourTabsSwitchEachShowingItsScreen() {
        Intent next = phoneLogin(MERCHANT, PASSWORD);
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        assertTrue(currentTab(tabs) instanceof HomeActivity);
        tabs.findViewById(R.id.txt_tab_information).performClick();
        assertTrue(currentTab(tabs) instanceof InformationActivity);
        tabs.findViewById(R.id.txt_tab_profit).performClick();
        // Compares the exact class, so the merchant must get ProfitActivity itself and not another
        // profit screen.
        assertEquals(ProfitActivity.class, currentTab(tabs).getClass());
        TextView profitTab = tabs.findViewById(R.id.txt_tab_profit);
        // The profit tab label gains a '+' figure once its data arrives; waiting here lets that
        // reply finish before the next tab is opened.
        waitFor(() -> profitTab.getText().toString().contains("+"));
        tabs.findViewById(R.id.txt_tab_mine).performClick();
        assertTrue(currentTab(tabs) instanceof MineActivity);
        tabs.findViewById(R.id.txt_tab_home).performClick();
        assertTrue(currentTab(tabs) instanceof HomeActivity);
        View shown = ((android.view.ViewGroup) tabs.findViewById(R.id.fLayout_content)).getChildAt(0);
        // The content frame's first child must be the current tab's decor view, so what is on
        // screen matches the manager's current activity.
        assertTrue(shown == currentTab(tabs).getWindow().getDecorView());
    }

    @Test
    public void j12_employeeGetsProfitEmployeeTab() {
        Intent next = phoneLogin(EMPLOYEE, PASSWORD);
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        tabs.findViewById(R.id.txt_tab_profit).performClick();
        // The same login path with the employee number puts ProfitEmployeeActivity behind the same
        // profit tab.
        assertTrue(currentTab(tabs) instanceof ProfitEmployeeActivity);
    }
}
