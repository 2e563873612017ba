/*
 * Runs the settings-side screens end to end under Robolectric against BackendServer. A test taps a
 * view, picks the activity that tap started with started, builds it from that intent with open,
 * and checks the screen together with the backend's state, requests or users. idle advances the
 * main-looper clock 1500 ms per call so short posted delays pass, and most waitFor conditions here
 * idle or lay out on every pass. Results between screens are fed back by hand with receiveResult.
 * Backend data a test depends on is changed with BackendServer.edit before the app first asks for
 * it.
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
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renvovik.hui313.backend.BackendServer;
import com.renvovik.hui313.utils.FileUtils;
import com.renvovik.hui313.utils.SpUtils;
import com.renvovik.hui313.view.CommonWebActivity;
import com.renvovik.hui313.view.MainTabActivity;
import com.renvovik.hui313.view.UpdateActivity;
import com.renvovik.hui313.view.home.IntentionFriendListActivity;
import com.renvovik.hui313.view.home.invite.InviteCodeActivity;
import com.renvovik.hui313.view.home.invite.InviteCodeShareActivity;
import com.renvovik.hui313.view.login.PhoneLoginActivity;
import com.renvovik.hui313.view.mine.setting.ModLoginPswActivity;
import com.renvovik.hui313.view.mine.setting.ModPhone1Activity;
import com.renvovik.hui313.view.mine.setting.ModPhone2Activity;
import com.renvovik.hui313.view.mine.setting.ModTradePswActivity;
import com.renvovik.hui313.view.mine.setting.SettingActivity;
import com.renvovik.hui313.view.mine.setting.VersionActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Invite poster, intention friends, settings, version, login phone and passwords, app update. */
public class SettingsJobsTest extends AppTest {

    /**
     * The number j92 moves the merchant account onto; afterwards the backend lists account A10001
     * under it and no user under MERCHANT.
     */
    private static final String NEW_PHONE = "13900000015";

    /**
     * Runs before every test, so each one starts with the privacy-policy flag stored, the
     * logged-out settings test included.
     */
    @Before
    public void agreedToPrivacyPolicy() {
        SpUtils.put(app, "has_agree_privacy_policy", true);
    }

    // ---------------------------------------------------------------- J87

