/*
 * Drives the app's profit and withdrawal screens end to end under Robolectric, checking both what
 * they show and what the backend records. Helpers log in, open the tab shell on a chosen tab and
 * read the current tab activity. Each screen the app starts is popped from the application's
 * started-activity queue, checked by class and built from the app's own intent. Results between
 * screens are handed back by hand with receiveResult, and each test reads BackendServer's data to
 * confirm the effect. The tests share the tabs field, and each step relies on the started-activity
 * queue being cleared at the right moment.
 */
package com.renvovik.hui313;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.renvovik.hui313.backend.BackendServer;
import com.renvovik.hui313.utils.SpUtils;
import com.renvovik.hui313.view.CheckTradePswActivity;
import com.renvovik.hui313.view.CommonWebActivity;
import com.renvovik.hui313.view.MainTabActivity;
import com.renvovik.hui313.view.home.invite.InviteCodeActivity;
import com.renvovik.hui313.view.home.merchant.MerchantTerminalApplyActivity;
import com.renvovik.hui313.view.mine.vip.VipBuyActivity;
import com.renvovik.hui313.view.mine.bankcard.BindCardActivity;
import com.renvovik.hui313.view.mine.bankcard.ChooseBankCardListActivity;
import com.renvovik.hui313.view.mine.bankcard.IdcardCheckActivity;
import com.renvovik.hui313.view.mine.setting.ModTradePswActivity;
import com.renvovik.hui313.view.profit.ProfitActivity;
import com.renvovik.hui313.view.profit.ProfitEmployeeActivity;
import com.renvovik.hui313.view.profit.ProfitNewWebActivity;
import com.renvovik.hui313.view.profit.ProfitWebActivity;
import com.renvovik.hui313.view.profit.withdraw.WithdrawConfirmActivity;
import com.renvovik.hui313.view.profit.withdraw.WithdrawRecordDetailActivity;
import com.renvovik.hui313.view.profit.withdraw.WithdrawRecordListActivity;
import com.renvovik.hui313.view.profit.withdraw.WithdrawResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ProfitJobsTest extends AppTest {

    /**
     * Phone used to log in as an account whose profit tab is the employee variant, as j58 asserts.
     */
    private static final String EMPLOYEE = "13800000003";

    /**
     * Set by tab() so a test can still read the tab bar's labels, such as the profit tab's
     * commission suffix in j55, after it receives the inner activity.
     */
    private MainTabActivity tabs;

    /** The tab shell with the tab at index shown; returns the tab's activity. */
    private Activity tab(String phone, int index) {
        // Login must come first so the tab shell starts with this account's token already stored.
        loginAs(phone);
        tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        int[] ids = {R.id.txt_tab_home, R.id.txt_tab_information, R.id.txt_tab_profit, R.id.txt_tab_mine};
        // Index maps to the ids array in order, so 2 picks txt_tab_profit and 0 picks
        // txt_tab_home; an index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        tabs.findViewById(ids[index]).performClick();
        // Idling runs the posted work the click queues, so the chosen tab's activity exists before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the activities started while the shell and tab came up, so that nextIntent later
        // sees only what the test's own clicks start.
        shadowOf(app).clearNextStartedActivities();
        // The shell hosts tabs as embedded activities, so the visible tab is read from its local
        // activity manager, not from the started-activity queue.
        return ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
    }

    /** The profit tab once the stand-in's figures are shown. */
    private ProfitActivity profitTab(String phone) {
        ProfitActivity profit = (ProfitActivity) tab(phone, 2);
        // The total-profit text stays empty until the profit request has answered, so waiting on
        // it ensures all figures are filled before assertions.
        waitFor(() -> text(profit, R.id.txt_merchant_profit_all).length() > 0);
        return profit;
    }

    /** Waits for the app to start an activity, checks it is screen and builds it with the app's intent. */
    private <T extends Activity> T next(Class<T> screen) {
        Intent intent = nextIntent(screen);
        // setup() drives the activity through create, start and resume with the intent the app
        // sent, so the extras it reads are the ones under test.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Lets requests or posts made during startup finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Waits until any activity is started, then removes it from the queue and asserts its class;
     * the intent is returned so a test can check extras without building the screen.
     */
    private Intent nextIntent(Class<?> screen) {
        // Peeking first keeps the intent in the queue, so the following get takes the same one.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Polls rather than asserts once, because the toast may come from a server reply that arrives
     * later.
     */
    private static void waitForToast(String toast) {
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Finds the showing dialog whose window holds a view with the given text and clicks that same
     * view; looking by text lets the test tap a button without knowing the dialog's ids.
     */
    private static void tapInDialog(String text) {
        withText(dialogWhere(dialog -> withText(dialog.getWindow().getDecorView(), text) != null)
                .getWindow().getDecorView(), text).performClick();
    }

    /** The row view at position pos of a list once its adapter holds it. */
    private static View row(Activity activity, int pos) {
        // Every list screen here uses the id recyclerview, so the helper works for the record list
        // and the card chooser alike.
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Waiting until the adapter holds more than pos items prevents a null view holder when the
        // data arrives asynchronously.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > pos);
        // Robolectric does not lay out views by itself, so the list is measured and laid out at a
        // fixed 1080 by 6000 size; without this findViewHolderForLayoutPosition returns null and
        // the call below throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForLayoutPosition(pos).itemView;
    }

    /**
     * Reads one object from the user's profit block in the backend data, for example
     * profit(MERCHANT, "account") whose balance field the withdraw tests check.
     */
    private static JsonObject profit(String phone, String item) {
        return BackendServer.user(phone).getAsJsonObject("profit").getAsJsonObject(item);
    }

    // ---------------------------------------------------------------- J55

    @Test
    public void j55_profitTabShowsIncomesAndTodayCommissionOnTheTab() {
        ProfitActivity profit = profitTab(MERCHANT);
        // The four figures come from the backend's profit data, formatted with two decimals and,
        // for today's merchant profit, a leading plus sign.
        assertEquals("860.00", text(profit, R.id.txt_merchant_can_withdraw));
        assertEquals("1280.50", text(profit, R.id.txt_merchant_profit_all));
        assertEquals("+35.20", text(profit, R.id.txt_merchant_profit_today));
        assertEquals("120.00", text(profit, R.id.txt_other_can_withdraw));
        assertEquals(View.VISIBLE, profit.findViewById(R.id.lLayout_other_profit).getVisibility());
        // The tip label, the tab suffix and the rule link are filled by separate replies, so each
        // is polled rather than asserted once.
        waitFor(() -> "商户收益".equals(text(profit, R.id.txt_merchant_profit_tip)));
        // The tab bar label belongs to the shell, not to the profit activity, which is why it is
        // read from tabs.
        waitFor(() -> text(tabs, R.id.txt_tab_profit).endsWith("+40.20"));
        waitFor(() -> profit.findViewById(R.id.txt_profit_rule).getVisibility() == View.VISIBLE);
    }

    // ---------------------------------------------------------------- J56

    @Test
    public void j56_profitDetailsOpenTheH5PagesWithTokenAndAccountNo() {
        ProfitActivity profit = profitTab(MERCHANT);
        // The token saved by login is what the page URLs must carry, read with an empty default.
        String token = (String) SpUtils.get(app, "token", "");
        int[] entries = {R.id.rLayout_to_promoter_profit, R.id.rLayout_to_merchant_profit, R.id.rLayout_to_other_profit};
        String[] pages = {"spreader", "merchant", "other"};
        for (int i = 0; i < entries.length; i++) {
            profit.findViewById(entries[i]).performClick();
            ProfitWebActivity web = next(ProfitWebActivity.class);
            String url = "https://h5.service.example/profit/" + pages[i] + ".html?token=" + token + "&accountNo=A10001";
            assertEquals(url, web.getIntent().getStringExtra("url"));
            // Checks that the page really loaded the URL, not only that the intent carried it.
            assertEquals(url, ((android.webkit.WebView) webView(web).getView()).getUrl());
        }
    }

    /**
     * Returns the wrapper web view with id webView; callers use getView() to reach the platform
     * WebView that Robolectric's shadows can inspect.
     */
    private static com.tencent.smtt.sdk.WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    // ---------------------------------------------------------------- J57

    @Test
    public void j57_profitRulesOpenTheRulePage() {
        ProfitActivity profit = profitTab(MERCHANT);
        // The rule link starts hidden and becomes visible only after its data arrives, so clicking
        // earlier would do nothing.
        waitFor(() -> profit.findViewById(R.id.txt_profit_rule).getVisibility() == View.VISIBLE);
        profit.findViewById(R.id.txt_profit_rule).performClick();
        Intent intent = nextIntent(CommonWebActivity.class);
        assertEquals("https://h5.service.example/accountBenifitRule.html?token=" + SpUtils.get(app, "token", ""),
                intent.getStringExtra("url"));
        // The web screen's title is whatever text the link shows, passed through unchanged.
        assertEquals(text(profit, R.id.txt_profit_rule), intent.getStringExtra("title"));
    }

    // ---------------------------------------------------------------- J58

    @Test
    public void j58_employeeProfitTabLoadsTheBenefitPageInX5() {
        Activity tab = tab(EMPLOYEE, 2);
        // For this account the profit tab is a separate web-based activity rather than
        // ProfitActivity.
        assertTrue(tab instanceof ProfitEmployeeActivity);
        android.webkit.WebView page = (android.webkit.WebView) webView(tab).getView();
        waitFor(() -> "https://h5.service.example/employeeBenefit.html".equals(page.getUrl()));
        // The benefit page needs JavaScript, so the settings are checked after the URL has loaded.
        assertTrue(page.getSettings().getJavaScriptEnabled());
    }

    // ---------------------------------------------------------------- J59

    /** From the profit tab's withdraw button of the merchant income to the withdraw form, card shown. */
    private WithdrawConfirmActivity withdrawForm() {
        ProfitActivity profit = profitTab(MERCHANT);
        // The merchant-income withdraw button is used because the merchant has a trade password
        // and a card, so the app goes straight to the form.
        profit.findViewById(R.id.txt_to_merchant_withdraw).performClick();
        WithdrawConfirmActivity form = next(WithdrawConfirmActivity.class);
        // The form fetches the default card separately; waiting for its last four digits ensures
        // the form is ready to submit.
        waitFor(() -> "尾号1234".equals(text(form, R.id.txt_end_num)));
        return form;
    }

    /**
     * Setting the text fires the field's watchers, so derived amounts such as the arrival money
     * update at once.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void j59_withdrawWithChosenCardAndTradePasswordLowersTheBalance() {
        // Adds a second card with id 503 to the merchant's cards before any screen loads, so it
        // appears in the chooser at position 1.
        BackendServer.edit(data -> {
            JsonObject card = JsonParser.parseString("{\"id\":\"503\",\"bankName\":\"招商银行\",\"cardNo\":\"6225 **** **** 6666\","
                    + "\"url\":\"\",\"fullCardNo\":\"6225881234566666\",\"phone\":\"13800000001\",\"state\":1}").getAsJsonObject();
            merchant(data).getAsJsonArray("bankCards").add(card);
        });
        WithdrawConfirmActivity form = withdrawForm();
        // The hint shows the per-withdrawal range of 10.00 to 50000.00 that the limit tests depend
        // on.
        assertEquals("¥860.00", text(form, R.id.txt_balance));
        assertEquals("提现金额10.00元-50000.00元", text(form, R.id.txt_money_hint));
        type(form, R.id.edit_money, "100");
        // T0 takes a flat 2 plus 0.6 percent: 100 minus 2 minus 0.60 gives 97.40.
        assertEquals("97.40", text(form, R.id.txt_in_money));      // T0: 2 + 0.6%
        form.findViewById(R.id.lLayout_t1).performClick();
        // T1 takes only the flat 2: 100 minus 2 gives 98.00.
        assertEquals("98.00", text(form, R.id.txt_in_money));      // T1: 2

        form.findViewById(R.id.lLayout_choose_card).performClick();
        ChooseBankCardListActivity choose = next(ChooseBankCardListActivity.class);
        row(choose, 1).performClick();
        // Robolectric does not deliver activity results on its own, so the chooser's result is fed
        // back to the form with the request intent the form started.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent,
                shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("尾号6666", text(form, R.id.txt_end_num));

        // Submitting first shows a confirm dialog; only after confirming is the trade password
        // screen started for a result.
        form.findViewById(R.id.txt_commit).performClick();
        tapInDialog("确定");
        Intent toPassword = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(CheckTradePswActivity.class.getName(), toPassword.getComponent().getClassName());
        CheckTradePswActivity password = Robolectric.buildActivity(CheckTradePswActivity.class, toPassword).setup().get();
        type(password, R.id.edit_psw, "123456");
        password.findViewById(R.id.txt_ok).performClick();
        // The password screen's start is still queued, so the queue is cleared to make next()
        // below find the result screen instead.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(form).receiveResult(toPassword, shadowOf(password).getResultCode(), shadowOf(password).getResultIntent());

        WithdrawResultActivity result = next(WithdrawResultActivity.class);
        assertEquals("¥100.00", text(result, R.id.txt_money));
        assertEquals("招商银行(6666)", text(result, R.id.txt_bank));
        // The backend lowered the balance by the amount alone: 860 minus 100 gives 760.
        assertEquals(760.0, profit(MERCHANT, "account").get("balance").getAsDouble(), 0.001);
        JsonObject record = BackendServer.user(MERCHANT).getAsJsonArray("withdrawals").get(0).getAsJsonObject();
        assertEquals("503", record.get("cardId").getAsString());
        // After T1 was chosen, the stored record carries transacType 1 and the flat fee of 2.
        assertEquals(1, record.get("transacType").getAsInt());
        assertEquals(2.0, record.get("fee").getAsDouble(), 0.001);
    }

    /**
     * Finds the merchant's user object in the raw backend data by phone; the AssertionError makes
     * a missing user fail the test clearly.
     */
    private static JsonObject merchant(JsonObject data) {
        for (com.google.gson.JsonElement user : data.getAsJsonArray("users")) {
            if (MERCHANT.equals(user.getAsJsonObject().get("phone").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        throw new AssertionError("no merchant");
    }

    @Test
    public void j59_amountsOutsideTheLimitsShowTheFormsMessages() {
        WithdrawConfirmActivity form = withdrawForm();
        // 5 is below the minimum of 10, and 900 is above the balance of 860, so each submit stops
        // at a toast.
        type(form, R.id.edit_money, "5");
        form.findViewById(R.id.txt_commit).performClick();
        assertEquals("提现金额不得低于10元", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edit_money, "900");
        form.findViewById(R.id.txt_commit).performClick();
        assertEquals("提现金额不能超过余额", ShadowToast.getTextOfLatestToast());
        // Proves that neither rejected amount reached the server.
        assertEquals(0, BackendServer.requests().stream().filter(r -> r.toString().contains("withdraw/create")).count());
    }

    @Test
    public void j59_aboveTheMaximumShowsThePerWithdrawalLimit() {
        // Raises the balance to 60000 so that the whole balance exceeds the 50000 limit per
        // withdrawal.
        BackendServer.edit(data -> merchant(data).getAsJsonObject("profit").getAsJsonObject("account").addProperty("balance", 60000));
        WithdrawConfirmActivity form = withdrawForm();
        // Taking the full balance is rejected too, with the same message as a typed 55000.
        form.findViewById(R.id.txt_get_all).performClick();
        assertEquals("每笔提现不超过50000.00元", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edit_money, "55000");
        form.findViewById(R.id.txt_commit).performClick();
        assertEquals("每笔提现不超过50000.00元", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j59_wrongTradePasswordShowsTheServersMessage() {
        WithdrawConfirmActivity form = withdrawForm();
        type(form, R.id.edit_money, "100");
        form.findViewById(R.id.txt_commit).performClick();
        tapInDialog("确定");
        Intent toPassword = shadowOf(form).getNextStartedActivityForResult().intent;
        // The reply is built directly with the psw extra, so the form sends a wrong password
        // without building the password screen.
        Intent reply = new Intent().putExtra("psw", "654321");
        shadowOf(form).receiveResult(toPassword, Activity.RESULT_OK, reply);
        waitForToast("交易密码错误");
        // A rejected password must leave the balance at 860.
        assertEquals(860.0, profit(MERCHANT, "account").get("balance").getAsDouble(), 0.001);
    }

    @Test
    public void j59_missingTradePasswordLeadsToItsScreen() {
        // This account has no trade password, so withdrawing shows a dialog offering to set one.
        ProfitActivity profit = profitTab(PROMOTER);
        profit.findViewById(R.id.txt_to_promoter_withdraw).performClick();
        tapInDialog("去设置");
        Intent intent = nextIntent(ModTradePswActivity.class);
        assertEquals("设置交易密码", intent.getStringExtra("title"));
        // The password screen receives the account's phone along with its title.
        assertEquals(PROMOTER, intent.getStringExtra("phone"));
    }

    @Test
    public void j59_unverifiedIdPhotoLeadsToItsScreen() {
        // Gives the account a trade password, so the next check, the ID photo, is the one that
        // stops the withdrawal.
        BackendServer.edit(data -> promoterUser(data).addProperty("tradePwd", "123456"));
        ProfitActivity profit = profitTab(PROMOTER);
        profit.findViewById(R.id.txt_to_promoter_withdraw).performClick();
        nextIntent(IdcardCheckActivity.class);
        assertEquals("请先验证身份证", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j59_noBankCardLeadsToBindCard() {
        // Replaces the card list with an empty array, so withdrawing fails on the missing card.
        BackendServer.edit(data -> merchant(data).add("bankCards", new JsonArray()));
        ProfitActivity profit = profitTab(MERCHANT);
        profit.findViewById(R.id.txt_to_merchant_withdraw).performClick();
        nextIntent(BindCardActivity.class);
        assertEquals("请先绑定银行卡", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Same lookup as merchant, for the other account.
     */
    private static JsonObject promoterUser(JsonObject data) {
        for (com.google.gson.JsonElement user : data.getAsJsonArray("users")) {
            if (PROMOTER.equals(user.getAsJsonObject().get("phone").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        throw new AssertionError("no promoter");
    }

    // ---------------------------------------------------------------- J60, J61

    /** The record list, reached from the withdraw form's "提现记录". */
    private WithdrawRecordListActivity recordList() {
        WithdrawConfirmActivity form = withdrawForm();
        // The right-hand header action of the form opens the record list.
        form.findViewById(R.id.txt_right).performClick();
        return next(WithdrawRecordListActivity.class);
    }

    @Test
    public void j60_withdrawalRecordsAndTheirDetail() {
        WithdrawRecordListActivity list = recordList();
        // Position 1 is the record checked here, with its bank, amount, serial number and income
        // type.
        View first = row(list, 1);
        assertEquals("中国工商银行(1234)", ((TextView) first.findViewById(R.id.txt_bank)).getText().toString());
        assertEquals("¥200.00", ((TextView) first.findViewById(R.id.txt_money)).getText().toString());
        first.findViewById(R.id.lLayout_item).performClick();
        WithdrawRecordDetailActivity detail = next(WithdrawRecordDetailActivity.class);
        assertEquals("200.00", text(detail, R.id.txt_money));
        assertEquals("20240520100000000001", text(detail, R.id.txt_serial_num));
        assertEquals("商户收益", text(detail, R.id.txt_type_name));
    }

    @Test
    public void j61_failedWithdrawalIsResubmittedWithAnotherCard() {
        BackendServer.edit(data -> {
            JsonObject card = JsonParser.parseString("{\"id\":\"503\",\"bankName\":\"招商银行\",\"cardNo\":\"6225 **** **** 6666\","
                    + "\"url\":\"\",\"fullCardNo\":\"6225881234566666\",\"phone\":\"13800000001\",\"state\":1}").getAsJsonObject();
            merchant(data).getAsJsonArray("bankCards").add(card);
        });
        WithdrawRecordListActivity list = recordList();
        // Position 2 holds a failed record whose detail shows the failure reason and offers a
        // change of card.
        View failed = row(list, 2);
        assertEquals("提现失败", ((TextView) failed.findViewById(R.id.txt_status)).getText().toString());
        failed.findViewById(R.id.lLayout_item).performClick();
        WithdrawRecordDetailActivity detail = next(WithdrawRecordDetailActivity.class);
        assertEquals("银行卡状态异常", text(detail, R.id.txt_fail));
        detail.findViewById(R.id.rLayout_change_card).performClick();
        ChooseBankCardListActivity choose = next(ChooseBankCardListActivity.class);
        // Tapping the record's own card leaves the chooser open; only another card finishes it.
        row(choose, 0).performClick();      // the record's own card can't be chosen
        row(choose, 1).performClick();
        waitFor(() -> choose.isFinishing());
        // The chooser finishes with result code 101 once the resubmission is done.
        assertEquals(101, shadowOf(choose).getResultCode());
        JsonObject record = BackendServer.user(MERCHANT).getAsJsonArray("withdrawals").get(1).getAsJsonObject();
        assertEquals("503", record.get("cardId").getAsString());
        // The record at index 1 now points to card 503 and its state has gone back to 0.
        assertEquals(0, record.get("state").getAsInt());
    }

    // ---------------------------------------------------------------- J62

    @Test
    public void j62_taskCentreFromTheHomeBannersAdvert() {
        Activity home = tab(MERCHANT, 0);
        ViewPager banner = home.findViewById(R.id.viewpager_banner_loop);
        waitFor(() -> banner.getAdapter() != null);
        // Jumps straight to page 1 without animation, so the touch below lands on that advert at
        // once.
        banner.setCurrentItem(1, false);        // the 任务中心 advert's page
        touch(banner);
        ProfitWebActivity web = next(ProfitWebActivity.class);
        // This URL adds isApp=true to the token and account number that the profit pages carry.
        assertEquals("https://h5.service.example/task/index.html?token=" + SpUtils.get(app, "token", "") + "&accountNo=A10001&isApp=true",
                web.getIntent().getStringExtra("url"));
    }

    // ---------------------------------------------------------------- J103

    /** Calls a method of the JS object the page sees under name, as the page's script would. */
    private static void callBridge(Activity web, String name, String method, String... args) {
        // Fetches the object the web view registered under name, so the test can call it as page
        // script would.
        Object bridge = shadowOf((android.webkit.WebView) webView(web).getView()).getJavascriptInterface(name);
        assertNotNull(bridge);
        try {
            // Every bridge method here takes only strings, so the parameter types are all String
            // with one per argument; no arguments looks up a method with no parameters.
            Class<?>[] types = new Class<?>[args.length];
            java.util.Arrays.fill(types, String.class);
            java.lang.reflect.Method m = bridge.getClass().getMethod(method, types);
            m.setAccessible(true);
            m.invoke(bridge, (Object[]) args);
        } catch (ReflectiveOperationException e) {
            // A missing or failing method becomes an assertion failure with the reflective
            // exception as its cause.
            throw new AssertionError(e);
        }
        // Bridge methods may post their work to the main thread, so the looper is idled before the
        // caller checks what was started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void j103_profitWebBridgesOpenTheScreensTheyName() {
        loginAs(MERCHANT);
        Intent start = new Intent(app, ProfitWebActivity.class).putExtra("url", "https://h5.service.example/task/index.html")
                .putExtra("isFromLauncher", true);
        ProfitWebActivity web = Robolectric.buildActivity(ProfitWebActivity.class, start).setup().get();
        // applyterminal passes its two strings straight through as the apply screen's bussineId
        // and bizName extras.
        callBridge(web, "AndroidFun", "applyterminal", "11", "商户终端");
        Intent apply = nextIntent(MerchantTerminalApplyActivity.class);
        assertEquals("11", apply.getStringExtra("bussineId"));
        assertEquals("商户终端", apply.getStringExtra("bizName"));
        callBridge(web, "AndroidFun", "appWebview", "https://h5.service.example/rule.html", "规则");
        assertEquals("https://h5.service.example/rule.html", nextIntent(CommonWebActivity.class).getStringExtra("url"));
        // appReturn opens the tab shell and finishes the web screen.
        callBridge(web, "AndroidFun", "appReturn");
        nextIntent(MainTabActivity.class);
        assertTrue(web.isFinishing());
    }

    @Test
    public void j103_newWebBridgesOpenApplyVipAndInvite() {
        loginAs(MERCHANT);
        Intent start = new Intent(app, ProfitNewWebActivity.class).putExtra("url", "https://h5.service.example/rush.html");
        ProfitNewWebActivity web = Robolectric.buildActivity(ProfitNewWebActivity.class, start).setup().get();
        // Unlike the other bridge, this one takes one JSON string and reads bussineId from it.
        callBridge(web, "AndroidFunction", "goapplyterminal", "{\"bussineId\":\"12\",\"bizName\":\"收款码\"}");
        assertEquals("12", nextIntent(MerchantTerminalApplyActivity.class).getStringExtra("bussineId"));
        callBridge(web, "AndroidFunction", "goVIP");
        nextIntent(VipBuyActivity.class);
        callBridge(web, "AndroidFunction", "goinvite");
        nextIntent(InviteCodeActivity.class);
        // goBusiness starts nothing that is checked; it only finishes the web screen.
        callBridge(web, "AndroidFunction", "goBusiness");
        assertTrue(web.isFinishing());
    }

    @Test
    public void j103_fileChooserHandsThePickedPictureToThePage() throws Exception {
        loginAs(MERCHANT);
        // Granting the camera and storage permissions up front keeps the chooser from stopping at
        // a permission request.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent start = new Intent(app, ProfitWebActivity.class).putExtra("url", "https://h5.service.example/task/index.html");
        ProfitWebActivity web = Robolectric.buildActivity(ProfitWebActivity.class, start).setup().get();
        android.webkit.WebView page = (android.webkit.WebView) webView(web).getView();
        // An array holds the callback's result because the lambda cannot assign to a local
        // variable.
        android.net.Uri[][] chosen = new android.net.Uri[1][];
        // Calls the page's chrome client as the web view would when a page file input asks for an
        // image, with parameters that accept only images and do not capture.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> chosen[0] = uris,
                new android.webkit.WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[]{"image/*"}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return null; }
                });
        // The app first asks where to take the picture from; choosing the album starts the image
        // picker for a result.
        Dialog choice = dialogWith(R.id.txt_album);
        choice.findViewById(R.id.txt_album).performClick();
        Intent toPicker = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), toPicker.getComponent().getClassName());
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, toPicker).setup().get();
        // The picker itself asks the system gallery for content, which the test answers with a
        // temporary file.
        Intent toGallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, toGallery.getAction());
        java.io.File photo = java.io.File.createTempFile("photo", ".jpg");
        shadowOf(picker).receiveResult(toGallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        // The picker hands its pick back with its own items result code, not RESULT_OK.
        assertEquals(ImageGridActivity.RESULT_CODE_ITEMS, shadowOf(picker).getResultCode());
        // Feeding the picker's result to the web screen must make it call the page's callback with
        // exactly one Uri.
        shadowOf(web).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertNotNull(chosen[0]);
        assertEquals(1, chosen[0].length);
    }
}
