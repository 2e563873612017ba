/*
 * Loads the promoter's photo, name, phone and wxNo with one GET request and lets the user copy the
 * phone or wxNo, or call the phone. The click listeners and the request callbacks use the view
 * fields looked up in initView, so that lookup has to happen first. loadPromoterInfo switches
 * between two panels: the loading panel is shown when the request starts and hidden on any reply.
 * The retry panel appears on a network error, on a non-OK result, or when the data cannot be read.
 * A countdown subscription is kept in a field so that onDestroy can dispose it.
 */
package com.renvovik.hui313.view.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import io.reactivex.disposables.Disposable;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.PromoterInfo;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.PhoneUtils2;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.utils.http.CountdownObserver;
import com.renvovik.hui313.utils.http.CountdownTimer;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.AlertDialogBuilder;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public class PromoterInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView phoneText;
    private LinearLayout copyPhoneLayout;
    private LinearLayout copyWxNoLayout;
    private TextView wxNoText;
    private TextView nameText;
    private LinearLayout loadingLayout;
    private LinearLayout loadingRetryLayout;
    private ImageView headImage;
    private TextView copyPhoneText;
    private TextView copyWxNoText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_promoter_info;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("师傅信息", true);
        phoneText = (TextView) findViewById(R.id.txt_phone);
        wxNoText = (TextView) findViewById(R.id.txt_wx_no);
        nameText = (TextView) findViewById(R.id.txt_name);
        copyPhoneLayout = (LinearLayout) findViewById(R.id.lLayout_copy_phone);
        copyWxNoLayout = (LinearLayout) findViewById(R.id.lLayout_copy_wx_no);
        loadingLayout = (LinearLayout) findViewById(R.id.lLayout_loading);
        loadingRetryLayout = (LinearLayout) findViewById(R.id.lLayout_loading_retry);
        headImage = (ImageView) findViewById(R.id.img_head);
        copyPhoneText = (TextView) findViewById(R.id.txt_copy_phone);
        copyWxNoText = (TextView) findViewById(R.id.txt_copy_wx_no);
    }

    @Override
    protected void initListeners() {
        // Both copy rows and the copy texts inside them get this listener, so a tap on either one
        // copies; onClick merges each pair into one case. The phone text itself opens the call
        // dialog instead.
        copyPhoneLayout.setOnClickListener(this);
        copyWxNoLayout.setOnClickListener(this);
        copyPhoneText.setOnClickListener(this);
        copyWxNoText.setOnClickListener(this);
        phoneText.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        loadPromoterInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_phone:
                // The number is read from the text view at tap time, so it is whatever
                // loadPromoterInfo last set, trimmed. The same value is shown in the dialog and
                // handed to the dialer helper.
                String phone = phoneText.getText().toString().trim();
                new AlertDialogBuilder(this)
                        .setMessage(phone, true)
                        .setPositiveButton("呼叫", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The call is only placed from the positive button, after the user
                                // has seen the number in the dialog.
                                PhoneUtils2.call(PromoterInfoActivity.this, phone);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            case R.id.lLayout_copy_phone:
            case R.id.txt_copy_phone:
                copyText(phoneText);
                break;
            case R.id.lLayout_copy_wx_no:
            case R.id.txt_copy_wx_no:
                copyText(wxNoText);
                break;
        }
    }

    /**
     * Copies the view's current text to the clipboard and confirms with a toast. An empty text
     * copies nothing and shows no toast.
     */
    private void copyText(TextView text) {
        String content = text.getText().toString();
        if (StringUtils.isEmpty(content)) {
            return;
        }
        NetworkUtils.copyToClipboard(this, content);
        ToastUtils.show(this, "已复制");
    }

    /**
     * 推广员信息
     */
    private void loadPromoterInfo() {
        String url = "https://app.example/merchant/app/personal/spreader/get";
        HttpUtils.get(this, "推广员信息", url, null, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // On a network failure the retry panel takes the place of the loading panel.
                loadingLayout.setVisibility(View.GONE);
                loadingRetryLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                LogUtils.info("推广员信息返回结果：" + result);
                ResultInfo resultInfo = HttpUtils.parseResult(PromoterInfoActivity.this, result, false);
                // On a failed result the loading layout is hidden and the retry layout shown.
                if (!resultInfo.isOK()) {
                    loadingLayout.setVisibility(View.GONE);
                    loadingRetryLayout.setVisibility(View.VISIBLE);
                    return;
                }
                // Past this point the result is OK.
                loadingLayout.setVisibility(View.GONE);
                // The payload comes back as a JSON string and is mapped onto PromoterInfo. A null
                // from fromJson means it could not be read, which the else branch below handles.
                String data = resultInfo.getData();
                PromoterInfo info = JsonUtils.fromJson(data, PromoterInfo.class);
                if (info != null) {
                    GlideImageLoader.with(PromoterInfoActivity.this)
                            .load(info.getPhoto())
                            .transform(new CircleCrop())
                            .into(headImage);
                    phoneText.setText(info.getPhone());
                    // The real name wins; the nickname is used only when the real name is empty.
                    // For example, realName "" and nickName "A" shows "A".
                    if (!StringUtils.isEmpty(info.getRealName())) {
                        nameText.setText(info.getRealName());
                    } else {
                        nameText.setText(info.getNickName());
                    }

                    // The wxNo row is visible only when linkman has text, so its copy action is
                    // offered only when there is something to copy.
                    if (!StringUtils.isEmpty(info.getLinkman())) {
                        copyWxNoLayout.setVisibility(View.VISIBLE);
                        wxNoText.setText(info.getLinkman());
                    } else {
                        copyWxNoLayout.setVisibility(View.GONE);
                    }
                } else {
                    // The loading panel was already hidden above, so unreadable data leaves only
                    // the retry panel showing.
                    loadingRetryLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Holds the countdown subscription; set by startTimer and disposed by cancelTimer. It stays
     * null until a countdown starts.
     */
    private Disposable disposable;

    /**
     * 开始倒计时
     */
    private void startTimer() {
        // Starts a countdown of 4 through CountdownTimer whose callbacks only write debug logs.
        // Each call overwrites disposable, so only the latest subscription can be cancelled.
        disposable = CountdownTimer.countdown(4L, new CountdownObserver() {
            @Override
            protected void onStart() {
                LogUtils.debug("onStart");
            }

            @Override
            protected void onTick(Long l) {
                LogUtils.debug("onProgress，aLong:" + l);
            }

            @Override
            protected void onFinish() {
                LogUtils.debug("onEnd");
            }
        });
    }

    /**
     * 取消倒计时
     */
    private void cancelTimer() {
        // The null check covers the case where no countdown was ever started.
        if (disposable != null)
            disposable.dispose();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing here stops the countdown callbacks from running after the screen is gone.
        cancelTimer();
    }
}
