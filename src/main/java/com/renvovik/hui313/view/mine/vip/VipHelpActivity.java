/*
 * Drives the VIP friend-assist screen: it shows the user's running assist campaign with a live
 * countdown, lets the user start one or share an invite for it, and lists past campaigns page by
 * page. loadData fires four independent requests: the rule-link config, the base setting that
 * fills the description and enables the start button, the current campaign, and the first page of
 * records. The start button's label is set from the current-campaign response, and it decides
 * whether a tap applies for a new campaign or shares the running one. Applying chains into
 * loadCurrentHelp and then shareInviteLink, which ends at the share board. The countdown timer and
 * the share helper are fields released in onDestroy.
 */
package com.renvovik.hui313.view.mine.vip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerViewGif;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ConfigInfo;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.TimeDiff;
import com.renvovik.hui313.entity.VipHelpCurrent;
import com.renvovik.hui313.entity.VipHelpRecord;
import com.renvovik.hui313.utils.DateUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.PhoneUtils2;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.utils.weixin.ShareBoardDialog;
import com.renvovik.hui313.utils.weixin.WxShareHelper;
import com.renvovik.hui313.view.adapter.VipHelpRecordAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.base.Request;

public class VipHelpActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout layoutBack;//返回布局
    private TextView txtHelpRule;

    private TextView txtHasNum;//已助力人数
    private TextView txtTargetNum;//目标助力人数
    private TextView txtRemainTime;//剩余时间
    private TextView txtHelpDesc;//助力描述
    private TextView txtStartHelp;//发起助力
    private LinearLayout layoutNoData;//无数据布局
    private XRecyclerViewGif recyclerView;
    private TextView txtSuccessNum;//成功次数
    private TextView txtSuccessRewardDay;//奖励天数
    /**
     * Holds the list behind the adapter: the first page replaces it on each reload, load-more
     * appends to it, and the item click handler indexes into it.
     */
    private List<VipHelpRecord> records;//记录列表
    private VipHelpRecordAdapter recordAdapter;

    /**
     * At most one timer is live, because startCountdown cancels the previous one before replacing
     * it; cancelCountdown leaves the reference set.
     */
    private VipHelpActivity.HelpCountdownTimer countdownTimer;//倒计时
    /**
     * 1-based page index for the records list: reset to 1 on a first load or refresh, incremented
     * before a load-more request, and stepped back if that request fails.
     */
    private int pageNum = 1;//页码

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_help;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), -2, false);
        layoutBack = (LinearLayout) findViewById(R.id.lLayout_back);
        txtHelpRule = (TextView) findViewById(R.id.txt_help_rule);
        // Hidden until loadHelpRule finds a rule URL in the config.
        txtHelpRule.setVisibility(View.GONE);
        txtHasNum = (TextView) findViewById(R.id.txt_has_num);
        txtTargetNum = (TextView) findViewById(R.id.txt_target_num);
        txtRemainTime = (TextView) findViewById(R.id.txt_remain_time);
        txtHelpDesc = (TextView) findViewById(R.id.txt_help_desc);
        txtStartHelp = (TextView) findViewById(R.id.txt_start_help);
        layoutNoData = (LinearLayout) findViewById(R.id.lLayout_no_data);
        // Shown only when the first records page comes back empty.
        layoutNoData.setVisibility(View.GONE);
        recyclerView = (XRecyclerViewGif) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Inflated with the list as parent but with attachToRoot false, so the list attaches it
        // itself as a header; it holds the totals filled by loadRecordTotal.
        View headView = getLayoutInflater().inflate(R.layout.view_head_vip_help_record_list, recyclerView, false);
        txtSuccessNum = (TextView) headView.findViewById(R.id.txt_success_num);
        txtSuccessRewardDay = (TextView) headView.findViewById(R.id.txt_success_reward_day);
        recyclerView.addHeaderView(headView);
    }

    @Override
    protected void initListeners() {
        layoutBack.setOnClickListener(this);
        txtHelpRule.setOnClickListener(this);
        txtStartHelp.setOnClickListener(this);
        recyclerView.setLoadingListener(new XRecyclerViewGif.LoadingListener() {
            @Override
            public void onRefresh() {
                // Waits one second, then reloads both the current campaign and the first page; new
                // Handler() binds to the looper of the thread that registers the listener.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadCurrentHelp(false);
                        loadRecords(true, false);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                // Requests the next page; loadRecords increments pageNum itself.
                loadRecords(false, true);
            }
        });
    }

    @Override
    protected void loadData() {
        // The four requests run with no ordering between their callbacks; loadHelpRule(false) only
        // toggles the rule link and never opens it.
        loadHelpRule(false);
        loadVipBaseSetting();
        loadCurrentHelp(false);
        loadRecords(false, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lLayout_back:
                finish();
                break;
            case R.id.txt_help_rule:
                loadHelpRule(true);
                break;
            case R.id.txt_start_help:
                // The label doubles as state. loadCurrentHelp sets the start text when no campaign
                // runs and the invite text otherwise, so a tap either applies for a new campaign
                // or reloads the running one and shares it.
                if ("发起助力".equals(txtStartHelp.getText().toString())) {
                    applyHelp();
                } else {
                    loadCurrentHelp(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * VIP助力描述，助力人数与奖励天数
     */
    private void loadVipBaseSetting() {
        Map<String, String> params = new HashMap<>();
        params.put("key", "polystone.vip.base.setting");
        HttpUtils.get(this, "vip模块描述", "https://app.shop.example/merchant/app/public/config/get", params,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String result = response.body();
                        LogUtils.debug("vip模块描述返回结果：" + result);
                        ResultInfo resultInfo = HttpUtils.parseResult(VipHelpActivity.this, result, false);
                        if (!resultInfo.isOK()) {
                            return;
                        }
                        JSONObject data = JsonUtils.toJsonObject(resultInfo.getData());
                        if (data == null) {
                            return;
                        }
                        // friend is read as text and parsed again, which works whether the server
                        // nests an object or its JSON string.
                        JSONObject friend = JsonUtils.toJsonObject(data.optString("friend", ""));
                        if (friend != null) {
                            String friendNum = friend.optString("friendNum", "");
                            String rewardDays = friend.optString("rewardDays", "");
                            // The description changes only when both values are present; otherwise
                            // the layout's text stays.
                            if (!StringUtils.isEmpty(friendNum) && !StringUtils.isEmpty(rewardDays)) {
                                txtHelpDesc.setText("助力人数达到" + friendNum + " 获得" + rewardDays + "天VIP时长");
                            }
                            //isOpen 为 0 时按钮可用，否则不可用
                            int isOpen = friend.optInt("isOpen", 1);
                            if (isOpen == 0) {
                                txtStartHelp.setEnabled(true);
                            } else {
                                txtStartHelp.setEnabled(false);
                            }
                        }
                    }
                });
    }

    /**
     * 加载H5配置
     *
     * @param openRule 是否打开助力规则页面
     */
    private void loadHelpRule(final boolean openRule) {
        Map<String, String> params = new HashMap<>();
        params.put("key", "app.H5.setting");
        HttpUtils.get(this, "H5配置-助力规则", "https://app.shop.example/merchant/app/public/config/get", params,
                new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        // The progress dialog appears only when the user taps the rule link;
                        // onSuccess and onError dismiss it in either case.
                        if (openRule) {
                            showProgressDialog();
                        }
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissProgressDialog();
                        String result = response.body();
                        LogUtils.debug("H5配置-助力规则返回结果：" + result);
                        ResultInfo resultInfo = HttpUtils.parseResult(VipHelpActivity.this, result, false);
                        if (!resultInfo.isOK()) {
                            return;
                        }
                        List<ConfigInfo> configs = JsonUtils.toList(resultInfo.getData(), ConfigInfo[].class);
                        if (StringUtils.isEmpty(configs)) {
                            return;
                        }
                        String content = "";
                        // Takes the content of the first entry named friendRule; if none matches,
                        // content stays empty.
                        for (ConfigInfo info : configs) {
                            if ("friendRule".equals(info.getEnglishName())) {
                                content = info.getContent();
                                break;
                            }
                        }
                        // The rule link is visible exactly when a rule URL exists, so a later tap
                        // on it can open the page.
                        if (StringUtils.isEmpty(content)) {
                            txtHelpRule.setVisibility(View.GONE);
                        } else {
                            txtHelpRule.setVisibility(View.VISIBLE);
                            if (openRule) {
                                Bundle bundle = new Bundle();
                                // Reuses the link's own label as the web page title, and passes
                                // the URL through UserSession.buildUrlWithToken before opening it.
                                bundle.putString("title", txtHelpRule.getText().toString());
                                bundle.putString("url", UserSession.buildUrlWithToken(VipHelpActivity.this, content));
                                PhoneUtils2.startWebActivity(VipHelpActivity.this, bundle);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * 加载助力记录列表
     */
    private void loadRecords(boolean isRefresh, final boolean isLoadMore) {
        // Without a network, both list indicators are stopped at once so they do not keep
        // spinning, and pageNum is left unchanged.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "无网络连接");
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
            return;
        }
        // Example: two load-more calls made from page 1 request pages 2 and 3. A first load or
        // refresh resets to page 1 and re-enables load-more after an earlier setNoMore(true).
        if (isLoadMore) {
            pageNum++;
        } else {
            pageNum = 1;
            recyclerView.setNoMore(false);
        }
        Map<String, String> params = new HashMap<>();
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(50));
        HttpUtils.get(this, "记录列表", "https://app.shop.example/merchant/h5/vip/assist/list", params,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Both indicators are stopped on every response, whichever action
                        // triggered it.
                        recyclerView.refreshComplete();
                        recyclerView.loadMoreComplete();
                        String result = response.body();
                        LogUtils.debug("记录列表返回结果：" + result);
                        ResultInfo resultInfo = HttpUtils.parseResult(VipHelpActivity.this, result, false);
                        if (!resultInfo.isOK()) {
                            // Rolls back the increment so the next load-more asks for the same
                            // page again; for example, a failed request for page 3 leaves pageNum
                            // at 2.
                            if (isLoadMore) {
                                pageNum--;
                            }
                            return;
                        }
                        JSONObject data = JsonUtils.toJsonObject(resultInfo.getData());
                        if (data == null) {
                            return;
                        }
                        List<VipHelpRecord> datas = JsonUtils.toList(data.optString("list"), VipHelpRecord[].class);
                        // A first load or refresh replaces the list and builds a fresh adapter
                        // rather than clearing the old one.
                        if (!isLoadMore) {
                            if (!StringUtils.isEmpty(datas)) {
                                records = datas;
                                recordAdapter = new VipHelpRecordAdapter(VipHelpActivity.this, records);
                                recordAdapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
                                    @Override
                                    public void onItemClick(View v, int position) {
                                        // Maps the clicked position back to an index in records by
                                        // subtracting 2; for example, position 2 opens
                                        // records.get(0).
                                        VipHelpRecord record = records.get(position - 2);
                                        Intent intent = new Intent(VipHelpActivity.this, VipHelpDetailActivity.class);
                                        // Passed under the key record, which VipHelpDetailActivity
                                        // reads back in initData.
                                        intent.putExtra("record", record);
                                        startActivity(intent);
                                    }
                                });
                                recyclerView.setAdapter(recordAdapter);
                                recyclerView.setVisibility(View.VISIBLE);
                                layoutNoData.setVisibility(View.GONE);
                                // Totals are fetched only after a non-empty first page, so the
                                // header figures refresh with each reload.
                                loadRecordTotal();
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                layoutNoData.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // An empty next page marks the end: setNoMore(true) stops further
                            // load-more until the next reload resets it.
                            if (!StringUtils.isEmpty(datas)) {
                                records.addAll(datas);
                                recordAdapter.notifyDataSetChanged();
                            } else {
                                recyclerView.setNoMore(true);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        recyclerView.refreshComplete();
                        recyclerView.loadMoreComplete();
                        // Network or HTTP failure gets the same rollback as a failed result.
                        if (isLoadMore) {
                            pageNum--;
                        }
                    }
                });
    }

    /**
     * 加载记录汇总
     */
    private void loadRecordTotal() {
        // Sends no parameters and fills the header's success-count and reward-day totals.
        HttpUtils.get(this, "记录汇总", "https://app.shop.example/merchant/h5/vip/assist/total", null,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String result = response.body();
                        LogUtils.debug("记录汇总返回结果：" + result);
                        ResultInfo resultInfo = HttpUtils.parseResult(VipHelpActivity.this, result, false);
                        if (!resultInfo.isOK()) {
                            return;
                        }
                        JSONObject data = JsonUtils.toJsonObject(resultInfo.getData());
                        // Missing data clears both header texts rather than leaving figures from
                        // an earlier load.
                        if (data == null) {
                            txtSuccessNum.setText("");
                            txtSuccessRewardDay.setText("");
                            return;
                        }
                        // Each total is shown only if present; for example, totalCount 4 and
                        // totalDay 12 give 成功4次 and 奖励12天.
                        String totalCount = data.optString("totalCount", "");
                        if (!StringUtils.isEmpty(totalCount)) {
                            txtSuccessNum.setText("成功" + totalCount + "次");
                        } else {
                            txtSuccessNum.setText("");
                        }
                        String totalDay = data.optString("totalDay", "");
                        if (!StringUtils.isEmpty(totalDay)) {
                            txtSuccessRewardDay.setText("奖励" + totalDay + "天");
                        } else {
                            txtSuccessRewardDay.setText("");
                        }

                    }
                });

    }

    /**
     * 分享助力链接
     *
     * @param assistId 分享助力id
     */
    private void shareInviteLink(final String assistId) {
        // Fetches the base share URL from the config, then appends the user's spreader code and
        // the campaign id as query parameters.
        Map<String, String> params = new HashMap<>();
        params.put("key", "merchant.share.url");
        HttpUtils.get(this, "分享二维码地址", "https://app.shop.example/merchant/app/public/config/get", params,
                new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        // This dialog, and any dialog left open by loadCurrentHelp, is closed in
                        // onSuccess or onError.
                        showProgressDialog();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissProgressDialog();
                        String result = response.body();
                        LogUtils.debug("分享二维码地址返回结果：" + result);
                        ResultInfo resultInfo = HttpUtils.parseResult(VipHelpActivity.this, result, false);
                        if (!resultInfo.isOK()) {
                            return;
                        }
                        // The data field is the link itself, used as plain text rather than parsed
                        // as JSON.
                        String link = resultInfo.getData();
                        if (StringUtils.isEmpty(link)) {
                            return;
                        }
                        // Appends with '?', so the configured URL must carry no query string of
                        // its own.
                        link += "?model=3&spreaderCode=" + UserSession.getUser(VipHelpActivity.this).getSpreaderCode()
                                + "&assistId=" + assistId;
                        // The share description starts with the user's nickname.
                        String description = UserSession.getNickName(VipHelpActivity.this);
                        description += "正在发起好友助力获取VIP时长，快去帮忙>>";
                        shareContent(link, "拜托帮我点一下好吗？好友助力快要结束了。", description);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * 加载当前vip助力
     *
     * @param shareInvite 是否分享助力链接
     */
    private void loadCurrentHelp(final boolean shareInvite) {
        HttpUtils.get(this, "当前vip助力", "https://app.shop.example/merchant/h5/vip/assist/going", null,
                new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        // The dialog is shown only when this load will go on to share; otherwise
                        // the reload runs silently.
                        if (shareInvite) {
                            showProgressDialog();
                        }
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        String result = response.body();
                        LogUtils.debug("当前vip助力返回结果：" + result);
                        ResultInfo resultInfo = HttpUtils.parseResult(VipHelpActivity.this, result, false);
                        // On a failed result the dialog is closed and the labels keep their
                        // previous values.
                        if (!resultInfo.isOK()) {
                            dismissProgressDialog();
                            return;
                        }
                        VipHelpCurrent current = JsonUtils.fromJson(resultInfo.getData(), VipHelpCurrent.class);
                        // A positive lastTime marks a running campaign; a null result, or a
                        // lastTime of zero or less, counts as no campaign.
                        if (current != null && current.getLastTime() > 0) {
                            txtStartHelp.setText("让好友助力");
                            txtHasNum.setText(current.getNum() + "人");
                            txtTargetNum.setText(current.getTarget() + "人");
                            // lastTime is multiplied by 1000 in long arithmetic to give
                            // CountDownTimer milliseconds; for example, 5400 becomes 5,400,000 ms.
                            startCountdown(current.getLastTime() * 1000L);
                            // When sharing, the progress dialog stays up, and shareInviteLink
                            // closes it after fetching the share URL.
                            if (shareInvite) {
                                shareInviteLink(current.getId());
                            } else {
                                dismissProgressDialog();
                            }
                        } else {
                            dismissProgressDialog();
                            // Stops any running timer so that it cannot overwrite the not-started
                            // text.
                            cancelCountdown();
                            txtStartHelp.setText("发起助力");
                            txtHasNum.setText("未发起");
                            txtTargetNum.setText("未发起");
                            txtRemainTime.setText("未发起");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * 发起助力
     */
    private void applyHelp() {
        // Posts with no parameters. Any non-empty data in a successful result counts as a created
        // campaign and leads straight to reloading it with sharing, so the dialog stays open
        // across the whole chain.
        HttpUtils.post(this, "发起助力", "https://app.shop.example/merchant/app/vip/assist/apply", null,
                new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        showProgressDialog();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        String result = response.body();
                        LogUtils.debug("发起助力返回结果：" + result);
                        ResultInfo resultInfo = HttpUtils.parseResult(VipHelpActivity.this, result, false);
                        if (!resultInfo.isOK()) {
                            dismissProgressDialog();
                            // Passes the server's error message and a retry-later fallback text to
                            // HttpUtils.showErrorMsg.
                            HttpUtils.showErrorMsg(VipHelpActivity.this, resultInfo.getErrorMsg(), "请稍后重试");
                            return;
                        }
                        if (!StringUtils.isEmpty(resultInfo.getData())) {
                            loadCurrentHelp(true);
                        } else {
                            dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * 开始助力时间倒计时
     *
     * @param millisInFuture 倒计时时长
     */
    private void startCountdown(long millisInFuture) {
        // Cancels first, so repeated reloads never leave two timers writing to txtRemainTime.
        cancelCountdown();
        if (millisInFuture > 0) {
            // Ticks once per second; each tick shows the hours and minutes that
            // DateUtils.getTimeDiff derives from the remaining milliseconds.
            countdownTimer = new VipHelpActivity.HelpCountdownTimer(millisInFuture, 1000);
            countdownTimer.start();
        } else {
            // A non-positive duration shows zero directly and starts no timer.
            txtRemainTime.setText("0时0分");
        }
    }

    /**
     * 停止助力时间倒计时
     */
    private void cancelCountdown() {
        // Does nothing when no timer was ever created; otherwise the field keeps the cancelled
        // instance.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * 助力时间倒计时定时器
     */
    private class HelpCountdownTimer extends CountDownTimer {

        /**
         * An inner, non-static class, so ticks can write to the activity's views and onFinish can
         * call loadData.
         */
        private HelpCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            TimeDiff diff = DateUtils.getTimeDiff(millisUntilFinished);
            txtRemainTime.setText(diff.getHour() + "时" + diff.getMin() + "分");
        }

        @Override
        public void onFinish() {
            txtRemainTime.setText("0时0分");
            // When time runs out the whole screen reloads, config included, so the campaign's new
            // state replaces the countdown.
            loadData();
        }

    }

    /**
     * Created on the first share, reused afterwards, and unregistered in onDestroy.
     */
    private WxShareHelper shareHelper;

    /**
     * 分享
     *
     * @param webPageUrl  分享链接地址
     * @param title       分享标题
     * @param description 分享描述
     */
    private void shareContent(final String webPageUrl, final String title, final String description) {
        if (shareHelper == null) {
            shareHelper = new WxShareHelper(this);
        }
        // The callback is replaced on every call, so only the latest share's outcome is toasted.
        shareHelper.setCallback(new WxShareHelper.ShareCallback() {
            @Override
            public void onShareSuccess(int scene) {
                ToastUtils.show(VipHelpActivity.this, "分享成功");
            }

            @Override
            public void onShareCancel(int scene) {
                ToastUtils.show(VipHelpActivity.this, "取消分享");
            }

            @Override
            public void onShareFailed(int scene) {
                ToastUtils.show(VipHelpActivity.this, "分享失败");
            }
        });
        ShareBoardDialog.showShareBoard(this, new ShareBoardDialog.OnBoardItemSelectedListener() {
            @Override
            public void onItemSelected(int scene) {
                // The logo thumbnail is decoded each time a share target is chosen, not when the
                // board opens.
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
                shareHelper.shareWebpage(webPageUrl, title, description, thumb, scene);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so its onFinish cannot reload a destroyed activity, then releases the
        // share helper.
        cancelCountdown();
        if (shareHelper != null) {
            shareHelper.unregister();
        }
    }
}
