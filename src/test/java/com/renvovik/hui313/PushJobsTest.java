/*
 * Drives push handling end to end under Robolectric. Each test logs in and may start the tab
 * screen, then hands the app a push broadcast through deliver. It follows the chain of started
 * activities with started, which drains the started-activity queue as it searches. Opened-notice
 * tests end in assertTabsOpenThePage, which needs startTabs to have filled tabs first. Alias tests
 * read what push handling wrote into a per-service preference file through standInAlias, both
 * before and after logoutFromSettings. ShadowBuild's manufacturer is set before login so that the
 * matching vendor branch is the one exercised.
 */
package com.renvovik.hui313;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.renvovik.hui313.backend.BackendServer;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.SpUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.view.CommonWebActivity;
import com.renvovik.hui313.view.MainTabActivity;
import com.renvovik.hui313.view.WelcomeActivity;
import com.renvovik.hui313.view.mine.setting.SettingActivity;
import com.vivo.push.model.UPSNotificationMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** Push notifications (J95-J100), each broadcast delivered to the app's declared receiver. */
public class PushJobsTest extends AppTest {

    /**
     * The page every opened-notice test expects CommonWebActivity to receive as its url extra.
     */
    private static final String PAGE = "https://h5.example/notice/1.html";
    /**
     * JSON extras with skipType "2" and skipUrl set to PAGE; the same string goes in as JPush
     * extra, Xiaomi content and vivo skip content, so one assertion covers all three routes.
     */
    private static final String EXTRA = "{\"skipType\":\"2\",\"skipUrl\":\"" + PAGE + "\"}";

    /**
     * Filled only by startTabs; assertTabsOpenThePage calls newIntent on it, so a test using that
     * helper must start the tabs first.
     */
    private ActivityController<MainTabActivity> tabs;

    /** Logs in as the login screen leaves it (the user it stored, the privacy policy agreed). */
    private void signIn(String phone) {
        loginAs(phone);
        SpUtils.put(app, "has_agree_privacy_policy", true);
    }

    /**
     * setup drives create, start and resume; the looper is then drained so tasks posted during
     * start-up have run before anything is delivered.
     */
    private void startTabs() {
        tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
        idle();
    }

    /**
     * Runs the main-looper tasks already due without moving the clock, so posts with a delay stay
     * queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app starts of the given class (others started on the way are skipped). */
    private Intent started(Class<?> cls) {
        // One-element array so the lambda can hand its match back out.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            // Drains the started-activity queue: intents of other classes are consumed here and
            // lost, so a later call cannot find an activity this one passed over.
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

    /** What the push service sends: a broadcast to the app's package, with the category its receivers declare. */
    private void deliver(Intent push) {
        // The package makes the broadcast explicit to this app, and the package-name category
        // matches the filters its receivers declare.
        push.setPackage(app.getPackageName());
        push.addCategory(app.getPackageName());
        app.sendBroadcast(push);
        // Drains the looper so onReceive and anything it posts have run before the caller asserts.
        idle();
    }

    /**
     * Title, alert and EXTRA as a JPush notice carries them; the action alone decides whether the
     * receiver treats it as opened or as received.
     */
    private Intent jpush(String action) {
        Intent push = new Intent(action);
        push.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "系统通知");
        push.putExtra(JPushInterface.EXTRA_ALERT, "新的活动上线了");
        push.putExtra(JPushInterface.EXTRA_EXTRA, EXTRA);
        return push;
    }

    /** The running tabs get the receiver's intent and open the page the notice names. */
    private void assertTabsOpenThePage() {
        // The receiver's intent must carry intentType 1 and FLAG_ACTIVITY_SINGLE_TOP; it is then
        // handed to the existing tabs with newIntent instead of building new ones, and they must
        // open PAGE taken from skipUrl.
        Intent toTabs = started(MainTabActivity.class);
        assertEquals(1, toTabs.getIntExtra("intentType", -1));
        assertTrue((toTabs.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        tabs.newIntent(toTabs);
        Intent web = started(CommonWebActivity.class);
        assertEquals(PAGE, web.getStringExtra("url"));
    }

    /** Logs out from the settings screen alone, as where the tabs are gone: the app starts them afresh, once. */
    /** Logs out from the settings screen; returns the tabs the logout starts (logged out). */
    private ActivityController<MainTabActivity> logoutFromSettings() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.txt_logout).performClick();
        // Confirms the logout dialog through its btn_pos button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        Intent toTabs = started(MainTabActivity.class);
        // Logout starts the tabs with intentType 0, where the notice route uses 1.
        assertEquals(0, toTabs.getIntExtra("intentType", -1));
        // Count before the new tabs are built; afterwards exactly two more must be registered,
        // e.g. 3 before and 5 after.
        int joined = UserSession.activities.size();
        ActivityController<MainTabActivity> loggedOut = Robolectric.buildActivity(MainTabActivity.class, toTabs).setup();
        assertEquals(joined + 2, UserSession.activities.size()); // the tabs and their home tab, each created once
        return loggedOut;
    }

