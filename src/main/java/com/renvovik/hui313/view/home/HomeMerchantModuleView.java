/*
 * Builds the merchant block of the home screen: the three-argument constructor inflates the layout
 * and wires clicks, and refresh() loads the data. When a user is logged in, refresh creates the
 * two list adapters once and then sends independent requests for the terminal list, the H5 link
 * settings, a tip text and an icon; when logged out it only hides the apply block. The terminal
 * response is split in two. Claimable entries (state -1) go to a two-column grid that can be
 * collapsed to two items, and all other entries go to a paged list adapter. Item clicks in either
 * list, apart from the account entry and the page arrows, pass through openTerminalAction, which
 * runs a permission check, then a claim check, then a bank card check, and finally opens the
 * matching screen.
 */
package com.renvovik.hui313.view.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.BankCard;
import com.renvovik.hui313.entity.ConfigInfo;
import com.renvovik.hui313.entity.MerchantTerminalApplyInfo;
import com.renvovik.hui313.entity.MerchantTerminalApplyInfoItem;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.PhoneUtils2;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.view.adapter.MerchantNotApplyTerminalAdapter;
import com.renvovik.hui313.view.adapter.MerchantTerminalApplyAdapter;
import com.renvovik.hui313.view.home.merchant.MerchantTerminalApplyActivity;
import com.renvovik.hui313.view.home.merchant.MerchantTerminalApplyDescActivity;
import com.renvovik.hui313.view.home.merchant.MerchantTerminalDetailActivity;
import com.renvovik.hui313.view.home.merchant.TerminalTradeDetailListActivity;
import com.renvovik.hui313.widget.callback.StatusListener;
import com.renvovik.hui313.widget.dialog.AlertDialogBuilder;
import com.renvovik.hui313.widget.recyclerview.BaseViewHolder;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 首页商户端模块[View]
 * <p>
 * 未登录时隐藏终端申领模块（不请求相关接口）
 */
public class HomeMerchantModuleView extends LinearLayout implements View.OnClickListener {

    /**
     * Used for inflating, for requests and for starting activities; checkBankCardsThenApply casts
     * it to Activity, so it must be one.
     */
    private Context context;
    /**
     * Shared loading dialog supplied by the caller; click-driven requests show it in onStart and
     * close it in their success, error or stop callbacks.
     */
    private Dialog loadingDialog;

    /**
     * Outer container of the claimable-terminal block; hidden when logged out or when no entry has
     * state -1.
     */
    private LinearLayout terminalApplyLayout;
    /**
     * Underlined link that stays hidden until an "applyRoutine" config entry with content is
     * found.
     */
    private TextView applyProcessText;

    private LinearLayout applyStatusMoreLayout;
    /**
     * True when the grid shows every claimable entry, false when it shows only the first two; it
     * survives refreshes, so a reload keeps the user's last choice unless hideMoreButton resets
     * it.
     */
    private boolean expanded = false;
    private ImageView applyStatusMoreIcon;
    private TextView applyStatusMoreText;

    private ImageView applyIcon;

    private TextView applyTipText;

    private RecyclerView terminalApplyList;
    /**
     * Backing list given to applyAdapter; it is changed in place and followed by
     * notifyDataSetChanged, so it must never be swapped for a new list instance.
     */
    private List<MerchantTerminalApplyInfo> visibleApplyInfos;
    /**
     * Full set of claimable entries from the last non-empty load, used to refill visibleApplyInfos
     * when expanding.
     */
    private List<MerchantTerminalApplyInfo> allApplyInfos;
    private MerchantNotApplyTerminalAdapter applyAdapter;

    private RecyclerView terminalInfoList;
    private MerchantTerminalApplyAdapter terminalInfoAdapter;
    /**
     * List handed to terminalInfoAdapter at creation; the apply, info and trade click handlers
     * index into it with the adapter's positions.
     */
    private List<MerchantTerminalApplyInfo> pageApplyInfos;

    /**
     * Inflates nothing and wires nothing, so every view field stays null; only the three-argument
     * constructor yields a view that refresh can use.
     */
    public HomeMerchantModuleView(Context context) {
        super(context);
    }

    /**
     * initView must run before bindListeners, because the listeners are set on views found during
     * inflation.
     */
    public HomeMerchantModuleView(Context context, ViewGroup parent, Dialog loadingDialog) {
        super(context);
        initView(context, parent, loadingDialog);
        bindListeners();
    }

