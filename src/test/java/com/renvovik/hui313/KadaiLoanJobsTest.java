/*
 * Drives the card-loan and loan screens under Robolectric against BackendServer. Each test checks
 * what a screen shows, which screen it starts next with which extras, and which parameters reach
 * the backend. A test signs in through signIn, builds activities with start, and follows each
 * launch with started or waitStarted. It taps rows, dialog buttons and filter tabs through small
 * helpers. Some tests first change the backend's data inside BackendServer.edit to add orders, and
 * the share test relies on HostPhone to answer the permission prompt.
 */
package com.renvovik.hui313;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.renvovik.hui313.backend.BackendServer;
import com.renvovik.hui313.entity.KadaiProduct;
import com.renvovik.hui313.utils.FileUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.SpUtils;
import com.renvovik.hui313.view.CommonWebActivity;
import com.renvovik.hui313.view.home.kadai.KadaiActivity;
import com.renvovik.hui313.view.home.kadai.KadaiOrderDetailActivity;
import com.renvovik.hui313.view.home.kadai.KadaiOrderInvalidListActivity;
import com.renvovik.hui313.view.home.kadai.KadaiOrderListActivity;
import com.renvovik.hui313.view.home.kadai.KadaiProductApplyActivity;
import com.renvovik.hui313.view.home.kadai.KadaiProductDetailActivity;
import com.renvovik.hui313.view.home.kadai.KadaiProductListActivity;
import com.renvovik.hui313.view.home.kadai.KadaiProductShareActivity;
import com.renvovik.hui313.view.home.loan.LoanActivity;
import com.renvovik.hui313.view.home.loan.LoanProductApplyActivity;
import com.renvovik.hui313.view.home.loan.LoanProductDetailActivity;
import com.renvovik.hui313.view.home.loan.LoanProductListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The card-loan (kadai, productType 0) and loan (productType 1) areas. Nothing in the app starts
 * KadaiActivity or LoanActivity; the tests start them as the host would.
 */
public class KadaiLoanJobsTest extends AppTest {

    /**
     * The page address the tests expect from the backend's configuration; the progress query, the
     * loan detail web view and the share QR code each append their own query parameters to it.
     */
    private static final String CONFIG_URL = "https://h5.service.example/loan/progress.html";

