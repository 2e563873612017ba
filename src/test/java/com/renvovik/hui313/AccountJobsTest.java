/*
 * Robolectric journey tests for the account screens. They drive real activities by tapping views
 * and typing text, then check SharedPreferences, started intents, shown dialogs, toasts and
 * BackendServer's recorded state. tap clicks a view and then advances the main looper by 1.5
 * seconds, so delayed work on screens runs between steps. started drains the queue of started
 * activities until one of the wanted class appears, and open builds that activity from the
 * captured intent; this is how a journey moves from screen to screen. WeChat replies are fed in by
 * weixinReplies, which sends a real SDK response to WXEntryActivity.
 */
package com.renvovik.hui313;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvovik.hui313.backend.BackendServer;
import com.renvovik.hui313.utils.SpUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.utils.weixin.WxConfig;
import com.renvovik.hui313.view.BindWeixinActivity;
import com.renvovik.hui313.view.CommonWebActivity;
import com.renvovik.hui313.view.MainTabActivity;
import com.renvovik.hui313.view.login.ForgetLoginPswActivity;
import com.renvovik.hui313.view.login.LoginActivity;
import com.renvovik.hui313.view.login.PhoneLoginActivity;
import com.renvovik.hui313.view.login.RelatePhoneActivity;
import com.renvovik.hui313.view.mine.setting.SettingActivity;
import com.renvovik.hui313.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Privacy consent, WeChat login and linking, register, phone linking, forgotten password, logout. */
public class AccountJobsTest extends AppTest {

    /**
     * Phone number used whenever a test registers a new account or links one.
     */
    private static final String NEW_PHONE = "13900000009";

    /**
     * Runs before every test so that screens open without the consent dialog; the J4 tests set the
     * flag back to false to bring the dialog up.
     */
    @Before
    public void agreedToPrivacyPolicy() {
        SpUtils.put(app, "has_agree_privacy_policy", true);
    }

    // ---------------------------------------------------------------- J4

    @Test
    public void j4_privacyConsentAgreeStoresFlagAndLinksOpenTheConfiguredPages() {
        // The flag is false before MainTabActivity starts, so the consent dialog appears on
        // launch.
        SpUtils.put(app, "has_agree_privacy_policy", false);
        Robolectric.buildActivity(MainTabActivity.class).setup();
        Dialog consent = dialogWith(R.id.txt_agree);
        tap(consent.findViewById(R.id.txt_privacy));
        // Expected URLs come from BackendServer's config data rather than fixed strings, so the
        // checks follow that data.
        assertEquals(config("com.hmt.user.private.protocol"), started(CommonWebActivity.class).getStringExtra("url"));
        tap(consent.findViewById(R.id.txt_agree));
        assertTrue((boolean) SpUtils.get(app, "has_agree_privacy_policy", false));
        // Agreeing must both store the flag and close the dialog.
        assertFalse(consent.isShowing());

        // The same configured URLs are also checked from the login and settings screens.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.txt_serve_protocol));
        Intent web = started(CommonWebActivity.class);
        assertEquals("软件服务协议", web.getStringExtra("title"));
        assertEquals(config("com.hmt.user.agreement"), web.getStringExtra("url"));

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(setting.findViewById(R.id.txt_privacy_policy));
        assertEquals(config("com.hmt.user.private.protocol"), started(CommonWebActivity.class).getStringExtra("url"));
    }

    @Test
    public void j4_disagreeLeavesTheApp() {
        SpUtils.put(app, "has_agree_privacy_policy", false);
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Disagreeing must finish the tabs screen without storing the consent flag.
        tap(dialogWith(R.id.txt_not_agree).findViewById(R.id.txt_not_agree));
        assertTrue(tabs.isFinishing());
        assertFalse((boolean) SpUtils.get(app, "has_agree_privacy_policy", false));
    }

    // ---------------------------------------------------------------- J5

