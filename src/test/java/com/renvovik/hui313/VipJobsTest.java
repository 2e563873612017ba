/*
 * Drives the VIP screens reached from the mine tab: the membership centre, terminal rates, buying
 * a card and paying, purchase records, friend assist and its detail. Tests follow the user's taps,
 * catch each started Intent from the application's shadow, build the target activity from it, and
 * read text out of views and RecyclerView rows. Backend data is seeded or changed with
 * BackendServer.edit before login, and the recorded request parameters and user records are
 * checked once the screens have acted. Payment and sharing stop at the WeChat and Alipay SDKs,
 * which have no app to reach, so the payment reply is fed back through wechatReplies.
 */
package com.renvovik.hui313;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.renvovik.hui313.backend.BackendServer;
import com.renvovik.hui313.view.CommonWebActivity;
import com.renvovik.hui313.view.MainTabActivity;
import com.renvovik.hui313.view.home.invite.InviteCodeActivity;
import com.renvovik.hui313.view.mine.MineActivity;
import com.renvovik.hui313.view.mine.vip.VipActivity;
import com.renvovik.hui313.view.mine.vip.VipBuyActivity;
import com.renvovik.hui313.view.mine.vip.VipHelpActivity;
import com.renvovik.hui313.view.mine.vip.VipHelpDetailActivity;
import com.renvovik.hui313.view.mine.vip.VipRecordListActivity;
import com.renvovik.hui313.view.mine.vip.VipTerminalRateListActivity;
import com.renvovik.hui313.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class VipJobsTest extends AppTest {

    /** Logs the merchant in, opens the tab shell, switches to the mine tab and taps the VIP row. */
    private VipActivity openVip() {
        loginAs(MERCHANT);
        // Built without an Intent the tab shell opens on its default tab; the mine click swaps
        // MineActivity in as the current child activity.
        Activity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        tabs.findViewById(R.id.txt_tab_mine).performClick();
        Activity mine = ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
        assertTrue(mine instanceof MineActivity);
        mine.findViewById(R.id.rLayout_to_vip).performClick();
        VipActivity vip = next(VipActivity.class);
        // The due-date line is empty until the membership reply is shown, so waiting on its prefix
        // marks that the VIP screen has loaded.
        waitFor(() -> text(vip, R.id.txt_vip_due_date).startsWith("会员"));
        return vip;
    }

    private <T extends Activity> T next(Class<T> screen) {
        // Polls the application's list of started activities, which catches starts made from child
        // tabs and other activities alike.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Idling after setup lets work the new screen posted during creation run before the test
        // reads its views.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row at layout position pos of a list once it holds more than pos rows. */
    private static View row(RecyclerView list, int pos) {
        // Waits until the adapter holds at least pos + 1 rows, since row 2 can only exist once
        // three items are loaded.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > pos);
        // A RecyclerView has no size until measured and laid out; the tall 1080x6000 frame lets
        // several rows get view holders, because findViewHolderForLayoutPosition finds only rows
        // that were laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForLayoutPosition(pos).itemView;
    }

    private static JsonObject merchant(JsonObject data) {
        // Finds MERCHANT's record in the backend data by phone; the AssertionError ends the test
        // if the seeded users hold no such phone.
        for (com.google.gson.JsonElement user : data.getAsJsonArray("users")) {
            if (MERCHANT.equals(user.getAsJsonObject().get("phone").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        throw new AssertionError("no merchant");
    }

    // ---------------------------------------------------------------- J74 VIP centre

    @Test
    public void j74_vipCentreShowsStateExpiryRatesAndOffers() {
        VipActivity vip = openVip();
        assertEquals("会员2030-12-31到期", text(vip, R.id.txt_vip_due_date));
        assertEquals("选择其中一种方式延长VIP时间", text(vip, R.id.txt_vip_status_tip));
        // The nickname is filled by a later reply than the expiry line, so it is awaited rather
        // than asserted at once.
        waitFor(() -> "张商户".equals(text(vip, R.id.txt_nick_name)));
        waitFor(() -> text(vip, R.id.txt_vip_help_desc).length() > 0);
        assertEquals("邀请好友注册，双方各得7天VIP", text(vip, R.id.txt_invite_friend_desc));
        assertEquals("购买VIP会员卡，立享费率优惠", text(vip, R.id.txt_buy_card_desc));
        assertEquals("3位好友助力，免费得7天VIP", text(vip, R.id.txt_vip_help_desc));
        RecyclerView rates = vip.findViewById(R.id.recyclerview_ratio);
        // Position 1 of the rate preview is the second terminal type, the same one the full rate
        // list shows second.
        assertEquals("智能大POS", text(row(rates, 1), R.id.txt_name));
        vip.findViewById(R.id.txt_share).performClick();
        next(InviteCodeActivity.class);
    }

    @Test
    public void j74_lapsedMemberIsOfferedToOpenVip() {
        BackendServer.edit(data -> {
            // vipState 0 is written before login so the VIP screen loads the lapsed-member state
            // and shows the open offer instead of an expiry date.
            merchant(data).addProperty("vipState", 0);
        });
        loginAs(MERCHANT);
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        waitFor(() -> "开通星悦会员".equals(text(vip, R.id.txt_vip_due_date)));
        assertEquals("选择其中一种方式开通VIP", text(vip, R.id.txt_vip_status_tip));
    }

    // ---------------------------------------------------------------- J75 terminal rates

    @Test
    public void j75_allRatesListsEachTerminalsBaseAndVipRates() {
        VipActivity vip = openVip();
        vip.findViewById(R.id.txt_to_all_rate).performClick();
        VipTerminalRateListActivity rates = next(VipTerminalRateListActivity.class);
        RecyclerView list = rates.findViewById(R.id.recyclerview);
        View first = row(list, 0);
        assertEquals("电签POS", text(first, R.id.txt_name));
        // Each terminal row holds its own RecyclerView of rate lines, so row is applied again to
        // the nested list.
        View swipe = row((RecyclerView) first.findViewById(R.id.recyclerview), 0);
        assertEquals("刷卡", text(swipe, R.id.txt_rate_name));
        assertEquals("0.60%", text(swipe, R.id.txt_not_vip_rate));
        assertEquals("0.55%", text(swipe, R.id.txt_vip_rate));
        // The loading view must be gone once the list is filled.
        assertEquals(View.GONE, rates.findViewById(R.id.lLayout_loading).getVisibility());
        assertEquals("智能大POS", text(row(list, 1), R.id.txt_name));
    }

    // ---------------------------------------------------------------- J76 buy a VIP card

    @Test
    public void j76_buyQuarterCardOrdersAndPaysWithWechat() {
        VipActivity vip = openVip();
        vip.findViewById(R.id.txt_buy).performClick();
        VipBuyActivity buy = next(VipBuyActivity.class);
        ViewPager cards = buy.findViewById(R.id.viewpager_card);
        waitFor(() -> cards.getAdapter() != null);
        // The merchant starts with 200 VIP days; the purchase below should raise this to 290 on
        // the backend.
        assertEquals("200", text(buy, R.id.txt_vip_day));
        assertEquals(3, cards.getAdapter().getCount());
        waitFor(() -> buy.findViewById(R.id.lLayout_buy_introduction).getVisibility() == View.VISIBLE);
        assertTrue("the buy button is open", buy.findViewById(R.id.txt_buy).isEnabled());
        // Page 1 is the second of the three cards; the order request carries its id 2 and the pay
        // request its price 80.0.
        cards.setCurrentItem(1);
        buy.findViewById(R.id.txt_buy).performClick();
        choosePayMode("微信支付");
        waitFor(() -> BackendServer.lastParams("/public/order/pay") != null);
        assertEquals("2", BackendServer.lastParams("/vip/card/order/create").get("id"));
        Map<String, String> pay = BackendServer.lastParams("/public/order/pay");
        assertEquals("80.0", pay.get("money"));
        // payType 2 is the value the app sends after the WeChat choice.
        assertEquals("2", pay.get("payType"));
        // The pay request goes to the WeChat SDK, which reports no WeChat app here.
        waitFor(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(item -> item.msg.startsWith("pay fail")));
        // The reply WeChat would send (the order paid) comes back through the app's WXPayEntryActivity.
        BackendServer.completePayment(pay.get("orderNo"));
        // The backend marks the order paid before the reply arrives, so what the app does after it
        // sees a paid order; the days then go from 200 to 290, 90 added by the card.
        wechatReplies(0);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        // A successful purchase closes the buy screen.
        assertTrue(buy.isFinishing());
        assertEquals(290, BackendServer.user(MERCHANT).get("vipDay").getAsInt());
    }

    @Test
    public void j76_alipayWithoutTheAppReportsPaymentFailed() {
        loginAs(MERCHANT);
        // Built directly, the buy screen keeps its first card selected, so the pay request carries
        // that card's 30.0.
        VipBuyActivity buy = Robolectric.buildActivity(VipBuyActivity.class).setup().get();
        waitFor(() -> ((ViewPager) buy.findViewById(R.id.viewpager_card)).getAdapter() != null);
        buy.findViewById(R.id.txt_buy).performClick();
        choosePayMode("支付宝支付");
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("30.0", BackendServer.lastParams("/public/order/pay").get("money"));
        // The failed payment leaves the merchant at 200 days.
        assertEquals(200, BackendServer.user(MERCHANT).get("vipDay").getAsInt());
    }

    // ---------------------------------------------------------------- J77 purchase records

    @Test
    public void j77_purchaseRecordsListTheMerchantsCards() {
        VipActivity vip = openVip();
        vip.findViewById(R.id.txt_buy).performClick();
        VipBuyActivity buy = next(VipBuyActivity.class);
        buy.findViewById(R.id.txt_record).performClick();
        VipRecordListActivity records = next(VipRecordListActivity.class);
        View first = row(records.findViewById(R.id.recyclerview), 1);
        assertEquals("VIP月卡(30天)", text(first, R.id.txt_name));
        assertEquals("30.00元", text(first, R.id.txt_money));
        assertEquals("支付宝", text(first, R.id.txt_pay_type));
        assertEquals("2024-05-12 10:00:00", text(first, R.id.txt_time));
        // The record list asks for the first page, pageNum 1.
        assertEquals("1", BackendServer.lastParams("/vip/card/order/list").get("pageNum"));
    }

    // ---------------------------------------------------------------- J78 friend assist

    @Test
    public void j78_startAssistAndShareItsLinkToWechat() {
        VipActivity vip = openVip();
        vip.findViewById(R.id.txt_help).performClick();
        VipHelpActivity help = next(VipHelpActivity.class);
        TextView start = help.findViewById(R.id.txt_start_help);
        waitFor(() -> "发起助力".equals(start.getText().toString()));
        waitFor(() -> help.findViewById(R.id.txt_help_rule).getVisibility() == View.VISIBLE);
        waitFor(() -> "助力人数达到3 获得7天VIP时长".equals(text(help, R.id.txt_help_desc)));
        assertTrue("the start button is open", start.isEnabled());
        // Position 0 of the records list is the refresh row and position 1 the totals row with
        // success count and reward days.
        View totals = row(help.findViewById(R.id.recyclerview), 1);
        waitFor(() -> "成功1次".equals(text(totals, R.id.txt_success_num)));
        assertEquals("奖励7天", text(totals, R.id.txt_success_reward_day));

        start.performClick();
        // Starting an assist changes the button label and fills the counters with 0 helpers so far
        // and a target of 3.
        waitFor(() -> "让好友助力".equals(start.getText().toString()));
        assertEquals("0人", text(help, R.id.txt_has_num));
        assertEquals("3人", text(help, R.id.txt_target_num));
        Dialog board = dialogWith(R.id.lLayout_friend);
        // The share dialog fetches the share address from config before the friend choice is used.
        assertEquals("merchant.share.url", BackendServer.lastParams("/public/config/get").get("key"));
        // The webpage goes to the WeChat SDK (no WeChat app here, so it ends there).
        board.findViewById(R.id.lLayout_friend).performClick();
        // The friend choice closes the dialog.
        assertFalse(board.isShowing());
        // The WeChat SDK's send shows up as a started Intent whose extras carry the webpage
        // object, so the shared link and description are read from there.
        Intent wx = shadowOf(app).getNextStartedActivity();
        // The assist id is created by the backend when the start button is pressed, and the
        // expected link ends with it after the merchant's spreader code.
        String assistId = BackendServer.user(MERCHANT).getAsJsonArray("vipAssists").get(0).getAsJsonObject().get("id").getAsString();
        assertEquals("https://h5.service.example/share/register.html?model=3&spreaderCode=100001&assistId=" + assistId,
                wx.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("张商户正在发起好友助力获取VIP时长，快去帮忙>>", wx.getStringExtra("_wxobject_description"));

        help.findViewById(R.id.txt_help_rule).performClick();
        CommonWebActivity rule = next(CommonWebActivity.class);
        assertTrue(rule.getIntent().getStringExtra("url").startsWith("https://h5.service.example/friendRule.html"));
    }

    @Test
    public void j78_runningAssistShowsItsProgressAndCountdown() {
        BackendServer.edit(data -> {
            // A running assist with 1 of 3 helpers is added before login; endTime is an hour ahead
            // of the real clock, so the remaining time is shown ending in minutes.
            JsonObject running = new JsonObject();
            running.addProperty("id", "1199");
            running.addProperty("num", 1);
            running.addProperty("target", 3);
            running.addProperty("rewardDays", 7);
            running.addProperty("state", 0);
            running.addProperty("createTime", "2024-06-01 10:00:00");
            running.addProperty("endTime", System.currentTimeMillis() + 3600 * 1000L);
            running.add("friends", new com.google.gson.JsonArray());
            merchant(data).getAsJsonArray("vipAssists").add(running);
        });
        loginAs(MERCHANT);
        VipHelpActivity help = Robolectric.buildActivity(VipHelpActivity.class).setup().get();
        TextView start = help.findViewById(R.id.txt_start_help);
        waitFor(() -> "让好友助力".equals(start.getText().toString()));
        assertEquals("1人", text(help, R.id.txt_has_num));
        assertTrue(text(help, R.id.txt_remain_time).endsWith("分"));
        // The records hold the ended assists only: the refresh row, the totals and the seeded success.
        RecyclerView records = help.findViewById(R.id.recyclerview);
        assertEquals("助力成功", text(row(records, 2), R.id.txt_status));
        // The running assist is not listed: three rows are the refresh row, the totals and the
        // seeded successful assist.
        assertEquals(3, records.getAdapter().getItemCount());
    }

    // ---------------------------------------------------------------- J79 assist record friends

    @Test
    public void j79_assistRecordShowsItsResultAndFriends() {
        VipActivity vip = openVip();
        vip.findViewById(R.id.txt_help).performClick();
        VipHelpActivity help = next(VipHelpActivity.class);
        RecyclerView records = help.findViewById(R.id.recyclerview);
        // Position 2 is the first assist record, after the refresh row and the totals row.
        View first = row(records, 2);
        assertEquals("助力成功", text(first, R.id.txt_status));
        first.performClick();
        VipHelpDetailActivity detail = next(VipHelpDetailActivity.class);
        assertEquals("达到助力条件 奖励天数7天", text(detail, R.id.txt_result));
        RecyclerView friends = detail.findViewById(R.id.recyclerview);
        assertEquals("好友3", text(row(friends, 2), R.id.txt_name));
        // The detail request carries the clicked record's id, 1101, from the seeded data.
        assertEquals("1101", BackendServer.lastParams("/vip/assist/detail").get("id"));
    }
}