    private String standInAlias(String prefs) {
        // Drains the looper first so alias writes posted by login or logout have landed; returns
        // null when no alias key is stored.
        idle();
        return app.getSharedPreferences(prefs, Context.MODE_PRIVATE).getString("alias", null);
    }

    // ---------------------------------------------------------------- J95 JPush notification

    @Test
    public void j95_openedJPushNoticeOpensItsPageInTheRunningTabs() {
        signIn(MERCHANT);
        startTabs();
        // The opened action while the tabs are running, as when the user taps the notice with the
        // app open.
        deliver(jpush(JPushInterface.ACTION_NOTIFICATION_OPENED));
        assertTabsOpenThePage();
    }

    @Test
    public void j95_openedJPushNoticeBeforeStartGoesThroughWelcome() {
        signIn(MERCHANT);
        // Guide flag keyed by the current version name, set before delivery so the path under test
        // runs from Welcome to the tabs.
        SpUtils.put(app, "has_show_guide_" + NetworkUtils.getVersionName(app), true);
        // With no tabs running, the receiver routes through WelcomeActivity, carrying EXTRA as
        // noticeExtra.
        deliver(jpush(JPushInterface.ACTION_NOTIFICATION_OPENED));
        Intent toWelcome = started(WelcomeActivity.class);
        assertEquals(EXTRA, toWelcome.getStringExtra("noticeExtra"));

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, toWelcome).setup().get();
        View skip = welcome.findViewById(R.id.txt_skip);
        // The test waits for the skip view to turn visible before clicking it.
        waitFor(() -> skip.getVisibility() == View.VISIBLE);
        skip.performClick();
        // The tabs get the notice title as noticeTitle, and building them from that intent is what
        // opens PAGE.
        Intent toTabs = started(MainTabActivity.class);
        assertEquals("系统通知", toTabs.getStringExtra("noticeTitle"));
        Robolectric.buildActivity(MainTabActivity.class, toTabs).setup();
        assertEquals(PAGE, started(CommonWebActivity.class).getStringExtra("url"));
    }

    // ---------------------------------------------------------------- J96 in-app custom message

    @Test
    public void j96_customMessageShowsTheHomeNoticeAndSendsTheBargainBroadcast() {
        signIn(MERCHANT);
        startTabs();
        // The home tab is the current child in the tabs' LocalActivityManager; its views hold the
        // top notice.
        Activity home = ((ActivityGroup) tabs.get()).getLocalActivityManager().getCurrentActivity();
        // The stand-in's own system notice is shown first, so the push's notice replaces it.
        waitFor(() -> ((TextView) home.findViewById(R.id.txt_top_notice)).length() > 0);
        // Drains what is left so the first notice is fully applied before the push arrives.
        idle();

        Intent notice = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        notice.putExtra(JPushInterface.EXTRA_MESSAGE, "今晚22:00系统升级");
        // appType 4, given as numbers: the text lands in the home tab's top notice bar.
        notice.putExtra(JPushInterface.EXTRA_EXTRA, "{\"skipType\":1,\"appType\":4}");
        deliver(notice);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rLayout_top_notice).getVisibility());
        assertEquals("今晚22:00系统升级", ((TextView) home.findViewById(R.id.txt_top_notice)).getText().toString());

        // Collects the content extra of each local broadcast sent under
        // bargainGoodsBuyInfoReceiver.
        List<String> bargains = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                bargains.add(intent.getStringExtra("content"));
            }
        }, new IntentFilter("bargainGoodsBuyInfoReceiver"));
        Intent bargain = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        bargain.putExtra(JPushInterface.EXTRA_MESSAGE, "138****0001 砍价成功");
        // appType "5", given as strings: the text goes out as a local broadcast, exactly once, and
        // the notice bar keeps its earlier text.
        bargain.putExtra(JPushInterface.EXTRA_EXTRA, "{\"skipType\":\"1\",\"appType\":\"5\"}");
        deliver(bargain);
        assertEquals(List.of("138****0001 砍价成功"), bargains);
        assertEquals("今晚22:00系统升级", ((TextView) home.findViewById(R.id.txt_top_notice)).getText().toString());
    }

    // ---------------------------------------------------------------- J97 JPush alias

    @Test
    public void j97_jpushAliasIsThePhoneWhileLoggedInClearedAtLogoutAndBoundAgainAtTheNextLogin() {
        signIn(MERCHANT);
        startTabs();
        // After login the JPush alias equals the logged-in phone, and the handler logs that alias
        // with errorCode 0.
        assertEquals(MERCHANT, standInAlias("jpush_stand_in"));
        // the stand-in's result reached JPushOperatorHandler through JPushTagReceiver
        assertTrue(ShadowLog.getLogsForTag("JPushOperatorHandler").stream()
                .anyMatch(log -> log.msg.contains("alias=" + MERCHANT + ", errorCode=0")));

        ActivityController<MainTabActivity> loggedOut = logoutFromSettings();
        // Read after logout: the alias key is gone, and the log line for the sequence stored in
        // the same preferences reports alias=null with errorCode 0.
        SharedPreferences jpush = app.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
        assertFalse(jpush.contains("alias"));
        assertTrue(ShadowLog.getLogsForTag("JPushOperatorHandler").stream()
                .anyMatch(log -> log.msg.contains("sequence=" + jpush.getInt("sequence", -1) + ", alias=null, errorCode=0")));

        // logging in again from a screen over the tabs, which then come back
        loggedOut.pause();
        // The tabs are paused during the second login and resumed after it; once they are back the
        // alias must be the new phone.
        loginAs(PROMOTER);
        loggedOut.resume();
        assertEquals(PROMOTER, standInAlias("jpush_stand_in"));
    }

    // ---------------------------------------------------------------- J98 Xiaomi, J99 vivo

    @Test
    public void j98_xiaomiNoticeClickRoutesAsJPushAndAliasFollowsLogin() {
        // Manufacturer set first, so starting the tabs writes the alias into the mipush
        // preferences.
        ShadowBuild.setManufacturer("Xiaomi");
        signIn(MERCHANT);
        startTabs();
        assertEquals(MERCHANT, standInAlias("mipush_stand_in"));

        MiPushMessage message = new MiPushMessage();
        message.setTitle("系统通知");
        message.setDescription("新的活动上线了");
        message.setContent(EXTRA);
        // A notified message with EXTRA as content is expected to route exactly like an opened
        // JPush notice.
        message.setNotified(true);
        deliver(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("key_message", message));
        assertTabsOpenThePage();

        logoutFromSettings();
        // After logout no alias key is left, so the read returns null.
        assertEquals(null, standInAlias("mipush_stand_in"));
    }

    @Test
    public void j99_vivoNoticeClickRoutesAsJPushAndAliasFollowsLogin() {
        ShadowBuild.setManufacturer("vivo");
        signIn(MERCHANT);
        startTabs();
        assertEquals(MERCHANT, standInAlias("vivo_push_stand_in"));

        UPSNotificationMessage message = new UPSNotificationMessage();
        message.setTitle("系统通知");
        message.setContent("新的活动上线了");
        // The skip content carries EXTRA, whose skipUrl must reach the web page.
        message.setSkipContent(EXTRA);
        deliver(new Intent("com.vivo.pushclient.action.RECEIVE").putExtra("notification", message));
        assertTabsOpenThePage();

        logoutFromSettings();
        assertEquals(null, standInAlias("vivo_push_stand_in"));
    }

    // ---------------------------------------------------------------- J100 Huawei token

    @Test
    public void j100_huaweiTokenIsStoredAtStartAndBoundToThePhoneAfterLogin() {
        // Manufacturer set before Welcome starts, so a token is stored at app start with nobody
        // logged in.
        ShadowBuild.setManufacturer("HUAWEI");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitFor(() -> !SpUtils.get(app, "hms_push_token", "").equals(""));
        String token = (String) SpUtils.get(app, "hms_push_token", "");
        // The stored token equals the one in the hms_stand_in preferences, and the bind endpoint
        // has not been called yet.
        assertEquals(app.getSharedPreferences("hms_stand_in", Context.MODE_PRIVATE).getString("token", null), token);
        assertTrue(BackendServer.lastParams("/platform/public/push/huawei/bind") == null);

        signIn(MERCHANT);
        startTabs();
        // After login and tab start, the backend user gains huaweiToken through the bind endpoint,
        // equal to the token stored at start.
        waitFor(() -> BackendServer.user(MERCHANT).has("huaweiToken"));
        JsonObject user = BackendServer.user(MERCHANT);
        assertEquals(token, user.get("huaweiToken").getAsString());
        assertNotNull(BackendServer.lastParams("/platform/public/push/huawei/bind"));
    }
}