    @Test
    public void j5_weixinLoginOfBoundAccountLandsOnMainTabs() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.lLayout_weixin_login));
        weixinReplies(0, "wxcode_merchant");
        started(MainTabActivity.class);
        assertTrue(login.isFinishing());
        // The stored token must be one the backend issued, and the stored phone must be
        // MERCHANT's, which shows that the login resolved to that existing account.
        String token = (String) SpUtils.get(app, "token", "");
        assertTrue(BackendServer.state().getAsJsonObject("tokens").has(token));
        assertEquals(MERCHANT, SpUtils.get(app, "user_phone", ""));
    }

    // ---------------------------------------------------------------- J7

    @Test
    public void j7_registerFromPhoneLoginLandsOnMainTabsAndLogsInAgain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.txt_phone_login));
        PhoneLoginActivity phoneLogin = open(PhoneLoginActivity.class);
        tap(phoneLogin.findViewById(R.id.txt_register));
        RelatePhoneActivity register = open(RelatePhoneActivity.class);
        assertEquals("注册", ((TextView) register.findViewById(R.id.txt_title)).getText().toString());

        fillRelatePhone(register, NEW_PHONE, "new12345");
        tap(register.findViewById(R.id.txt_ok));
        started(MainTabActivity.class);
        assertTrue(register.isFinishing());
        // Registration closes the whole chain: the register, phone login and login screens all
        // finish.
        assertTrue(phoneLogin.isFinishing());
        assertTrue(login.isFinishing());
        // fillRelatePhone accepts the invite-code dialog, so the new user's inviter is expected to
        // be the configured default spreader code.
        assertEquals(config("default.spreader.code"), BackendServer.user(NEW_PHONE).get("inviterCode").getAsString());

        // Removing the token forces a fresh password login, which shows that the new account's
        // password was stored.
        SpUtils.remove(app, "token");
        PhoneLoginActivity again = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        phoneLogin(again, NEW_PHONE, "new12345");
        started(MainTabActivity.class);
        assertFalse(((String) SpUtils.get(app, "token", "")).isEmpty());
    }

    @Test
    public void j7_wrongSmsCodeShowsTheServersMessage() {
        RelatePhoneActivity register = Robolectric.buildActivity(RelatePhoneActivity.class,
                new Intent(app, RelatePhoneActivity.class).putExtra("type", 1)).setup().get();
        fillRelatePhone(register, NEW_PHONE, "new12345");
        // Types a code that is certain to differ from the real one: 111111 if the real code
        // happens to be 000000, and 000000 otherwise. It overwrites the correct code typed by
        // fillRelatePhone.
        type(register, R.id.edit_verify, "000000".equals(BackendServer.smsCode(NEW_PHONE)) ? "111111" : "000000");
        tap(register.findViewById(R.id.txt_ok));
        waitForToast("验证码错误");
        // A rejected code must not create the user.
        assertNull(BackendServer.user(NEW_PHONE));
    }

    @Test
    public void j7_mismatchedPasswordAndEmptyPhoneShowTheCodesMessages() {
        RelatePhoneActivity register = Robolectric.buildActivity(RelatePhoneActivity.class,
                new Intent(app, RelatePhoneActivity.class).putExtra("type", 1)).setup().get();
        // Asking for a code with no phone entered fails locally with a toast.
        tap(register.findViewById(R.id.txt_get_verify));
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(register, R.id.edit_phone, NEW_PHONE);
        type(register, R.id.edit_verify, "123456");
        type(register, R.id.edit_psw, "new12345");
        // The confirmation differs from the password by one character.
        type(register, R.id.edit_psw_confirm, "new12346");
        type(register, R.id.edit_invite_code, "888888");
        tap(register.findViewById(R.id.txt_ok));
        assertEquals("两次密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        // The mismatch is caught before any request: BackendServer has no recorded parameters for
        // the register endpoint.
        assertNull(BackendServer.lastParams("/h5/register"));
    }

    // ---------------------------------------------------------------- J8

    @Test
    public void j8_weixinOnlyAccountLinksAPhoneFromTheCompleteUserDialogAndLogsInSilently() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.lLayout_weixin_login));
        weixinReplies(0, "wxcode_newcomer");
        Intent main = started(MainTabActivity.class);
        // A WeChat-only account reaches the tabs with no token stored.
        assertEquals("", SpUtils.get(app, "token", ""));

        // The captured intent is used to build the tabs screen, because started only records
        // intents and creates no activities.
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, main).setup().get();
        tap(tabs.findViewById(R.id.txt_tab_mine));
        // The tab content is a child activity of the ActivityGroup, reached through its
        // LocalActivityManager.
        Activity mine = ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
        tap(mine.findViewById(R.id.rLayout_address));
        // On this account, opening the address row brings up the complete-user dialog, whose
        // button leads to phone linking.
        tap(dialogWith(R.id.txt_to_complete).findViewById(R.id.txt_to_complete));
        RelatePhoneActivity relate = open(RelatePhoneActivity.class);
        assertEquals("关联手机号", ((TextView) relate.findViewById(R.id.txt_title)).getText().toString());

        fillRelatePhone(relate, NEW_PHONE, "new12345");
        tap(relate.findViewById(R.id.txt_ok));
        // Linking finishes asynchronously, so the looper is advanced on each check until the
        // screen closes.
        waitFor(() -> {
            idle();
            return relate.isFinishing();
        });
        String token = (String) SpUtils.get(app, "token", "");
        assertFalse(token.isEmpty());
        JsonObject user = BackendServer.user(NEW_PHONE);
        // The unionId is the WeChat code prefixed with union_, which shows that the new phone user
        // took over the WeChat identity; the silent login's token must map to that user's
        // accountNo.
        assertEquals("union_wxcode_newcomer", user.get("unionId").getAsString());
        assertEquals(user.get("accountNo").getAsString(),
                BackendServer.state().getAsJsonObject("tokens").get(token).getAsString());
    }

    // ---------------------------------------------------------------- J9

    @Test
    public void j9_forgottenPasswordSetsANewOneAndTheOldOneFails() {
        PhoneLoginActivity phoneLogin = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        tap(phoneLogin.findViewById(R.id.txt_forget_psw));
        ForgetLoginPswActivity forget = open(ForgetLoginPswActivity.class);
        type(forget, R.id.edit_phone, MERCHANT);
        tap(forget.findViewById(R.id.txt_get_verify));
        // Waits until the backend has issued a code for this phone, then types exactly that code.
        waitFor(() -> BackendServer.smsCode(MERCHANT) != null);
        type(forget, R.id.edit_verify, BackendServer.smsCode(MERCHANT));
        type(forget, R.id.edit_psw, "fresh1234");
        type(forget, R.id.edit_psw_confirm, "fresh1234");
        tap(forget.findViewById(R.id.txt_ok));
        waitFor(forget::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

        // After the reset, the old password fails with the server's message and the new one logs
        // in.
        phoneLogin(phoneLogin, MERCHANT, PASSWORD);
        waitForToast("手机号或密码错误");
        phoneLogin(phoneLogin, MERCHANT, "fresh1234");
        started(MainTabActivity.class);
    }

    @Test
    public void j9_wrongCodeShowsTheServersMessageAndKeepsThePassword() {
        ForgetLoginPswActivity forget = Robolectric.buildActivity(ForgetLoginPswActivity.class).setup().get();
        tap(forget.findViewById(R.id.txt_get_verify));
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.edit_phone, MERCHANT);
        tap(forget.findViewById(R.id.txt_get_verify));
        waitFor(() -> BackendServer.smsCode(MERCHANT) != null);
        // Uses the same choice of a code that is certain to be wrong as the registration test.
        type(forget, R.id.edit_verify, "000000".equals(BackendServer.smsCode(MERCHANT)) ? "111111" : "000000");
        type(forget, R.id.edit_psw, "fresh1234");
        type(forget, R.id.edit_psw_confirm, "fresh1234");
        tap(forget.findViewById(R.id.txt_ok));
        waitForToast("验证码错误");
        // The stored password is still PASSWORD after the rejected reset.
        assertEquals(PASSWORD, BackendServer.user(MERCHANT).get("password").getAsString());
    }

    // ---------------------------------------------------------------- J10

    @Test
    public void j10_phoneAccountLinksWeixinFromPersonalInfoAndLogsInAgain() {
        PhoneLoginActivity phoneLogin = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        phoneLogin(phoneLogin, PROMOTER, PASSWORD);
        Intent main = started(MainTabActivity.class);

        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, main).setup().get();
        tap(tabs.findViewById(R.id.txt_tab_mine));
        Activity mine = ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
        tap(mine.findViewById(R.id.lLayout_to_personal_info));
        // Opening personal info on this account asks whether to link WeChat.
        Dialog ask = dialogWith(R.id.btn_pos);
        assertEquals("是否需要关联您的微信？", ((TextView) ask.findViewById(R.id.txt_msg)).getText().toString());
        tap(ask.findViewById(R.id.btn_pos));
        BindWeixinActivity bind = open(BindWeixinActivity.class);
        tap(bind.findViewById(R.id.txt_auth));
        // The token is read before the WeChat reply so the test can show that binding replaced it.
        String oldToken = (String) SpUtils.get(app, "token", "");
        weixinReplies(0, "wxcode_promoter");
        waitFor(() -> {
            idle();
            return bind.isFinishing();
        });
        assertEquals("union_wxcode_promoter", BackendServer.user(PROMOTER).get("unionId").getAsString());
        String token = (String) SpUtils.get(app, "token", "");
        assertFalse(token.equals(oldToken));
        assertTrue(BackendServer.state().getAsJsonObject("tokens").has(token));
        // After binding, the backend user has the unionId, a new token is stored and known to the
        // backend, and the local session reports a unionId.
        assertTrue(UserSession.hasUnionId(app));
    }

    // ---------------------------------------------------------------- J11

    @Test
    public void j11_logoutFromSettingsClearsTheSessionAndShowsTheTabsLoggedOut() {
        PhoneLoginActivity phoneLogin = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        phoneLogin(phoneLogin, MERCHANT, PASSWORD);
        Intent main = started(MainTabActivity.class);
        String token = (String) SpUtils.get(app, "token", "");

        ActivityController<MainTabActivity> shell = Robolectric.buildActivity(MainTabActivity.class, main).setup();
        MainTabActivity tabs = shell.get();
        Activity home = ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
        // Waits until the home screen shows the point count before switching tabs, so the
        // logged-in state has reached the screen.
        waitFor(() -> home.findViewById(R.id.txt_point_count).getVisibility() == View.VISIBLE);
        tap(tabs.findViewById(R.id.txt_tab_profit));
        // A profit label containing + shows the logged-in data reached the tab bar; after logout
        // it must read the plain 收益 again.
        waitFor(() -> text(tabs, R.id.txt_tab_profit).contains("+"));
        tap(tabs.findViewById(R.id.txt_tab_mine));
        Activity mine = ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
        tap(mine.findViewById(R.id.rLayout_setting));
        SettingActivity setting = open(SettingActivity.class);
        tap(setting.findViewById(R.id.txt_logout));
        tap(dialogWith(R.id.btn_pos).findViewById(R.id.btn_pos));
        // Logout restarts the tabs with intentType 0; delivering that intent to the existing
        // controller through newIntent checks the logged-out state on the same tabs screen.
        Intent back = started(MainTabActivity.class);
        assertEquals(0, back.getIntExtra("intentType", -1));
        shell.newIntent(back);
        Activity loggedOut = ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
        assertEquals(View.GONE, loggedOut.findViewById(R.id.txt_point_count).getVisibility());
        assertEquals(View.GONE, loggedOut.findViewById(R.id.txt_msg_count).getVisibility());
        assertEquals("收益", text(tabs, R.id.txt_tab_profit));
        // The token, user_password and user_json keys are all emptied, and the backend no longer
        // knows the old token.
        assertEquals("", SpUtils.get(app, "token", ""));
        assertEquals("", SpUtils.get(app, "user_password", ""));
        assertEquals("", SpUtils.get(app, "user_json", ""));
        assertFalse(BackendServer.state().getAsJsonObject("tokens").has(token));
    }

    @Test
    public void j11_expiredTokenShowsOneDialogAndLogsOut() {
        PhoneLoginActivity phoneLogin = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        phoneLogin(phoneLogin, MERCHANT, PASSWORD);
        Intent main = started(MainTabActivity.class);
        // Clearing every backend token makes the next requests made with the stored token fail.
        BackendServer.edit(data -> data.getAsJsonObject("tokens").entrySet().clear());
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, main).setup().get();
        tap(tabs.findViewById(R.id.txt_tab_mine));
        // A second screen is started so that more than one request can fail at about the same
        // time.
        Robolectric.buildActivity(SettingActivity.class).setup();
        // Waits until at least two recorded requests have code 1001, then checks that a single
        // expiry dialog is shown for all of them.
        waitFor(() -> BackendServer.requests().stream().filter(r -> r.get("code").getAsInt() == 1001).count() >= 2);
        idle();
        List<Dialog> expired = dialogsWithMessage("登录信息已过期，请重新登录");
        assertEquals(1, expired.size());
        tap(expired.get(0).findViewById(R.id.btn_pos));
        started(MainTabActivity.class);
        assertEquals("", SpUtils.get(app, "token", ""));
        assertEquals("", SpUtils.get(app, "user_password", ""));
    }

    // ---------------------------------------------------------------- helpers

    /** WeChat's reply to SendAuth, delivered to the app's wxapi.WXEntryActivity as WeChat sends it. */
    private void weixinReplies(int errCode, String code) {
        // Builds the SendAuth response bundle the way the SDK writes it and sends it with
        // MMessageActV2 to WXEntryActivity. The intent that send starts is then used to run that
        // activity, whose onResp broadcasts the result to the waiting screen.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "none";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=" + WxConfig.appId;
        args.bundle = bundle;
        // send returns false when the message could not be sent; asserting here stops the test at
        // the real cause instead of later inside started.
        assertTrue(MMessageActV2.send(app, args));
        // started finds the intent that MMessageActV2 issued, and setup runs onCreate, which hands
        // the intent to the SDK.
        Robolectric.buildActivity(WXEntryActivity.class, started(WXEntryActivity.class)).setup();
        idle();
    }

    private void fillRelatePhone(RelatePhoneActivity screen, String phone, String password) {
        type(screen, R.id.edit_phone, phone);
        tap(screen.findViewById(R.id.txt_get_verify));
        // The confirmation dialog's message puts the phone after a blank line; it must be
        // confirmed before the form continues.
        tap(dialogWithMessage("验证码已发送至\n\n" + phone).findViewById(R.id.btn_pos));
        tap(screen.findViewById(R.id.txt_about_invite_code));
        // Accepting the invite-code dialog fills edit_invite_code asynchronously, hence the wait
        // below.
        tap(dialogWith(R.id.btn_pos).findViewById(R.id.btn_pos));
        EditText invite = screen.findViewById(R.id.edit_invite_code);
        waitFor(() -> invite.getText().length() > 0);
        // Reads the code the backend generated for this phone, so verification passes.
        type(screen, R.id.edit_verify, BackendServer.smsCode(phone));
        type(screen, R.id.edit_psw, password);
        type(screen, R.id.edit_psw_confirm, password);
    }

    private void phoneLogin(PhoneLoginActivity screen, String phone, String password) {
        type(screen, R.id.edit_phone, phone);
        type(screen, R.id.edit_psw, password);
        tap(screen.findViewById(R.id.txt_login));
    }

    /**
     * Throws NullPointerException when the key is missing from the config object, failing the test
     * on this line.
     */
    private String config(String key) {
        return BackendServer.state().getAsJsonObject("config").get(key).getAsString();
    }

    private static void tap(View view) {
        // Asserting non-null first gives a clear failure when a view id is not in the current
        // layout, instead of a NullPointerException on the click.
        assertNotNull(view);
        view.performClick();
        idle();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Runs the main looper, its clock moving on so that the screens' short delays pass. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** The next started activity of this class (others started before it are passed over). */
    private Intent started(Class<?> cls) {
        // A one-element array lets the lambda pass the match out, since lambdas can capture only
        // effectively final locals.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            idle();
            Intent next;
            // Each call consumes the queue, so intents drained here without matching are lost to
            // later calls; tests must ask for screens in the order they start.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                // Intents with no explicit component are passed over.
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    private static Dialog dialogWithMessage(String message) {
        // Queries twice: once to wait until a matching dialog is showing, and once to return the
        // first match.
        waitFor(() -> !dialogsWithMessage(message).isEmpty());
        return dialogsWithMessage(message).get(0);
    }

    private static List<Dialog> dialogsWithMessage(String message) {
        List<Dialog> out = new java.util.ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView msg = dialog.findViewById(R.id.txt_msg);
            // Only dialogs still showing count, because dismissed ones remain in ShadowDialog's
            // list; dialogs with no txt_msg view are skipped.
            if (dialog.isShowing() && msg != null && message.contentEquals(msg.getText())) {
                out.add(dialog);
            }
        }
        return out;
    }

    private static void waitForToast(String text) {
        // Compares only against the latest toast, so an older toast with the same text does not
        // end the wait.
        BooleanSupplier shown = () -> text.equals(ShadowToast.getTextOfLatestToast());
        waitFor(shown);
    }
}