    private void initView(Context context, ViewGroup parent, Dialog loadingDialog) {
        this.context = context;
        this.loadingDialog = loadingDialog;
        // Inflates against parent with attachToRoot false so the parent's layout params apply,
        // then adds the result as the only child of this LinearLayout.
        View view = LayoutInflater.from(this.context).inflate(R.layout.view_home_merchant_module, parent, false);
        this.addView(view);

        applyProcessText = view.findViewById(R.id.txt_apply_process);
        // setFlags replaces the paint's whole flag set, so only underline and anti-aliasing remain
        // on.
        applyProcessText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);// 下划线、抗锯齿
        applyProcessText.setVisibility(GONE);

        terminalApplyLayout = view.findViewById(R.id.lLayout_termianl_apply);

        applyStatusMoreLayout = view.findViewById(R.id.lLayout_apply_status_more);
        applyStatusMoreLayout.setVisibility(GONE);

        applyStatusMoreIcon = view.findViewById(R.id.img_apply_status_more);
        applyStatusMoreText = view.findViewById(R.id.txt_apply_status_more);

        applyIcon = view.findViewById(R.id.img_apply_ic);

        applyTipText = view.findViewById(R.id.txt_apply_tip);

        terminalApplyList = view.findViewById(R.id.recyclerview_terminal_apply);
        // Two columns, so collapsing to two entries leaves exactly one row.
        GridLayoutManager gridManager = new GridLayoutManager(this.context, 2);
        terminalApplyList.setLayoutManager(gridManager);
        // With nested scrolling off, the list grows to full height and scrolling is left to an
        // enclosing container.
        terminalApplyList.setNestedScrollingEnabled(false);// 禁止滚动
        terminalApplyList.setFocusableInTouchMode(false);

