/*
 * Drives the promoter journeys of the app end to end under Robolectric: each test signs in, taps
 * through real screens and then checks both the shown text and the state that BackendServer keeps
 * per user and per request. signIn seeds the stored login. homeTab builds the tab shell and hands
 * back its embedded home screen. next consumes the activity start that the last tap caused and
 * builds that screen from the same intent. row lays out a list so its rows exist. A tap that
 * starts a screen must come before the matching next call, and homeTab empties the start queue so
 * that queue holds only starts from later taps.
 */
package com.renvovik.hui313;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.renvovik.hui313.backend.BackendServer;
import com.renvovik.hui313.entity.User;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.SpUtils;
import com.renvovik.hui313.utils.encrypt.PasswordEncoder;
import com.renvovik.hui313.view.LogisticsInfoListActivity;
import com.renvovik.hui313.view.MainTabActivity;
import com.renvovik.hui313.view.home.promoter.MerchantDetailActivity;
import com.renvovik.hui313.view.home.promoter.MerchantListActivity;
import com.renvovik.hui313.view.home.promoter.PromoterApplyDescActivity;
import com.renvovik.hui313.view.home.promoter.PromoterApplyPayActivity;
import com.renvovik.hui313.view.home.promoter.PromoterApplySuccessActivity;
import com.renvovik.hui313.view.home.promoter.TerminalApplyActivity;
import com.renvovik.hui313.view.home.promoter.TerminalApplyBuyActivity;
import com.renvovik.hui313.view.home.promoter.TerminalApplyDescActivity;
import com.renvovik.hui313.view.home.promoter.TerminalApplyOrderDetailListActivity;
import com.renvovik.hui313.view.home.promoter.TerminalApplyOrderListActivity;
import com.renvovik.hui313.view.home.promoter.TerminalApplyProductListActivity;
import com.renvovik.hui313.view.home.promoter.TerminalApplySuccessActivity;
import com.renvovik.hui313.view.home.promoter.TerminalDeliverActivity;
import com.renvovik.hui313.view.home.promoter.TerminalDeliverDetailActivity;
import com.renvovik.hui313.view.home.promoter.TerminalDeliverManageActivity;
import com.renvovik.hui313.view.home.promoter.TerminalDeliverMerchantListActivity;
import com.renvovik.hui313.view.home.promoter.TerminalDetailActivity;
import com.renvovik.hui313.view.home.promoter.TerminalListActivity;
import com.renvovik.hui313.view.home.promoter.TerminalManageActivity;
import com.renvovik.hui313.view.home.promoter.TerminalMerchantSearchActivity;
import com.renvovik.hui313.view.home.promoter.TerminalTransferDetailActivity;
import com.renvovik.hui313.view.home.promoter.TerminalTransferManageActivity;
import com.renvovik.hui313.view.home.promoter.TerminalTransferMerchantListActivity;
import com.renvovik.hui313.view.home.promoter.TerminalTransferNumberListActivity;
import com.renvovik.hui313.view.home.promoter.TerminalTransferResultActivity;
import com.renvovik.hui313.widget.EchartView;
import com.renvovik.hui313.wxapi.WXPayEntryActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Tests are grouped by journey, J27 to J35, and each builds its own activities. app, PROMOTER,
 * MERCHANT, PASSWORD and helpers such as waitFor, text and withText are inherited from AppTest,
 * since nothing here declares them.
 */
public class PromoterJobsTest extends AppTest {

    /** Logs in as the login screen leaves it: token, the user it stored and the encoded password. */
    private void signIn(String phone) {
        loginAs(phone);
        // The stored password is the encoded form, not PASSWORD itself, so whatever reads
        // user_password finds the same value a real login leaves.
        SpUtils.put(app, "user_password", PasswordEncoder.encode(PASSWORD));
        // Also marks the privacy policy as agreed, as it would be for a user who has passed the
        // login screen.
        SpUtils.put(app, "has_agree_privacy_policy", true);
    }

