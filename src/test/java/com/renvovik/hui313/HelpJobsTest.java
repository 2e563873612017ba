/*
 * Drives the help centre, feedback form, feedback history and message centre end to end under
 * Robolectric, against the local backend that AppTest starts and resets before each test. A test
 * logs the merchant in and opens the tab shell through tab(), then walks from screen to screen:
 * next() waits until the app starts an activity, checks its class and builds it from the app's own
 * intent, and row() waits until a list's adapter holds a position before laying the list out to
 * reach that row's view. Assertions read what the screens show as well as what the backend
 * recorded: the last parameters sent to a path, the full request log, and the merchant's user
 * record. The shell and pick fields are set by tab() and openPicker() and read later in the same
 * test, so those helpers must run first.
 */
package com.renvovik.hui313;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvovik.hui313.backend.BackendServer;
import com.renvovik.hui313.entity.HelpMedia;
import com.renvovik.hui313.view.MainTabActivity;
import com.renvovik.hui313.view.PicPageActivity;
import com.renvovik.hui313.view.mine.help.HelpActivity;
import com.renvovik.hui313.view.mine.help.HelpAskActivity;
import com.renvovik.hui313.view.mine.help.HelpAskSuccessActivity;
import com.renvovik.hui313.view.mine.help.HelpAskHistoryDetailActivity;
import com.renvovik.hui313.view.mine.help.HelpAskHistoryDetailSubmitPhoneSuccessActivity;
import com.renvovik.hui313.view.mine.help.HelpAskHistoryListActivity;
import com.renvovik.hui313.view.mine.help.HelpIssueDetailActivity;
import com.renvovik.hui313.view.mine.help.HelpIssueListActivity;
import com.renvovik.hui313.view.mine.help.HelpMediaListActivity;
import com.renvovik.hui313.view.mine.help.HelpMediaShowActivity;
import com.renvovik.hui313.view.adapter.MessageAdapter;
import com.renvovik.hui313.view.mine.message.MessageActivity;
import com.renvovik.hui313.view.mine.message.NoticeMessageFragment;
import com.renvovik.hui313.view.mine.message.SystemMessageFragment;
import com.zf.mediaplay.pldrod.PLDroidPlayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class HelpJobsTest extends AppTest {

    /**
     * Set by tab() and null until then; j86 pauses and resumes this shell so the home tab
     * refreshes its unread badge.
     */
    private ActivityController<MainTabActivity> shell;

    /** Logs the merchant in, opens the tab shell and returns the tab the text view with this id selects. */
    private Activity tab(int tabId) {
        // The login is stored before the shell is built, so the shell and its tabs start with the
        // merchant's token and user record already in preferences.
        loginAs(MERCHANT);
        shell = Robolectric.buildActivity(MainTabActivity.class).setup();
        Activity tabs = shell.get();
        tabs.findViewById(tabId).performClick();
        // The shell is an ActivityGroup that hosts each tab as a child activity, so after the
        // click the manager's current activity is the tab just selected.
        return ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
    }

    /** Help centre from the mine tab's help row. */
    private HelpActivity openHelp() {
        tab(R.id.txt_tab_mine).findViewById(R.id.rLayout_help).performClick();
        HelpActivity help = next(HelpActivity.class);
        // The hot questions shown, as a user sees them before tapping on (their request logged before the next screen's).
        row(help.findViewById(R.id.recyclerview_issue), 0);
        return help;
    }

    /** Waits for the app to start an activity, checks it is screen and builds it with the app's intent. */
    private <T extends Activity> T next(Class<T> screen) {
        // started() takes the intent off the app's queue, so building with it gives the screen
        // exactly the extras the app put there.
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    private Intent started(Class<?> screen) {
        // waitFor idles the main looper on each pass, so a start posted after a network reply is
        // still found; peek leaves the intent queued for the get on the next line.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Comparing class names makes a wrong screen fail here rather than at a later, less clear
        // assertion.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The row view at layout position pos of a list once its adapter holds it. */
    private static View row(RecyclerView list, int pos) {
        // The count must exceed pos, so asking for position 2 waits for at least three items.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > pos);
        // The list is given a tall, exact size because findViewHolderForLayoutPosition returns
        // null for rows that are not laid out, and itemView would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForLayoutPosition(pos).itemView;
    }

    private static void waitForToast(String toast) {
        // Only the latest toast is compared, so a matching toast that has since been replaced does
        // not satisfy the wait.
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static JsonObject answer(String id) {
        // The merchant's record is read afresh on each call, so it reflects updates the app's
        // requests made; an unknown id gives null and the caller fails on get.
        for (JsonElement element : BackendServer.user(MERCHANT).getAsJsonArray("helpAnswers")) {
            if (id.equals(element.getAsJsonObject().get("id").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- J80-J82

    @Test
    public void j80_helpCentreShowsTheHotQuestions() {
        HelpActivity help = openHelp();
        RecyclerView issues = help.findViewById(R.id.recyclerview_issue);
        assertEquals("1、如何申领终端？", ((TextView) row(issues, 0).findViewById(R.id.txt_name)).getText().toString());
        assertEquals(4, issues.getAdapter().getItemCount());
        // The help centre's list asks the backend for hot questions only.
        assertEquals("1", BackendServer.lastParams("/fqa/question/list").get("isHot"));
        // The test checks only the intent for this row, so the detail screen is never built; the
        // question's id and text travel as extras.
        row(issues, 2).performClick();
        Intent detail = started(HelpIssueDetailActivity.class);
        assertEquals("202", detail.getStringExtra("id"));
        assertEquals("终端如何激活？", detail.getStringExtra("ques"));
    }

    @Test
    public void j81_questionsByCategoryShowThatCategorysQuestions() {
        HelpActivity help = openHelp();
        // This category row opens the question list filtered by category; the sent questionType is
        // checked below.
        help.findViewById(R.id.lLayout_kadai).performClick();
        HelpIssueListActivity list = next(HelpIssueListActivity.class);
        assertEquals("其它业务问题", text(list, R.id.txt_title));
        RecyclerView issues = list.findViewById(R.id.recyclerview_issue);
        assertEquals("1、提现多久到账？", ((TextView) row(issues, 0).findViewById(R.id.txt_name)).getText().toString());
        assertEquals(3, issues.getAdapter().getItemCount());
        assertEquals("2", BackendServer.lastParams("/fqa/question/list").get("questionType"));
    }

    @Test
    public void j82_questionAnswerShowsItsHtml() {
        HelpActivity help = openHelp();
        help.findViewById(R.id.lLayout_payment).performClick();
        HelpIssueListActivity list = next(HelpIssueListActivity.class);
        row(list.findViewById(R.id.recyclerview_issue), 2).performClick();
        HelpIssueDetailActivity detail = next(HelpIssueDetailActivity.class);
        assertEquals("积分怎么获得？", text(detail, R.id.txt_question_title));
        WebView web = detail.findViewById(R.id.webView);
        // The answer HTML reaches the WebView through loadData only after the reply, so the test
        // waits until the shadow has recorded a load.
        waitFor(() -> shadowOf(web).getLastLoadData() != null);
        assertTrue(shadowOf(web).getLastLoadData().data.contains("<p>积分怎么获得？：请参考以下说明……</p>"));
        // The detail screen fetches the answer by the id of the tapped question.
        assertEquals("204", BackendServer.lastParams("/fqa/question").get("questionId"));
    }

    // ---------------------------------------------------------------- J83

    /** The feedback form from the help centre, title and text typed, with the device's media store holding two photos and a video. */
    private HelpAskActivity openAskForm(String title, String desc) throws IOException {
        HostPhone.fillMediaStore();
        openHelp().findViewById(R.id.lLayout_ask).performClick();
        HelpAskActivity ask = next(HelpAskActivity.class);
        ((EditText) ask.findViewById(R.id.edit_title)).setText(title);
        ((EditText) ask.findViewById(R.id.edit_desc)).setText(desc);
        return ask;
    }

    /** What the form started the media picker with. */
    private Intent pick;

    /** Taps the form's plus tile and opens the media picker it starts for a result. */
    private HelpMediaListActivity openPicker(HelpAskActivity ask, RecyclerView grid) {
        // The plus tile is always the grid's last item; with nothing picked yet, it is the only
        // one.
        row(grid, grid.getAdapter().getItemCount() - 1).performClick();
        pick = shadowOf(ask).getNextStartedActivityForResult().intent;
        assertEquals(HelpMediaListActivity.class.getName(), pick.getComponent().getClassName());
        HelpMediaListActivity picker = Robolectric.buildActivity(HelpMediaListActivity.class, pick).setup().get();
        HostPhone.allowPrompt();
        return picker;
    }

    @Test
    public void j83_feedbackWithPhotosFromTheMediaStoreGoesToTheQiniuUpload() throws IOException {
        HelpAskActivity ask = openAskForm("提现问题", "提现申请后三天仍未到账，请帮忙查询原因");
        RecyclerView grid = ask.findViewById(R.id.recyclerview_pic);
        HelpMediaListActivity picker = openPicker(ask, grid);
        RecyclerView media = picker.findViewById(R.id.recyclerview);
        // Each tap on a row's choose area toggles that item; after two taps the done label reads
        // 2/4.
        row(media, 0).findViewById(R.id.rLayout_choose).performClick();
        row(media, 1).findViewById(R.id.rLayout_choose).performClick();
        assertEquals("完成(2/4)", text(picker, R.id.txt_right));
        // Confirming finishes the picker with its result set; the result is not delivered to the
        // form until the call below.
        picker.findViewById(R.id.txt_right).performClick();
        assertTrue(picker.isFinishing());
        // After the result arrives, the grid holds the two photos and the plus tile, for three
        // items.
        shadowOf(ask).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(3, grid.getAdapter().getItemCount());

        row(grid, 0).performClick();
        HelpMediaShowActivity preview = next(HelpMediaShowActivity.class);
        assertEquals("图片", text(preview, R.id.txt_title));
        // The preview receives the tapped media as a serializable extra, and its path names the
        // file it shows.
        assertTrue(((HelpMedia) preview.getIntent().getSerializableExtra("media")).getPath().endsWith("IMG_2.jpg"));

        ask.findViewById(R.id.txt_submit).performClick();
        // Submitting asks for an upload token and reads a configured host key before any media is
        // sent.
        waitFor(() -> BackendServer.lastParams("/qiniu/gettoken") != null);
        assertEquals("polystone.qiniu.host", BackendServer.lastParams("/public/config/get").get("key"));
        waitFor(() -> BackendServer.lastParams("/fqa/answer/create") != null);
        // By the time the create request is logged, both photos have been recorded as uploads.
        assertEquals(2, BackendServer.state().getAsJsonArray("uploads").size());
        assertEquals("提现问题", BackendServer.lastParams("/fqa/answer/create").get("answerTitle"));
        // A count of three means the new answer has joined the merchant's existing ones in the
        // record.
        waitFor(() -> BackendServer.user(MERCHANT).getAsJsonArray("helpAnswers").size() == 3);
        waitFor(() -> {
            // Other starts may be queued ahead of the success screen, so each queued intent is
            // popped until that screen appears; waitFor repeats this because the start follows the
            // reply.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (HelpAskSuccessActivity.class.getName().equals(i.getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void j83_aVideoPickedThroughItsPreviewIsTheOnlyMedia() throws IOException {
        HelpAskActivity ask = openAskForm("终端问题", "终端开机后屏幕一直黑屏，无法进行交易");
        RecyclerView grid = ask.findViewById(R.id.recyclerview_pic);
        HelpMediaListActivity picker = openPicker(ask, grid);
        // Tapping a video row opens its preview for a result instead of toggling it.
        row(picker.findViewById(R.id.recyclerview), 2).performClick();
        Intent show = shadowOf(picker).getNextStartedActivityForResult().intent;
        HelpMediaShowActivity preview = Robolectric.buildActivity(HelpMediaShowActivity.class, show).setup().get();
        assertEquals("视频", text(preview, R.id.txt_title));
        preview.findViewById(R.id.txt_right).performClick();
        // Passing the preview's confirm back to the picker makes the picker finish with the video
        // as its result.
        shadowOf(picker).receiveResult(show, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        assertTrue(picker.isFinishing());
        shadowOf(ask).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // One item means the video filled the grid and no plus tile was added; the play icon marks
        // it as a video.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertTrue(row(grid, 0).findViewById(R.id.img_play).getVisibility() == View.VISIBLE);
    }

    @Test
    public void j83_emptyTitleOrShortTextOrNoMediaShowTheFormsMessages() throws IOException {
        HelpAskActivity ask = openAskForm("", "提现申请后三天仍未到账，请帮忙查询原因");
        ask.findViewById(R.id.txt_submit).performClick();
        // Checks run in a fixed order: empty title, then blank text, then length, then media, and
        // each tap shows only the first failing check.
        assertEquals("请填写标题和详情描述", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.edit_title)).setText("提现问题");
        ((EditText) ask.findViewById(R.id.edit_desc)).setText("   ");
        ask.findViewById(R.id.txt_submit).performClick();
        assertEquals("请填写标题和详情描述", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.edit_desc)).setText("没有到账");
        ask.findViewById(R.id.txt_submit).performClick();
        // This four-character text is under the fifteen-character minimum.
        assertEquals("详情描述不少于15字", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.edit_desc)).setText("提现申请后三天仍未到账，请帮忙查询原因");
        ask.findViewById(R.id.txt_submit).performClick();
        assertEquals("请上传相关的图片或视频", ShadowToast.getTextOfLatestToast());
        // No token request means a form that fails the checks sends nothing.
        assertNull(BackendServer.lastParams("/qiniu/gettoken"));
    }

    // ---------------------------------------------------------------- J84, J85

    /** The feedback history from the form's "历史意见" and the detail of its row at layout position pos. */
    private HelpAskHistoryDetailActivity openHistoryDetail(int pos) throws IOException {
        // The title and text stay empty because the form is only a way into the history list.
        HelpAskActivity ask = openAskForm("", "");
        ask.findViewById(R.id.txt_right).performClick();
        HelpAskHistoryListActivity history = next(HelpAskHistoryListActivity.class);
        row(history.findViewById(R.id.recyclerview), pos).performClick();
        HelpAskHistoryDetailActivity detail = next(HelpAskHistoryDetailActivity.class);
        // The detail screen fills in after its reply, so the test waits until the title has text.
        waitFor(() -> text(detail, R.id.txt_ask_title).length() > 0);
        return detail;
    }

    @Test
    public void j84_historyShowsAReplyAndItsPicturesOpenInThePager() throws IOException {
        HelpAskHistoryDetailActivity detail = openHistoryDetail(1);
        assertEquals("提现未到账", text(detail, R.id.txt_ask_title));
        assertEquals("已回复", text(detail, R.id.txt_status));
        assertEquals("已为您加急处理，请留意到账短信。", text(detail, R.id.txt_reply_content));
        // Tapping the second picture opens the pager at index 1, so its counter reads 2/2, and the
        // save button is hidden there.
        row(detail.findViewById(R.id.recyclerview), 1).performClick();
        PicPageActivity pics = next(PicPageActivity.class);
        assertEquals("2/2", text(pics, R.id.txt_num));
        assertEquals(1, ((ViewPager) pics.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(View.GONE, pics.findViewById(R.id.txt_save).getVisibility());
    }

    @Test
    public void j84_anUnansweredFeedbacksVideoOpensInThePlayer() throws IOException {
        HelpAskHistoryDetailActivity detail = openHistoryDetail(2);
        assertEquals("终端无法开机", text(detail, R.id.txt_ask_title));
        assertEquals("未回复", text(detail, R.id.txt_status));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.txt_answer_no).getVisibility());
        row(detail.findViewById(R.id.recyclerview), 0).performClick();
        // The player receives the video's address as its url extra; building it next checks that
        // it can start from that intent.
        Intent play = started(PLDroidPlayActivity.class);
        assertEquals("https://files.service.example/20240520100001001.mp4", play.getStringExtra("url"));
        Robolectric.buildActivity(PLDroidPlayActivity.class, play).setup();
    }

    @Test
    public void j85_callbackPhoneIsSavedAndTheSuccessScreenShows() throws IOException {
        HelpAskHistoryDetailActivity detail = openHistoryDetail(1);
        detail.findViewById(R.id.lLayout_answer_yes).performClick();
        // The latest dialog is the one the tap just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText phone = dialog.findViewById(R.id.edit_phone);
        // The phone field starts prefilled with the logged-in user's number.
        assertEquals(MERCHANT, phone.getText().toString());
        phone.setText("13912345678");
        dialog.findViewById(R.id.txt_submit).performClick();
        next(HelpAskHistoryDetailSubmitPhoneSuccessActivity.class);
        // Answer 1001 is the record behind history row 1, and the new number is stored on it.
        assertEquals("13912345678", answer("1001").get("answerPhone").getAsString());
    }

    @Test
    public void j85_malformedPhoneShowsTheCodesMessageAndSendsNothing() throws IOException {
        HelpAskHistoryDetailActivity detail = openHistoryDetail(1);
        detail.findViewById(R.id.lLayout_answer_yes).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_phone)).setText("1391234");
        dialog.findViewById(R.id.txt_submit).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edit_phone)).setText("");
        dialog.findViewById(R.id.txt_submit).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // On both failures the dialog stays open and no update request is sent.
        assertTrue(dialog.isShowing());
        assertNull(BackendServer.lastParams("/fqa/answer/update"));
    }

    // ---------------------------------------------------------------- J86

    @Test
    public void j86_messageCentreClearsTheUnreadCountAndListsNoticesByKindAndSystemMessages() {
        Activity home = tab(R.id.txt_tab_home);
        TextView badge = home.findViewById(R.id.txt_msg_count);
        // The badge shows only after the unread-count reply arrives.
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("15", badge.getText().toString());
        home.findViewById(R.id.rLayout_to_msg).performClick();
        MessageActivity messages = next(MessageActivity.class);
        // Opening the message centre sends a read request, after which every one of the merchant's
        // messages is marked read.
        waitFor(() -> BackendServer.lastParams("/personal/msg/read") != null);
        for (JsonElement message : BackendServer.user(MERCHANT).getAsJsonArray("messages")) {
            assertEquals(1, message.getAsJsonObject().get("read").getAsInt());
        }
        // Pausing and resuming the shell lets the home tab ask for the count again; with nothing
        // left unread, the badge hides.
        shell.pause().resume();
        waitFor(() -> badge.getVisibility() == View.GONE);

        View notices = fragmentView(messages, NoticeMessageFragment.class);
        RecyclerView list = notices.findViewById(R.id.recyclerview);
        assertEquals("团队消息1", ((TextView) row(list, 1).findViewById(R.id.txt_title)).getText().toString());
        // The notice list starts with all notice kinds mixed, twelve rows.
        assertEquals(12, shown(list));
        notices.findViewById(R.id.txt_notice_withdraw).performClick();
        waitFor(() -> "提现消息3".equals(((TextView) row(list, 1).findViewById(R.id.txt_title)).getText().toString()));
        // The withdrawal filter reloads the list with notice type 0 and kind 3, leaving four rows.
        assertEquals(4, shown(list));
        Map<String, String> sent = BackendServer.lastParams("/personal/msg/list");
        assertEquals("0", sent.get("type"));
        assertEquals("3", sent.get("ctype"));

        messages.findViewById(R.id.txt_system).performClick();
        // The system tab switches the pager to page 1.
        assertEquals(1, ((ViewPager) messages.findViewById(R.id.viewpager)).getCurrentItem());
        RecyclerView system = fragmentView(messages, SystemMessageFragment.class).findViewById(R.id.recyclerview);
        // row() is called only to wait until the system list is loaded.
        row(system, 1);
        assertEquals(3, shown(system));
    }

    @Test
    public void j86_scrollingToTheEndAsksForTheNextPage() {
        RecyclerView list = laidOutNotices();
        list.scrollBy(0, 100000);
        // Scrolling past the end triggers a load of page 2, with a page size of 50.
        waitFor(() -> "2".equals(BackendServer.lastParams("/personal/msg/list").get("pageNum")));
        assertEquals("50", BackendServer.lastParams("/personal/msg/list").get("pageSize"));
        // Twelve rows remain, so page 2 added none.
        assertEquals(12, shown(list));
    }

    @Test
    public void j86_aFailedNextPageIsAskedForAgain() {
        RecyclerView list = laidOutNotices();
        // A record the server can't read makes it fail the next page once.
        BackendServer.edit(d -> merchantMessages(d).add("broken"));
        list.scrollBy(0, 100000);
        waitFor(() -> noticePages().size() == 2);
        // The second logged notice request, the failed page, carries code 500.
        assertEquals(500, noticePages().get(1).get("code").getAsInt());
        // Removing the last element undoes the added record, so the retry can succeed.
        BackendServer.edit(d -> merchantMessages(d).remove(merchantMessages(d).size() - 1));
        // Scrolled to the end again until the list, done with the failed page, loads more.
        waitFor(() -> {
            // Scrolling up and back down retriggers the load-more; this repeats until the list,
            // done with the failed page, asks again.
            list.scrollBy(0, -100);
            list.scrollBy(0, 100000);
            return noticePages().size() >= 3;
        });
        // The third request asks for page 2 again rather than moving on to page 3.
        assertEquals("2", noticePages().get(2).getAsJsonObject("params").get("pageNum").getAsString());
    }

    /** Opens the message centre from the home tab and lays its notice list out as a 600 px high list. */
    private RecyclerView laidOutNotices() {
        tab(R.id.txt_tab_home).findViewById(R.id.rLayout_to_msg).performClick();
        MessageActivity messages = next(MessageActivity.class);
        RecyclerView list = fragmentView(messages, NoticeMessageFragment.class).findViewById(R.id.recyclerview);
        // row() waits for the first page; the list is then laid out again at 600 px, so the twelve
        // rows overflow and scrolling can reach the end, which row()'s 6000 px height would not
        // allow.
        row(list, 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        return list;
    }

    private static JsonArray merchantMessages(JsonObject data) {
        // The merchant's messages array is found by phone in the backend's users; the test throws
        // if none matches.
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (MERCHANT.equals(user.getAsJsonObject().get("phone").getAsString())) {
                return user.getAsJsonObject().getAsJsonArray("messages");
            }
        }
        throw new AssertionError("no merchant");
    }

    private static List<JsonObject> noticePages() {
        // Only message-list requests of type 0 are kept, so other message types' requests are left
        // out.
        return BackendServer.requests().stream().filter(r -> r.get("path").getAsString().endsWith("/personal/msg/list")
                && "0".equals(r.getAsJsonObject("params").get("type").getAsString())).collect(Collectors.toList());
    }

    private static View fragmentView(MessageActivity messages, Class<?> fragmentClass) {
        // A fragment's view is non-null only once the fragment has been created under the
        // activity.
        for (Fragment fragment : messages.getSupportFragmentManager().getFragments()) {
            if (fragmentClass.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + fragmentClass.getSimpleName());
    }

    /** The message rows of an XRecyclerViewGif (its refresh and foot rows left out). */
    private static int shown(RecyclerView list) {
        // The list's adapter is a ConcatAdapter; counting only its MessageAdapter part leaves out
        // the refresh and foot rows, and -1 makes count assertions fail when that part is missing.
        for (RecyclerView.Adapter<?> part : ((ConcatAdapter) list.getAdapter()).getAdapters()) {
            if (part instanceof MessageAdapter) {
                return part.getItemCount();
            }
        }
        return -1;
    }
}
