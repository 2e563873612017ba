/*
 * Drives the points-mall screens end to end under Robolectric, logged in as the merchant. Each
 * test checks what the screens show and what reached BackendServer. Most tests begin at
 * openPointsMall, which clicks through the home tab into PointActivity and waits for the balance
 * of 1200. Most navigation steps are a click, then started(cls) takes the matching intent off the
 * application's started-activity queue, and open builds that activity from it. Assertions read
 * sent requests through BackendServer.lastParams and stored data through user, state and goods, so
 * points, stock and orders can be checked after a flow. Tests that need other data edit
 * BackendServer before logging in.
 */
package com.renvovik.hui313;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvovik.hui313.backend.BackendServer;
import com.renvovik.hui313.utils.SpUtils;
import com.renvovik.hui313.view.CommonWebActivity;
import com.renvovik.hui313.view.LogisticsInfoListActivity;
import com.renvovik.hui313.view.MainTabActivity;
import com.renvovik.hui313.view.home.point.PointActivity;
import com.renvovik.hui313.view.home.point.PointExchangeActivity;
import com.renvovik.hui313.view.home.point.PointExchangeAddressActivity;
import com.renvovik.hui313.view.home.point.PointExchangeBuyActivity;
import com.renvovik.hui313.view.home.point.PointExchangeDetailActivity;
import com.renvovik.hui313.view.home.point.PointExchangeListFragment;
import com.renvovik.hui313.view.home.point.PointExchangeRecordDetailActivity;
import com.renvovik.hui313.view.home.point.PointExchangeRecordListActivity;
import com.renvovik.hui313.view.home.point.PointExchangeResultActivity;
import com.renvovik.hui313.view.home.point.PointTermListActivity;
import com.renvovik.hui313.view.home.point.invoice.InvoiceAddActivity;
import com.renvovik.hui313.view.home.point.invoice.InvoiceAddSuccessActivity;
import com.renvovik.hui313.view.home.point.invoice.InvoiceHistoryDetailActivity;
import com.renvovik.hui313.view.home.point.invoice.InvoiceHistoryListActivity;
import com.renvovik.hui313.view.home.point.invoice.InvoiceHistoryRelateOrderListActivity;
import com.renvovik.hui313.view.home.point.invoice.InvoiceOrderChooseListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Points mall, exchanges and invoices, from the home tab as the merchant. */
public class PointJobsTest extends AppTest {

    // ---------------------------------------------------------------- helpers

    /** The next started activity of cls (others are skipped), once the app has started it. */
    private Intent started(Class<?> cls) {
        // A one-slot array lets the lambda hand the matching intent back, because a lambda cannot
        // assign a local variable of the enclosing method.
        Intent[] found = new Intent[1];
        // The condition drains the queue on each check, and intents for other classes are consumed
        // and lost. A caller that expects two starts must therefore ask for them in the order they
        // happen.
        waitFor(() -> {
            Intent intent;
            // getNextStartedActivity removes the intent it returns, so the loop ends once the
            // queue is empty.
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                // Intents without a component, such as implicit ones, are skipped and never
                // matched.
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            // Nothing matched yet. Later checks see only intents started after the ones drained
            // here.
            return false;
        });
        return found[0];
    }

    /**
     * setup runs the activity through create, start, resume and visible, so its views can be found
     * and clicked as soon as this returns.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Home tab -> 积分商城 -> PointActivity, as the merchant. */
    private PointActivity openPointsMall() {
        // Logs in before MainTabActivity is built, so the tabs and their requests run as the
        // merchant.
        loginAs(MERCHANT);
        Activity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // MainTabActivity is an ActivityGroup. The home screen is the child activity its
        // LocalActivityManager currently shows, so the click target is looked up there and not in
        // tabs.
        Activity home = ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
        home.findViewById(R.id.rLayout_to_point).performClick();
        // The click only queues an intent. The mall is built from that intent so it receives the
        // same extras.
        PointActivity mall = open(PointActivity.class, started(PointActivity.class));
        TextView balance = mall.findViewById(R.id.txt_point);
        // The balance text of 1200 marks that the user data has loaded. Later tests count down
        // from it: 1200 - 300 = 900 and 1200 - 500 = 700.
        waitFor(() -> "1200".equals(balance.getText().toString()));
        return mall;
    }

    private static RecyclerView.ViewHolder holderAt(RecyclerView list, int position) {
        // Measures and lays out the list at 1080 by 20000 pixels so that rows get bound. Without a
        // layout pass a RecyclerView creates no holders, and findViewHolderForAdapterPosition
        // returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        // Null when the position was not bound, so callers pass positions inside a count they have
        // already waited for.
        return list.findViewHolderForAdapterPosition(position);
    }