    /** The home tab of the tab shell, once its module for the account is shown. */
    private Activity homeTab(String phone, int shownId) {
        signIn(phone);
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The home screen is the current activity of the shell's LocalActivityManager, so views
        // must be looked up on it and not on tabs; the cast fails at once if the shell is not an
        // ActivityGroup.
        Activity home = ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
        // Which module the home screen shows depends on the signed-in account (the merchant's
        // apply image, the promoter's transfer entry), so waiting for shownId also confirms the
        // account type took effect.
        waitFor(() -> home.findViewById(shownId) != null && home.findViewById(shownId).getVisibility() == View.VISIBLE);
        // Drops any starts recorded while the shell was built, so the next call to next sees only
        // the start caused by the following tap.
        shadowOf(app).clearNextStartedActivities();
        return home;
    }

    /** Taps a promoter module entry of the home tab and opens the screen it starts. */
    private <T extends Activity> T openFromHome(int entryId, Class<T> screen) {
        Activity home = homeTab(PROMOTER, entryId);
        // entryId is both the view homeTab waited for and the one tapped, so the tap only happens
        // once the entry is visible.
        home.findViewById(entryId).performClick();
        return next(screen);
    }

    /** Waits for the app to start an activity, checks it is screen and builds it with the app's intent. */
    private <T extends Activity> T next(Class<T> screen) {
        // The start may follow an asynchronous backend reply, so this waits for it rather than
        // reading the queue straight away.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent from the queue, so each start is consumed
        // once, and a second next call needs a second start.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building with the app's own intent passes its extras (orderId, terminalNo, bussineId and
        // so on) to the screen, which the later tests read back.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs tasks already posted to the main looper, so that work the screen posts during setup
        // has run before the caller inspects it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    /** The row view at layout position pos of a list once its adapter is set (row 0 is the refresh header). */
    private static View row(Activity activity, int pos) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Waiting for itemCount > pos means, for example, that row(orders, 1) needs at least two
        // items: the header and one data row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > pos);
        // Robolectric binds RecyclerView rows only after a measure and layout pass; the exact 1080
        // by 6000 pixel size gives enough height for the first rows to get view holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        // findViewHolderForLayoutPosition returns null for a position that was not laid out, so
        // pos must fall within the 6000 pixel height.
        return list.findViewHolderForLayoutPosition(pos).itemView;
    }

    /**
     * Finds the view showing text in the currently shown dialog; both asserts fail with a message
     * when there is no dialog or no such text.
     */
    private static View dialogView(String text) {
        Dialog dialog = shownDialog();
        assertNotNull(dialog);
        View view = withText(dialog.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" in the dialog", view);
        return view;
    }

