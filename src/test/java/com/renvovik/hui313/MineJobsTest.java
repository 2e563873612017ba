/*
 * Drives the mine tab screens under Robolectric against BackendServer: profile, superior info,
 * invite records, addresses, bank cards and ID photos. Each test checks both what the screens show
 * and the backend's JSON state. Screens started for a result go through finishChild. It finds the
 * recorded start by class, builds the child from that intent, runs the test's steps on it, waits
 * for it to finish and hands its result to the parent with receiveResult, so the parent runs its
 * onActivityResult. finishChild calls can nest, as in bank card to SMS screen. Seed changes are
 * made with BackendServer.edit before openMine, so the first loads see them.
 */
package com.renvovik.hui313;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvovik.hui313.backend.BackendServer;
import com.renvovik.hui313.view.MainTabActivity;
import com.renvovik.hui313.view.mine.AddressActivity;
import com.renvovik.hui313.view.mine.InviteRecordListActivity;
import com.renvovik.hui313.view.mine.MineActivity;
import com.renvovik.hui313.view.mine.PersonalIdcardActivity;
import com.renvovik.hui313.view.mine.PersonalInfoActivity;
import com.renvovik.hui313.view.mine.PersonalInfoModActivity;
import com.renvovik.hui313.view.mine.PromoterInfoActivity;
import com.renvovik.hui313.view.mine.address.AddressAddActivity;
import com.renvovik.hui313.view.mine.address.AddressListActivity;
import com.renvovik.hui313.view.mine.bankcard.BankCardListActivity;
import com.renvovik.hui313.view.mine.bankcard.BindCardActivity;
import com.renvovik.hui313.view.mine.bankcard.BindCardSendMsgActivity;
import com.renvovik.hui313.view.mine.bankcard.IdcardCheckActivity;
import com.renvovik.hui313.view.mine.bankcard.SupportBankCardListActivity;
import com.renvovik.hui313.view.mine.bankcard.UnbindBankCardListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.Consumer;

/**
 * loginAs, MERCHANT, app, text, waitFor, dialogWhere and dialogWith are not declared or imported
 * here, so they come from the AppTest base.
 */
public class MineJobsTest extends AppTest {

    /** The mine tab of the tab shell (merchant logged in), once its personal index has loaded. */
    private MineActivity mine;

    /**
     * The mine tab becomes the current activity only through the tab bar's click. The cast to
     * MineActivity is therefore done after the tap, and it throws if another tab is current.
     */
    private void openMine() {
        loginAs(MERCHANT);
        Activity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        tabs.findViewById(R.id.txt_tab_mine).performClick();
        mine = (MineActivity) ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
        waitFor(() -> mine.findViewById(R.id.lLayout_invite_code_copy).getVisibility() == View.VISIBLE);
    }

    /** Taps a row of the mine tab and builds the screen it opens (after the force-operation gate). */
    private <T extends Activity> T tapMine(int rowId, Class<T> cls) {
        mine.findViewById(rowId).performClick();
        // A screen the tap starts for a result is still found here, because this reads the
        // application-level queue.
        return started(cls);
    }

