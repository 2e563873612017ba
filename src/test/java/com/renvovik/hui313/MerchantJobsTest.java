/*
 * Drives the merchant screens under Robolectric against BackendServer, checking both what the
 * screens show and what the backend received or recorded in its JSON state. Most tests log in as
 * the merchant and open the tab shell. They wait for the home tab's terminal list to fill, tap a
 * row, and build the started screen from the intent the shadow application recorded. Helpers lay
 * out RecyclerViews at a fixed size so their view holders exist, find rows by position or by name,
 * walk the state to the merchant's entries, and step through cascading address pickers one level
 * at a time. Seed edits made before a screen opens are part of its first load.
 */
package com.renvovik.hui313;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvovik.hui313.backend.BackendServer;
import com.renvovik.hui313.entity.AddrResult;
import com.renvovik.hui313.view.ChooseAddrPCActivity;
import com.renvovik.hui313.view.ChooseAddrPCCActivity;
import com.renvovik.hui313.view.CommonWebActivity;
import com.renvovik.hui313.view.LogisticsInfoListActivity;
import com.renvovik.hui313.view.MainTabActivity;
import com.renvovik.hui313.view.adapter.LogisticsInfoAdapter;
import com.renvovik.hui313.view.adapter.TerminalTradeDetailAdapter;
import com.renvovik.hui313.view.home.HomeActivity;
import com.renvovik.hui313.view.home.merchant.MerchantTerminalApplyActivity;
import com.renvovik.hui313.view.home.merchant.MerchantTerminalApplyDescActivity;
import com.renvovik.hui313.view.home.merchant.MerchantTerminalApplySuccessActivity;
import com.renvovik.hui313.view.home.merchant.MerchantTerminalDetailActivity;
import com.renvovik.hui313.view.home.merchant.SelectTimeDayActivity;
import com.renvovik.hui313.view.home.merchant.TerminalTradeDetailListActivity;
import com.renvovik.hui313.view.mine.bankcard.BindCardActivity;
import com.renvovik.hui313.widget.dialog.AddressDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * loginAs, MERCHANT, app, waitFor, dialogWhere and dialogWith are not declared or imported here,
 * so they come from the AppTest base.
 */
public class MerchantJobsTest extends AppTest {

    /** The home tab of the tab shell (merchant logged in), once the merchant module shows its terminals. */
    private Activity home;

    /**
     * Sets the home field used by tapClaimable and tapTerminal. It returns only after the
     * terminal-info list has at least one row, so callers can lay out row 0 straight away.
     */
    private void openHome() {
        loginAs(MERCHANT);
        Activity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The embedded tabs are not built separately: the shell is cast to ActivityGroup and the
        // tab showing at start is read from its LocalActivityManager.
        home = ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
        assertTrue(home instanceof HomeActivity);
        // The merchant module is added only when the account-type reply arrives, so the list is looked up each time.
        waitFor(() -> {
            RecyclerView infos = home.findViewById(R.id.recyclerview_terminal_info);
            return infos != null && infos.getAdapter() != null && infos.getAdapter().getItemCount() > 0;
        });
    }

    /**
     * Measuring exactly 1080 wide and at most 4000 tall, then laying out, makes the list bind
     * holders for the positions that fit. findViewHolderForAdapterPosition gives null for a
     * position outside that window, and reading itemView then throws NullPointerException, so
     * callers must ask only for rows that fit.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The content rows of an XRecyclerViewGif (its refresh and foot rows left out). */
    private static int shown(RecyclerView list, Class<?> adapterClass) {
        // -1 while no adapter is attached, so a wait comparing with a real count stays false
        // instead of throwing.
        if (list.getAdapter() == null) {
            return -1;
        }
        // The adapter must be a ConcatAdapter, or the cast throws. The count comes from the first
        // part that is an instance of adapterClass, and -1 means no such part.
        for (RecyclerView.Adapter<?> part : ((ConcatAdapter) list.getAdapter()).getAdapters()) {
            if (adapterClass.isInstance(part)) {
                return part.getItemCount();
            }
        }
        return -1;
    }

    private Intent nextStarted() {
        // Unlike the peekNextStartedActivity calls in the tests' waits, this removes the intent
        // from the shadow application's queue, so each call consumes one started screen in start
        // order.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        return intent;
    }