        terminalInfoList = view.findViewById(R.id.recyclerview_terminal_info);
        LinearLayoutManager verticalManager = new LinearLayoutManager(this.context);
        terminalInfoList.setLayoutManager(verticalManager);
        terminalInfoList.setNestedScrollingEnabled(false);// 禁止滚动
        terminalInfoList.setFocusableInTouchMode(false);
    }

    private void bindListeners() {
        applyProcessText.setOnClickListener(this);
        applyStatusMoreLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two views registered in bindListeners reach this method.
        int vId = v.getId();
        switch (vId) {
            case R.id.lLayout_apply_status_more:
                // Collapse path: trims the grid back to its first two entries; the more button
                // that triggers it is made visible only when more than two claimable entries were
                // loaded.
                if (expanded) {
                    collapseApplyList();

                    applyStatusMoreIcon.setBackgroundResource(R.drawable.hm_as_down);
                    applyStatusMoreText.setText("点击查看更多");
                } else {
                    // Expanding copies every claimable entry back from allApplyInfos, undoing the
                    // earlier trim.
                    visibleApplyInfos.clear();
                    visibleApplyInfos.addAll(allApplyInfos);

                    applyStatusMoreIcon.setBackgroundResource(R.drawable.hm_as_up);
                    applyStatusMoreText.setText("点击收起");
                }
                applyAdapter.notifyDataSetChanged();

                // The flag flips only after the list and labels are updated, so both branches act
                // on the state from before the click.
                expanded = !expanded;
                break;
            case R.id.txt_apply_process:
                // Proceeds only when requireLogin returns true; the config is then fetched with
                // checkStatus true, so the dialog shows and a configured page opens.
                if (UserSession.requireLogin(this.context)) {
                    fetchH5Config(true, "applyRoutine");
                }
                break;
        }
    }

    /**
     * 刷新
     */
    public void refresh() {
        // Logged-out users trigger no requests; the apply block is hidden instead.
        if (UserSession.isLoggedIn(this.context)) {
            // Both adapters are created before any request is sent, because getTerminalInfoList's
            // callback writes to their lists and calls notifyDataSetChanged and refreshData on
            // them.
            initApplyAdapter();

            initInfoAdapter();

            getTerminalInfoList();

            // Silent fetch (checkStatus false): it only decides whether the process link is
            // visible and opens nothing.
            fetchH5Config(false, "applyRoutine");

            // These requests run independently with no set order of completion, and each callback
            // updates a different view.
            getConfigDocSetting();
            getConfigImgSetting();
        } else {
            terminalApplyLayout.setVisibility(GONE);
        }
    }

    /**
     * 初始化可申领终端Adapter（终端状态-1为可申领）
     */
    private void initApplyAdapter() {
        // Created once; later refreshes reuse the same lists and adapter, which keeps the single
        // backing list the adapter depends on.
        if (null == applyAdapter) {
            visibleApplyInfos = new ArrayList<>();
            allApplyInfos = new ArrayList<>();

            applyAdapter = new MerchantNotApplyTerminalAdapter(this.context, visibleApplyInfos);
            terminalApplyList.setAdapter(applyAdapter);
            applyAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // position indexes the possibly trimmed visible list, which matches the
                    // adapter's data because both share one list instance.
                    openTerminalAction("zhongduanshenling", visibleApplyInfos.get(position), null);
                }
            });
        }
    }

    /**
     * 初始化终端申领信息Adapter，展示非可申领状态的终端信息
     */
    private void initInfoAdapter() {
        // Guarded like initApplyAdapter so the listeners are registered only once across
        // refreshes.
        if (null == terminalInfoAdapter) {
            pageApplyInfos = new ArrayList<>();

            terminalInfoAdapter = new MerchantTerminalApplyAdapter(this.context, pageApplyInfos);
            terminalInfoList.setAdapter(terminalInfoAdapter);
            terminalInfoAdapter.setOnLeftArrowClickListener(new MerchantTerminalApplyAdapter.OnLeftArrowClickListener() {
                @Override
                public void onLeftArrowClick(BaseViewHolder holder, int pageSize) {
                    LogUtils.debug("点击左箭头，pageSize:" + pageSize);
                    // Each row holds its own ViewPager; the arrows move it by one page while
                    // staying between 0 and pageSize - 1.
                    ViewPager viewPager = (ViewPager) holder.getView(R.id.viewpager);
                    if (null != viewPager) {
                        int currentPosition = viewPager.getCurrentItem();
                        LogUtils.debug("currentPosition:" + currentPosition);
                        // The left arrow does nothing on page 0.
                        if (currentPosition > 0) {
                            viewPager.setCurrentItem(--currentPosition);
                        }
                    }
                }
            });
            terminalInfoAdapter.setOnRigthArrowClickListener(new MerchantTerminalApplyAdapter.OnRightArrowClickListener() {
                @Override
                public void onRightArrowClick(BaseViewHolder holder, int pageSize) {
                    LogUtils.debug("点击右箭头，pageSize:" + pageSize);
                    ViewPager viewPager = (ViewPager) holder.getView(R.id.viewpager);
                    if (null != viewPager) {
                        int currentPosition = viewPager.getCurrentItem();
                        LogUtils.debug("currentPosition:" + currentPosition);
                        // The right arrow stops at the last page: with pageSize 3 and current item
                        // 2, the test 2 < 2 fails and the pager stays put.
                        if (currentPosition < pageSize - 1) {
                            viewPager.setCurrentItem(++currentPosition);
                        }
                    }
                }
            });
            terminalInfoAdapter.setOnApplyClickListener(new MerchantTerminalApplyAdapter.OnApplyClickListener() {
                @Override
                public void onApplyClick(int parentPosition) {
                    LogUtils.debug("点击立即申请position：" + parentPosition);
                    // parentPosition selects the group entry, which is passed as the claim target
                    // with no item.
                    openTerminalAction("zhongduanshenling", pageApplyInfos.get(parentPosition), null);
                }
            });
            terminalInfoAdapter.setOnAccountClickListener(new MerchantTerminalApplyAdapter.OnAccountClickListener() {
                @Override
                public void onAccountClick(int parentPosition) {
                    LogUtils.debug("点击开户入口position：" + parentPosition);
                    // Fetches the "kaiHu" config with checkStatus true; the page opens only if
                    // that entry has content.
                    fetchH5Config(true, "kaiHu");
                }
            });
            terminalInfoAdapter.setOnInfoClickListener(new MerchantTerminalApplyAdapter.OnInfoClickListener() {
                @Override
                public void onInfoClick(int parentPosition, int childPosition) {
                    LogUtils.debug("点击终端信息(parentPosition:" + parentPosition + "/childPosition:" + childPosition + ")");
                    // Info and trade clicks pass only the child item, picked by parentPosition and
                    // then childPosition; openTerminalAction reads its id, state and business
                    // fields.
                    openTerminalAction("chakanxiangqing", null, pageApplyInfos.get(parentPosition).getList().get(childPosition));
                }
            });
            terminalInfoAdapter.setOnTradeClickListener(new MerchantTerminalApplyAdapter.OnTradeClickListener() {
                @Override
                public void onTradeClick(int parentPosition, int childPosition) {
                    LogUtils.debug("点击交易信息(parentPosition:" + parentPosition + "/childPosition:" + childPosition + ")");
                    openTerminalAction("chakanjiaoyi", null, pageApplyInfos.get(parentPosition).getList().get(childPosition));
                }
            });
        }
    }

    /**
     * 检查银行卡列表后申请终端（未绑卡时提示绑卡）
     *
     * @param bussineId   业务ID
     * @param bizName     业务名称
     * @param bussineDesc 业务描述，为空时直接进入申请页
     */
    private void checkBankCardsThenApply(final String bussineId, final String bizName, final String bussineDesc) {
        // Only the first page of up to ten cards is requested, and an empty first page is treated
        // as having no bound card.
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("pageNum", "1");
        queryParams.put("pageSize", "10");
        HttpUtils.get(this.context, "银行卡列表", "https://service.example/merchant/app/personal/card/list", queryParams, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // The dialog is shown at start and dismissed in both onSuccess and onError.
                loadingDialog.show();
            }

            @Override
            public void onSuccess(Response<String> response) {
                loadingDialog.dismiss();

                String content = response.body();
                LogUtils.debug("银行卡列表返回结果：" + content);
                ResultInfo resultInfo = HttpUtils.parseResult(context, content, false);
                // A non-OK result or a missing data object ends the flow here without further
                // action; any message is left to HttpUtils.parseResult.
                if (!resultInfo.isOK()) {
                    return;
                }

                JSONObject dataObject = JsonUtils.toJsonObject(resultInfo.getData());
                if (null == dataObject)
                    return;

                // The cards are read from the "list" field of the data object.
                List<BankCard> bankCards = JsonUtils.toList(dataObject.optString("list"), BankCard[].class);
                if (StringUtils.isEmpty(bankCards)) {
                    // Requires context to be an Activity, because the cast throws otherwise.
                    UserSession.showBindCardTip((Activity) context, loadingDialog);
                } else {// 已绑定银行卡
                    // An empty description sends the user straight to the apply screen with the id
                    // and name; otherwise the description screen opens, with the description added
                    // as an extra.
                    if (StringUtils.isEmpty(bussineDesc)) {// 直接申请
                        Intent applyIntent = new Intent(context, MerchantTerminalApplyActivity.class);
                        applyIntent.putExtra("bussineId", bussineId);
                        applyIntent.putExtra("bizName", bizName);
                        context.startActivity(applyIntent);
                    } else {// 描述申请
                        Intent applyDescIntent = new Intent(context, MerchantTerminalApplyDescActivity.class);
                        applyDescIntent.putExtra("bussineId", bussineId);
                        applyDescIntent.putExtra("bizName", bizName);
                        applyDescIntent.putExtra("bussineDesc", bussineDesc);
                        context.startActivity(applyDescIntent);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 获取H5配置，控制申领流程入口的显示，或打开对应的H5页面
     *
     * @param checkStatus 是否显示加载框并打开H5页面
     * @param action      取值【applyRoutine|申领流程，kaiHu|开户入口】
     */
    private void fetchH5Config(boolean checkStatus, final String action) {
        // Fetches the whole "app.H5.setting" group on every call and picks the wanted entry by its
        // English name on the client.
        Map<String, String> payParams = new HashMap<>();
        payParams.put("key", "app.H5.setting");
        HttpUtils.get(this.context, "获取H5配置-首页商户端", "https://service.example/merchant/app/public/config/get", payParams, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // The dialog is shown only for click-driven calls, while success and error call
                // hide in both modes.
                if (checkStatus) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                loadingDialog.hide();

                String content = response.body();
                LogUtils.debug("获取H5配置-首页商户端返回结果：" + content);
                ResultInfo resultInfo = HttpUtils.parseResult(context, content, false);
                if (!resultInfo.isOK()) {
                    return;
                }

                List<ConfigInfo> configInfos = JsonUtils.toList(resultInfo.getData(), ConfigInfo[].class);
                if (StringUtils.isEmpty(configInfos)) {
                    return;
                }

                // The first config whose English name equals action wins; with no match
                // actionContent stays empty, which the branches below treat as not configured.
                String actionContent = "";
                for (ConfigInfo info : configInfos) {
                    if (action.equals(info.getEnglishName())) {
                        actionContent = info.getContent();
                        break;
                    }
                }
                switch (action) {
                    // For the process link, visibility follows the config on every call, silent or
                    // not, while the web page opens only when checkStatus is true.
                    case "applyRoutine":
                        if (StringUtils.isEmpty(actionContent)) {
                            applyProcessText.setVisibility(View.GONE);
                        } else {
                            applyProcessText.setVisibility(View.VISIBLE);
                            if (checkStatus) {
                                Bundle args = new Bundle();
                                // The title is the link's own displayed text, and the URL is the
                                // configured content passed through buildUrlWithToken.
                                args.putString("title", applyProcessText.getText().toString());
                                args.putString("url", UserSession.buildUrlWithToken(context, actionContent));
                                PhoneUtils2.startWebActivity(context, args);
                            }
                        }
                        break;
                    case "kaiHu":
                        // The account entry has no link to show or hide, so a silent call with
                        // this action changes nothing.
                        if (!StringUtils.isEmpty(actionContent) && checkStatus) {
                            Bundle args = new Bundle();
                            args.putString("title", "开户入口");
                            args.putString("url", UserSession.buildUrlWithToken(context, actionContent));
                            PhoneUtils2.startWebActivity(context, args);
                        }
                        break;
                }
            }

            @Override
            public void onError(Response<String> response) {
                loadingDialog.hide();
            }
        });
    }

    /**
     * 获取商户文案配置
     */
    private void getConfigDocSetting() {
        // Sent without a dialog or an error handler, so on failure the tip keeps the text from the
        // layout.
        Map<String, String> payParams = new HashMap<>();
        payParams.put("key", "app.document.setting");
        HttpUtils.get(this.context, "文案配置-首页商户端文案", "https://service.example/merchant/app/public/config/get", payParams, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String content = response.body();
                LogUtils.debug("文案配置-首页商户端文案返回结果：" + content);
                ResultInfo resultInfo = HttpUtils.parseResult(context, content, false);
                if (!resultInfo.isOK()) {
                    return;
                }

                List<ConfigInfo> configInfos = JsonUtils.toList(resultInfo.getData(), ConfigInfo[].class);
                if (StringUtils.isEmpty(configInfos)) {
                    return;
                }

                for (ConfigInfo info : configInfos) {
                    String value = info.getContent();
                    // Only the "ziyongshenlingWorld" entry is used; any other entry in the group
                    // is ignored.
                    switch (info.getEnglishName()) {
                        case "ziyongshenlingWorld":
                            applyTipText.setText(value);
                            break;
                    }
                }
            }
        });
    }

    /**
     * 获取商户图片配置
     */
    private void getConfigImgSetting() {
        // Follows the same pattern as getConfigDocSetting, but for the image group.
        Map<String, String> payParams = new HashMap<>();
        payParams.put("key", "app.img.setting");
        HttpUtils.get(this.context, "图片配置-首页商户端图片", "https://service.example/merchant/app/public/config/get", payParams, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String content = response.body();
                LogUtils.debug("图片配置-首页商户端图片返回结果：" + content);
                ResultInfo resultInfo = HttpUtils.parseResult(context, content, false);
                if (!resultInfo.isOK()) {
                    return;
                }

                List<ConfigInfo> configInfos = JsonUtils.toList(resultInfo.getData(), ConfigInfo[].class);
                if (StringUtils.isEmpty(configInfos)) {
                    return;
                }

                for (ConfigInfo info : configInfos) {
                    String value = info.getContent();
                    switch (info.getEnglishName()) {
                        case "personal":
                            // The "personal" entry's content is loaded as an image into applyIcon
                            // through Glide.
                            GlideImageLoader.with(context).load(value).into(applyIcon);
                            break;
                    }
                }
            }
        });
    }

    /**
     * 商户终端信息列表
     */
    private void getTerminalInfoList() {
        // Sent with no query parameters and without the loading dialog.
        HttpUtils.get(this.context, "商户终端信息列表", "https://service.example/merchant/app/terminal/apply/index2", null, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String content = response.body();
                LogUtils.debug("商户终端信息列表返回结果：" + content);
                ResultInfo resultInfo = HttpUtils.parseResult(context, content, false);
                if (!resultInfo.isOK()) {
                    return;
                }

                List<MerchantTerminalApplyInfo> applyInfos = JsonUtils.toList(resultInfo.getData(), MerchantTerminalApplyInfo[].class);
                // An empty or unparsable list returns before anything is cleared, so the previous
                // grid and pager data stay on screen.
                if (StringUtils.isEmpty(applyInfos)) {
                    return;
                }

                // Both claimable lists are rebuilt from scratch, and entries that are not
                // claimable are collected into a fresh list for the paged adapter.
                visibleApplyInfos.clear();
                allApplyInfos.clear();
                List<MerchantTerminalApplyInfo> pagerApplyInfos = new ArrayList<>();
                for (MerchantTerminalApplyInfo info : applyInfos) {
                    // Example: five entries with states -1, -1, -1, 0, 2 put three into both
                    // claimable lists and two into pagerApplyInfos.
                    if (info.getState() == -1) {// 可申领状态
                        visibleApplyInfos.add(info);
                        allApplyInfos.add(info);
                    } else {// 其他状态
                        pagerApplyInfos.add(info);
                    }
                }
                if (!StringUtils.isEmpty(visibleApplyInfos)) {
                    terminalApplyLayout.setVisibility(View.VISIBLE);
                    // Continuing the example, 3 > 2 and 3 != 5, so the more button shows and,
                    // unless expanded is set, the grid is trimmed to two.
                    if (visibleApplyInfos.size() > 2) {
                        // When every returned entry is claimable, say three of three, the button
                        // is hidden, all entries stay in the grid and expanded is reset.
                        if (visibleApplyInfos.size() == applyInfos.size()) {
                            hideMoreButton();
                        } else {
                            applyStatusMoreLayout.setVisibility(View.VISIBLE);
                            // A previous expanded state is kept: the labels show the collapse form
                            // and the rebuilt full list stays in place.
                            if (expanded) {
                                applyStatusMoreIcon.setBackgroundResource(R.drawable.hm_as_up);
                                applyStatusMoreText.setText("点击收起");
                            } else {
                                collapseApplyList();

                                applyStatusMoreIcon.setBackgroundResource(R.drawable.hm_as_down);
                                applyStatusMoreText.setText("点击查看更多");
                            }
                        }
                    } else {
                        // Two or fewer claimable entries always fit, so the button is hidden.
                        hideMoreButton();
                    }
                    applyAdapter.notifyDataSetChanged();
                } else {
                    // With no claimable entry the whole apply block is hidden, though the paged
                    // list below is still refreshed.
                    terminalApplyLayout.setVisibility(GONE);
                }
                // The paged list is refreshed on every path past the empty check, even when
                // pagerApplyInfos is empty.
                terminalInfoAdapter.refreshData(pagerApplyInfos);
            }
        });
    }

    /**
     * 收起可申领终端列表（仅显示前两个）
     */
    private void collapseApplyList() {
        // Precondition: visibleApplyInfos holds at least two entries; both callers reach here only
        // after more than two were loaded.
        MerchantTerminalApplyInfo info0 = visibleApplyInfos.get(0);
        MerchantTerminalApplyInfo info1 = visibleApplyInfos.get(1);
        // Clearing and re-adding keeps the same list instance the adapter holds, but the caller
        // must still notify the adapter.
        visibleApplyInfos.clear();
        visibleApplyInfos.add(info0);
        visibleApplyInfos.add(info1);
    }

    /**
     * 隐藏查看更多按钮并重置为收起状态
     */
    private void hideMoreButton() {
        // Resets to the collapsed labels with expanded false, so a later reveal of the button
        // starts in the collapsed state.
        applyStatusMoreLayout.setVisibility(View.GONE);

        applyStatusMoreIcon.setBackgroundResource(R.drawable.hm_as_down);
        applyStatusMoreText.setText("点击查看更多");

        expanded = false;
    }

    /**
     * 操作终端：先检查操作权限，通过后执行对应跳转
     *
     * @param action        操作类型
     * @param applyInfo     申领信息（申请终端时使用）
     * @param applyInfoItem 终端信息（查看详情、交易时使用）
     */
    private void openTerminalAction(final String action, final MerchantTerminalApplyInfo applyInfo, final MerchantTerminalApplyInfoItem applyInfoItem) {
        // checkForceOperation reports through onStart, onResult and onStop, and the dialog is
        // dismissed in both onResult and onStop.
        UserSession.checkForceOperation(this.context, action, new StatusListener() {
            @Override
            public void onStart() {
                loadingDialog.show();
            }

            @Override
            public void onResult(int code, final int service, String message) {
                loadingDialog.dismiss();
                // Code 1 blocks the action with a non-cancelable dialog showing the message; if
                // service is also 1, pressing the button calls UserSession.finishAllActivities.
                if (code == 1) {
                    new AlertDialogBuilder(context).setMessage(message, true).setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (service == 1) {
                                UserSession.finishAllActivities();
                            }
                        }
                    }).setCancelable(false).show();
                } else {
                    // Any other code lets the action go ahead, and the message is only logged.
                    LogUtils.debug(message);
                    switch (action) {
                        case "zhongduanshenling":// 申请终端
                            // Claims use applyInfo and get a null applyInfoItem, while the other
                            // two actions get the reverse, so each branch reads only its own
                            // argument.
                            checkTerminalApplyAllowed(applyInfo);
                            break;
                        case "chakanxiangqing":// 终端信息
                            // The detail screen opens only when the item has a non-empty id, which
                            // is passed as terminalId together with the business id and name in a
                            // Bundle.
                            if (!StringUtils.isEmpty(applyInfoItem.getId())) {
                                Intent intent = new Intent(context, MerchantTerminalDetailActivity.class);
                                Bundle args = new Bundle();
                                args.putString("terminalId", applyInfoItem.getId());
                                args.putString("bussineId", applyInfoItem.getBussineId());
                                args.putString("bizName", applyInfoItem.getBizName());
                                intent.putExtras(args);
                                context.startActivity(intent);
                            }
                            break;
                        case "chakanjiaoyi":// 交易信息
                            int itemState = applyInfoItem.getState();
                            // The trade list opens only for item state 1 or 2; clicks on items in
                            // other states are ignored.
                            if (itemState == 1 || itemState == 2) {
                                Intent intent = new Intent(context, TerminalTradeDetailListActivity.class);
                                intent.putExtra("bussineId", applyInfoItem.getBussineId());
                                context.startActivity(intent);
                            }
                            break;
                    }
                }
            }

            @Override
            public void onStop() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 检查商户是否可以申请终端，state为0时继续申请，否则提示原因
     *
     * @param applyInfo 申领信息
     */
    private void checkTerminalApplyAllowed(final MerchantTerminalApplyInfo applyInfo) {
        // Reached only after openTerminalAction's permission step has passed for
        // "zhongduanshenling".
        Map<String, String> queryParams = new HashMap<>();

        // Sent as a POST carrying the entry's business id.
        queryParams.put("bussineId", applyInfo.getBussineId());
        HttpUtils.post(this.context, "检查商户是否可以申请终端", "https://service.example/merchant/app/terminal/apply/judge", queryParams, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                loadingDialog.show();
            }

            @Override
            public void onSuccess(Response<String> response) {
                loadingDialog.dismiss();

                String content = response.body();
                LogUtils.debug("检查商户是否可以申请终端返回结果：" + content);
                ResultInfo resultInfo = HttpUtils.parseResult(context, content, false);
                if (!resultInfo.isOK()) {
                    return;
                }

                JSONObject dataObject = JsonUtils.toJsonObject(resultInfo.getData());
                if (null == dataObject) {
                    return;
                }
                // A missing state field defaults to 0, so it counts as allowed and goes on to the
                // bank card check.
                int returnState = dataObject.optInt("state", 0);
                if (returnState == 0) {
                    checkBankCardsThenApply(applyInfo.getBussineId(), applyInfo.getBizName(), applyInfo.getBussineDesc());
                } else {
                    String message = "无法申请";
                    // States 1 to 3 get specific messages, and any other nonzero state keeps the
                    // generic one; the message is shown in a titled dialog whose button only
                    // closes it.
                    switch (returnState) {
                        case 1:
                            message = "只能申请一次";
                            break;
                        case 2:
                            message = "您已达到申领上限\n若有需求请联系总公司";
                            break;
                        case 3:
                            message = "未激活终端数达到上限";
                            break;
                    }
                    new AlertDialogBuilder(context).setTitle("温馨提示").setMessage(message, true).setPositiveButton("确定", null).show();
                }
            }

            @Override
            public void onError(Response<String> response) {
                // An error only closes the dialog; no message is shown here.
                loadingDialog.dismiss();
            }
        });
    }
}