    private <T extends Activity> T started(Class<T> cls) {
        // Peeks in the wait and consumes afterwards. It reads the application's queue, while
        // nextForResult and nextStarted read a single activity's queue.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next screen of class cls started (the shadows' queue also holds the screens started before it). */
    private static ShadowActivity.IntentForResult nextForResult(Activity parent, Class<?> cls) {
        // Intents of other classes at the head of the queue are discarded until the wanted class
        // is first or the queue is empty. The condition holds once a match sits at the head.
        waitFor(() -> {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(parent).peekNextStartedActivityForResult()) != null
                    && !cls.getName().equals(next.intent.getComponent().getClassName())) {
                shadowOf(parent).getNextStartedActivityForResult();
            }
            return next != null;
        });
        // Consumes the match left at the head by the wait.
        return shadowOf(parent).getNextStartedActivityForResult();
    }

    /** The next screen of class cls that activity started. */
    private static Intent nextStarted(Activity activity, String cls) {
        waitFor(() -> {
            Intent next;
            // A start with no component, such as an action-only intent, is skipped. Names are
            // compared as strings, so a screen can be matched without importing its class, as the
            // trade-password screen is.
            while ((next = shadowOf(activity).peekNextStartedActivity()) != null
                    && (next.getComponent() == null || !cls.equals(next.getComponent().getClassName()))) {
                shadowOf(activity).getNextStartedActivity();
            }
            return next != null;
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Builds the screen that parent started for a result, runs steps on it, and hands its result back to parent. */
    private static <T extends Activity> T finishChild(Activity parent, Class<T> cls, Consumer<T> steps) {
        ShadowActivity.IntentForResult started = nextForResult(parent, cls);
        // Building from the recorded intent passes the parent's extras and request to the child
        // unchanged.
        T child = Robolectric.buildActivity(cls, started.intent).setup().get();
        steps.accept(child);
        // The steps must end with the child finishing, or this wait never holds.
        waitFor(child::isFinishing);
        // The result code and data are read from the child's shadow once it has finished, then
        // delivered to the parent for the same intent.
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        return child;
    }
    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(RecyclerView list) {
        // -1 while no adapter is attached, so waits for a count of zero or more stay false until
        // one is.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static void tapDialogButton(String message, int buttonId) {
        // The null check skips dialogs whose layout has no txt_msg. buttonId picks which button of
        // the matching dialog is clicked.
        dialogWhere(dialog -> dialog.findViewById(R.id.txt_msg) != null
                && message.equals(((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString()))
                .findViewById(buttonId).performClick();
    }

    /** Picks the named rows of an address dialog's levels, one after the other. */
    private static void pickLevels(View root, String... names) {
        RecyclerView list = root.findViewById(R.id.recyclerview);
        // The previous level's adapter is kept so a repeated name waits for the next level. For
        // example, "北京市" is picked as province, then as city.
        RecyclerView.Adapter<?>[] level = new RecyclerView.Adapter<?>[1];
        for (String name : names) {
            waitFor(() -> list.getAdapter() != null && list.getAdapter() != level[0] && rowNamed(list, name) != null);
            level[0] = list.getAdapter();
            rowNamed(list, name).performClick();
        }
    }

    private static View rowNamed(RecyclerView list, String name) {
        // Lays out each row up to the match, so the rows searched must fit in the 4000-pixel
        // layout. Returns null when no txt_name matches.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (name.equals(((TextView) row.findViewById(R.id.txt_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static JsonArray cards(String phone) {
        // Reads the live bankCards array of the user in the backend state.
        return BackendServer.user(phone).getAsJsonArray("bankCards");
    }

    // ---------------------------------------------------------------- J63

    @Test
    public void j63_minePageShowsPhotoVipAndInviteCodeAndCopiesTheCode() {
        openMine();
        assertEquals("100001", text(mine, R.id.txt_invite_code));
        assertEquals("2030-12-31到期", text(mine, R.id.txt_vip_due_date));
        // The nickname is waited for separately from the invite code, which openMine already
        // waited for.
        waitFor(() -> "张商户".equals(text(mine, R.id.txt_nickname)));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.img_level_tag_merchant).getVisibility());
        // Copying puts the code as the first item of the primary clip and shows a toast.
        mine.findViewById(R.id.lLayout_invite_code_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("100001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制邀请码", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- J64

    @Test
    public void j64_personalInfoEditsWeixinNoAndShowsTheIdPhotos() {
        openMine();
        PersonalInfoActivity info = tapMine(R.id.lLayout_to_personal_info, PersonalInfoActivity.class);
        waitFor(() -> "wx_zhangsan".equals(text(info, R.id.txt_wx_no)));
        assertEquals("张三", text(info, R.id.txt_name));
        // The merchant's seeded bound card disables the name row. The test without a card shows it
        // enabled.
        assertFalse("a bound card locks the name", info.findViewById(R.id.rLayout_name).isEnabled());

        info.findViewById(R.id.rLayout_wx_no).performClick();
        // The edit screen opens prefilled with the current value. Its right title button saves and
        // finishes it.
        finishChild(info, PersonalInfoModActivity.class, mod -> {
            assertEquals("wx_zhangsan", text(mod, R.id.edit_mod));
            type(mod, R.id.edit_mod, "wx_new");
            mod.findViewById(R.id.txt_right).performClick();
        });
        // The backend is already updated when the result returns. The info screen then shows the
        // new value once it has reloaded.
        assertEquals("wx_new", BackendServer.user(MERCHANT).get("weixinNo").getAsString());
        waitFor(() -> "wx_new".equals(text(info, R.id.txt_wx_no)));

        info.findViewById(R.id.lLayout_id_card).performClick();
        PersonalIdcardActivity idcard = Robolectric.buildActivity(PersonalIdcardActivity.class,
                nextForResult(info, PersonalIdcardActivity.class).intent).setup().get();
        waitFor(() -> idcard.findViewById(R.id.lLayout_idcard_pic).getVisibility() == View.VISIBLE);
        assertFalse(idcard.findViewById(R.id.rLayout_idcard).isEnabled());
    }

    @Test
    public void j64_withoutACardTheNameAndIdNumberAreEdited() {
        // Emptying the merchant's bankCards before openMine unlocks the name and ID-number rows.
        BackendServer.edit(data -> {
            for (com.google.gson.JsonElement user : data.getAsJsonArray("users")) {
                if (MERCHANT.equals(user.getAsJsonObject().get("phone").getAsString())) {
                    user.getAsJsonObject().add("bankCards", new JsonArray());
                }
            }
        });
        openMine();
        PersonalInfoActivity info = tapMine(R.id.lLayout_to_personal_info, PersonalInfoActivity.class);
        waitFor(() -> info.findViewById(R.id.rLayout_name).isEnabled());
        info.findViewById(R.id.rLayout_name).performClick();
        finishChild(info, PersonalInfoModActivity.class, mod -> {
            type(mod, R.id.edit_mod, "");
            mod.findViewById(R.id.txt_right).performClick();
            // An empty name is refused without any request whose path ends in pinfo/update. The
            // second save with a real name then goes through.
            assertEquals(0, BackendServer.requests().stream().filter(r -> r.get("path").getAsString().endsWith("pinfo/update")).count());
            type(mod, R.id.edit_mod, "张三丰");
            mod.findViewById(R.id.txt_right).performClick();
        });
        waitFor(() -> "张三丰".equals(text(info, R.id.txt_name)));

        info.findViewById(R.id.lLayout_id_card).performClick();
        // Two levels nest here. The ID screen opens its own edit screen for the number, and after
        // that result its back layout finishes it with RESULT_OK, which the outer finishChild
        // hands to the info screen.
        PersonalIdcardActivity idcard = finishChild(info, PersonalIdcardActivity.class, screen -> {
            waitFor(() -> screen.findViewById(R.id.rLayout_idcard).isEnabled());
            screen.findViewById(R.id.rLayout_idcard).performClick();
            finishChild(screen, PersonalInfoModActivity.class, mod -> {
                type(mod, R.id.edit_mod, "110101199202023456");
                mod.findViewById(R.id.txt_right).performClick();
            });
            screen.findViewById(R.id.lLayout_back).performClick();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(idcard).getResultCode());
        assertEquals("110101199202023456", BackendServer.user(MERCHANT).get("idcardNo").getAsString());
    }

    // ---------------------------------------------------------------- J65, J66

    @Test
    public void j65_superiorInfoShowsAndCopiesTheWeixinId() {
        openMine();
        PromoterInfoActivity promoter = tapMine(R.id.rLayout_promoter, PromoterInfoActivity.class);
        waitFor(() -> "13800000002".equals(text(promoter, R.id.txt_phone)));
        assertEquals("李四", text(promoter, R.id.txt_name));
        assertEquals("wx_lisi", text(promoter, R.id.txt_wx_no));
        promoter.findViewById(R.id.txt_copy_wx_no).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("wx_lisi", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void j66_inviteRecordsListWithTheirTotals() {
        openMine();
        InviteRecordListActivity records = tapMine(R.id.rLayout_invite_record, InviteRecordListActivity.class);
        // The totals and the list are separate requests, and both must have been sent.
        waitFor(() -> BackendServer.lastParams("personal/invite/total") != null
                && BackendServer.lastParams("personal/invite/list") != null);
        View root = records.getWindow().getDecorView();
        // At least five rows must be shown before the totals are read.
        waitFor(() -> root.findViewById(R.id.recyclerview) != null
                && ((RecyclerView) root.findViewById(R.id.recyclerview)).getAdapter() != null
                && count(root.findViewById(R.id.recyclerview)) >= 5);
        waitFor(() -> "5".equals(text(records, R.id.txt_invite_num)));
        assertEquals("3", text(records, R.id.txt_effective_num));
    }

    // ---------------------------------------------------------------- J67

    @Test
    public void j67_profileAddressIsPickedAndSaved() {
        openMine();
        AddressActivity address = tapMine(R.id.rLayout_address, AddressActivity.class);
        // The form starts with the merchant's seeded area.
        waitFor(() -> "广东省 深圳市 南山区".equals(text(address, R.id.txt_area)));
        address.findViewById(R.id.txt_area).performClick();
        pickLevels(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "广东省", "广州市", "天河区");
        waitFor(() -> "广东省 广州市 天河区".equals(text(address, R.id.txt_area)));
        // With a blank detail address, the save only shows a toast.
        type(address, R.id.edit_addr, "");
        address.findViewById(R.id.txt_right).performClick();
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        type(address, R.id.edit_addr, "天河路1号");
        address.findViewById(R.id.txt_right).performClick();
        tapDialogButton("保存成功", R.id.btn_pos);
        JsonObject user = BackendServer.user(MERCHANT);
        // areaId is the id the backend gives for the district picked at the third level.
        assertEquals("440106", user.get("areaId").getAsString());
        assertEquals("天河路1号", user.get("address").getAsString());
    }

    // ---------------------------------------------------------------- J68

    @Test
    public void j68_addressBookAddsEditsAndDeletes() {
        loginAs(MERCHANT);
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerview_address);
        // The seed gives the merchant one address.
        waitFor(() -> count(rows) == 1);

        list.findViewById(R.id.txt_add).performClick();
        finishChild(list, AddressAddActivity.class, add -> {
            type(add, R.id.edit_name, "王五");
            // A seven-digit phone is refused with a toast, and the form stays open for the fixes
            // that follow.
            type(add, R.id.edit_phone, "1390000");
            add.findViewById(R.id.txt_save).performClick();
            assertEquals("手机号错误", ShadowToast.getTextOfLatestToast());
            type(add, R.id.edit_phone, "13900001111");
            add.findViewById(R.id.txt_city).performClick();
            pickLevels(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "北京市", "北京市", "东城区");
            waitFor(() -> !text(add, R.id.txt_city).isEmpty());
            type(add, R.id.edit_whole_addr, "长安街1号");
            // Tapping the default switch on the new address is what clears the seeded address's
            // flag below.
            add.findViewById(R.id.lLayout_set_default).performClick();
            add.findViewById(R.id.txt_save).performClick();
        });
        waitFor(() -> count(rows) == 2);
        JsonArray saved = BackendServer.user(MERCHANT).getAsJsonArray("addresses");
        JsonObject added = saved.get(1).getAsJsonObject();
        assertEquals("王五", added.get("consigneeName").getAsString());
        assertEquals(1, added.get("isDefault").getAsInt());
        // The added address sits at index 1 with isDefault 1, and the seeded one at index 0 drops
        // to 0.
        assertEquals(0, saved.get(0).getAsJsonObject().get("isDefault").getAsInt());

        // Row 1 is the address just added, and its edit form opens prefilled.
        row(rows, 1).findViewById(R.id.lLayout_edit).performClick();
        finishChild(list, AddressAddActivity.class, edit -> {
            assertEquals("王五", text(edit, R.id.edit_name));
            type(edit, R.id.edit_name, "王六");
            edit.findViewById(R.id.txt_save).performClick();
        });
        // Waits on the backend, not the list, since the row count does not change on edit.
        waitFor(() -> "王六".equals(BackendServer.user(MERCHANT).getAsJsonArray("addresses").get(1)
                .getAsJsonObject().get("consigneeName").getAsString()));

        // A long press on row 0, the seeded address, asks "删除地址？" before deleting.
        row(rows, 0).performLongClick();
        tapDialogButton("删除地址？", R.id.btn_pos);
        waitFor(() -> count(rows) == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, BackendServer.user(MERCHANT).getAsJsonArray("addresses").size());
    }

    // ---------------------------------------------------------------- J69 - J72

    private BankCardListActivity openCards() {
        // Returns once the card list shows at least one bound card.
        openMine();
        BankCardListActivity cards = tapMine(R.id.rLayout_bank_card, BankCardListActivity.class);
        waitFor(() -> count(cards.findViewById(R.id.recyclerview_bank_card)) >= 1);
        return cards;
    }

    /** Fills the bind form: card number (bank looked up), province and city, reserved phone; then 下一步. */
    private static void fillBindForm(BindCardActivity bind, String cardNo) {
        type(bind, R.id.edit_card_no, cardNo);
        // Advances the main looper's clock by 700 ms, so tasks the screen posts with a delay after
        // typing get to run before the bank name is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        waitFor(() -> !text(bind, R.id.txt_bank_name).isEmpty());
        bind.findViewById(R.id.txt_area_cover).performClick();
        // The card's area takes two levels, province and city.
        pickLevels(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "广东省", "广州市");
        waitFor(() -> !text(bind, R.id.edit_area).isEmpty());
        type(bind, R.id.edit_phone, "13800000001");
        bind.findViewById(R.id.txt_next).performClick();
    }

    @Test
    @Config(shadows = ShadowSleepingClock.class)
    public void j69_bindCardLooksUpTheBankSendsTheCodeAndPollsTheState() {
        BankCardListActivity cards = openCards();
        cards.findViewById(R.id.rLayout_add).performClick();
        BindCardActivity bind = finishChild(cards, BindCardActivity.class, form -> {
            assertEquals("张三", text(form, R.id.edit_name));
            // The holder's name is filled in and cannot be changed on the bind form.
            assertFalse(form.findViewById(R.id.edit_name).isEnabled());
            fillBindForm(form, "6217001234567890");
            assertEquals("中国建设银行", text(form, R.id.txt_bank_name));
            finishChild(form, BindCardSendMsgActivity.class, sms -> {
                waitFor(() -> BackendServer.smsCode(MERCHANT) != null);
                // A wrong code brings a toast and the SMS screen stays open for the correct one.
                type(sms, R.id.edit_verify, "000000");
                sms.findViewById(R.id.txt_next).performClick();
                waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
                type(sms, R.id.edit_verify, BackendServer.smsCode(MERCHANT));
                sms.findViewById(R.id.txt_next).performClick();
                waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
                // After binding, the card state and ID-photo state requests have been sent.
                assertNotNull(BackendServer.lastParams("personal/card/state"));
                assertNotNull(BackendServer.lastParams("personal/idcardimg/state"));
            });
        });
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // The card list reloads to two rows after the bind result returns. The new card is stored
        // second.
        waitFor(() -> count(cards.findViewById(R.id.recyclerview_bank_card)) == 2);
        assertEquals("6217001234567890", cards(MERCHANT).get(1).getAsJsonObject().get("fullCardNo").getAsString());
        // The trade-password check is sent once the bind flow returns to the card list.
        assertNotNull(BackendServer.lastParams("personal/check/tradepwd"));
    }

    @Test
    @Config(shadows = ShadowSleepingClock.class)
    public void j69_withoutIdPhotosOrTradePasswordTheBindLeadsToBoth() {
        BackendServer.edit(data -> {
            for (com.google.gson.JsonElement user : data.getAsJsonArray("users")) {
                if (MERCHANT.equals(user.getAsJsonObject().get("phone").getAsString())) {
                    // Marking the ID photos as not done and clearing the trade password before
                    // openMine sends the bind flow to both follow-up screens.
                    user.getAsJsonObject().addProperty("idcardImgState", "0");
                    user.getAsJsonObject().addProperty("tradePwd", "");
                }
            }
        });
        BankCardListActivity cards = openCards();
        cards.findViewById(R.id.rLayout_add).performClick();
        finishChild(cards, BindCardActivity.class, form -> {
            // With only part of a card number and no area, 下一步 stops at the area check.
            type(form, R.id.edit_card_no, "6217");
            form.findViewById(R.id.txt_next).performClick();
            assertEquals("请选择开户省市", ShadowToast.getTextOfLatestToast());
            fillBindForm(form, "6225001234567890");
            finishChild(form, BindCardSendMsgActivity.class, sms -> {
                waitFor(() -> BackendServer.smsCode(MERCHANT) != null);
                type(sms, R.id.edit_verify, BackendServer.smsCode(MERCHANT));
                sms.findViewById(R.id.txt_next).performClick();
                waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
                // After binding, the SMS screen starts the ID-photo check.
                assertNotNull(nextStarted(sms, IdcardCheckActivity.class.getName()));
            });
        });
        // Back on the card list, the trade-password dialog's positive button starts the password
        // screen, with the merchant's phone as an extra.
        tapDialogButton("您还未设置交易密码", R.id.btn_pos);
        assertEquals(MERCHANT, nextStarted(cards, "com.renvovik.hui313.view.mine.setting.ModTradePswActivity")
                .getStringExtra("phone"));
    }

    @Test
    public void j70_myBankCardsListTheBoundCards() {
        BankCardListActivity cards = openCards();
        View first = row(cards.findViewById(R.id.recyclerview_bank_card), 0);
        assertEquals("中国工商银行", ((TextView) first.findViewById(R.id.txt_name)).getText().toString());
        // Only the last four digits are checked, as part of the shown text.
        assertTrue(((TextView) first.findViewById(R.id.txt_end_num)).getText().toString().contains("1234"));
        // The right title button is visible while cards are bound. j72 uses it to open unbinding.
        assertEquals(View.VISIBLE, cards.findViewById(R.id.txt_right).getVisibility());
    }

    @Test
    public void j71_supportedBanksFromTheBindScreen() {
        BankCardListActivity cards = openCards();
        cards.findViewById(R.id.rLayout_add).performClick();
        // The bind form is built without being finished. Only its right title button is used.
        BindCardActivity bind = Robolectric.buildActivity(BindCardActivity.class,
                nextForResult(cards, BindCardActivity.class).intent).setup().get();
        bind.findViewById(R.id.txt_right).performClick();
        SupportBankCardListActivity banks = Robolectric.buildActivity(SupportBankCardListActivity.class,
                nextStarted(bind, SupportBankCardListActivity.class.getName())).setup().get();
        RecyclerView list = banks.findViewById(R.id.recyclerview);
        // The supported-bank list holds four banks, and row 1 is checked by name.
        waitFor(() -> count(list) == 4);
        assertEquals("中国建设银行", ((TextView) row(list, 1).findViewById(R.id.txt_name)).getText().toString());
    }

    @Test
    public void j72_unbindACard() {
        BankCardListActivity cards = openCards();
        // The right title button opens the unbind list for a result.
        cards.findViewById(R.id.txt_right).performClick();
        finishChild(cards, UnbindBankCardListActivity.class, unbind -> {
            RecyclerView list = unbind.findViewById(R.id.recyclerview);
            waitFor(() -> count(list) == 1);
            row(list, 0).performClick();
            tapDialogButton("请确认是否解除绑定银行卡", R.id.btn_pos);
        });
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, cards(MERCHANT).size());
        // With no cards left, the list shows its retry layout.
        waitFor(() -> cards.findViewById(R.id.lLayout_loading_retry).getVisibility() == View.VISIBLE);
    }

    // ---------------------------------------------------------------- J73

    /** Taps the photo dialog's album or camera; the phone answers as its user. */
    private static void pickPhoto(IdcardCheckActivity check, int sourceId, String action) {
        // The photo source dialog is found by the view it holds. The tap makes the ID screen start
        // a picker for a result.
        dialogWith(sourceId).findViewById(sourceId).performClick();
        Intent pick = shadowOf(check).getNextStartedActivityForResult().intent;
        assertEquals(action, pick.getAction());
        // The picker intent must carry the expected action, and HostPhone must report that it
        // answered it.
        assertTrue(HostPhone.answer(check, pick));
    }

    @Test
    public void j73_idPhotosArePickedUploadedAndSaved() throws Exception {
        loginAs(MERCHANT);
        // The media store is filled before the screen is built, so the album has a picture to
        // return.
        HostPhone.fillMediaStore();
        IdcardCheckActivity check = Robolectric.buildActivity(IdcardCheckActivity.class).setup().get();
        // Committing with no photos only shows a toast.
        check.findViewById(R.id.txt_commit).performClick();
        assertEquals("请上传身份证正反面照片", ShadowToast.getTextOfLatestToast());

        check.findViewById(R.id.rLayout_select_portrait).performClick();
        HostPhone.allowPrompt();
        pickPhoto(check, R.id.txt_album, Intent.ACTION_GET_CONTENT);
        // The delete layout appears once a picture is set. The back side is then taken with the
        // camera instead of the album.
        waitFor(() -> check.findViewById(R.id.lLayout_del_portrait_pic).getVisibility() == View.VISIBLE);
        check.findViewById(R.id.rLayout_select_emblem).performClick();
        pickPhoto(check, R.id.txt_camera, MediaStore.ACTION_IMAGE_CAPTURE);
        waitFor(() -> check.findViewById(R.id.lLayout_del_emblem_pic).getVisibility() == View.VISIBLE);
        // Each picked photo is uploaded on its own, so two uploads exist before commit.
        assertEquals(2, BackendServer.state().getAsJsonArray("uploads").size());

        check.findViewById(R.id.txt_commit).performClick();
        tapDialogButton("上传成功", R.id.btn_pos);
        assertTrue(check.isFinishing());
        JsonObject user = BackendServer.user(MERCHANT);
        // Stored photo URLs start with the backend address from the hui313.backend system property
        // followed by the pictures path. The two sides must differ.
        String host = System.getProperty("hui313.backend") + "/pictures/files.service.example/";
        assertTrue(user.get("idcardImgBack").getAsString().startsWith(host));
        assertTrue(user.get("idcardImgFront").getAsString().startsWith(host));
        assertFalse(user.get("idcardImgBack").getAsString().equals(user.get("idcardImgFront").getAsString()));
    }
}