    private <T extends Activity> T build(Class<T> cls, Intent intent) {
        // Checking the target class first makes a wrong navigation fail with both class names,
        // instead of failing later on a missing view.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String text(View root, int id) {
        // Throws if id is missing from root or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for an alert with this message, then taps its 确定. */
    private static void confirmAlert(String message) {
        // The null check skips dialogs whose layout has no txt_msg before their text is read. The
        // match is exact, so a message containing a line break must be passed with its \n.
        dialogWhere(dialog -> dialog.findViewById(R.id.txt_msg) != null
                && message.equals(text(dialog.getWindow().getDecorView(), R.id.txt_msg)))
                .findViewById(R.id.btn_pos).performClick();
    }

    /** Taps the claimable product 智能大POS on the home tab (merchant module grid). */
    private void tapClaimable() {
        RecyclerView applyList = home.findViewById(R.id.recyclerview_terminal_apply);
        // Row 0 is tapped only once the claimable list holds exactly one product.
        waitFor(() -> applyList.getAdapter().getItemCount() == 1);
        row(applyList, 0).performClick();
    }

    /** Taps a view of the merchant's first applied terminal (the pager row of 电签POS). */
    private void tapTerminal(int id) {
        // Row 0 of the terminal-info list is laid out on each call. The id picks which part of
        // that row is tapped, and the tests reach the account page, apply, detail and trade
        // screens this way.
        row(home.findViewById(R.id.recyclerview_terminal_info), 0).findViewById(id).performClick();
    }

    private static JsonObject merchant(JsonObject data) {
        // Returns the first user whose phone equals MERCHANT. Gson hands back the object inside
        // the tree, so property changes made inside BackendServer.edit land in the edited data. If
        // no user matches, it fails with an AssertionError.
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (MERCHANT.equals(user.getAsJsonObject().get("phone").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        throw new AssertionError("no merchant");
    }

    private static JsonObject merchantEntry(JsonObject data, String bussineId) {
        // Compares bussineId as a string in the merchant's terminalApplyInfo array. In the tests,
        // "12" is the claimable product that tapClaimable applies for.
        for (JsonElement info : merchant(data).getAsJsonArray("terminalApplyInfo")) {
            if (bussineId.equals(info.getAsJsonObject().get("bussineId").getAsString())) {
                return info.getAsJsonObject();
            }
        }
        throw new AssertionError("no entry " + bussineId);
    }

    /** Picks one row per level of an address list (a picker's RecyclerView), waiting for each level to load. */
    private static void pickLevels(View root, String... names) {
        RecyclerView list = root.findViewById(R.id.recyclerview);
        // A one-element array, because the wait lambda cannot assign a local. It remembers the
        // previous level's adapter.
        RecyclerView.Adapter<?>[] level = new RecyclerView.Adapter<?>[1];
        for (String name : names) {
            // each level comes with a new adapter
            waitFor(() -> list.getAdapter() != null && list.getAdapter() != level[0] && rowNamed(list, name) != null);
            level[0] = list.getAdapter();
            rowNamed(list, name).performClick();
        }
    }

    private static View rowNamed(RecyclerView list, String name) {
        // Each candidate row is laid out through row(), so every row up to the match must fit in
        // the 4000-pixel layout. It returns null when no row's txt_name equals name.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (name.equals(text(row, R.id.txt_name))) {
                return row;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- J22

    @Test
    public void j22_myTerminalsShowTheirApplicationState() {
        openHome();
        RecyclerView applyList = home.findViewById(R.id.recyclerview_terminal_apply);
        // The claimable list fills after the merchant module appears, which is later than
        // openHome's condition on the info list.
        waitFor(() -> applyList.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.lLayout_termianl_apply).getVisibility());
        assertEquals("智能大POS", text(row(applyList, 0), R.id.txt_terminal_name));
        // Row 0 of the info list is the merchant's first applied terminal. Its status text and
        // terminal number come from the seeded state.
        View info = row(home.findViewById(R.id.recyclerview_terminal_info), 0);
        assertEquals("已激活", text(info, R.id.txt_status));
        assertEquals("SN11000001", text(info, R.id.txt_terminal_no));
    }

    // ---------------------------------------------------------------- J23

    @Test
    public void j23_applyProcessAndOpenAccountPagesOpenWithToken() {
        openHome();
        // The token saved under "token" (default "") is what both page URLs must end with after
        // "token=".
        String token = (String) com.renvovik.hui313.utils.SpUtils.get(app, "token", "");
        TextView process = home.findViewById(R.id.txt_apply_process);
        waitFor(() -> process.getVisibility() == View.VISIBLE);
        process.performClick();
        // peek leaves the intent queued for nextStarted to consume and check.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent page = nextStarted();
        assertEquals(CommonWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://h5.service.example/applyRoutine.html?token=" + token, page.getStringExtra("url"));

        // The second page is opened from the account view of the terminal row, and it carries a
        // title extra as well as the URL.
        tapTerminal(R.id.txt_account);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        page = nextStarted();
        assertEquals("开户入口", page.getStringExtra("title"));
        assertEquals("https://h5.service.example/kaiHu.html?token=" + token, page.getStringExtra("url"));
    }

    // ---------------------------------------------------------------- J24

    @Test
    public void j24_applyWithoutDepositEndsOnSuccessWithThePromoter() {
        openHome();
        tapClaimable();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        MerchantTerminalApplyActivity apply = build(MerchantTerminalApplyActivity.class, nextStarted());
        TextView pay = apply.findViewById(R.id.txt_pay);
        // The pay button's label shows which path the form took: "确认并提交" here with no deposit,
        // "去支付" in the deposit test.
        waitFor(() -> "确认并提交".equals(pay.getText().toString()));
        assertEquals("无押金", text(apply.getWindow().getDecorView(), R.id.txt_deposit));

        apply.findViewById(R.id.txt_area).performClick();
        // The latest dialog is the picker opened by the area tap. It is walked province, city,
        // district.
        pickLevels(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "广东省", "深圳市", "南山区");
        // The form shows the three picked names joined by single spaces.
        waitFor(() -> "广东省 深圳市 南山区".equals(text(apply.getWindow().getDecorView(), R.id.txt_area)));
        ((TextView) apply.findViewById(R.id.edit_name)).setText("张三");
        ((TextView) apply.findViewById(R.id.edit_addr)).setText("科技园1号");
        pay.performClick();

        // The form finishes after a successful submit. Only then are the create request's
        // parameters and the new list entry checked.
        waitFor(apply::isFinishing);
        Map<String, String> sent = BackendServer.lastParams("terminal/spreader/apply/create");
        assertEquals("深圳市", sent.get("cityName"));
        assertEquals("12", sent.get("bussineId"));
        // Entry "12" in the backend state now holds exactly one applied item.
        JsonArray applied = merchantEntry(BackendServer.state(), "12").getAsJsonArray("list");
        assertEquals(1, applied.size());

        // The success screen is the next one started after the form closed.
        MerchantTerminalApplySuccessActivity success = build(MerchantTerminalApplySuccessActivity.class, nextStarted());
        TextView phone = success.findViewById(R.id.txt_promoter_phone);
        waitFor(() -> "13800000002".equals(phone.getText().toString()));
        assertEquals("李四", text(success.getWindow().getDecorView(), R.id.txt_promoter_name));
    }

    @Test
    public void j24_applyWithDepositGoesThroughDescriptionToThePaymentSdk() {
        // The edit runs before openHome so the home tab's first load already carries isApplyMore 1
        // on entry "11".
        BackendServer.edit(data -> merchantEntry(data, "11").addProperty("isApplyMore", 1));
        openHome();
        tapTerminal(R.id.txt_apply);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        MerchantTerminalApplyDescActivity desc = build(MerchantTerminalApplyDescActivity.class, nextStarted());
        desc.findViewById(R.id.txt_apply).performClick();
        // There is no wait here: the description screen starts the form on the tap itself.
        MerchantTerminalApplyActivity apply = build(MerchantTerminalApplyActivity.class, nextStarted());
        TextView pay = apply.findViewById(R.id.txt_pay);
        waitFor(() -> "去支付".equals(pay.getText().toString()));
        assertEquals("99.00元", text(apply.getWindow().getDecorView(), R.id.txt_deposit));
        // the merchant's seeded area and address fill the form; the name is typed
        ((TextView) apply.findViewById(R.id.edit_name)).setText("张三");
        pay.performClick();

        // Row 0 of the pay-mode dialog is the one the backend reports as payType "1".
        RecyclerView modes = dialogWith(R.id.recyclerview_pay_mode).findViewById(R.id.recyclerview_pay_mode);
        row(modes, 0).performClick();   // 支付宝支付
        waitFor(() -> BackendServer.lastParams("public/order/pay") != null);
        assertEquals("1", BackendServer.lastParams("public/order/pay").get("payType"));
        // no Alipay app here: the SDK reports no payment and the screen says so
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed payment the form stays open, unlike the no-deposit path.
        assertTrue(!apply.isFinishing());
    }

    @Test
    public void j24_judgeRefusalsShowTheirMessages() {
        openHome();
        // applied meanwhile (another device): once only
        BackendServer.edit(data -> merchantEntry(data, "12").addProperty("state", 0));
        // Each refusal below changes one more field, so the earlier checks now pass. state -1
        // clears the once-only refusal, and restrictCount 10 clears the limit refusal.
        tapClaimable();
        confirmAlert("只能申请一次");

        BackendServer.edit(data -> {
            merchantEntry(data, "12").addProperty("state", -1);
            // products index 1 is the second product in the seed.
            data.getAsJsonArray("products").get(1).getAsJsonObject().addProperty("restrictCount", 0);
        });
        tapClaimable();
        confirmAlert("您已达到申领上限\n若有需求请联系总公司");

        BackendServer.edit(data -> {
            data.getAsJsonArray("products").get(1).getAsJsonObject().addProperty("restrictCount", 10);
            data.addProperty("inactiveTerminalLimit", 0);
        });
        tapClaimable();
        confirmAlert("未激活终端数达到上限");
        // None of the three refusals starts a screen.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void j24_withoutBankCardTheBindCardTipLeadsToBindCard() {
        // Replacing bankCards with an empty array before the home tab loads makes the claim tap
        // show the bind-card tip instead of the form.
        BackendServer.edit(data -> merchant(data).add("bankCards", new JsonArray()));
        openHome();
        tapClaimable();
        View tip = dialogWith(R.id.txt_bind).getWindow().getDecorView();
        tip.findViewById(R.id.txt_bind).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(BindCardActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void j24_applyFormNeedsTheArea() {
        BackendServer.edit(data -> {
            // Blank names keep the seeded area from prefilling the form, so only the typed name is
            // present.
            merchant(data).addProperty("provenceName", "");
            merchant(data).addProperty("cityName", "");
            merchant(data).addProperty("areaName", "");
        });
        loginAs(MERCHANT);
        // The form is built directly with the extras it reads, bypassing the home tab.
        Intent intent = new Intent(app, MerchantTerminalApplyActivity.class).putExtra("bussineId", "12").putExtra("bizName", "智能大POS");
        MerchantTerminalApplyActivity apply = Robolectric.buildActivity(MerchantTerminalApplyActivity.class, intent).setup().get();
        TextView pay = apply.findViewById(R.id.txt_pay);
        waitFor(() -> "确认并提交".equals(pay.getText().toString()));
        ((TextView) apply.findViewById(R.id.edit_name)).setText("张三");
        pay.performClick();
        assertEquals("请选择省市区", ShadowToast.getTextOfLatestToast());
        // The empty area is rejected before any create request is sent.
        assertEquals(null, BackendServer.lastParams("terminal/spreader/apply/create"));
    }

    // ---------------------------------------------------------------- J25, J104

    @Test
    public void j25_applicationDetailShowsThePromoterAndJ104TheLogistics() {
        openHome();
        // Tapping the info layout of the row opens the application detail for that terminal.
        tapTerminal(R.id.lLayout_terminal_info);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        MerchantTerminalDetailActivity detail = build(MerchantTerminalDetailActivity.class, nextStarted());
        View root = detail.getWindow().getDecorView();
        waitFor(() -> "13800000002".equals(text(root, R.id.txt_promoter_phone)));
        assertEquals("李四", text(root, R.id.txt_promoter_name));
        assertEquals("已完成", text(root, R.id.txt_apply_status));
        assertEquals("支付宝", text(root, R.id.txt_pay_mode));
        // The transfer status label reads "查看物流" when there is logistics to show, and tapping its
        // layout opens the tracking list.
        assertEquals("查看物流", text(root, R.id.txt_transfer_status));

        detail.findViewById(R.id.lLayout_to_transfer).performClick();
        LogisticsInfoListActivity logistics = build(LogisticsInfoListActivity.class, nextStarted());
        RecyclerView tracks = logistics.findViewById(R.id.recyclerview);
        // Only LogisticsInfoAdapter rows are counted, so three means three tracking steps, with
        // the list's refresh and foot rows excluded.
        waitFor(() -> shown(tracks, LogisticsInfoAdapter.class) == 3);
        assertEquals("SF0000000001", BackendServer.lastParams("public/logistics/info").get("logisticsNo"));
        assertEquals("物流单号：SF0000000001", text(logistics.getWindow().getDecorView(), R.id.txt_deliver_no));
    }

    @Test
    public void j104_unknownTrackingNumberShowsNoData() {
        loginAs(MERCHANT);
        // The screen reads the carrier and number from extras, and the backend knows no tracks for
        // this number.
        Intent intent = new Intent(app, LogisticsInfoListActivity.class).putExtra("logisticsName", "中通快递").putExtra("logisticsNo", "ZT404");
        LogisticsInfoListActivity logistics = Robolectric.buildActivity(LogisticsInfoListActivity.class, intent).setup().get();
        View noData = logistics.findViewById(R.id.lLayout_no_data);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
    }

    // ---------------------------------------------------------------- J26

    @Test
    public void j26_tradeDetailsListTheTradesWithTheirTotals() {
        openHome();
        tapTerminal(R.id.lLayout_trade);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        TerminalTradeDetailListActivity trades = build(TerminalTradeDetailListActivity.class, nextStarted());
        View root = trades.getWindow().getDecorView();
        // Four trade rows are waited for before the column totals, which may arrive separately.
        waitFor(() -> shown(trades.findViewById(R.id.recyclerview), TerminalTradeDetailAdapter.class) == 4);
        waitFor(() -> "10000.00元".equals(text(root, R.id.txt_col_money)));
        assertEquals("5.00元", text(root, R.id.txt_col_profit));
        // The first load asks for page "1".
        assertEquals("1", BackendServer.lastParams("reward/bussine/trade/list").get("pageNum"));
    }

    // ---------------------------------------------------------------- J106

    @Test
    public void j106_addressDialogPicksProvinceAndCity() {
        loginAs(MERCHANT);
        Activity host = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // A one-element array holds what the dialog's callback hands back, since the lambda cannot
        // assign a local.
        AddrResult[] picked = new AddrResult[1];
        new AddressDialog(host, addr -> picked[0] = addr).show();
        pickLevels(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "广东省", "广州市");
        // The callback fires after the second level is picked. The city id checked is the one the
        // backend gives for the picked city.
        waitFor(() -> picked[0] != null);
        assertEquals("广东省", picked[0].getProvinceName());
        assertEquals("440100", picked[0].getCityId());
    }

    @Test
    public void j106_chooseAddrScreensReturnTheLevelsPicked() {
        loginAs(MERCHANT);
        ChooseAddrPCCActivity pcc = Robolectric.buildActivity(ChooseAddrPCCActivity.class).setup().get();
        // The first of the two screens takes three levels and the second takes two. Each finishes
        // with an AddrResult under "addrResult" in its result intent.
        pickLevels(pcc.getWindow().getDecorView(), "上海市", "上海市", "浦东新区");
        waitFor(pcc::isFinishing);
        AddrResult result = (AddrResult) shadowOf(pcc).getResultIntent().getSerializableExtra("addrResult");
        assertEquals("310115", result.getCountyId());

        ChooseAddrPCActivity pc = Robolectric.buildActivity(ChooseAddrPCActivity.class).setup().get();
        pickLevels(pc.getWindow().getDecorView(), "北京市", "北京市");
        waitFor(pc::isFinishing);
        result = (AddrResult) shadowOf(pc).getResultIntent().getSerializableExtra("addrResult");
        assertEquals("110100", result.getCityId());
    }

    // ---------------------------------------------------------------- J107

    @Test
    public void j107_selectTimeDayReturnsTheRangeAndRefusesOverThirtyDays() {
        SelectTimeDayActivity select = Robolectric.buildActivity(SelectTimeDayActivity.class).setup().get();
        DatePicker picker = select.findViewById(R.id.datePicker_way_day);
        // DatePicker months are zero-based, so 0 is the first month. The start date is set first.
        picker.updateDate(2024, 0, 1);
        // Tapping the end label switches the picker to editing the end date, which the next
        // updateDate sets.
        select.findViewById(R.id.txt_way_day_end).performClick();
        picker.updateDate(2024, 0, 20);
        select.findViewById(R.id.txt_ok).performClick();
        Intent result = shadowOf(select).getResultIntent();
        // Dates come back year-month-day with two-digit month and day. Nineteen days apart is
        // accepted.
        assertEquals("2024-01-01", result.getStringExtra("startTime"));
        assertEquals("2024-01-20", result.getStringExtra("endTime"));

        select = Robolectric.buildActivity(SelectTimeDayActivity.class).setup().get();
        picker = select.findViewById(R.id.datePicker_way_day);
        picker.updateDate(2024, 0, 1);
        select.findViewById(R.id.txt_way_day_end).performClick();
        // Month 2 is the third month, so the span from the start is about sixty days. That is over
        // the limit, so a toast appears and the screen does not finish.
        picker.updateDate(2024, 2, 1);
        select.findViewById(R.id.txt_ok).performClick();
        assertEquals("时间跨度不超过30天", ShadowToast.getTextOfLatestToast());
        assertTrue(!select.isFinishing());
    }
}
