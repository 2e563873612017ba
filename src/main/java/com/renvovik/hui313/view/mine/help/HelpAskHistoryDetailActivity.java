/*
 * Shows one feedback entry, fetched by the id passed in the launching intent, and lets the user
 * confirm a reply as useful by submitting a phone number. initData reads the id and a default
 * phone from the user session. loadData then requests the detail, fills the text views, switches
 * between the replied and unreplied sections, and builds a four-column media grid whose taps open
 * a picture pager or a video player. The phone field is shared state: it starts from the session,
 * is replaced by a valid phone from the detail or by a number the server accepts, and prefills the
 * dialog each time it opens.
 */
package com.renvovik.hui313.view.mine.help;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.HelpAskHistoryDetail;
import com.renvovik.hui313.entity.HelpAskHistoryMedia;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.view.PicPageActivity;
import com.renvovik.hui313.view.adapter.HelpAskHistoryMediaAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.DialogFactory;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.zf.mediaplay.pldrod.PLDroidPlayActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.lzy.okgo.request.base.Request;

/**
 * <p>描述：反馈意见详情页</p>
 */
public class HelpAskHistoryDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled by loadDetail; the reply section, the confirm-reply row and the no-reply note start
     * hidden in initView and are shown according to the reply status.
     */
    private TextView titleText, descText, timeText, statusText, replyTimeText, replyContentText, answerNoText;
    private LinearLayout replyLayout, answerYesLayout;

    private RecyclerView recyclerView;



    //对话框
    private Dialog phoneDialog;
    /**
     * Set when the dialog is first built in showPhoneDialog; onClick reads it only for views
     * inside that dialog, which receive their listener at the same moment, so it is never read
     * before it is assigned.
     */
    private EditText phoneEdit;


    /**
     * Sent as answerId both when loading the detail and when submitting a phone; it is null if the
     * intent carried no historyId extra.
     */
    private String historyId;// 提问历史id

    /**
     * 对话框中默认填入的手机号
     */
    private String phone = "";


    @Override
    protected int getLayoutId() {
        return R.layout.activity_help_ask_history_detail;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("意见详情", true);
        titleText = findViewById(R.id.txt_ask_title);
        descText = findViewById(R.id.txt_desc);
        timeText = findViewById(R.id.txt_time);
        statusText = findViewById(R.id.txt_status);
        replyTimeText = findViewById(R.id.txt_reply_time);
        replyContentText = findViewById(R.id.txt_reply_content);
        answerNoText = findViewById(R.id.txt_answer_no);
        // These stay hidden until loadDetail knows the reply status, so a page whose request
        // failed shows neither branch.
        answerNoText.setVisibility(View.GONE);
        answerYesLayout = findViewById(R.id.lLayout_answer_yes);
        answerYesLayout.setVisibility(View.GONE);
        replyLayout = findViewById(R.id.lLayout_reply);
        replyLayout.setVisibility(View.GONE);

        TextView commitPhoneText = findViewById(R.id.txt_commit_phone);
        // setFlags replaces the paint's whole flag set, so only underline and anti-aliasing remain
        // on.
        commitPhoneText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //下划线


        recyclerView = findViewById(R.id.recyclerview);
        // Media thumbnails are laid out four per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);


    }

    @Override
    protected void initListeners() {
        // Only the confirm-reply row is wired here; the dialog's buttons get this listener when
        // the dialog is built.
        answerYesLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        historyId = getIntent().getStringExtra("historyId");

        // The session phone is only a default; loadDetail and a successful submit may replace it.
        phone = UserSession.getPhone(this);

    }

    @Override
    protected void loadData() {
        loadDetail();
    }

    @Override
    public void onClick(View v) {
        // One handler serves both the page's confirm row and the dialog's cancel, submit and
        // delete views, since all of them register this activity as listener.
        switch (v.getId()) {
            case R.id.lLayout_answer_yes:// 有效回复
                showPhoneDialog();
                break;

            case R.id.rLayout_del_phone:
                phoneEdit.setText("");
                break;

            case R.id.txt_cancel:
                phoneDialog.dismiss();
                break;

            case R.id.txt_submit:
                // The request is sent only for a non-empty trimmed value that
                // StringUtils.isPhoneNumber accepts; otherwise a toast is shown and the dialog
                // stays open.
                String phoneStr = phoneEdit.getText().toString().trim();
                if (StringUtils.isEmpty(phoneStr)) {
                    ToastUtils.show(this, "请输入手机号");
                    return;
                }
                if (!StringUtils.isPhoneNumber(phoneStr)) {
                    ToastUtils.show(this, "请输入正确的手机号");
                    return;
                }
                // The dialog closes before the request is sent, so it stays closed whether or not
                // the submit later succeeds.
                phoneDialog.dismiss();
                submitPhone(phoneStr);
                break;
        }
    }

    /**
     * 获取详情
     */
    private void loadDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("answerId", historyId);
        // Only onSuccess is handled, so on a transport error the page keeps the hidden state set
        // up in initView.
        HttpUtils.get(HelpAskHistoryDetailActivity.this, "提问历史详情", "https://app.example/merchant/app/fqa/answer", params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                String data = response.body();
                LogUtils.debug("提问历史详情返回结果：" + data);

                // Returns early when parseResult reports failure or when the data does not map to
                // a detail; the views then stay as initView left them.
                ResultInfo resultInfo = HttpUtils.parseResult(HelpAskHistoryDetailActivity.this, data, false);
                if (!resultInfo.isOK()) {
                    return;
                }

                HelpAskHistoryDetail detail = JsonUtils.fromJson(resultInfo.getData(), HelpAskHistoryDetail.class);
                if (detail == null) {
                    return;
                }

                titleText.setText(detail.getAnswerTitle());
                descText.setText(detail.getAnswerDesc());
                timeText.setText(detail.getCreateTime());
                // Only isAnswer equal to 1 counts as replied; any other value takes the unreplied
                // branch.
                if (detail.getIsAnswer() == 1) {
                    statusText.setText("已回复");
                    statusText.setTextColor(ContextCompat.getColor(HelpAskHistoryDetailActivity.this, R.color.common_text_gray));
                    replyLayout.setVisibility(View.VISIBLE);
                    answerYesLayout.setVisibility(View.VISIBLE);
                    answerNoText.setVisibility(View.GONE);
                    replyContentText.setText(detail.getAnswerContent());
                    replyTimeText.setText(detail.getAnswerTime());
                } else {
                    statusText.setText("未回复");
                    statusText.setTextColor(ContextCompat.getColor(HelpAskHistoryDetailActivity.this, R.color.common_theme_red));
                    replyLayout.setVisibility(View.GONE);
                    answerYesLayout.setVisibility(View.GONE);
                    answerNoText.setVisibility(View.VISIBLE);
                }

                // A phone from the detail overrides the session default only if it is non-empty
                // and passes the phone check.
                String answerPhone = detail.getAnswerPhone();
                //更新手机号
                if (!StringUtils.isEmpty(answerPhone) && StringUtils.isPhoneNumber(answerPhone)) {
                    phone = detail.getAnswerPhone();
                }

                List<HelpAskHistoryMedia> resources = detail.getResources();
                // With no media, the grid gets no adapter and stays empty.
                if (StringUtils.isEmpty(resources)) {
                    return;
                }

                final HelpAskHistoryMediaAdapter mediaAdapter = new HelpAskHistoryMediaAdapter(HelpAskHistoryDetailActivity.this, resources);
                recyclerView.setAdapter(mediaAdapter);
                mediaAdapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, int position) {
                        // position is used directly as an index into resources, the same list the
                        // adapter was built from.
                        HelpAskHistoryMedia media = resources.get(position);

                        if (media.getResourceType() == 0) {
                            // Only picture URLs go into the pager list, so the tapped position is
                            // mapped to its index among the pictures.
                            List<String> picList = new ArrayList<>();
                            int picIndex = 0;
                            // For resources [picture, video, picture] and a tap at position 2,
                            // picList holds the two picture URLs and picIndex becomes 1.
                            for (int i = 0; i < resources.size(); i++) {
                                HelpAskHistoryMedia item = resources.get(i);
                                if (item.getResourceType() != 0) {
                                    continue;
                                }
                                if (i == position) {
                                    picIndex = picList.size();
                                }
                                picList.add(item.getResourceUrl());
                            }
                            Intent intent = new Intent(HelpAskHistoryDetailActivity.this, PicPageActivity.class);
                            intent.putExtra("index", picIndex);// 预览时默认选中的位置
                            intent.putExtra("isDownload", false);// 不显示下载栏
                            intent.putExtra("picList", (Serializable) picList);
                            startActivity(intent);
                            return;
                        }

                        //视频
                        Intent intent = new Intent(HelpAskHistoryDetailActivity.this, PLDroidPlayActivity.class);
                        // Any resourceType other than 0 is treated as a video and opened by its
                        // URL alone.
                        intent.putExtra("url", media.getResourceUrl());
                        startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * 显示手机号对话框
     */
    private void showPhoneDialog() {
        // The dialog and its views are built once and kept, so later calls only show it and refill
        // the field.
        if (phoneDialog == null) {
            View dialogView = LayoutInflater.from(this).inflate(R.layout.view_dialog_help_ask_history_detail_submit_phone, null);
            phoneEdit = dialogView.findViewById(R.id.edit_phone);
            TextView cancelText = dialogView.findViewById(R.id.txt_cancel);
            TextView submitText = dialogView.findViewById(R.id.txt_submit);
            final RelativeLayout delPhoneLayout = dialogView.findViewById(R.id.rLayout_del_phone);
            // The delete button starts hidden; the text watcher below shows it whenever the field
            // has content.
            delPhoneLayout.setVisibility(View.GONE);
            cancelText.setOnClickListener(this);
            submitText.setOnClickListener(this);
            delPhoneLayout.setOnClickListener(this);

            // The dialog width is 80% of the screen width, truncated to an int: a 1080-pixel-wide
            // screen gives 864.
            int screenWidth = NetworkUtils.getDisplayMetrics(this).widthPixels;
            phoneDialog = DialogFactory.createViewDialog(this, dialogView, 0, (int) (screenWidth * 0.8));
            // Not cancelable, so the back key doesn't close it; only cancel or a valid submit
            // dismisses it.
            phoneDialog.setCancelable(false);

            phoneEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        delPhoneLayout.setVisibility(View.VISIBLE);
                    } else {
                        delPhoneLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
        phoneDialog.show();

        // 触发编辑框改变事件
        phoneEdit.setText(phone);
        // Refilling on every show discards whatever was typed last time and puts the cursor after
        // the default number.
        phoneEdit.setSelection(phone.length());
    }

    /**
     * 提交手机号到服务器
     */
    private void submitPhone(final String newPhone) {
        Map<String, String> params = new HashMap<>();
        params.put("answerId", historyId);
        // Sends the same answerId as loadDetail, together with the new phone.
        params.put("answerPhone", newPhone);
        HttpUtils.post(HelpAskHistoryDetailActivity.this, "提交手机号", "https://app.example/merchant/app/fqa/answer/update", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // The progress dialog shown here is dismissed in both onSuccess and onError, so it
                // ends on either outcome.
                getProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();
                String data = response.body();
                LogUtils.debug("提交手机号返回结果：" + data);

                ResultInfo resultInfo = HttpUtils.parseResult(HelpAskHistoryDetailActivity.this, data, false);
                // On success, the accepted number becomes the default for the next time the dialog
                // opens, and the result page opens on top of this one.
                if (resultInfo.isOK()) {//提交成功
                    phone = newPhone;//更新默认手机号
                    startActivity(new Intent(HelpAskHistoryDetailActivity.this, HelpAskHistoryDetailSubmitPhoneSuccessActivity.class));
                } else {
                    // A rejected result shows a toast, while a transport error in onError only
                    // hides the progress dialog.
                    ToastUtils.show(HelpAskHistoryDetailActivity.this, "提交失败");
                }

            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
            }
        });
    }
}