    private static void waitForToast(String toast) {
        // Only the latest toast counts, so a matching toast followed by another one is not seen.
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Scans the named array of the promoter's backend record and returns the first element whose
     * key field equals value, or null when none does. Fields are compared through getAsString, so
     * promoter("transferMerchants", "id", "1501") also matches a numeric id 1501. Every element
     * needs the key, since a missing one makes get(key) return null.
     */
    private static JsonObject promoter(String listName, String key, String value) {
        for (com.google.gson.JsonElement e : BackendServer.user(PROMOTER).getAsJsonArray(listName)) {
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- J27 become a promoter

    @Test
    public void j27_merchantBecomesPromoterThroughPaymentAndRelogin() {
        Activity home = homeTab(MERCHANT, R.id.img_to_apply_promoter);
        home.findViewById(R.id.img_to_apply_promoter).performClick();
        PromoterApplyDescActivity desc = next(PromoterApplyDescActivity.class);
        // The description screen's top picture is confirmed through the backend's request log:
        // some request for a path ending in /recruitSpreader.png that was answered with code 0.
        waitFor(() -> BackendServer.requests().stream().anyMatch(r -> r.get("path").getAsString().endsWith("/recruitSpreader.png")
                && r.get("code").getAsInt() == 0)); // the top picture
        desc.findViewById(R.id.txt_apply).performClick();
        PromoterApplyPayActivity pay = next(PromoterApplyPayActivity.class);
        // The loading overlay turns GONE once the pay screen has its data; the amount and the
        // bundled terminals are only read after that.
        waitFor(() -> pay.findViewById(R.id.lLayout_loading).getVisibility() == View.GONE);
        assertEquals("¥99.00", text(pay, R.id.txt_pay_money));
        assertEquals("电签POS 2台", text(pay, R.id.txt_give_terminal));
        ((EditText) pay.findViewById(R.id.edit_weixin_no)).setText("wx_zhang");
        pay.findViewById(R.id.txt_pay).performClick();
        choosePayMode("微信支付");
        // The pay request follows the order creation, so once /public/order/pay has been seen, the
        // parameters of /spreader/apply/create can be read.
        waitFor(() -> BackendServer.lastParams("/public/order/pay") != null);
        Map<String, String> order = BackendServer.lastParams("/spreader/apply/create");
        assertEquals("11", order.get("bussineId"));
        assertEquals("wx_zhang", order.get("weixinNo"));
        // No WeChat here: the reply WeChat would send comes back through the app's WXPayEntryActivity.
        BackendServer.completePayment(BackendServer.lastParams("/public/order/pay").get("orderNo"));
        // 0 is the WeChat SDK success code; the cancel test below sends -2, its user-cancel code.
        wechatReplies(0);
        PromoterApplySuccessActivity success = next(PromoterApplySuccessActivity.class);
        // The backend has switched the merchant to account type 1, while the cancelled payment
        // below leaves it at 0.
        assertEquals(1, BackendServer.user(MERCHANT).get("accountType").getAsInt());
        success.findViewById(R.id.txt_ok).performClick();
        // Tapping ok refreshes the stored user_json; the test waits until the parsed user there
        // has account type 1 too.
        waitFor(() -> JsonUtils.fromJson((String) SpUtils.get(app, "user_json", ""), User.class).getAccountType() == 1);
        // Advances the main looper by one second so that delayed work posted after the tap runs
        // before the finishing check.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(success.isFinishing());
    }

    @Test
    public void j27_emptyNameAndCancelledWechatPayStayOnTheForm() {
        signIn(MERCHANT);
        // The pay screen is built directly, with no intent extras, skipping the home and
        // description screens.
        PromoterApplyPayActivity pay = Robolectric.buildActivity(PromoterApplyPayActivity.class).setup().get();
        waitFor(() -> pay.findViewById(R.id.lLayout_loading).getVisibility() == View.GONE);
        ((EditText) pay.findViewById(R.id.edit_name)).setText("");
        pay.findViewById(R.id.txt_pay).performClick();
        // The toast is checked right after the tap without waiting, so the name check runs on the
        // tap itself, before any request is made.
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) pay.findViewById(R.id.edit_name)).setText("张三");
        pay.findViewById(R.id.txt_pay).performClick();
        choosePayMode("微信支付");
        waitFor(() -> BackendServer.lastParams("/public/order/pay") != null);
        wechatReplies(-2);
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        // Cancelling leaves the backend account at type 0 (merchant).
        assertEquals(0, BackendServer.user(MERCHANT).get("accountType").getAsInt());
    }

    @Test
    public void j27_alipayWithoutTheAppReportsPaymentFailed() {
        signIn(MERCHANT);
        PromoterApplyPayActivity pay = Robolectric.buildActivity(PromoterApplyPayActivity.class).setup().get();
        waitFor(() -> pay.findViewById(R.id.lLayout_loading).getVisibility() == View.GONE);
        pay.findViewById(R.id.txt_pay).performClick();
        choosePayMode("支付宝支付");
        // Robolectric has no Alipay app, and only the resulting toast is checked.
        waitForToast("支付失败");
    }

    // ---------------------------------------------------------------- J28 dashboard

    @Test
    public void j28_promoterDashboardShowsFiguresAndIncomeChart() {
        Activity home = homeTab(PROMOTER, R.id.lLayout_to_transfer);
        // Waits for two of the figures to arrive; the remaining ones are read straight after.
        waitFor(() -> "3".equals(text(home, R.id.txt_not_transfer_num)) && "+1".equals(text(home, R.id.txt_new_merchant_num)));
        assertEquals("1", text(home, R.id.txt_not_deliver_num));
        assertEquals("10", text(home, R.id.txt_total_terminal_num));
        // The merchant total is compared with the size of the backend's members array rather than
        // a fixed number, so it follows the seed data.
        assertEquals(String.valueOf(BackendServer.user(PROMOTER).getAsJsonArray("members").size()),
                text(home, R.id.txt_total_merchant_num));
        // Robolectric loads no page: the chart page reports it has finished, as the WebView would.
        EchartView chart = home.findViewById(R.id.echartView);
        android.webkit.WebView page = (android.webkit.WebView) chart.getView();
        // The chart's own WebViewClient is told the page has finished, which makes the chart send
        // its data as a setOption(...) script.
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/echart/echarts.html");
        // String.valueOf turns a null result (no script run yet) into "null", so the check returns
        // false instead of throwing.
        waitFor(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith("setOption("));
        String option = shadowOf(page).getLastEvaluatedJavascript();
        // The option text is the failure message, so a failed check shows the whole script.
        assertTrue(option, option.contains("06-07") && option.contains("71"));
        home.findViewById(R.id.rbtn_accord_month).performClick();
        // Switching to the monthly view runs a new script whose labels contain month names such as
        // 1月.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("1月"));
    }

    // ---------------------------------------------------------------- J29 buy terminals

    @Test
    public void j29_promoterBuysTerminalsAndPays() {
        TerminalApplyProductListActivity products = openFromHome(R.id.img_terminal_apply, TerminalApplyProductListActivity.class);
        // On this list position 0 leads to the description screen, while position 1 in the limit
        // test below goes straight to the quantity screen.
        row(products, 0).performClick();
        TerminalApplyDescActivity desc = next(TerminalApplyDescActivity.class);
        desc.findViewById(R.id.txt_apply).performClick();
        TerminalApplyActivity apply = next(TerminalApplyActivity.class);
        apply.findViewById(R.id.txt_plus).performClick();
        apply.findViewById(R.id.txt_plus).performClick();
        // Two taps on plus bring the count to 2.
        assertEquals("2", text(apply, R.id.txt_num));
        apply.findViewById(R.id.txt_submit).performClick();
        TerminalApplyBuyActivity buy = next(TerminalApplyBuyActivity.class);
        // ¥198.00 is the total for the two units, that is ¥99.00 each.
        assertEquals("¥198.00", text(buy, R.id.txt_price));
        // The purchase form fills the area from a loaded address; paying before that would trip
        // the address check seen in the next test.
        waitFor(() -> text(buy, R.id.txt_area).length() > 0);
        buy.findViewById(R.id.txt_pay).performClick();
        choosePayMode("微信支付");
        waitFor(() -> BackendServer.lastParams("/public/order/pay") != null);
        // The chosen quantity reaches the order request as the string "2".
        assertEquals("2", BackendServer.lastParams("/terminal/spreader/apply/create").get("num"));
        String orderNo = BackendServer.lastParams("/public/order/pay").get("orderNo");
        BackendServer.completePayment(orderNo);
        wechatReplies(0);
        TerminalApplySuccessActivity success = next(TerminalApplySuccessActivity.class);
        assertEquals(orderNo, text(success, R.id.txt_order_no));
        // The backend marks the order paid (payState 1) after completePayment and the WeChat
        // success reply.
        assertEquals(1, promoter("terminalOrders", "orderNo", orderNo).get("payState").getAsInt());
    }

    @Test
    public void j29_quantityStopsAtTheLimitAndAddressIsRequired() {
        signIn(PROMOTER);
        TerminalApplyProductListActivity products = Robolectric.buildActivity(TerminalApplyProductListActivity.class).setup().get();
        row(products, 1).performClick();
        TerminalApplyActivity apply = next(TerminalApplyActivity.class);
        assertEquals("10台", text(apply, R.id.txt_limit));
        // Twelve taps against a limit of 10 show that plus stops at the limit: the count reads 10,
        // not 12.
        for (int i = 0; i < 12; i++) {
            apply.findViewById(R.id.txt_plus).performClick();
        }
        assertEquals("10", text(apply, R.id.txt_num));
        apply.findViewById(R.id.txt_submit).performClick();
        TerminalApplyBuyActivity buy = next(TerminalApplyBuyActivity.class);
        waitFor(() -> text(buy, R.id.txt_area).length() > 0);
        ((EditText) buy.findViewById(R.id.edit_addr)).setText("");
        buy.findViewById(R.id.txt_pay).performClick();
        assertEquals("请完善收货地址", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- J30 orders

    @Test
    public void j30_myOrdersFilterByProductLogisticsAndDetail() {
        TerminalApplyProductListActivity products = openFromHome(R.id.img_terminal_apply, TerminalApplyProductListActivity.class);
        products.findViewById(R.id.txt_right).performClick();
        TerminalApplyOrderListActivity orders = next(TerminalApplyOrderListActivity.class);
        // The first data row (position 1, after the header) of my orders shows the completed
        // status.
        assertEquals("已完成/被操作", ((TextView) row(orders, 1).findViewById(R.id.txt_status)).getText().toString());
        orders.findViewById(R.id.lLayout_filter).performClick();
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow filter = shadowOf(app).getLatestPopupWindow();
        RecyclerView choices = filter.getContentView().findViewById(R.id.recyclerview_filter);
        // The popup's list needs the same manual measure and layout as row uses, here 2000 pixels
        // tall, before its view holders exist.
        choices.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        choices.layout(0, 0, 1080, 2000);
        // Position 1 of the filter picks the product that reaches the backend as bussineId 11 and
        // then shows as the label 电签POS.
        choices.findViewHolderForLayoutPosition(1).itemView.performClick();
        waitFor(() -> "11".equals(String.valueOf(BackendServer.lastParams("/terminal/spreader/apply/list").get("bussineId"))));
        assertEquals("电签POS", text(orders, R.id.txt_filter));
        // The express button inside the row opens logistics rather than the order detail that a
        // tap on the whole row opens.
        row(orders, 1).findViewById(R.id.txt_express).performClick();
        LogisticsInfoListActivity logistics = next(LogisticsInfoListActivity.class);
        assertEquals("物流单号：SF0000001601", text(logistics, R.id.txt_deliver_no));
        // Position 1 of the logistics list is its first data row.
        assertNotNull(withText(row(logistics, 1), "已签收，签收人：本人"));
        // The order list is still alive under Robolectric, so its rows can be tapped again after
        // the logistics screen was built.
        row(orders, 1).performClick();
        TerminalApplyOrderDetailListActivity detail = next(TerminalApplyOrderDetailListActivity.class);
        assertEquals("1601", detail.getIntent().getStringExtra("orderId"));
        // Here position 0 already holds a terminal, so the header note on row does not hold for
        // every list.
        assertNotNull(withText(row(detail, 0), "SN11000001"));
        assertNotNull(withText(row(detail, 0), "已激活"));
    }

    // ---------------------------------------------------------------- J31, J32 transfer

    /** The terminal numbers the promoter can transfer to the first merchant of the first product, from the home tab. */
    private TerminalTransferNumberListActivity transferNumbers() {
        // Goes home, then the first product (position 1), then that product's first merchant, and
        // returns the numbers screen for it.
        TerminalTransferManageActivity manage = openFromHome(R.id.lLayout_to_transfer, TerminalTransferManageActivity.class);
        row(manage, 1).performClick();
        TerminalTransferMerchantListActivity merchants = next(TerminalTransferMerchantListActivity.class);
        row(merchants, 1).findViewById(R.id.txt_to_transfer).performClick();
        TerminalTransferNumberListActivity numbers = next(TerminalTransferNumberListActivity.class);
        return numbers;
    }

    @Test
    public void j31_transferTerminalsToAMerchant() {
        TerminalTransferNumberListActivity numbers = transferNumbers();
        // Confirm stays disabled until at least one number is chosen.
        assertFalse(numbers.findViewById(R.id.txt_ok).isEnabled());
        row(numbers, 1).performClick();
        assertTrue(numbers.findViewById(R.id.txt_ok).isEnabled());
        numbers.findViewById(R.id.txt_ok).performClick();
        // Tapping confirm shows a dialog, and the transfer is only sent after its 确定 button.
        dialogView("确定").performClick();
        TerminalTransferResultActivity result = next(TerminalTransferResultActivity.class);
        JsonObject terminal = promoter("terminals", "terminalNo", "SN11000002");
        // The chosen row is terminal SN11000002, which the backend now marks as transferred
        // (transferState 1).
        assertEquals(1, terminal.get("transferState").getAsInt());
        assertEquals("SN11000002", text(result, R.id.txt_number));
        // The merchant with id 1501 is the one chosen on the merchant list, and its state becomes
        // 1.
        assertEquals(1, promoter("transferMerchants", "id", "1501").get("state").getAsInt());
    }

    @Test
    public void j31_aReloadedNumberListLeavesNothingToConfirm() {
        TerminalTransferNumberListActivity numbers = transferNumbers();
        row(numbers, 1).performClick();
        // The same ok view is held across the reload so that its state can be checked once the
        // list has refreshed.
        View ok = numbers.findViewById(R.id.txt_ok);
        assertTrue(ok.isEnabled());
        // Clearing the search box loads the list again, and the new list has no number chosen.
        EditText search = numbers.findViewById(R.id.edit_search);
        search.setText("SN");
        search.setText("");
        // The reload is asynchronous, so the test waits for the button to turn disabled.
        waitFor(() -> !ok.isEnabled());
    }

    @Test
    public void j31_merchantPhoneSearchNarrowsTheTransferList() {
        signIn(PROMOTER);
        Intent intent = new Intent(app, TerminalTransferMerchantListActivity.class);
        // The extras carry the product id 11 and its name, which the list is otherwise opened with
        // from the product screen.
        intent.putExtra("bussineId", "11");
        intent.putExtra("bizName", "电签POS");
        TerminalTransferMerchantListActivity merchants = Robolectric.buildActivity(TerminalTransferMerchantListActivity.class, intent).setup().get();
        // Used only for its wait: the list must first hold at least three items (header and two
        // merchants), so the later count of 2 shows a real narrowing.
        row(merchants, 2);
        merchants.findViewById(R.id.lLayout_search).performClick();
        TerminalMerchantSearchActivity search = next(TerminalMerchantSearchActivity.class);
        ((EditText) search.findViewById(R.id.edit_search)).setText("13900000004");
        search.findViewById(R.id.txt_search).performClick();
        // The search screen finishes straight away on search, leaving its result code and intent
        // behind.
        assertTrue(search.isFinishing());
        // Robolectric does not route results between activities by itself, so the search screen's
        // result is handed to the list by hand, as onActivityResult would get it.
        shadowOf(merchants).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitFor(() -> "13900000004".equals(String.valueOf(BackendServer.lastParams("/terminal/transfer/list").get("phone"))));
        RecyclerView list = merchants.findViewById(R.id.recyclerview);
        // Two items means the header plus the single matching merchant.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertNotNull(withText(row(merchants, 1), "赵六"));
    }

    @Test
    public void j32_transferDetailShowsTheMerchant() {
        signIn(PROMOTER);
        Intent intent = new Intent(app, TerminalTransferMerchantListActivity.class);
        intent.putExtra("bussineId", "11");
        intent.putExtra("bizName", "电签POS");
        TerminalTransferMerchantListActivity merchants = Robolectric.buildActivity(TerminalTransferMerchantListActivity.class, intent).setup().get();
        row(merchants, 1).performClick();
        TerminalTransferDetailActivity detail = next(TerminalTransferDetailActivity.class);
        // The detail loads asynchronously; once the name has appeared, the phone is read without
        // waiting.
        waitFor(() -> text(detail, R.id.txt_real_name).length() > 0);
        assertEquals("王二", text(detail, R.id.txt_real_name));
        assertEquals("13900000003", text(detail, R.id.txt_phone));
    }

    // ---------------------------------------------------------------- J33 deliver

    @Test
    public void j33_deliverTerminalsOnlineWithACompanyAndShowTheDetail() {
        TerminalDeliverManageActivity manage = openFromHome(R.id.lLayout_to_deliver, TerminalDeliverManageActivity.class);
        row(manage, 1).performClick();
        TerminalDeliverMerchantListActivity merchants = next(TerminalDeliverMerchantListActivity.class);
        row(merchants, 1).findViewById(R.id.txt_to_deliver).performClick();
        TerminalDeliverActivity deliver = next(TerminalDeliverActivity.class);
        // The deliver form loads the terminal to send; the test waits until it shows SN11000001.
        waitFor(() -> "SN11000001".equals(text(deliver, R.id.txt_terminal_no)));
        deliver.findViewById(R.id.rLayout_deliver_way).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        deliver.findViewById(R.id.lLayout_deliver_company).performClick();
        // The company picker is found as the shown dialog that contains a 取消 view.
        Dialog picker = dialogWhere(dialog -> withText(dialog.getWindow().getDecorView(), "取消") != null);
        NumberPicker wheel = views(picker.getWindow().getDecorView(), NumberPicker.class).get(0);
        assertEquals("中通快递", wheel.getDisplayedValues()[1]);
        // Value 1 selects 中通快递, the entry checked just above; the label only reaches the form
        // after 确定.
        wheel.setValue(1);
        dialogView("确定").performClick();
        assertEquals("中通快递", text(deliver, R.id.txt_deliver_company));
        ((EditText) deliver.findViewById(R.id.edit_deliver_no)).setText("ZT123");
        deliver.findViewById(R.id.txt_ok).performClick();
        waitForToast("发货成功");
        // Merchant 1500 is the one whose deliver button was tapped; the backend sets its state to
        // 1 and keeps the tracking number under detail.
        JsonObject merchant = promoter("deliverMerchants", "id", "1500");
        assertEquals(1, merchant.get("state").getAsInt());
        assertEquals("ZT123", merchant.getAsJsonObject("detail").get("logisticsNo").getAsString());
        // Hands the deliver screen's result code back to the merchant list with no data, so the
        // list reloads and its row can show 已发货.
        shadowOf(merchants).receiveResult(deliver.getIntent(), shadowOf(deliver).getResultCode(), null);
        waitFor(() -> "已发货".equals(((TextView) row(merchants, 1).findViewById(R.id.txt_deliver_status)).getText().toString()));
        row(merchants, 1).performClick();
        TerminalDeliverDetailActivity detail = next(TerminalDeliverDetailActivity.class);
        waitFor(() -> "已发货".equals(text(detail, R.id.txt_status)));
        assertEquals("中通快递", text(detail, R.id.txt_deliver_company));
        assertEquals("ZT123", text(detail, R.id.txt_deliver_no));
    }

    // ---------------------------------------------------------------- J34 inventory

    @Test
    public void j34_inventoryListAndTerminalDetail() {
        TerminalManageActivity manage = openFromHome(R.id.lLayout_terminal_manage, TerminalManageActivity.class);
        row(manage, 1).performClick();
        TerminalListActivity terminals = next(TerminalListActivity.class);
        terminals.findViewById(R.id.txt_right).performClick();
        // The content view of the first popup is kept, and the reopening check below reads it
        // again.
        View filter = shadowOf(app).getLatestPopupWindow().getContentView();
        filter.findViewById(R.id.rbtn_filter_transfer_yes).performClick();
        filter.findViewById(R.id.txt_filter_ok).performClick();
        terminals.findViewById(R.id.txt_right).performClick();
        // After reopening, the radio in that captured content view is still checked, so the choice
        // survives closing the popup.
        assertTrue(((RadioButton) filter.findViewById(R.id.rbtn_filter_transfer_yes)).isChecked());
        filter.findViewById(R.id.txt_filter_ok).performClick();
        // Only after the second ok does the backend see transferState "1" on the terminal list
        // request.
        waitFor(() -> "1".equals(BackendServer.lastParams("/terminal/spreader/list").get("transferState")));
        row(terminals, 1).performClick();
        TerminalDetailActivity detail = next(TerminalDetailActivity.class);
        String terminalNo = detail.getIntent().getStringExtra("terminalNo");
        waitFor(() -> terminalNo.equals(text(detail, R.id.txt_terminal_no)));
        // The detail receives the same bussineId that the filtered list sent to the backend.
        assertEquals(BackendServer.lastParams("/terminal/spreader/list").get("bussineId"), detail.getIntent().getStringExtra("bussineId"));
    }

    // ---------------------------------------------------------------- J35 merchants

    @Test
    public void j35_myMerchantsClearsBadgeAndShowsDetail() {
        MerchantListActivity merchants = openFromHome(R.id.lLayout_to_merchant, MerchantListActivity.class);
        // Opening the merchant list resets the backend's newMerchantNum (the +1 badge on the
        // dashboard) to 0.
        waitFor(() -> BackendServer.user(PROMOTER).get("newMerchantNum").getAsInt() == 0);
        row(merchants, 1).performClick();
        MerchantDetailActivity detail = next(MerchantDetailActivity.class);
        // The member is looked up by the accountNo extra that the detail was started with, so the
        // shown phone is checked against that same member.
        JsonObject member = promoter("members", "accountNo", detail.getIntent().getStringExtra("accountNo"));
        waitFor(() -> member.get("phone").getAsString().equals(text(detail, R.id.txt_phone)));
    }
}