    private static int count(RecyclerView list) {
        // Returning -1 when there is no adapter keeps checks such as count > 0 or == 2 false until
        // an adapter is set.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The TextViews under root whose text equals text. */
    private static List<TextView> texts(View root, String text) {
        // Depth-first walk that matches exact text. The root is tested before its children, so
        // results come in tree order.
        List<TextView> out = new ArrayList<>();
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            out.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return out;
    }

    private static boolean hasText(View root, String text) {
        return !texts(root, text).isEmpty();
    }

    private static void clickText(View root, String text) {
        // Fails with the missing text in the message instead of an index error. Only the first
        // match in tree order is clicked.
        List<TextView> found = texts(root, text);
        assertFalse("no view with text " + text, found.isEmpty());
        found.get(0).performClick();
    }

    private static View dialogView() {
        Dialog dialog = shownDialog();
        // Null while no dialog is shown, so wait conditions can call this repeatedly without
        // checking shownDialog themselves.
        return dialog == null ? null : dialog.getWindow().getDecorView();
    }

    private static void waitForDialogText(String text) {
        // The null test comes first so hasText never receives null. dialogView is read again
        // because the shown dialog can change between calls.
        waitFor(() -> dialogView() != null && hasText(dialogView(), text));
    }

    /** Picks the first province, city and county in the shown AddressPickerDialog. */
    private static void pickFirstArea() {
        // Takes the most recently created dialog, so this must run right after the click that
        // opens the picker.
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView list = picker.findViewById(R.id.recyclerview);
        // last holds the adapter of the previous level. Each step then waits for a new adapter
        // instead of clicking the old list again.
        RecyclerView.Adapter<?> last = null;
        // At most three clicks, one each for province, city and county. The loop stops early if
        // the picker closes before the third level.
        for (int level = 0; level < 3 && picker.isShowing(); level++) {
            // Copied into an effectively final local so the lambda can read it.
            RecyclerView.Adapter<?> prev = last;
            // Ready when the picker has closed, or when a different, non-empty adapter is set. At
            // level 0 prev is null, so any filled adapter counts.
            waitFor(() -> !picker.isShowing() || (list.getAdapter() != null && list.getAdapter() != prev && count(list) > 0));
            if (!picker.isShowing()) {
                break;
            }
            // This level's adapter is remembered before its first row is clicked.
            last = list.getAdapter();
            holderAt(list, 0).itemView.performClick();
        }
        waitFor(() -> !picker.isShowing());
    }

    /** The pay-mode list of the shown payment dialog, once it holds the modes. */
    private static RecyclerView payModeList() {
        // Waits until the pay-mode list holds exactly two modes, because the dialog can be present
        // before its list is filled.
        waitFor(() -> dialogView() != null && dialogView().findViewById(R.id.recyclerview_pay_mode) != null
                && count(dialogView().findViewById(R.id.recyclerview_pay_mode)) == 2);
        RecyclerView list = dialogView().findViewById(R.id.recyclerview_pay_mode);
        // Checks that row 1 is the 微信支付 mode, which the money tests click.
        assertTrue(hasText(holderAt(list, 1).itemView, "微信支付"));
        return list;
    }

    private static JsonObject goods(String id) {
        // Linear search over the stored goods by string id. Null when nothing matches.
        for (JsonElement element : BackendServer.state().getAsJsonArray("goods")) {
            if (id.equals(element.getAsJsonObject().get("id").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static int integral() {
        // Read from the server's record of the merchant rather than the screen, so it shows what
        // an order actually charged.
        return BackendServer.user(MERCHANT).get("integral").getAsInt();
    }

    private static JsonArray pointOrders() {
        return BackendServer.user(MERCHANT).getAsJsonArray("pointOrders");
    }

    private static boolean requested(String pathSuffix) {
        // Tests use this both to wait for a call and to assert that a call never happened.
        return BackendServer.lastParams(pathSuffix) != null;
    }

    /** PointActivity -> a tab of its preview -> the item at position -> the goods detail, loaded. */
    private PointExchangeDetailActivity openGoods(PointActivity mall, int tab, int position, String buttonText) {
        // Index order matches the tab argument: 0 goods, 1 money, 2 VIP card. Tab 0 is the one
        // loaded when the mall opens, so it needs no click.
        int[] tabIds = {R.id.txt_exchange_goods, R.id.txt_exchange_money, R.id.txt_exchange_vip_card};
        RecyclerView preview = mall.findViewById(R.id.recyclerview_exchange);
        // Waits for the first tab's items even before switching, so the adapter captured below is
        // the loaded one.
        waitFor(() -> count(preview) > 0);
        if (tab != 0) {
            // A tab switch sets a new adapter, so comparing references tells the new load from the
            // old.
            RecyclerView.Adapter<?> old = preview.getAdapter();
            mall.findViewById(tabIds[tab]).performClick();
            waitFor(() -> preview.getAdapter() != null && preview.getAdapter() != old);
        }
        // position counts rows within the chosen tab.
        holderAt(preview, position).itemView.performClick();
        PointExchangeDetailActivity detail = open(PointExchangeDetailActivity.class, started(PointExchangeDetailActivity.class));
        TextView button = detail.findViewById(R.id.txt_exchange);
        // The button text names the price and the way of paying, for example 300积分兑换 or 99.00元兑换.
        // Waiting for it confirms the right goods and a finished load.
        waitFor(() -> buttonText.equals(button.getText().toString()));
        return detail;
    }

    // ---------------------------------------------------------------- J36 points mall home

    @Test
    public void j36_pointsMallShowsBalanceGoodsGroupsAndMenus() {
        PointActivity mall = openPointsMall();
        RecyclerView preview = mall.findViewById(R.id.recyclerview_exchange);
        // The default tab shows three goods.
        waitFor(() -> count(preview) == 3);
        assertEquals(View.VISIBLE, mall.findViewById(R.id.lLayout_exchange_menu_money).getVisibility());
        assertEquals(View.VISIBLE, mall.findViewById(R.id.lLayout_exchange_menu_vip).getVisibility());
        // lastParams keeps the most recent call, so each tab switch below overwrites it with that
        // tab's goodsType.
        assertEquals("0", BackendServer.lastParams("integral/goods/list").get("goodsType"));

        // The money tab requests goodsType 1 and shows 1 item. The VIP tab below requests
        // goodsType 2 and shows 2.
        mall.findViewById(R.id.txt_exchange_money).performClick();
        waitFor(() -> count(preview) == 1);
        assertEquals("1", BackendServer.lastParams("integral/goods/list").get("goodsType"));
        mall.findViewById(R.id.txt_exchange_vip_card).performClick();
        waitFor(() -> count(preview) == 2);
        assertEquals("2", BackendServer.lastParams("integral/goods/list").get("goodsType"));
    }

    @Test
    public void j36_menuSwitchedOffHidesItsTab() {
        // Sets cash to 0 under merchant.app.menu.setting before login, so the mall reads the
        // changed config. Only the money tab should disappear.
        BackendServer.edit(data -> data.getAsJsonObject("config").getAsJsonObject("merchant.app.menu.setting")
                .getAsJsonObject("integral").addProperty("cash", 0));
        PointActivity mall = openPointsMall();
        // Waiting for the menu row first means the child tabs are checked after the menu has been
        // laid out from the config.
        waitFor(() -> mall.findViewById(R.id.lLayout_exchange_menu).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, mall.findViewById(R.id.lLayout_exchange_menu_money).getVisibility());
        assertEquals(View.VISIBLE, mall.findViewById(R.id.lLayout_exchange_menu_vip).getVisibility());
    }

    @Test
    public void j36_withoutBankCardShowsBindCardTipInsteadOfMall() {
        // Gives the merchant an empty bankCards array before logging in.
        BackendServer.edit(data -> {
            for (JsonElement user : data.getAsJsonArray("users")) {
                if (MERCHANT.equals(user.getAsJsonObject().get("phone").getAsString())) {
                    user.getAsJsonObject().add("bankCards", new JsonArray());
                }
            }
        });
        // Repeats the steps of openPointsMall inline, because that helper waits for a
        // PointActivity that must not start here.
        loginAs(MERCHANT);
        Activity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        Activity home = ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
        home.findViewById(R.id.rLayout_to_point).performClick();
        // The dialog containing txt_bind appears in place of the mall.
        waitFor(() -> dialogView() != null && dialogView().findViewById(R.id.txt_bind) != null);
        // The started-activity queue is empty, so the click opened no activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- J37 rules, lottery, member day

    @Test
    public void j37_rulesLotteryAndMemberDayOpenWithToken() {
        PointActivity mall = openPointsMall();
        // The token kept in SpUtils, with an empty default, is the one every web link below must
        // carry.
        String token = (String) SpUtils.get(app, "token", "");
        // Waits until all three entry views are visible before clicking any of them.
        waitFor(() -> mall.findViewById(R.id.txt_point_desc).getVisibility() == View.VISIBLE
                && mall.findViewById(R.id.lLayout_to_point_lottery).getVisibility() == View.VISIBLE
                && mall.findViewById(R.id.img_banner).getVisibility() == View.VISIBLE);

        mall.findViewById(R.id.txt_point_desc).performClick();
        // The rules link is the page address with the token as its only query parameter.
        assertEquals("https://h5.service.example/integralDesc.html?token=" + token,
                started(CommonWebActivity.class).getStringExtra("url"));

        mall.findViewById(R.id.lLayout_to_point_lottery).performClick();
        Intent lottery = started(CommonWebActivity.class);
        assertEquals("抽奖专区", lottery.getStringExtra("title"));
        String url = lottery.getStringExtra("url");
        // The lottery address has other parameters between the page and the token, so only its
        // start and its token end are checked.
        assertTrue(url, url.startsWith("https://h5.service.example/doLottery.html?") && url.endsWith("&token=" + token));

        mall.findViewById(R.id.img_banner).performClick();
        Intent memberDay = started(CommonWebActivity.class);
        assertEquals("会员日", memberDay.getStringExtra("title"));
        assertEquals("https://h5.service.example/memberdaylianjie.html?token=" + token, memberDay.getStringExtra("url"));
    }

    // ---------------------------------------------------------------- J38 points statement

    @Test
    public void j38_statementByMonthAndType() {
        PointActivity mall = openPointsMall();
        mall.findViewById(R.id.txt_point_detail).performClick();
        PointTermListActivity terms = open(PointTermListActivity.class, started(PointTermListActivity.class));
        RecyclerView list = terms.findViewById(R.id.recyclerview);
        // Waiting for the first statement request means the date filter below changes a list that
        // has already loaded.
        waitFor(() -> requested("integral/detail/list"));

        terms.findViewById(R.id.lLayout_filter_date).performClick();
        // views collects the NumberPickers of the date dialog. Wheel 0 is the year and wheel 1 is
        // the month.
        List<NumberPicker> wheels = views(dialogView(), NumberPicker.class);
        wheels.get(0).setValue(2024);
        wheels.get(1).setValue(6);
        clickText(dialogView(), "确定");
        // Eight rows for June 2024, counted from the app's own adapter inside the list's
        // ConcatAdapter.
        waitFor(() -> list.getAdapter() != null && shownItems(list) == 8);
        // The month is sent as yyyyMM (202406), while the label shows yyyy.MM (2024.06).
        assertEquals("202406", BackendServer.lastParams("integral/detail/list").get("month"));
        assertEquals("2024.06", ((TextView) terms.findViewById(R.id.txt_filter_date)).getText().toString());

        terms.findViewById(R.id.lLayout_filter_type).performClick();
        // The type filter opens in a PopupWindow, so its list is reached through the latest popup
        // instead of a dialog.
        RecyclerView filters = shadowOf(app).getLatestPopupWindow()
                .getContentView().findViewById(R.id.recyclerview_filter);
        // Row 2 of the filter is the exchange type. It sends two type codes as [11,13] and leaves
        // 2 rows.
        holderAt(filters, 2).itemView.performClick();
        waitFor(() -> shownItems(list) == 2);
        assertEquals("[11,13]", BackendServer.lastParams("integral/detail/list").get("typeList"));
        assertEquals("兑换", ((TextView) terms.findViewById(R.id.txt_filter_type)).getText().toString());
    }

    // ---------------------------------------------------------------- J39 exchange zone

    @Test
    public void j39_exchangeZoneTabsShowTheirGoods() {
        PointActivity mall = openPointsMall();
        mall.findViewById(R.id.lLayout_to_point_exchange).performClick();
        PointExchangeActivity zone = open(PointExchangeActivity.class, started(PointExchangeActivity.class));
        ViewPager pager = zone.findViewById(R.id.viewpager);
        // Three pages in the pager, one per exchange type.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        zone.findViewById(R.id.txt_tag_vip_card).performClick();
        // The VIP tag moves the pager to page 2 at once.
        assertEquals(2, pager.getCurrentItem());
        // Indexed by each page's exchangeType argument: type 0 has 3 items, 1 has 1 and 2 has 2.
        // These are the same counts as the mall preview tabs.
        int[] expected = {3, 1, 2};
        List<androidx.fragment.app.Fragment> pages = new ArrayList<>();
        waitFor(() -> {
            // The list is rebuilt from the fragment manager on each check, so stale entries never
            // add up to 3.
            pages.clear();
            for (androidx.fragment.app.Fragment page : zone.getSupportFragmentManager().getFragments()) {
                if (page instanceof PointExchangeListFragment && page.getView() != null) {
                    pages.add(page);
                }
            }
            return pages.size() == 3;
        });
        for (androidx.fragment.app.Fragment page : pages) {
            RecyclerView list = page.getView().findViewById(R.id.recyclerview);
            // exchangeType comes from the page arguments and picks the expected count for that
            // page.
            int type = page.getArguments().getInt("exchangeType");
            waitFor(() -> list.getAdapter() != null && shownItems(list) == expected[type]);
        }
    }

    /** Items of the app's adapter inside an XRecyclerViewGif (its header and footer rows left out). */
    private static int shownItems(RecyclerView list) {
        // The cast is unchecked, so this throws for any other adapter type, and callers first
        // check that an adapter is set. It returns 0 when no part is a BaseRecyclerAdapter.
        for (RecyclerView.Adapter<?> part : ((androidx.recyclerview.widget.ConcatAdapter) list.getAdapter()).getAdapters()) {
            if (part instanceof com.renvovik.hui313.widget.recyclerview.BaseRecyclerAdapter) {
                return part.getItemCount();
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------- J40 redeem with points

    @Test
    public void j40_redeemVipDaysWithPoints() {
        PointActivity mall = openPointsMall();
        // VIP tab, first item: a 300-point card that needs only a confirm dialog and no address.
        PointExchangeDetailActivity detail = openGoods(mall, 2, 0, "300积分兑换");
        detail.findViewById(R.id.txt_exchange).performClick();
        waitForDialogText("确认兑换");
        clickText(dialogView(), "确定");
        waitForDialogText("兑换成功!");
        // 1200 - 300 = 900 points remain, and the card's stock stands at 998. The newest order is
        // the first entry of pointOrders.
        assertEquals(900, integral());
        assertEquals(998, goods("5").get("goodsStock").getAsInt());
        assertEquals("VIP周卡", pointOrders().get(0).getAsJsonObject().get("goodsName").getAsString());
        // Closing the success dialog finishes the detail screen.
        clickText(dialogView(), "确定");
        assertTrue(detail.isFinishing());
    }

    @Test
    public void j40_redeemPhysicalGoodsToTheConsignee() {
        PointActivity mall = openPointsMall();
        // Goods tab, first item: 500 points. Redeeming it opens a buy screen with an address
        // instead of a dialog.
        PointExchangeDetailActivity detail = openGoods(mall, 0, 0, "500积分兑换");
        detail.findViewById(R.id.txt_exchange).performClick();
        PointExchangeBuyActivity buy = open(PointExchangeBuyActivity.class, started(PointExchangeBuyActivity.class));
        // The address block appears once the merchant's consignee has loaded.
        waitFor(() -> buy.findViewById(R.id.lLayout_show_address).getVisibility() == View.VISIBLE);
        assertEquals("张三", ((TextView) buy.findViewById(R.id.txt_address_name)).getText().toString());
        buy.findViewById(R.id.txt_add_order).performClick();
        clickText(dialogView(), "是");
        Intent result = started(PointExchangeResultActivity.class);
        assertTrue(result.getBooleanExtra("isSuccess", false));
        // 1200 - 500 = 700 points remain and the stock is 99. The create request carried the
        // consignee name, and the stored order keeps the full address.
        assertEquals(700, integral());
        assertEquals(99, goods("1").get("goodsStock").getAsInt());
        Map<String, String> sent = BackendServer.lastParams("integral/order/create");
        assertEquals("张三", sent.get("consigneeName"));
        assertEquals("广东省深圳市南山区科技园一路1号", pointOrders().get(0).getAsJsonObject().get("consigneeAddress").getAsString());
        // The result screen is built from the same intent to check its success text.
        PointExchangeResultActivity screen = open(PointExchangeResultActivity.class, result);
        assertEquals("兑换成功", ((TextView) screen.findViewById(R.id.txt_pay_success_tip)).getText().toString());
    }

    @Test
    public void j40_tooFewPointsShowsTipAndOrdersNothing() {
        PointActivity mall = openPointsMall();
        // Item 1 of the goods tab costs 2000 points, more than the 1200 balance.
        PointExchangeDetailActivity detail = openGoods(mall, 0, 1, "2000积分兑换");
        detail.findViewById(R.id.txt_exchange).performClick();
        waitFor(() -> dialogView() != null && dialogView().findViewById(R.id.txt_point_tip_ok) != null);
        // The tip's OK button leads to the rules page instead of placing an order.
        dialogView().findViewById(R.id.txt_point_tip_ok).performClick();
        String token = (String) SpUtils.get(app, "token", "");
        assertEquals("https://h5.service.example/integralDesc.html?token=" + token,
                started(CommonWebActivity.class).getStringExtra("url"));
        // No create request was made and the balance is still 1200.
        assertFalse(requested("integral/order/create"));
        assertEquals(1200, integral());
    }

    @Test
    public void j40_soldOutShowsStockMessage() {
        // Goods 5 is the VIP card redeemed in j40_redeemVipDaysWithPoints. With stock 0 its button
        // reads 已兑换完.
        BackendServer.edit(data -> {
            for (JsonElement g : data.getAsJsonArray("goods")) {
                if ("5".equals(g.getAsJsonObject().get("id").getAsString())) {
                    g.getAsJsonObject().addProperty("goodsStock", 0);
                }
            }
        });
        PointActivity mall = openPointsMall();
        PointExchangeDetailActivity detail = openGoods(mall, 2, 0, "已兑换完");
        detail.findViewById(R.id.txt_exchange).performClick();
        // The click still responds, with a stock toast, and no order is created.
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        assertFalse(requested("integral/order/create"));
    }

    @Test
    public void j40_emptyConsigneeAsksForAddressThenPickerFillsIt() {
        BackendServer.edit(data -> {
            for (JsonElement user : data.getAsJsonArray("users")) {
                if (MERCHANT.equals(user.getAsJsonObject().get("phone").getAsString())) {
                    // Clearing realName leaves the merchant without a consignee, so the buy screen
                    // shows the add-address row.
                    user.getAsJsonObject().addProperty("realName", "");
                }
            }
        });
        PointActivity mall = openPointsMall();
        PointExchangeDetailActivity detail = openGoods(mall, 0, 0, "500积分兑换");
        detail.findViewById(R.id.txt_exchange).performClick();
        PointExchangeBuyActivity buy = open(PointExchangeBuyActivity.class, started(PointExchangeBuyActivity.class));
        // Both conditions together mark that loading has ended with no consignee shown.
        waitFor(() -> buy.findViewById(R.id.lLayout_loading).getVisibility() == View.GONE
                && buy.findViewById(R.id.rLayout_to_add_address).getVisibility() == View.VISIBLE);
        buy.findViewById(R.id.txt_add_order).performClick();
        // Ordering without an address is refused with a toast only.
        assertEquals("请先添加收货地址", ShadowToast.getTextOfLatestToast());

        buy.findViewById(R.id.rLayout_to_add_address).performClick();
        // The intent is kept so the address screen's result can be handed back to buy below.
        Intent toAddress = started(PointExchangeAddressActivity.class);
        PointExchangeAddressActivity address = open(PointExchangeAddressActivity.class, toAddress);
        // The phone field is prefilled with the merchant's number. Waiting for it ensures the form
        // has loaded before fields are changed.
        waitFor(() -> MERCHANT.equals(((EditText) address.findViewById(R.id.edit_phone)).getText().toString()));
        address.findViewById(R.id.txt_save).performClick();
        // Saving with an empty name is refused first.
        assertEquals("请输入你的名字", ShadowToast.getTextOfLatestToast());
        ((EditText) address.findViewById(R.id.edit_name)).setText("李收货");
        ((EditText) address.findViewById(R.id.edit_phone)).setText("13900000009");
        ((TextView) address.findViewById(R.id.txt_area)).setText("");
        // The area text was cleared just above, so the wait after the picker sees the picked value
        // and not a prefilled one.
        address.findViewById(R.id.txt_area).performClick();
        pickFirstArea();
        waitFor(() -> ((TextView) address.findViewById(R.id.txt_area)).getText().length() > 0);
        ((EditText) address.findViewById(R.id.edit_addr)).setText("一号楼");
        address.findViewById(R.id.txt_save).performClick();
        assertTrue(address.isFinishing());
        // Results are not routed between separately built activities here, so the address screen's
        // result intent is delivered to buy by hand with RESULT_OK.
        shadowOf(buy).receiveResult(toAddress, Activity.RESULT_OK, shadowOf(address).getResultIntent());
        assertEquals("李收货", ((TextView) buy.findViewById(R.id.txt_address_name)).getText().toString());

        buy.findViewById(R.id.txt_add_order).performClick();
        clickText(dialogView(), "是");
        started(PointExchangeResultActivity.class);
        Map<String, String> sent = BackendServer.lastParams("integral/order/create");
        // The order now carries the new consignee's name and phone, and the area id from the
        // picker is not empty.
        assertEquals("李收货", sent.get("consigneeName"));
        assertEquals("13900000009", sent.get("consigneePhone"));
        assertFalse(sent.get("consigneeAreaId").isEmpty());
    }

    // ---------------------------------------------------------------- J41 buy with money

    @Test
    public void j41_buyMallGoodsWithMoneyAndPaymentFailureRemovesOrder() {
        PointActivity mall = openPointsMall();
        // Goods item 2 sells for money at 99.00, so the click opens a quantity dialog.
        PointExchangeDetailActivity detail = openGoods(mall, 0, 2, "99.00元兑换");
        detail.findViewById(R.id.txt_exchange).performClick();
        waitFor(() -> dialogView() != null && dialogView().findViewById(R.id.txt_num_dialog_plus) != null);
        // One plus click takes the quantity from 1 to 2, and 2 × 99.00 = 198.00 appears on the
        // commit button.
        dialogView().findViewById(R.id.txt_num_dialog_plus).performClick();
        assertEquals("198.00元兑换", ((TextView) dialogView().findViewById(R.id.txt_num_dialog_commit)).getText().toString());
        dialogView().findViewById(R.id.txt_num_dialog_commit).performClick();
        Intent toBuy = started(PointExchangeBuyActivity.class);
        // The quantity reaches the buy screen as goodsNum, and that screen shows the same 198.00.
        assertEquals(2, toBuy.getIntExtra("goodsNum", 0));
        PointExchangeBuyActivity buy = open(PointExchangeBuyActivity.class, toBuy);
        waitFor(() -> buy.findViewById(R.id.lLayout_show_address).getVisibility() == View.VISIBLE);
        assertEquals("198.00", ((TextView) buy.findViewById(R.id.txt_order_price)).getText().toString());

        buy.findViewById(R.id.txt_add_order).performClick();
        RecyclerView payModes = payModeList();
        // The order already exists when the pay modes show, with orderMoney 198.0. Its orderNo is
        // kept to match the pay and remove calls.
        String orderNo = pointOrders().get(0).getAsJsonObject().get("orderNo").getAsString();
        assertEquals(198.0, pointOrders().get(0).getAsJsonObject().get("orderMoney").getAsDouble(), 0.001);
        // Row 1 is the mode checked in payModeList. It is sent as payType 2 with the same orderNo.
        holderAt(payModes, 1).itemView.performClick();
        waitFor(() -> requested("public/order/pay"));
        assertEquals("2", BackendServer.lastParams("public/order/pay").get("payType"));
        assertEquals(orderNo, BackendServer.lastParams("public/order/pay").get("orderNo"));

        // No WeChat app here: its reply never comes; WXPayEntryActivity would report a cancel (-2).
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(buy)
                .sendBroadcast(new Intent("wxPayResultReceiver").putExtra("errCode", -2));
        // A failed payment opens the result screen with isSuccess false. The order is removed on
        // the server, the buy screen finishes, and one entry remains in pointOrders.
        Intent result = started(PointExchangeResultActivity.class);
        assertFalse(result.getBooleanExtra("isSuccess", true));
        waitFor(() -> requested("integral/order/remove/" + orderNo));
        waitFor(buy::isFinishing);
        assertEquals(1, pointOrders().size());
        PointExchangeResultActivity screen = open(PointExchangeResultActivity.class, result);
        assertEquals("支付失败", ((TextView) screen.findViewById(R.id.txt_pay_success_tip)).getText().toString());
    }

    @Test
    public void j41_backFromPaymentRemovesTheOrder() {
        PointActivity mall = openPointsMall();
        // Same route with the default quantity of 1.
        PointExchangeDetailActivity detail = openGoods(mall, 0, 2, "99.00元兑换");
        detail.findViewById(R.id.txt_exchange).performClick();
        waitFor(() -> dialogView() != null && dialogView().findViewById(R.id.txt_num_dialog_commit) != null);
        dialogView().findViewById(R.id.txt_num_dialog_commit).performClick();
        PointExchangeBuyActivity buy = open(PointExchangeBuyActivity.class, started(PointExchangeBuyActivity.class));
        waitFor(() -> buy.findViewById(R.id.lLayout_show_address).getVisibility() == View.VISIBLE);
        buy.findViewById(R.id.txt_add_order).performClick();
        payModeList();
        String orderNo = pointOrders().get(0).getAsJsonObject().get("orderNo").getAsString();
        // The order is in the server's orders map once the pay dialog has shown.
        assertTrue(BackendServer.state().getAsJsonObject("orders").has(orderNo));
        // The pay dialog is dismissed first, then the back key goes straight to the activity's
        // onKeyDown.
        shownDialog().dismiss();
        buy.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(buy::isFinishing);
        assertEquals(1, pointOrders().size());
        // Backing out also deletes the order from the orders map.
        assertFalse(BackendServer.state().getAsJsonObject("orders").has(orderNo));
    }

    // ---------------------------------------------------------------- J42 exchange records

    @Test
    public void j42_recordsDetailAndLogistics() {
        PointActivity mall = openPointsMall();
        mall.findViewById(R.id.lLayout_to_point_exchange_record).performClick();
        PointExchangeRecordListActivity records = open(PointExchangeRecordListActivity.class,
                started(PointExchangeRecordListActivity.class));
        RecyclerView list = records.findViewById(R.id.recyclerview);
        // More than one row must load because row 1 is clicked.
        waitFor(() -> count(list) > 1);
        holderAt(list, 1).itemView.performClick();
        PointExchangeRecordDetailActivity detail = open(PointExchangeRecordDetailActivity.class,
                started(PointExchangeRecordDetailActivity.class));
        TextView status = detail.findViewById(R.id.txt_status);
        // The detail has loaded once its status reads 已发货.
        waitFor(() -> "已发货".equals(status.getText().toString()));
        assertEquals("订单号：20240601120000123456", ((TextView) detail.findViewById(R.id.txt_order_no)).getText().toString());
        detail.findViewById(R.id.txt_express).performClick();
        Intent toLogistics = started(LogisticsInfoListActivity.class);
        // The express row passes the tracking number as logisticsNo.
        assertEquals("SF1234567890", toLogistics.getStringExtra("logisticsNo"));
        LogisticsInfoListActivity logistics = open(LogisticsInfoListActivity.class, toLogistics);
        RecyclerView steps = logistics.findViewById(R.id.recyclerview);
        waitFor(() -> requested("public/logistics/info"));
        waitFor(() -> steps.getVisibility() == View.VISIBLE && steps.getAdapter() != null);
        // The logistics query is sent with the carrier's name.
        assertEquals("顺丰速运", BackendServer.lastParams("public/logistics/info").get("logisticsName"));
    }

    // ---------------------------------------------------------------- J43 request an invoice

    private InvoiceAddActivity openInvoiceForm() {
        // Shared start of the J43 and J44 tests. From the exchange records, the right-hand title
        // action opens order choosing.
        PointActivity mall = openPointsMall();
        mall.findViewById(R.id.lLayout_to_point_exchange_record).performClick();
        PointExchangeRecordListActivity records = open(PointExchangeRecordListActivity.class,
                started(PointExchangeRecordListActivity.class));
        records.findViewById(R.id.txt_right).performClick();
        InvoiceOrderChooseListActivity choose = open(InvoiceOrderChooseListActivity.class,
                started(InvoiceOrderChooseListActivity.class));
        RecyclerView list = choose.findViewById(R.id.recyclerview);
        waitFor(() -> count(list) == 2);
        choose.findViewById(R.id.txt_to_invoice).performClick();
        // With two orders listed and none chosen, submitting is refused with a toast.
        assertEquals("请选择订单", ShadowToast.getTextOfLatestToast());
        choose.findViewById(R.id.lLayout_check_all).performClick();
        // Selecting all sums the two orders to 129.00. Their ids reach the form as 801,802 joined
        // by a comma.
        assertEquals("129.00", ((TextView) choose.findViewById(R.id.txt_money)).getText().toString());
        choose.findViewById(R.id.txt_to_invoice).performClick();
        Intent toForm = started(InvoiceAddActivity.class);
        assertEquals("801,802", toForm.getStringExtra("orderIds"));
        return open(InvoiceAddActivity.class, toForm);
    }

    @Test
    public void j43_companyEmailInvoiceIsRecorded() {
        InvoiceAddActivity form = openInvoiceForm();
        ((EditText) form.findViewById(R.id.edit_title)).setText("深圳某某科技有限公司");
        ((EditText) form.findViewById(R.id.edit_identify_no)).setText("91440300MA5XXXXX1X");
        ((EditText) form.findViewById(R.id.edit_phone)).setText("13800000001");
        ((EditText) form.findViewById(R.id.edit_email)).setText("bill@example.com");
        // Title, tax number, phone and email are enough for a company invoice by email.
        form.findViewById(R.id.txt_save).performClick();
        // The tip dialog's OK sends the invoice, starts the success screen and finishes the form.
        dialogView().findViewById(R.id.txt_tip_dialog_ok).performClick();
        started(InvoiceAddSuccessActivity.class);
        JsonObject invoice = BackendServer.user(MERCHANT).getAsJsonArray("invoices").get(0).getAsJsonObject();
        assertEquals("深圳某某科技有限公司", invoice.get("invoiceTitle").getAsString());
        assertEquals("91440300MA5XXXXX1X", invoice.get("tallageNo").getAsString());
        assertEquals("bill@example.com", invoice.get("consigneeEmail").getAsString());
        // The stored amount equals the 129.00 of both chosen orders.
        assertEquals(129.0, invoice.get("invoiceMoney").getAsDouble(), 0.001);
        assertTrue(form.isFinishing());
    }

    @Test
    public void j43_requiredFieldsAreCheckedThenPersonalPaperInvoiceIsRecorded() {
        InvoiceAddActivity form = openInvoiceForm();
        // Each save below is refused by one toast, which shows the order of checks: title, tax
        // number, phone, email, then recipient, area and street address.
        form.findViewById(R.id.txt_save).performClick();
        assertEquals("请输入发票抬头", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.edit_title)).setText("张三");
        form.findViewById(R.id.txt_save).performClick();
        assertEquals("请输入纳税人识别号", ShadowToast.getTextOfLatestToast());
        // Choosing personal drops the tax number check, so the next refusal is about the phone.
        form.findViewById(R.id.lLayout_type_personal).performClick();
        form.findViewById(R.id.txt_save).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.edit_phone)).setText("13800000001");
        form.findViewById(R.id.txt_save).performClick();
        assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
        // Choosing paper drops the email check and asks for postal fields instead.
        form.findViewById(R.id.lLayout_type_paper).performClick();
        form.findViewById(R.id.txt_save).performClick();
        assertEquals("请输入收件人", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.edit_name)).setText("张三");
        form.findViewById(R.id.txt_save).performClick();
        assertEquals("请选择所在区域", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.txt_city).performClick();
        pickFirstArea();
        // The picker must finish filling the area before the next save can pass the area check.
        waitFor(() -> ((TextView) form.findViewById(R.id.txt_city)).getText().length() > 0);
        form.findViewById(R.id.txt_save).performClick();
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.edit_addr)).setText("科技园一路1号");
        form.findViewById(R.id.txt_save).performClick();
        dialogView().findViewById(R.id.txt_tip_dialog_ok).performClick();
        started(InvoiceAddSuccessActivity.class);
        Map<String, String> sent = BackendServer.lastParams("integral/invoice/create");
        // A personal paper invoice is sent as invoiceType 0 and invoiceStyle 1, with no tallageNo
        // key at all.
        assertEquals("0", sent.get("invoiceType"));
        assertEquals("1", sent.get("invoiceStyle"));
        assertFalse(sent.containsKey("tallageNo"));
        String city = ((TextView) form.findViewById(R.id.txt_city)).getText().toString();
        // The address sent is the picked area text with the street address appended and no
        // separator.
        assertEquals(city + "科技园一路1号", sent.get("consigneeAddress"));
        // Only one invoice is stored, despite all the refused saves.
        assertEquals(1, BackendServer.user(MERCHANT).getAsJsonArray("invoices").size());
    }

    // ---------------------------------------------------------------- J44 invoice history

    @Test
    public void j44_invoiceHistoryDetailAndItsOrders() {
        // Creates one company invoice first so the history has an entry to open.
        InvoiceAddActivity form = openInvoiceForm();
        ((EditText) form.findViewById(R.id.edit_title)).setText("深圳某某科技有限公司");
        ((EditText) form.findViewById(R.id.edit_identify_no)).setText("91440300MA5XXXXX1X");
        ((EditText) form.findViewById(R.id.edit_phone)).setText("13800000001");
        ((EditText) form.findViewById(R.id.edit_email)).setText("bill@example.com");
        form.findViewById(R.id.txt_save).performClick();
        dialogView().findViewById(R.id.txt_tip_dialog_ok).performClick();
        started(InvoiceAddSuccessActivity.class);

        // The choose screen is built directly with an empty intent, because only its history
        // action is used.
        InvoiceOrderChooseListActivity choose = open(InvoiceOrderChooseListActivity.class, new Intent());
        choose.findViewById(R.id.txt_right).performClick();
        InvoiceHistoryListActivity history = open(InvoiceHistoryListActivity.class, started(InvoiceHistoryListActivity.class));
        RecyclerView list = history.findViewById(R.id.recyclerview);
        // Row 1 is clicked, so more than one row must load.
        waitFor(() -> count(list) > 1);
        holderAt(list, 1).itemView.performClick();
        InvoiceHistoryDetailActivity detail = open(InvoiceHistoryDetailActivity.class, started(InvoiceHistoryDetailActivity.class));
        TextView title = detail.findViewById(R.id.txt_invoice_title);
        // The detail shows the invoice just created, matched by its title.
        waitFor(() -> "深圳某某科技有限公司".equals(title.getText().toString()));
        assertEquals("bill@example.com", ((TextView) detail.findViewById(R.id.txt_email)).getText().toString());
        detail.findViewById(R.id.rLayout_relate_order).performClick();
        InvoiceHistoryRelateOrderListActivity orders = open(InvoiceHistoryRelateOrderListActivity.class,
                started(InvoiceHistoryRelateOrderListActivity.class));
        RecyclerView orderList = orders.findViewById(R.id.recyclerview);
        // The related orders list shows the two orders the invoice was made for.
        waitFor(() -> count(orderList) == 2);
    }
}