    @Test
    public void j87_invitePosterDrawsTheShareQrSavesCopiesTextAndSharesToWeixin() throws Exception {
        loginAs(MERCHANT);
        // The invite entry on the home tab starts InviteCodeActivity, which open then builds from
        // the started intent.
        tap(homeTab().findViewById(R.id.lLayout_to_invite_code));
        InviteCodeActivity invite = open(InviteCodeActivity.class);
        TabLayout tabs = invite.findViewById(R.id.tabLayout);
        // Two tabs once the categories load; the first tab's label is checked again as the
        // classifyName the share screen receives.
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("节日海报", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.txt_tag)).getText().toString());
        RecyclerView list = invite.findViewById(R.id.recyclerview);
        waitFor(() -> {
            // The screen is laid out on each pass, so that once the adapter is set its rows exist
            // for holderAt.
            layout(invite);
            return list.getAdapter() != null;
        });
        // The row at layout position 1 is tapped; its intent carries the first tab's name.
        tap(holderAt(list, 1).itemView);
        Intent shareIntent = started(InviteCodeShareActivity.class);
        assertEquals("节日海报", shareIntent.getStringExtra("classifyName"));

        InviteCodeShareActivity share = Robolectric.buildActivity(InviteCodeShareActivity.class, shareIntent).setup().get();
        HostPhone.allowPrompt();
        android.widget.ImageView qr = share.findViewById(R.id.img_qr_code);
        // Each pass lays out the share screen until the QR image view has a drawable.
        waitFor(() -> {
            layout(share);
            return qr.getDrawable() != null;
        });
        assertEquals(View.VISIBLE, share.findViewById(R.id.lLayout_bottom).getVisibility());
        // The QR view gets a positive width and sits at its own margins, e.g. margins 40 and 120
        // must give left 40 and top 120.
        assertTrue(qr.getLayoutParams().width > 0);
        ViewGroup.MarginLayoutParams placed = (ViewGroup.MarginLayoutParams) qr.getLayoutParams();
        assertEquals(placed.leftMargin + "," + placed.topMargin, qr.getLeft() + "," + qr.getTop());
        // The saved hui313_qr.jpg is read back into ARGB pixels and decoded with ZXing, so the
        // encoded text is checked rather than just the file's presence.
        Bitmap qrImage = BitmapFactory.decodeFile(new File(FileUtils.getImageDir(), "hui313_qr.jpg").getAbsolutePath());
        int[] pixels = new int[qrImage.getWidth() * qrImage.getHeight()];
        qrImage.getPixels(pixels, 0, qrImage.getWidth(), 0, 0, qrImage.getWidth(), qrImage.getHeight());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qrImage.getWidth(), qrImage.getHeight(), pixels)))).getText();
        // The expected text is the configured share URL plus model=1 and spreaderCode=100001.
        assertEquals(config("merchant.share.url") + "?model=1&spreaderCode=100001", decoded);

        tap(share.findViewById(R.id.lLayout_save));
        assertEquals("已保存到手机", ShadowToast.getTextOfLatestToast());
        // Exactly one IMG_ file after a single save, and the last broadcast is the media-scan
        // request for it.
        File[] saved = FileUtils.getImageDir().listFiles((dir, name) -> name.startsWith("IMG_"));
        assertEquals(1, saved.length);
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());

        assertEquals("2", ((TextView) share.findViewById(R.id.txt_share_friend_txt_num)).getText().toString());
        tap(share.findViewById(R.id.lLayout_invite_txt));
        Dialog docs = dialogWith(R.id.recyclerview_doc);
        RecyclerView docList = docs.findViewById(R.id.recyclerview_doc);
        // Tapping the first text closes the dialog and copies it; the copy must equal the first
        // inviteTxts content in the backend state.
        tap(holderAt(docList, 0).itemView);
        assertFalse(docs.isShowing());
        assertEquals("文案已复制，粘贴分享给好友吧", ShadowToast.getTextOfLatestToast());
        assertEquals(state().getAsJsonArray("inviteTxts").get(0).getAsJsonObject().get("content").getAsString(), clipboard());

        // WeChat image share: the screenshot goes to the SDK, which finds no WeChat app here and ends there.
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        tap(share.findViewById(R.id.lLayout_share));
        // The broadcast count was taken before the share tap, so get(broadcasts) is the first
        // broadcast that tap sent, a media scan of the screenshot; the screen stays open
        // afterwards.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(broadcasts).getAction());
        assertEquals("文案已复制，粘贴分享给好友吧", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isFinishing());
    }

    // ---------------------------------------------------------------- J88

    @Test
    public void j88_intentionFriendsShowTheRuleAndListAndATapCopiesTheNickname() {
        loginAs(MERCHANT);
        tap(homeTab().findViewById(R.id.lLayout_to_intention_friend));
        IntentionFriendListActivity friends = open(IntentionFriendListActivity.class);
        TextView rule = friends.findViewById(R.id.txt_intention_friend_desc);
        // The rule comes from config key merchant.invite.friend.rule, so the wait ends only when
        // the screen shows exactly that string.
        waitFor(() -> config("merchant.invite.friend.rule").equals(rule.getText().toString()));
        RecyclerView list = friends.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null);
        // Waits until the backend merchant's possibleNum reads 0, then checks that the list
        // request asked for page 1.
        waitFor(() -> BackendServer.user(MERCHANT).get("possibleNum").getAsInt() == 0);
        assertEquals("1", BackendServer.lastParams("/vip/invite/possible/list").get("pageNum"));
        assertEquals("微信好友A", ((TextView) holderAt(list, 1).itemView.findViewById(R.id.txt_name)).getText().toString());

        // Tapping the row at position 2 copies its nickname to the clipboard and opens a confirm
        // dialog.
        View row = holderAt(list, 2).itemView;
        assertEquals("微信好友B", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
        tap(row);
        assertEquals("微信好友B", clipboard());
        Dialog ask = dialogWith(R.id.btn_pos);
        assertEquals("已复制好友昵称，是否打开微信发送消息", ((TextView) ask.findViewById(R.id.txt_msg)).getText().toString());
        tap(ask.findViewById(R.id.btn_pos));
        // The outcome of confirming is checked only through the toast text that follows.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- J90

    @Test
    public void j90_settingsShowTheTradePasswordLabelClearTheCacheCallServiceOpenTermsAndLogOut() throws Exception {
        loginAs(MERCHANT);
        Glide.tearDown(); // Glide is a singleton: an earlier test's instance would hold that test's cache folder
        // A 4096-byte file placed in Glide's photo cache before settings open, so the size label
        // ends in K as asserted.
        File cached = new File(Glide.getPhotoCacheDir(app), "cached.0");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        SettingActivity setting = openSettings();
        TextView trade = setting.findViewById(R.id.txt_mod_trade_psw);
        // The row label comes from the trade-password check; j94 shows the other label when
        // tradePwd is empty.
        waitFor(() -> "修改交易密码".equals(trade.getText().toString()));

        TextView cache = setting.findViewById(R.id.txt_cache);
        assertTrue(cache.getText().toString().endsWith("K"));
        tap(setting.findViewById(R.id.rLayout_clear_cache));
        tap(dialogWithMessage("确定要清除缓存？").findViewById(R.id.btn_pos));
        // Clearing resets the label to "0M" and deletes the file; a second tap on an empty cache
        // gives a different toast.
        waitFor(() -> "0M".equals(cache.getText().toString()) && !cached.exists());
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        tap(setting.findViewById(R.id.rLayout_clear_cache));
        assertEquals("无需清理", ShadowToast.getTextOfLatestToast());

        String number = ((TextView) setting.findViewById(R.id.txt_contact)).getText().toString();
        assertFalse(number.isEmpty());
        tap(setting.findViewById(R.id.rLayout_contact));
        // The contact dialog's message is the number itself; confirming starts ACTION_DIAL with
        // tel: plus that number, read directly as the next started activity.
        tap(dialogWithMessage(number).findViewById(R.id.btn_pos));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + number, dial.getDataString());

        tap(setting.findViewById(R.id.txt_serve_terms));
        // The terms open CommonWebActivity at a URL that starts with the configured agreement
        // address.
        assertTrue(started(CommonWebActivity.class).getStringExtra("url").startsWith(config("com.hmt.user.agreement")));

        // Token read before logout, so the test can check that logout clears it locally and that
        // the backend's tokens map drops it.
        String token = (String) SpUtils.get(app, "token", "");
        tap(setting.findViewById(R.id.txt_logout));
        tap(dialogWithMessage("确定退出登录吗？").findViewById(R.id.btn_pos));
        started(MainTabActivity.class);
        assertEquals("", SpUtils.get(app, "token", ""));
        assertFalse(state().getAsJsonObject("tokens").has(token));
    }

    @Test
    public void j90_loggedOutSettingsHideThePasswordRowsAndAskNothing() {
        // Built with no login: the password rows are hidden and the trade-password check is never
        // requested.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
        assertEquals(View.GONE, setting.findViewById(R.id.lLayout_set_psw).getVisibility());
        assertNull(BackendServer.lastParams("/personal/check/tradepwd"));
    }

    // ---------------------------------------------------------------- J91

    @Test
    public void j91_versionInfoShowsTheAppVersionAndTheStandInsDescription() {
        loginAs(MERCHANT);
        SettingActivity setting = openSettings();
        // The version shows as V1.0.0 in settings and as 1.0.0 after a label on the version
        // screen, whose description must end with merchant.version.desc.
        assertEquals("V1.0.0", ((TextView) setting.findViewById(R.id.txt_version)).getText().toString());
        tap(setting.findViewById(R.id.rLayout_version));
        VersionActivity version = open(VersionActivity.class);
        assertEquals("版本号 1.0.0", ((TextView) version.findViewById(R.id.txt_version)).getText().toString());
        TextView desc = version.findViewById(R.id.txt_desc);
        waitFor(() -> desc.getText().toString().endsWith(config("merchant.version.desc")));
        assertEquals(View.VISIBLE, version.findViewById(R.id.lLayout_desc).getVisibility());
    }

    // ---------------------------------------------------------------- J92

    @Test
    public void j92_changeLoginPhoneWithCodesForBothNumbersAndLogInSilentlyWithTheNewOne() {
        // Logs in through the login screen itself, so the stored phone and token come from that
        // screen rather than from loginAs.
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        type(login, R.id.edit_phone, MERCHANT);
        type(login, R.id.edit_psw, PASSWORD);
        tap(login.findViewById(R.id.txt_login));
        started(MainTabActivity.class);

        SettingActivity setting = openSettings();
        tap(setting.findViewById(R.id.rLayout_mod_login_phone));
        ModPhone1Activity step1 = open(ModPhone1Activity.class);
        EditText oldPhone = step1.findViewById(R.id.edit_phone);
        assertEquals(MERCHANT, oldPhone.getText().toString());
        // Step 1 shows the current phone in a disabled field and sends its code to that number.
        assertFalse(oldPhone.isEnabled());
        tap(step1.findViewById(R.id.txt_get_verify));
        // The dialog is matched by its full message: the notice text, two newlines, then the
        // number.
        tap(dialogWithMessage("验证码已发送至\n\n" + MERCHANT).findViewById(R.id.btn_pos));
        // The code typed is the one BackendServer recorded for that phone.
        type(step1, R.id.edit_verify, BackendServer.smsCode(MERCHANT));
        tap(step1.findViewById(R.id.txt_ok));
        Intent step2Intent = started(ModPhone2Activity.class);

        ModPhone2Activity step2 = Robolectric.buildActivity(ModPhone2Activity.class, step2Intent).setup().get();
        // Step 2's phone field is editable, and its code request goes out with type "5".
        assertTrue(step2.findViewById(R.id.edit_phone).isEnabled());
        type(step2, R.id.edit_phone, NEW_PHONE);
        tap(step2.findViewById(R.id.txt_get_verify));
        tap(dialogWithMessage("验证码已发送至\n\n" + NEW_PHONE).findViewById(R.id.btn_pos));
        assertEquals("5", BackendServer.lastParams("/h5/smscode/get").get("type"));
        type(step2, R.id.edit_verify, BackendServer.smsCode(NEW_PHONE));
        tap(step2.findViewById(R.id.txt_ok));
        // Idles on each pass until step 2 finishes, then expects RESULT_OK.
        waitFor(() -> {
            idle();
            return step2.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(step2).getResultCode());
        // Account A10001 has moved: no user under MERCHANT, one under NEW_PHONE, user_phone
        // updated, and the stored token mapped to A10001 in the backend, so the session continues
        // under the new number without a login screen.
        assertNull(BackendServer.user(MERCHANT));
        assertEquals("A10001", BackendServer.user(NEW_PHONE).get("accountNo").getAsString());
        assertEquals(NEW_PHONE, SpUtils.get(app, "user_phone", ""));
        String token = (String) SpUtils.get(app, "token", "");
        assertEquals("A10001", state().getAsJsonObject("tokens").get(token).getAsString());

        // Step 2's RESULT_OK is handed back to step 1 by hand, and step 1 then finishes too.
        shadowOf(step1).receiveResult(step2Intent, Activity.RESULT_OK, null);
        assertTrue(step1.isFinishing());
    }

    @Test
    public void j92_aNewNumberAlreadyInUseIsRefusedWithTheServersMessage() {
        loginAs(MERCHANT);
        // Built directly with an oldPhone extra, skipping step 1.
        ModPhone2Activity step2 = Robolectric.buildActivity(ModPhone2Activity.class,
                new Intent(app, ModPhone2Activity.class).putExtra("oldPhone", MERCHANT)).setup().get();
        // PROMOTER already has an account, so the code request is refused with the server's toast
        // and no SMS code is recorded for it.
        type(step2, R.id.edit_phone, PROMOTER);
        tap(step2.findViewById(R.id.txt_get_verify));
        waitForToast("该手机号已被使用");
        assertNull(BackendServer.smsCode(PROMOTER));
    }

    // ---------------------------------------------------------------- J93

    @Test
    public void j93_changeLoginPasswordThenTheNewPasswordLogsIn() {
        loginAs(MERCHANT);
        SettingActivity setting = openSettings();
        tap(setting.findViewById(R.id.rLayout_mod_login_psw));
        ModLoginPswActivity mod = open(ModLoginPswActivity.class);
        type(mod, R.id.edit_phone, MERCHANT);
        tap(mod.findViewById(R.id.txt_get_verify));
        tap(dialogWithMessage("验证码已发送至\n\n" + MERCHANT).findViewById(R.id.btn_pos));
        type(mod, R.id.edit_verify, BackendServer.smsCode(MERCHANT));
        // The new password, with letters and digits, is typed twice; the screen finishes and a
        // success toast follows.
        type(mod, R.id.edit_psw, "fresh1234");
        type(mod, R.id.edit_psw_again, "fresh1234");
        tap(mod.findViewById(R.id.txt_ok));
        waitFor(mod::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        type(login, R.id.edit_phone, MERCHANT);
        // The old PASSWORD is now refused with a toast, and the new one then starts the tabs.
        type(login, R.id.edit_psw, PASSWORD);
        tap(login.findViewById(R.id.txt_login));
        waitForToast("手机号或密码错误");
        type(login, R.id.edit_psw, "fresh1234");
        tap(login.findViewById(R.id.txt_login));
        started(MainTabActivity.class);
    }

    @Test
    public void j93_aPasswordWithoutLettersIsRefusedBeforeAnyRequest() {
        loginAs(MERCHANT);
        ModLoginPswActivity mod = Robolectric.buildActivity(ModLoginPswActivity.class).setup().get();
        type(mod, R.id.edit_phone, MERCHANT);
        // Any code is accepted as input here: the all-digit password 12345678 is refused before a
        // request, so nothing reaches /personal/set/password.
        type(mod, R.id.edit_verify, "123456");
        type(mod, R.id.edit_psw, "12345678");
        type(mod, R.id.edit_psw_again, "12345678");
        tap(mod.findViewById(R.id.txt_ok));
        assertEquals("密码必须包含数字和字母", ShadowToast.getTextOfLatestToast());
        assertNull(BackendServer.lastParams("/personal/set/password"));
    }

    // ---------------------------------------------------------------- J94

    @Test
    public void j94_changeTheTradePasswordWithAnSmsCode() {
        loginAs(MERCHANT);
        SettingActivity setting = openSettings();
        TextView trade = setting.findViewById(R.id.txt_mod_trade_psw);
        // Waits for the label this row shows when the merchant has a trade password;
        // setTradePassword expects the same text as the screen title.
        waitFor(() -> "修改交易密码".equals(trade.getText().toString()));
        tap(setting.findViewById(R.id.rLayout_mod_trade_psw));
        ModTradePswActivity mod = open(ModTradePswActivity.class);
        setTradePassword(mod, "修改交易密码", "654321");
        // The backend user's tradePwd then equals the new six digits.
        assertEquals("654321", BackendServer.user(MERCHANT).get("tradePwd").getAsString());
    }

    @Test
    public void j94_withoutATradePasswordSettingsOfferToSetOne() {
        // Clears the merchant's tradePwd in the backend before login, so the settings check finds
        // none.
        BackendServer.edit(data -> {
            for (com.google.gson.JsonElement user : data.getAsJsonArray("users")) {
                if (MERCHANT.equals(user.getAsJsonObject().get("phone").getAsString())) {
                    user.getAsJsonObject().addProperty("tradePwd", "");
                }
            }
        });
        loginAs(MERCHANT);
        SettingActivity setting = openSettings();
        // Waits for the check request, then idles so its reply sets the row label.
        waitFor(() -> BackendServer.lastParams("/personal/check/tradepwd") != null);
        idle();
        assertEquals("设置交易密码", ((TextView) setting.findViewById(R.id.txt_mod_trade_psw)).getText().toString());
        tap(setting.findViewById(R.id.rLayout_mod_trade_psw));
        ModTradePswActivity mod = open(ModTradePswActivity.class);
        setTradePassword(mod, "设置交易密码", "112233");
        assertEquals("112233", BackendServer.user(MERCHANT).get("tradePwd").getAsString());
    }

    // ---------------------------------------------------------------- J101

    @Test
    public void j101_aNewerVersionOpensUpdateWhichDownloadsWithProgressAndAsksToInstall() {
        // A higher upgradeNum and versionNo 1.0.1 make the start-up version check open
        // UpdateActivity.
        BackendServer.edit(data -> {
            data.getAsJsonObject("version").addProperty("upgradeNum", 2);
            data.getAsJsonObject("version").addProperty("versionNo", "1.0.1");
        });
        homeTab();
        Intent updateIntent = started(UpdateActivity.class);
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, updateIntent).setup().get();
        assertEquals("V1.0.1", ((TextView) update.findViewById(R.id.txt_version_name)).getText().toString());

        // Without the install permission the app first sends the user to grant it.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        tap(update.findViewById(R.id.txt_to_update));
        // The first tap, with installs not allowed, shows a toast and starts an activity that
        // HostPhone.allowsInstalls accepts.
        assertEquals("请允许安装未知应用", ShadowToast.getTextOfLatestToast());
        assertTrue(HostPhone.allowsInstalls(shadowOf(app).getNextStartedActivity()));

        tap(update.findViewById(R.id.txt_to_update));
        HostPhone.allowPrompt();
        // The second tap starts the download: the button label switches and the install intent
        // follows.
        assertEquals("停止升级", ((TextView) update.findViewById(R.id.txt_to_update)).getText().toString());
        // started(null) takes the first started intent that has an action, here the ACTION_VIEW
        // install intent.
        Intent install = started(null);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is served through the app's FileProvider authority with the package-archive MIME
        // type.
        assertEquals("com.renvovik.hui313.fileprovider", install.getData().getAuthority());
        assertTrue(((TextView) update.findViewById(R.id.txt_progress)).getText().toString().startsWith("升级中..."));
        // Exactly one Hui313_*.apk of 256 × 1024 = 262144 bytes must be in the image directory,
        // and the install URI's path ends with its name.
        File[] apks = FileUtils.getImageDir().listFiles((dir, name) -> name.startsWith("Hui313_") && name.endsWith(".apk"));
        assertEquals(1, apks.length);
        assertEquals(256 * 1024, apks[0].length());
        assertTrue(install.getData().getPath().endsWith(apks[0].getName()));
    }

    @Test
    public void j101_cancelClosesUpdateAndTheStartUpChainGoesOnToThePopupAd() {
        BackendServer.edit(data -> {
            data.getAsJsonObject("version").addProperty("upgradeNum", 2);
            // isForceUpdate "0" leaves the cancel row visible.
            data.getAsJsonObject("version").addProperty("isForceUpdate", "0");
        });
        Activity home = homeTab();
        Intent updateIntent = started(UpdateActivity.class);
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, updateIntent).setup().get();
        // Advert-list requests counted before cancel, so the wait below needs exactly one more.
        long adRequests = requests("/public/advert/list");
        assertEquals(View.VISIBLE, update.findViewById(R.id.lLayout_cancel).getVisibility());
        tap(update.findViewById(R.id.lLayout_cancel));
        assertTrue(update.isFinishing());
        // Cancel finishes UpdateActivity with result code 103.
        assertEquals(103, shadowOf(update).getResultCode());

        // That result is handed to the home tab by hand; the start-up chain then requests the
        // advert list once more.
        shadowOf(home).receiveResult(updateIntent, 103, null);
        waitFor(() -> requests("/public/advert/list") == adRequests + 1);
    }

    // ---------------------------------------------------------------- helpers

    private Activity homeTab() {
        // Builds fresh tabs, runs the looper, and returns the ActivityGroup's current child, the
        // home tab.
        Activity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        idle();
        return ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
    }

    /** Mine tab -> 设置. */
    private SettingActivity openSettings() {
        // Each call builds new tabs, taps the mine tab and then the settings row on the mine
        // child, and opens the started SettingActivity.
        Activity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        tap(tabs.findViewById(R.id.txt_tab_mine));
        Activity mine = ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
        tap(mine.findViewById(R.id.rLayout_setting));
        return open(SettingActivity.class);
    }

    private void setTradePassword(ModTradePswActivity mod, String title, String password) {
        // Shared by both trade-password tests: the title tells setting from changing, the phone is
        // MERCHANT in a disabled field, and the same password is typed twice before confirming.
        assertEquals(title, ((TextView) mod.findViewById(R.id.txt_title)).getText().toString());
        EditText phone = mod.findViewById(R.id.edit_phone);
        assertEquals(MERCHANT, phone.getText().toString());
        assertFalse(phone.isEnabled());
        tap(mod.findViewById(R.id.txt_get_verify));
        tap(dialogWithMessage("验证码已发送至\n\n" + MERCHANT).findViewById(R.id.btn_pos));
        type(mod, R.id.edit_verify, BackendServer.smsCode(MERCHANT));
        type(mod, R.id.edit_psw, password);
        type(mod, R.id.edit_psw_again, password);
        tap(mod.findViewById(R.id.txt_ok));
        waitFor(mod::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
    }

    private static JsonObject state() {
        return BackendServer.state();
    }

    /**
     * Reads a string from the backend's config object; for a missing key get returns null and
     * getAsString throws.
     */
    private static String config(String key) {
        return state().getAsJsonObject("config").get(key).getAsString();
    }

    /**
     * Counts recorded requests whose path ends with the suffix, so any prefix in the path does not
     * matter.
     */
    private static long requests(String pathSuffix) {
        return BackendServer.requests().stream().filter(r -> r.get("path").getAsString().endsWith(pathSuffix)).count();
    }

    /**
     * Returns the first item of the primary clip; it throws if nothing has been copied.
     */
    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Fails on a missing view before clicking, then idles so the click's posts and short delays
     * run.
     */
    private static void tap(View view) {
        assertNotNull(view);
        view.performClick();
        idle();
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Runs the main looper, its clock moving on so that the screens' short delays pass. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /**
     * Measures and lays out the decor view at an exact 1080 × 1920, so views inside get the sizes
     * and positions that layout-dependent code and assertions read.
     */
    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static RecyclerView.ViewHolder holderAt(RecyclerView list, int position) {
        // A 20000-pixel exact height lets the list lay out many rows at once;
        // findViewHolderForLayoutPosition returns null for a position that is not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForLayoutPosition(position);
    }

    /** The next started activity of this class (others started before it are passed over); null: any with an action. */
    private Intent started(Class<?> cls) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Idles on each pass so an activity start posted after a delay can reach the queue.
            idle();
            Intent next;
            // Drains the queue: intents that do not match are consumed and lost to later calls.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                // With cls null, the first intent that has an action matches, whatever its
                // component.
                boolean match = cls == null ? next.getAction() != null
                        : next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName());
                if (match) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Builds the next started activity of cls from its own intent, so the activity sees the extras
     * the app set.
     */
    private <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    private static Dialog dialogWithMessage(String message) {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            // Scans every dialog shown so far and keeps the first one still showing whose txt_msg
            // text equals message exactly.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView msg = dialog.findViewById(R.id.txt_msg);
                if (dialog.isShowing() && msg != null && message.equals(msg.getText().toString())) {
                    found[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void waitForToast(String text) {
        // Idles before each check so a toast posted after a delay is seen; only the latest toast
        // is compared.
        waitFor(() -> {
            idle();
            return text.equals(ShadowToast.getTextOfLatestToast());
        });
    }
}