    /** Logs in and keeps the user record as the login screens do (the apply forms read its accountNo). */
    private String signIn(String phone) {
        loginAs(phone);
        JsonObject user = BackendServer.user(phone);
        // Only accountNo and phone are copied, so the screens reading user_json see a record with
        // just these two fields.
        JsonObject saved = new JsonObject();
        saved.add("accountNo", user.get("accountNo"));
        saved.add("phone", user.get("phone"));
        SpUtils.put(app, "user_json", saved.toString());
        // Returns the token stored under "token", or an empty string when none is stored; tests
        // append it to expected page addresses as token=....
        return (String) SpUtils.get(app, "token", "");
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Robolectric's setup runs create, start, resume and makes the activity visible, so views
        // are inflated and ready for clicks when it returns.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** The next screen the activity started; it must be of the given class. */
    private static Intent started(Activity from, Class<?> cls) {
        // getNextStartedActivity removes the intent from the activity's queue, so each launch can
        // be checked once, in the order the activity started them.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Intent waitStarted(Activity from, Class<?> cls) {
        // A one-element array lets the lambda keep the intent it polled, because locals captured
        // by a lambda must be effectively final.
        Intent[] next = new Intent[1];
        // Each poll takes the next started intent, so the first one that turns up is the one
        // checked; an unrelated earlier launch fails the class check instead of being skipped.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Lays the list out and taps the row at the given layout position. */
    private static void tapRow(RecyclerView list, int position) {
        // A RecyclerView makes no view holders until it is measured and laid out; this frame is
        // 1080 wide and at most 1920 high, and a row outside it has no holder, so the click then
        // throws NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        list.findViewHolderForLayoutPosition(position).itemView.performClick();
    }

    private static void tapDialogButton() {
        // Assumes a showing alert dialog; with none, alertDialog returns null and the button
        // lookup throws.
        Dialog dialog = alertDialog();
        dialog.findViewById(R.id.btn_pos).performClick();
    }

    /** The latest dialog if it is a showing AlertDialogBuilder dialog (not the progress dialog), else null. */
    private static Dialog alertDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Requiring btn_pos tells the app's alert dialog apart from dialogs without it, and a
        // dismissed dialog counts as none, so a wait sees only a newly shown one.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_pos) != null ? dialog : null;
    }

    private static JsonObject product(String id) {
        // Searches the backend's current kadaiProducts by id string; an AssertionError naming the
        // id is thrown when no product matches.
        for (JsonElement element : BackendServer.state().getAsJsonArray("kadaiProducts")) {
            if (id.equals(element.getAsJsonObject().get("id").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    private static KadaiProduct kadaiProduct(String id) {
        // Converting through JsonUtils gives the same KadaiProduct type the screens pass between
        // each other as the "kadaiProduct" extra.
        return JsonUtils.fromJson(product(id).toString(), KadaiProduct.class);
    }

    private static Intent withProduct(String id) {
        return new Intent().putExtra("kadaiProduct", kadaiProduct(id));
    }

    /** The merchant's kadai/loan orders in the stand-in's live data (inside BackendServer.edit). */
    private static JsonArray merchantOrders(JsonObject data) {
        // Returns the merchant's kadaiOrders array itself, not a copy, so adding to it inside an
        // edit changes the backend's data; loan orders share this array and differ by productType.
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (MERCHANT.equals(user.getAsJsonObject().get("phone").getAsString())) {
                return user.getAsJsonObject().getAsJsonArray("kadaiOrders");
            }
        }
        throw new AssertionError(MERCHANT);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    // ---------------------------------------------------------------- kadai

    @Test
    public void j45_kadaiOverviewShowsCountersAndProducts() {
        signIn(MERCHANT);
        KadaiActivity kadai = start(KadaiActivity.class);
        RecyclerView products = kadai.findViewById(R.id.recyclerview_product);
        waitFor(() -> products.getAdapter() != null);

        // The merchant's one kadai order was not passed (state 2).
        assertEquals("0", text(kadai, R.id.txt_kadai_order_uncheck));
        assertEquals("0", text(kadai, R.id.txt_kadai_order_settle));
        assertEquals("1", text(kadai, R.id.txt_kadai_order_checkFail));
        assertEquals(View.VISIBLE, kadai.findViewById(R.id.lLayout_kadai_product_model).getVisibility());
        // The overview list has no refresh row, so position 0 is the single product and its tap
        // passes product 1301 as a serializable extra.
        assertEquals(1, products.getAdapter().getItemCount());

        tapRow(products, 0);
        Intent detail = started(kadai, KadaiProductDetailActivity.class);
        assertEquals("1301", ((KadaiProduct) detail.getSerializableExtra("kadaiProduct")).getId());
    }

    @Test
    public void j46_hotProductListOpensTheProductDetail() {
        signIn(MERCHANT);
        KadaiActivity kadai = start(KadaiActivity.class);
        kadai.findViewById(R.id.lLayout_kadai_product).performClick();
        KadaiProductListActivity list = start(KadaiProductListActivity.class, started(kadai, KadaiProductListActivity.class));
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        waitFor(() -> rows.getAdapter() != null);
        // classifyType 0 asks for card-loan products; the loan list in j52 sends 1.
        assertEquals("classifyType", "0", BackendServer.lastParams("/loan/hot/list").get("classifyType"));

        tapRow(rows, 1);  // the first product, below the list's refresh row
        KadaiProductDetailActivity detail = start(KadaiProductDetailActivity.class, started(list, KadaiProductDetailActivity.class));
        // The description is filled only after the /loan/detail reply comes back, so the test
        // waits for it before reading the name.
        waitFor(() -> "首刷礼".equals(text(detail, R.id.txt_desc)));
        assertEquals("工行信用卡", text(detail, R.id.txt_name));
        assertEquals("1301", BackendServer.lastParams("/loan/detail").get("id"));
    }

    @Test
    public void j47_applyForKadaiProductOpensItsPageWithToken() {
        String token = signIn(MERCHANT);
        KadaiProductDetailActivity detail = start(KadaiProductDetailActivity.class, withProduct("1301"));
        detail.findViewById(R.id.txt_apply).performClick();
        KadaiProductApplyActivity apply = start(KadaiProductApplyActivity.class, started(detail, KadaiProductApplyActivity.class));
        type(apply, R.id.edit_phone, "13912345678");
        type(apply, R.id.edit_name, "赵六");
        type(apply, R.id.edit_id_card, "11010519491231002X");
        apply.findViewById(R.id.txt_apply).performClick();

        // A successful apply shows an alert dialog; its positive button starts the product's page
        // with the token appended and finishes the form.
        waitFor(() -> alertDialog() != null);
        tapDialogButton();
        Intent web = started(apply, CommonWebActivity.class);
        assertEquals("https://h5.service.example/kadai/1301.html?token=" + token, web.getStringExtra("url"));
        assertTrue(apply.isFinishing());
        // Reads index 0, so this relies on the backend placing the new order at the front of the
        // merchant's order list.
        JsonObject order = BackendServer.user(MERCHANT).getAsJsonArray("kadaiOrders").get(0).getAsJsonObject();
        assertEquals("赵六", order.get("realName").getAsString());
        assertEquals("1301", order.get("productCode").getAsString());
        assertEquals("11010519491231002X", BackendServer.lastParams("/loan/apply").get("idcard"));
    }

    @Test
    public void j47_applyFormChecksEachFieldBeforeSending() {
        signIn(MERCHANT);
        KadaiProductApplyActivity apply = start(KadaiProductApplyActivity.class, withProduct("1301"));
        // The request count taken here lets the last check prove that no rejected form reached the
        // backend.
        int before = BackendServer.requests().size();

        apply.findViewById(R.id.txt_apply).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // An 11-digit number starting with 12 is still refused, so the phone check is more than a
        // length check.
        type(apply, R.id.edit_phone, "12345678901");
        apply.findViewById(R.id.txt_apply).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(apply, R.id.edit_phone, "13912345678");
        // A name of spaces only is refused like an empty one.
        type(apply, R.id.edit_name, "   ");
        apply.findViewById(R.id.txt_apply).performClick();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        type(apply, R.id.edit_name, "赵六");
        // A 10-digit ID number is refused; the accepted ones in the other tests have 18
        // characters, one of them ending in X.
        type(apply, R.id.edit_id_card, "1101051949");
        apply.findViewById(R.id.txt_apply).performClick();
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        assertEquals(before, BackendServer.requests().size());

        // The clear button empties its field and hides itself.
        assertEquals(View.VISIBLE, apply.findViewById(R.id.lLayout_clear_id_card).getVisibility());
        apply.findViewById(R.id.lLayout_clear_id_card).performClick();
        assertEquals("", text(apply, R.id.edit_id_card));
        assertEquals(View.GONE, apply.findViewById(R.id.lLayout_clear_id_card).getVisibility());
    }

    @Test
    public void j47_applyRefusedByServerShowsItsMessage() {
        signIn(MERCHANT);
        // Without product 1301 the backend refuses the apply and returns its own message; the form
        // gets a product built straight from JSON because product("1301") would now throw.
        BackendServer.edit(data -> data.getAsJsonArray("kadaiProducts").remove(0));
        KadaiProductApplyActivity apply = start(KadaiProductApplyActivity.class, new Intent().putExtra("kadaiProduct",
                JsonUtils.fromJson("{\"id\":\"1301\",\"url\":\"https://h5.service.example/kadai/1301.html\"}", KadaiProduct.class)));
        type(apply, R.id.edit_phone, "13912345678");
        type(apply, R.id.edit_name, "赵六");
        type(apply, R.id.edit_id_card, "110105194912310021");
        apply.findViewById(R.id.txt_apply).performClick();
        waitFor(() -> "产品不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal leaves the form open and starts no screen.
        assertFalse(apply.isFinishing());
        assertNull(shadowOf(apply).getNextStartedActivity());
    }

    @Test
    public void j48_sharePosterDrawsTheQrCodeAndSavesItToTheGallery() throws Exception {
        signIn(MERCHANT);
        KadaiProductDetailActivity detail = start(KadaiProductDetailActivity.class, withProduct("1301"));
        waitFor(() -> "首刷礼".equals(text(detail, R.id.txt_desc)));
        detail.findViewById(R.id.txt_share).performClick();
        // The share screen is started only after an asynchronous step, so the launch is polled for
        // rather than read at once.
        Intent shareIntent = waitStarted(detail, KadaiProductShareActivity.class);
        // The QR target is the configured page with the product id and the merchant's accountNo,
        // the value signIn stored.
        assertEquals(CONFIG_URL + "?id=1301&accountNo=A10001", shareIntent.getStringExtra("qrCodeUrl"));
        // The background image address is expected under the backend's base address, read from the
        // hui313.backend system property, followed by its pictures path.
        assertEquals(System.getProperty("hui313.backend") + "/pictures/img.service.example/kd1.png",
                shareIntent.getStringExtra("productShareBgUrl"));

        KadaiProductShareActivity share = start(KadaiProductShareActivity.class, shareIntent);
        // The share screen asks for permissions when it opens; HostPhone plays the prompt with the
        // user tapping allow.
        HostPhone.allowPrompt();
        View shareButton = share.findViewById(R.id.txt_share);
        ImageView qr = share.findViewById(R.id.img_qr_code);
        // Each poll measures and lays out the whole window at 1080 by 1920, giving every view a
        // size, until the QR image view has a drawable.
        waitFor(() -> {
            View root = share.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return qr.getDrawable() != null;
        });
        assertEquals(View.VISIBLE, shareButton.getVisibility());
        // The QR code is read back from the file the screen wrote and decoded with ZXing, so the
        // test checks the encoded text and not just that an image exists.
        File qrFile = new File(FileUtils.getImageDir(), "hui313_qr.jpg");
        Bitmap qrImage = BitmapFactory.decodeFile(qrFile.getAbsolutePath());
        int[] pixels = new int[qrImage.getWidth() * qrImage.getHeight()];
        qrImage.getPixels(pixels, 0, qrImage.getWidth(), 0, 0, qrImage.getWidth(), qrImage.getHeight());
        Result decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qrImage.getWidth(), qrImage.getHeight(), pixels))));
        assertEquals(CONFIG_URL + "?id=1301&accountNo=A10001", decoded.getText());

        // A long press on the poster offers saving; confirming writes one IMG_ file and sends a
        // media scanner broadcast for it, checked as the last broadcast.
        share.findViewById(R.id.rLayout_share_bg).performLongClick();
        tapDialogButton();
        assertEquals("已保存到手机", ShadowToast.getTextOfLatestToast());
        // The IMG_ prefix leaves out the QR code's own hui313_qr.jpg in the same directory.
        File[] saved = FileUtils.getImageDir().listFiles((dir, name) -> name.startsWith("IMG_"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved[0].getAbsolutePath(), scan.getData().getPath());

        // WeChat share: the board opens and the image goes to the SDK (no WeChat app here, so it ends there).
        shareButton.performClick();
        // Choosing the friends target closes the share board.
        Dialog board = ShadowDialog.getLatestDialog();
        board.findViewById(R.id.lLayout_friend).performClick();
        assertFalse(board.isShowing());
    }

    @Test
    public void j49_kadaiOrdersWithStateTabsInvalidOrdersAndDetail() {
        signIn(MERCHANT);
        // Adds a deep copy of the merchant's order with a new orderId and state -1, so the invalid
        // list has a row while the original order keeps state 2.
        BackendServer.edit(data -> {
            JsonArray orders = merchantOrders(data);
            JsonObject invalid = orders.get(0).getAsJsonObject().deepCopy();
            invalid.addProperty("orderId", "1299");
            invalid.addProperty("realName", "失效客户");
            invalid.addProperty("state", -1);
            orders.add(invalid);
        });
        KadaiActivity kadai = start(KadaiActivity.class);
        kadai.findViewById(R.id.txt_kadai_order).performClick();
        KadaiOrderListActivity list = start(KadaiOrderListActivity.class, started(kadai, KadaiOrderListActivity.class));
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        waitFor(() -> rows.getAdapter() != null);
        // Opened from the card-loan overview, the order list asks for productType 0.
        assertEquals("0", BackendServer.lastParams("/loan/order/list").get("productType"));

        // The 未通过 tab asks for state 2; the 待批核 tab (state 1) finds nothing and hides the list.
        tapFilter(list, R.id.txt_filter_fail);
        assertEquals("未通过", text(list, R.id.txt_filter));
        waitFor(() -> "2".equals(BackendServer.lastParams("/loan/order/list").get("state")));
        // Its reply handed to the main looper before the next tab asks (a late one would show over the next tab's).
        waitFor(() -> rows.getVisibility() == View.VISIBLE
                && OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        tapFilter(list, R.id.txt_filter_no);
        // No order has state 1, so the list is hidden; the test waits because the reply arrives on
        // the main looper later.
        waitFor(() -> rows.getVisibility() == View.GONE);
        assertEquals("1", BackendServer.lastParams("/loan/order/list").get("state"));
        // Switching back to the 2 tab gives the list a row for the detail tap.
        tapFilter(list, R.id.txt_filter_fail);
        waitFor(() -> rows.getVisibility() == View.VISIBLE);

        // Position 1 skips the list's refresh row at position 0.
        tapRow(rows, 1);
        KadaiOrderDetailActivity detail = start(KadaiOrderDetailActivity.class, started(list, KadaiOrderDetailActivity.class));
        waitFor(() -> "未通过".equals(text(detail, R.id.txt_order_status)));
        assertEquals("20240510000000001201", text(detail, R.id.txt_order_no));
        assertEquals("王五", text(detail, R.id.txt_customer_name));
        // A failed order shows its reply time row.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rLayout_reply_time).getVisibility());

        list.findViewById(R.id.txt_invalid).performClick();
        Intent invalidIntent = started(list, KadaiOrderInvalidListActivity.class);
        KadaiOrderInvalidListActivity invalid = start(KadaiOrderInvalidListActivity.class, invalidIntent);
        RecyclerView invalidRows = invalid.findViewById(R.id.recyclerview);
        waitFor(() -> invalidRows.getAdapter() != null);
        // The invalid list asks for state -1, and its first order row opens the detail of the
        // added order 1299.
        assertEquals("-1", BackendServer.lastParams("/loan/order/list").get("state"));
        tapRow(invalidRows, 1);
        assertEquals("1299", started(invalid, KadaiOrderDetailActivity.class).getStringExtra("orderId"));
    }

    /** Opens the state filter and taps one of its tabs. */
    private void tapFilter(Activity list, int id) {
        list.findViewById(R.id.lLayout_filter).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(id).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void j50_kadaiProgressQueryOpensTheConfiguredPage() {
        String token = signIn(MERCHANT);
        KadaiActivity kadai = start(KadaiActivity.class);
        kadai.findViewById(R.id.txt_kadai_query_pro).performClick();
        Intent web = waitStarted(kadai, CommonWebActivity.class);
        assertEquals("查询进度", web.getStringExtra("title"));
        assertEquals(CONFIG_URL + "?token=" + token, web.getStringExtra("url"));
        assertEquals("", BackendServer.lastParams("/config/get").get("key"));
    }

    // ---------------------------------------------------------------- loan

    @Test
    public void j51_loanOverviewShowsCountersProductsAndOrders() {
        signIn(MERCHANT);
        BackendServer.edit(data -> {
            // A copy of the merchant's card-loan order becomes a loan order in state 1, so the
            // loan overview counts one unchecked order and none checked.
            JsonObject order = merchantOrders(data).get(0).getAsJsonObject().deepCopy();
            order.addProperty("productType", "1");
            order.addProperty("state", 1);
            merchantOrders(data).add(order);
        });
        LoanActivity loan = start(LoanActivity.class);
        RecyclerView products = loan.findViewById(R.id.recyclerview_product);
        waitFor(() -> products.getAdapter() != null);
        assertEquals("1", text(loan, R.id.txt_kadai_order_uncheck));
        assertEquals("0", text(loan, R.id.txt_kadai_order_checked));
        assertEquals(1, products.getAdapter().getItemCount());
        // The loan overview sends productType 1, which selects its counters and products.
        assertEquals("1", BackendServer.lastParams("/loan/index").get("productType"));

        loan.findViewById(R.id.txt_kadai_order).performClick();
        // The loan overview opens the same order list class, passing productType 1 as an int
        // extra.
        assertEquals(1, started(loan, KadaiOrderListActivity.class).getIntExtra("productType", 0));
        tapRow(products, 0);
        // Loan rows open LoanProductDetailActivity with a productId string, not a serializable
        // product.
        assertEquals("1302", started(loan, LoanProductDetailActivity.class).getStringExtra("productId"));
    }

    @Test
    public void j52_loanProductListOpensTheDetailPage() {
        String token = signIn(MERCHANT);
        LoanActivity loan = start(LoanActivity.class);
        loan.findViewById(R.id.lLayout_kadai_product).performClick();
        LoanProductListActivity list = start(LoanProductListActivity.class, started(loan, LoanProductListActivity.class));
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals("1", BackendServer.lastParams("/loan/hot/list").get("classifyType"));

        tapRow(rows, 1);
        LoanProductDetailActivity detail = start(LoanProductDetailActivity.class, started(list, LoanProductDetailActivity.class));
        WebView web = detail.findViewById(R.id.webView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The loan detail loads the configured page into its WebView with the product id and
        // token; the wait covers the configuration reply.
        assertEquals(CONFIG_URL + "?id=1302&token=" + token, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void j53_applyForLoanWithSmsCode() {
        String token = signIn(MERCHANT);
        LoanProductDetailActivity detail = start(LoanProductDetailActivity.class, new Intent().putExtra("productId", "1302"));
        detail.findViewById(R.id.txt_apply).performClick();
        LoanProductApplyActivity apply = start(LoanProductApplyActivity.class, started(detail, LoanProductApplyActivity.class));
        type(apply, R.id.edit_phone, "13912345678");
        // Requesting a code shows an alert dialog with the phone number and makes the backend
        // record a code, read back below through BackendServer.smsCode.
        apply.findViewById(R.id.txt_get_verify).performClick();
        waitFor(() -> alertDialog() != null);
        assertEquals("验证码已发送至\n\n13912345678", ((TextView) alertDialog().findViewById(R.id.txt_msg)).getText().toString());
        assertNotNull(BackendServer.smsCode("13912345678"));
        // The dialog is dismissed so the later wait on alertDialog finds only the apply result
        // dialog.
        alertDialog().dismiss();

        type(apply, R.id.edit_name, "孙七");
        type(apply, R.id.edit_verify, BackendServer.smsCode("13912345678"));
        apply.findViewById(R.id.txt_apply).performClick();
        waitFor(() -> alertDialog() != null);
        tapDialogButton();
        Intent web = started(apply, CommonWebActivity.class);
        assertEquals("https://h5.service.example/loan/1302.html?token=" + token, web.getStringExtra("url"));
        JsonObject order = BackendServer.user(MERCHANT).getAsJsonArray("kadaiOrders").get(0).getAsJsonObject();
        assertEquals("孙七", order.get("realName").getAsString());
        // The stored order carries productType "1" as a string, which marks it as a loan order.
        assertEquals("1", order.get("productType").getAsString());
    }

    @Test
    public void j53_loanApplyChecksFieldsAndAWrongCodeShowsTheServerMessage() {
        signIn(MERCHANT);
        LoanProductApplyActivity apply = start(LoanProductApplyActivity.class, new Intent().putExtra("productId", "1302"));
        apply.findViewById(R.id.txt_get_verify).performClick();
        // Without a phone number, asking for a code is refused before any request.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        apply.findViewById(R.id.txt_apply).performClick();
        // With both name and phone empty the name message shows, so the name is checked before the
        // phone.
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        type(apply, R.id.edit_name, "孙七");
        type(apply, R.id.edit_phone, "13912345678");
        apply.findViewById(R.id.txt_apply).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        type(apply, R.id.edit_verify, "000000");
        // A wrong code passes the local checks; the backend refuses it, its message is shown, and
        // the merchant keeps its single order.
        apply.findViewById(R.id.txt_apply).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, BackendServer.user(MERCHANT).getAsJsonArray("kadaiOrders").size());
    }

    @Test
    public void j54_loanProgressQueryOpensTheConfiguredPage() {
        String token = signIn(MERCHANT);
        LoanActivity loan = start(LoanActivity.class);
        loan.findViewById(R.id.txt_kadai_query_pro).performClick();
        // The loan overview's progress query starts the same configured page with the token as the
        // card-loan one.
        Intent web = waitStarted(loan, CommonWebActivity.class);
        assertEquals("查询进度", web.getStringExtra("title"));
        assertEquals(CONFIG_URL + "?token=" + token, web.getStringExtra("url"));
    }
}
