/*
 * Builds the app's home screen. It binds the views, sends independent network requests for copy,
 * icons, banners, headlines and activity entries, and shows one of two module views chosen from
 * login state and account type. On first creation it runs a chain of steps, each started from the
 * callbacks of the one before: privacy consent, version check, popup advert, novice-guide flag,
 * then a notification-permission prompt. onResume re-evaluates the role and reloads the badge
 * counts and the top notice, while onPause and onResume stop and start banner auto-scroll.
 * isPromoterMode is state shared by the activity-banner builder and module switching, and a tap on
 * the draggable floating toggle flips it.
 */
package com.renvovik.hui313.view.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.Advert;
import com.renvovik.hui313.entity.ApkUpdate;
import com.renvovik.hui313.entity.ConfigInfo;
import com.renvovik.hui313.entity.GelunbuAndRushMi;
import com.renvovik.hui313.entity.Headline;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.Rushvert;
import com.renvovik.hui313.entity.UserExt;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.BitmapUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.PhoneUtils2;
import com.renvovik.hui313.utils.SpUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.view.UpdateActivity;
import com.renvovik.hui313.view.adapter.BannerPagerAdapter2;
import com.renvovik.hui313.view.adapter.BannerPagerAdapter3;
import com.renvovik.hui313.view.adapter.HeadlineBannerAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.view.home.invite.InviteCodeActivity;
import com.renvovik.hui313.view.mine.message.MessageActivity;
import com.renvovik.hui313.view.profit.ProfitWebActivity;
import com.renvovik.hui313.widget.GifRefreshLayout;
import com.renvovik.hui313.widget.callback.StatusListener;
import com.renvovik.hui313.widget.dialog.AlertDialogBuilder;
import com.renvovik.hui313.widget.dialog.DialogFactory;
import com.renvovik.hui313.widget.ratiolayout.HomeActivityBannerRelativeLayout;
import com.renvovik.hui313.widget.viewpager.ShufflingViewPager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.taobao.library.VerticalBannerView;
import com.viewpagerindicator.LinePageIndicatorLoop;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Intro: 首页
 * Detail: 首页
 * 包含子模块：
 * 终端模块
 * 推广员模块
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shown by loadNotice only for status 1 with non-empty content, or by the pushed-notice
     * receiver; loadNotice on the next resume can hide it again.
     */
    private RelativeLayout topNoticeLayout;  // 顶部公告布局
    private TextView topNoticeText;  // 公告内容

    private ImageView msgIcon;  // 消息中心图标

    private RelativeLayout headlineLayout;  // 最新公告布局
    private ImageView headlineIcon;  // 最新公告图标
    private ImageView applyPromoterIcon;  // 申请成为推广员图标

    /**
     * These three tips keep their layout text until loadCopyConfig finds an entry with the
     * matching English name.
     */
    private TextView pointTipText;  // 积分提示
    private TextView inviteCodeTipText;  // 邀请好友提示
    private TextView intentionFriendTipText;  // 意向好友提示

    /**
     * Tapping this layout or noCardIcon leads, after a login check, to openPayH5 in both cases.
     */
    private LinearLayout noCardLayout;  // 无卡布局
    private ImageView noCardIcon;  // 无卡图标

    /**
     * Gets a drawable background and a downloaded image each time a module is shown, so its look
     * follows the current mode.
     */
    private ImageView promoterSwitchIcon;  // 推广员切换图标
    private RelativeLayout promoterSwitchRoot;  // 推广员切换布局根布局
    /**
     * Hidden from the start and made visible only when handleAccountType receives account type 1;
     * DragTouchListener moves it inside promoterSwitchRoot.
     */
    private FrameLayout promoterSwitchView;  // 推广员切换View

    private RelativeLayout noviceGuideLayout;  // 新手指引布局

    private LinearLayout moduleLayout;  // 模块布局
    /**
     * At most one of these two module views is attached to moduleLayout; showing one removes the
     * other and nulls its field, so the next switch builds a fresh view.
     */
    private HomeMerchantModuleView merchantModuleView;  // 终端模块页
    private HomePromoterModuleView promoterModuleView;  // 推广员模块页

    /**
     * The banner adapters below are replaced on every refresh rather than updated in place.
     */
    private ShufflingViewPager bannerViewPager;  // 轮播图视图
    private BannerPagerAdapter2 bannerAdapter;  // 轮播图适配器
    private LinePageIndicatorLoop bannerIndicator;  // 轮播图指示器

    private ShufflingViewPager activityBannerViewPager;  // 活动轮播图视图
    private BannerPagerAdapter3 activityAdapter;  // 活动轮播图适配器
    private LinePageIndicatorLoop activityBannerIndicator;  // 活动轮播图指示器

    private VerticalBannerView headlineBanner;  // 资讯头条
    private HeadlineBannerAdapter headlineAdapter; // 资讯头条适配器

    private GifRefreshLayout refreshLayout;  // 页面刷新

    private RelativeLayout pointLayout;  // 积分布局
    private RelativeLayout msgLayout;  // 消息布局

    private LinearLayout inviteCodeLayout; // 邀请码布局
    private LinearLayout intentionFriendLayout; // 意向好友布局

    private TextView msgCountText;  // 消息数
    private TextView inviteFriendCountText;  // 意向好友数
    private TextView pointCountText;  // 积分数

    private ImageView inviteCodeIcon;  // 邀请好友图标
    private ImageView pointIcon;  // 积分图标
    private ImageView intentionFriendIcon;  // 意向好友图标

    /**
     * Hidden at start and at the beginning of every loadRushConfig call; shown again only when a
     * rush config response parses to a non-null object.
     */
    private HomeActivityBannerRelativeLayout activityBannerLayout = null;
    /**
     * Holds only adverts whose position is 1; loadBannerAds clears and refills it, and the
     * banner's touch listener maps virtual pages onto it with a modulo.
     */
    private List<Advert> bannerAdverts = new ArrayList<>();  // 广告数据列表
    /**
     * Starts true and is rewritten by showMerchantModule, showPromoterModule and request result
     * 303. It is read when a rush config response is built, when the account type is handled and
     * when identity is switched.
     */
    private boolean isPromoterMode = true;  // 当前是否为推广员模块
    /**
     * Filled by loadImageConfig; the value is read only when a module is next shown, so an
     * arriving response does not repaint the toggle by itself.
     */
    private String merchantToggleImage = "";  // 商户开关图标链接
    private String promoterToggleImage = "";  // 推广员开关图标链接
    /**
     * Set by checkNotificationPermission, the last step of the startup chain; once true, every
     * onResume reruns checkNoviceGuide.
     */
    private boolean hasCheckedNovice = false;  // 是否已激活检测新手指引
    /**
     * Rebuilt from scratch by each rush config response and read by refreshActivityBanner and its
     * touch listener.
     */
    private List<Rushvert> rushverts = new ArrayList<>();  // 活动轮播数据列表
    private GelunbuAndRushMi rushConfig = null;  // 活动配置
    private int accountType = -1;


    @Override
    protected void initBeforeContent() {
        // Registers this activity in the shared UserSession.activities collection before the
        // layout is set.
        UserSession.activities.add(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initView() {
        // Sets the status bar colors before any view is bound.
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black),
                ContextCompat.getColor(this, R.color.white), true);

        bannerIndicator = findViewById(R.id.linePageIndicator_banner);
        activityBannerIndicator = findViewById(R.id.linePageIndicator_banner_activity);
        headlineBanner = findViewById(R.id.verticalBannerView);
        refreshLayout = findViewById(R.id.gRefresh);

        pointLayout = findViewById(R.id.rLayout_to_point);
        msgLayout = findViewById(R.id.rLayout_to_msg);

        // Badge counts start hidden; each loader shows its badge only for a count above zero.
        inviteFriendCountText = findViewById(R.id.txt_invite_friend_count);
        inviteFriendCountText.setVisibility(View.GONE);
        pointCountText = findViewById(R.id.txt_point_count);
        pointCountText.setVisibility(View.GONE);
        msgCountText = findViewById(R.id.txt_msg_count);
        msgCountText.setVisibility(View.GONE);

        applyPromoterIcon = findViewById(R.id.img_to_apply_promoter);
        inviteCodeIcon = findViewById(R.id.img_ic_invite_code);
        pointIcon = findViewById(R.id.img_ic_point);
        intentionFriendIcon = findViewById(R.id.img_ic_intention_friend);

        // Stays hidden until refreshUserRole or handleAccountType decides that the user can apply.
        applyPromoterIcon.setVisibility(View.GONE);

        moduleLayout = findViewById(R.id.lLayout_module);

        promoterSwitchIcon = findViewById(R.id.img_promoter_switch);
        noviceGuideLayout = findViewById(R.id.rLayout_to_novice_guide);
        promoterSwitchRoot = findViewById(R.id.rLayout_promoter_switch_root);
        promoterSwitchView = findViewById(R.id.fLayout_promoter_switch);
        promoterSwitchView.setVisibility(View.GONE);

        pointTipText = findViewById(R.id.txt_point_tip);
        inviteCodeTipText = findViewById(R.id.txt_invite_code_tip);
        intentionFriendTipText = findViewById(R.id.txt_intention_friend_tip);

        inviteCodeLayout = findViewById(R.id.lLayout_to_invite_code);
        intentionFriendLayout = findViewById(R.id.lLayout_to_intention_friend);

        msgIcon = findViewById(R.id.img_to_msg_ic);

        headlineLayout = findViewById(R.id.rLayout_headline);
        headlineIcon = findViewById(R.id.img_headline_ic);

        topNoticeLayout = findViewById(R.id.rLayout_top_notice);
        topNoticeText = findViewById(R.id.txt_top_notice);
        // Listens for the local broadcast action "homeNoticeReceiver". The matching unregister is
        // in onDestroy, so the receiver lives exactly as long as the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(homeNoticeReceiver, new IntentFilter("homeNoticeReceiver"));

        noCardLayout = findViewById(R.id.lLayout_to_nocard);
        noCardIcon = findViewById(R.id.img_to_to_nocard);


        bannerViewPager = findViewById(R.id.viewpager_banner_loop);
        // Keeps two pages on each side of the current one alive; the activity pager below uses the
        // same limit.
        bannerViewPager.setOffscreenPageLimit(2);

        activityBannerViewPager = findViewById(R.id.viewpager_banner_loop_activity);
        activityBannerViewPager.setOffscreenPageLimit(2);

        activityBannerLayout = findViewById(R.id.activity_banner_loop_activity);
        // Hidden until a rush config response arrives and parses.
        activityBannerLayout.setVisibility(View.GONE);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initListeners() {
        // Every clickable view here shares onClick, which dispatches on the view id.
        inviteCodeLayout.setOnClickListener(this);
        applyPromoterIcon.setOnClickListener(this);
        intentionFriendLayout.setOnClickListener(this);
        headlineLayout.setOnClickListener(this);
        pointLayout.setOnClickListener(this);
        msgLayout.setOnClickListener(this);
        noviceGuideLayout.setOnClickListener(this);
        noCardLayout.setOnClickListener(this);
        noCardIcon.setOnClickListener(this);

        // 页面刷新
        refreshLayout.setRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // 重新加载数据
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HomeActivity.this.refreshLayout.finishRefresh();
                    }
                }, 1500);

                loadData();
            }
        });

        // Attached to the root rather than to the switch, so the listener sees touches across the
        // container and hit-tests them against the switch's current bounds.
        promoterSwitchRoot.setOnTouchListener(new DragTouchListener());
    }

    @Override
    protected void initData() {
        // Starts the one-time startup chain; each later step is reached only from the callbacks of
        // the step before it.
        checkPrivacyPolicy();
    }

    @Override
    protected void loadData() {
        // Sends five independent requests whose responses can arrive in any order; each touches
        // only its own views, and pull-to-refresh calls this again.
        loadCopyConfig();
        loadImageConfig();
        loadBannerAds();
        loadHeadlines();
        loadRushConfig();
    }

    @Override
    public void onClick(View view) {
        // Every branch except the novice guide first calls UserSession.requireLogin and acts only
        // when it returns true. The tags passed to jumpByTag must match the cases in jumpByTag's
        // own switch, or the tap does nothing after the gate.
        switch (view.getId()) {
            // 跳转至申请成为推广员
            case R.id.img_to_apply_promoter:
                if (UserSession.requireLogin(this)) {
                    jumpByTag("shenqingtuiguangyuan");
                }
                break;
            // 跳转至新手指引
            case R.id.rLayout_to_novice_guide:
                // The guide opens for the mode currently shown, not for the account's stored role.
                openNoviceGuide(isPromoterMode);
                break;
            // 跳转至邀请码
            case R.id.lLayout_to_invite_code:
                if (UserSession.requireLogin(this)) {
                    jumpByTag("yaoqinghaoyou");
                }
                break;
            // 跳转至意向好友列表
            case R.id.lLayout_to_intention_friend:
                if (UserSession.requireLogin(this)) {
                    jumpByTag("yixianghaoyou");
                }
                break;
            // 跳转至最新公告列表
            case R.id.rLayout_headline:
                if (UserSession.requireLogin(this)) {
                    jumpByTag("zuixingonggao");
                }
                break;
            // 跳转至消息中心
            case R.id.rLayout_to_msg:
                if (UserSession.requireLogin(this)) {
                    jumpByTag("xiaoxizhongxin");
                }
                break;
            // 跳转至积分页
            case R.id.rLayout_to_point:
                if (UserSession.requireLogin(this)) {
                    jumpByTag("jifenshangcheng");
                }
                break;
            // The icon and its layout fall through to the same payment-page branch.
            case R.id.img_to_to_nocard:
            case R.id.lLayout_to_nocard:
                if (UserSession.requireLogin(this)) {
                    openPayH5();
                }
                break;
            default:

                break;
        }
    }

    /**
     * Intro: 获取定位信息
     * Detail: 获取定位信息
     */
    private void requestLocation() {
        // Requests location permission under code 204, and both callbacks check that code before
        // acting. On success it builds a new location client for a single fix, then logs
        // longitude, latitude, country, province and city, or shows a toast when the result is
        // null or carries a non-zero error code. On denial it shows the permission-failed dialog
        // for location.
        AndPermission.with(this)
                .requestCode(204)
                .permission(Permission.LOCATION)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantedList) {
                        if (requestCode == 204) {
                            // 配置定位项
                            AMapLocationClientOption mLocationClientOption = new AMapLocationClientOption();
                            // 是否单次定位
                            mLocationClientOption.setOnceLocation(true);
                            // The client is built on the application context rather than on the
                            // activity.
                            AMapLocationClient mLocationClient = new AMapLocationClient(getApplicationContext());
                            mLocationClient.setLocationOption(mLocationClientOption);
                            mLocationClient.setLocationListener(new AMapLocationListener() {
                                @Override
                                public void onLocationChanged(AMapLocation aMapLocation) {
                                    // 定位回调
                                    //解析定位结果

                                    if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                                        //如果获取定位没有异常
                                        LogUtils.debug("已定位经度:" + aMapLocation.getLongitude());
                                        LogUtils.debug("已定位纬度:" + aMapLocation.getLatitude());
                                        LogUtils.debug("已定位国家:" + aMapLocation.getCountry());
                                        LogUtils.debug("已定位省份:" + aMapLocation.getProvince());
                                        LogUtils.debug("已定位城市:" + aMapLocation.getCity());
                                    } else {
                                        ToastUtils.show(HomeActivity.this, "获取位置失败");
                                    }
                                }
                            });

                            mLocationClient.stopLocation();
                            // Stops any run first, then starts the single-fix request; the
                            // listener above receives the result.
                            mLocationClient.startLocation();
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedList) {
                        if (requestCode == 204) {
                            // 未授权定位权限
                            DialogFactory.showPermissionRequestFailed(HomeActivity.this, "定位");
                        }
                    }
                }).start();
    }

    /**
     * Intro: 打开新手指引
     * Detail: 打开新手指引
     */
    private void openNoviceGuide(boolean isShowPromoter) {
        // Started for result with request code 304, so onActivityResult shows the tip popup when
        // the guide returns; the no-animation flag skips the transition.
        Intent intent = new Intent(this, NoviceGuideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("isShowPromoter", isShowPromoter);
        startActivityForResult(intent, 304);
    }

    /**
     * Intro: 显示新手指引提示弹窗
     * Detail: 显示新手指引提示弹窗
     */
    private void showNoviceGuideTip() {
        // Anchors the tip below noviceGuideLayout and shifts it up by the pixel value
        // NetworkUtils.dp2px returns for 10, so the popup overlaps the anchor's lower edge.
        View contentView = getLayoutInflater().inflate(R.layout.view_pop_novice_guide_tip, null);
        DialogFactory.createPopupWindow(this, contentView, 0, 0, 0)
                .showAsDropDown(noviceGuideLayout, 0,
                        -NetworkUtils.dp2px(this, 10.0F));
    }

    /**
     * Intro: 加载文案配置
     * Detail: 加载文案配置
     */
    private void loadCopyConfig() {
        // Asks the shared config endpoint for the copy settings key; the data is a list of
        // ConfigInfo entries. An error result or an empty list changes nothing, so the tips keep
        // their earlier text.
        Map<String, String> params = new HashMap<>();
        params.put("key", "app.document.setting");
        HttpUtils.request(this, "文案配置-首页文案",
                "https://app.service.example/merchant/app/public/config/get",
                params,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String responseStr = response.body();
                        LogUtils.debug("文案配置-首页文案返回结果：" + responseStr);
                        ResultInfo result = HttpUtils.parseResult(HomeActivity.this, responseStr, false);

                        if (!result.isOK()) {
                            return;
                        }

                        List<ConfigInfo> configs = JsonUtils.toList(result.getData(), ConfigInfo[].class);
                        if (StringUtils.isEmpty(configs)) {
                            return;
                        }
                        for (ConfigInfo configInfo :
                                configs) {
                            String content = configInfo.getContent();
                            // Each entry's English name picks which tip receives its content.
                            // Names not listed are ignored, and when a name repeats, the last
                            // entry's text stays.
                            switch (configInfo.getEnglishName()) {
                                case "jifenshangchengWorld":
                                    pointTipText.setText(content);
                                    break;
                                case "yaoqinghaoyouWorld":
                                    inviteCodeTipText.setText(content);
                                    break;
                                case "yixianghaoyouWorld":
                                    intentionFriendTipText.setText(content);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Intro: 加载图标配置
     * Detail: 加载图标配置
     */
    private void loadImageConfig() {
        // Uses the same config endpoint with the image settings key. Six names load images into
        // icons through Glide, and two only store toggle links for later.
        Map<String, String> params = new HashMap<>();
        params.put("key", "app.img.setting");
        HttpUtils.request(this, "图片配置-首页图片",
                "https://app.service.example/merchant/app/public/config/get",
                params,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String responseStr = response.body();
                        LogUtils.debug("图片配置-首页图片返回结果：" + responseStr);
                        ResultInfo result = HttpUtils.parseResult(HomeActivity.this, responseStr, false);

                        if (!result.isOK()) {
                            return;
                        }

                        List<ConfigInfo> configs = JsonUtils.toList(result.getData(), ConfigInfo[].class);
                        if (StringUtils.isEmpty(configs)) {
                            return;
                        }

                        for (ConfigInfo configInfo :
                                configs) {
                            String content = configInfo.getContent();
                            switch (configInfo.getEnglishName()) {
                                case "homeInviteCode":
                                    GlideImageLoader.with(HomeActivity.this)
                                            .load(content)
                                            .into(inviteCodeIcon);
                                    break;
                                case "integralShop":
                                    GlideImageLoader.with(HomeActivity.this)
                                            .load(content)
                                            .into(pointIcon);
                                    break;
                                case "homePreferFriend":
                                    GlideImageLoader.with(HomeActivity.this)
                                            .load(content)
                                            .into(intentionFriendIcon);
                                    break;
                                case "applySpreader":
                                    GlideImageLoader.with(HomeActivity.this)
                                            .load(content)
                                            .into(applyPromoterIcon);
                                    break;
                                case "messageCenter":
                                    GlideImageLoader.with(HomeActivity.this)
                                            .load(content)
                                            .into(msgIcon);
                                    break;
                                case "announcement":
                                    GlideImageLoader.with(HomeActivity.this)
                                            .load(content)
                                            .into(headlineIcon);
                                    break;
                                // The toggle links are only stored here; showMerchantModule and
                                // showPromoterModule apply them on their next call.
                                case "toggleButton1":
                                    merchantToggleImage = content;
                                    break;
                                case "toggleButton2":
                                    promoterToggleImage = content;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                });
    }

    /**
     * Intro: 加载头条资讯
     * Detail: 加载头条资讯
     */
    private void loadHeadlines() {
        // Requests the first page of ten headlines; the data is an object whose "list" field holds
        // them.
        Map<String, String> params = new HashMap<>();
        params.put("pageNum", "1");
        params.put("pageSize", "10");
        HttpUtils.request(this, "头条列表",
                "https://app.service.example/merchant/app/public/global/list",
                params,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String responseStr = response.body();
                        LogUtils.debug("头条列表返回结果：" + responseStr);
                        ResultInfo result = HttpUtils.parseResult(HomeActivity.this, responseStr, false);

                        // Every failure path, including onError below, hides the headline section
                        // rather than leaving stale items visible.
                        if (!result.isOK()) {
                            headlineLayout.setVisibility(View.GONE);
                            return;
                        }

                        JSONObject dataJson = JsonUtils.toJsonObject(result.getData());
                        if (dataJson == null) {
                            headlineLayout.setVisibility(View.GONE);
                            return;
                        }
                        List<Headline> headlines = JsonUtils.toList(dataJson.optString("list"),
                                Headline[].class);
                        if (StringUtils.isEmpty(headlines)) {
                            headlineLayout.setVisibility(View.GONE);
                            return;
                        }

                        headlineLayout.setVisibility(View.VISIBLE);

                        // The adapter is built and started once; later refreshes only pass the new
                        // list to setData.
                        if (headlineAdapter == null) {
                            headlineAdapter = new HeadlineBannerAdapter(headlines);
                            headlineBanner.setAdapter(headlineAdapter);
                            headlineBanner.start();
                            headlineAdapter.setData(headlines);
                        } else {
                            headlineAdapter.setData(headlines);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        headlineLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Intro: 加载积分数
     * Detail: 加载积分数
     */
    private void loadPointCount() {
        // Skipped for logged-out users and promoter-only accounts, which also have the point
        // layout hidden by refreshUserRole.
        if (!UserSession.isLoggedIn(this) || UserSession.isPromoterOnlyAccount(this)) {
            return;
        }

        HttpUtils.request(this, "积分",
                "https://app.service.example/merchant/app/integral/remainder/get",
                null,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String responseStr = response.body();
                        LogUtils.debug("积分返回结果：" + responseStr);

                        ResultInfo result = HttpUtils.parseResult(HomeActivity.this, responseStr, false);
                        if (!result.isOK()) {
                            return;
                        }
                        JSONObject data = JsonUtils.toJsonObject(result.getData());
                        if (data == null) {
                            return;
                        }
                        // A missing "integral" field reads as 0 and hides the badge.
                        int point = data.optInt("integral", 0);
                        if (point > 0) {
                            pointCountText.setVisibility(View.VISIBLE);
                            // Values below 100000 show as they are, so 99999 shows "99999", while
                            // 100000 or more shows the fixed "10W+" text.
                            String countText = point < 100000 ? String.valueOf(point) : "10W+";
                            pointCountText.setText(countText);
                        } else {
                            pointCountText.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Intro: 加载意向好友数
     * Detail: 加载意向好友数
     */
    private void loadInviteCount() {
        // Only logged-in users request the count; a failed response leaves the badge as it was.
        if (!UserSession.isLoggedIn(this)) {
            return;
        }

        HttpUtils.request(this, "意向好友数量",
                "https://app.service.example/merchant/app/vip/invite/possible/num",
                null,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String responseStr = response.body();
                        LogUtils.debug("意向好友数量返回结果：" + responseStr);

                        ResultInfo result = HttpUtils.parseResult(HomeActivity.this, responseStr, false);
                        if (!result.isOK()) {
                            return;
                        }
                        JSONObject data = JsonUtils.toJsonObject(result.getData());
                        if (data == null) {
                            return;
                        }
                        int count = data.optInt("possibleNum", 0);
                        if (count > 0) {
                            inviteFriendCountText.setVisibility(View.VISIBLE);
                            // A count of 3 shows "+3"; zero or a missing "possibleNum" hides the
                            // badge.
                            String countText = "+" + count;
                            inviteFriendCountText.setText(String.valueOf(countText));
                        } else {
                            inviteFriendCountText.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Intro: 加载未读通知数量
     * Detail: 加载未读通知数量
     */
    private void loadUnreadCount() {
        // Logged-out users keep whatever the badge last showed, since no request is sent.
        if (!UserSession.isLoggedIn(this)) {
            return;
        }

        HttpUtils.request(this, "未读消息数量",
                "https://app.service.example/merchant/app/personal/msg/count",
                null,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String responseStr = response.body();
                        LogUtils.debug("未读消息数量返回结果：" + responseStr);

                        ResultInfo result = HttpUtils.parseResult(HomeActivity.this, responseStr, false);
                        if (!result.isOK()) {
                            return;
                        }
                        JSONObject data = JsonUtils.toJsonObject(result.getData());
                        if (data == null) {
                            return;
                        }
                        int count = data.optInt("total", 0);
                        if (count > 0) {
                            msgCountText.setVisibility(View.VISIBLE);
                            // Caps the badge at two digits: a total of 150 shows 99, while 42
                            // shows 42.
                            int displayCount = count > 99 ? 99 : count;
                            msgCountText.setText(String.valueOf(displayCount));
                        } else {
                            msgCountText.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Intro: 加载最新公告
     * Detail: 加载最新公告
     */
    private void loadNotice() {
        // Runs on every resume, so it can hide a notice that the push receiver showed earlier.
        HttpUtils.request(this, "头部公告",
                "https://app.service.example/merchant/app/public/system/notice",
                null,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String responseStr = response.body();
                        LogUtils.debug("头部公告返回结果：" + responseStr);

                        ResultInfo result = HttpUtils.parseResult(HomeActivity.this, responseStr, false);
                        if (!result.isOK()) {
                            return;
                        }
                        JSONObject data = JsonUtils.toJsonObject(result.getData());
                        if (data == null) {
                            return;
                        }
                        // Both fields have defaults, so a response missing "status" reads as 0 and
                        // hides the notice.
                        int status = data.optInt("status", 0);
                        String noticeText = data.optString("content", "");

                        // 状态正常且有内容才显示公告内容
                        if (status == 1 && !StringUtils.isEmpty(noticeText)) {
                            topNoticeLayout.setVisibility(View.VISIBLE);
                            topNoticeText.setText(noticeText);
                        } else {
                            topNoticeLayout.setVisibility(View.GONE);
                            topNoticeText.setText("");
                        }
                    }
                });
    }

    /**
     * Intro: 加载轮播广告
     * Detail: 加载轮播广告
     */
    private void loadBannerAds() {
        // Calls the same advert list endpoint as checkPopupAd but keeps only adverts at position 1
        // for the top banner.
        HttpUtils.request(this, "轮播广告",
                "https://app.service.example/merchant/app/public/advert/list",
                null,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String responseStr = response.body();
                        LogUtils.debug("轮播广告返回结果：" + responseStr);

                        ResultInfo result = HttpUtils.parseResult(HomeActivity.this, responseStr, false);
                        if (!result.isOK()) {
                            return;
                        }

                        List<Advert> advertList = JsonUtils.toList(result.getData(), Advert[].class);
                        // Cleared only after an OK response, so a failed request leaves the
                        // previous banner showing. An OK response without position 1 adverts
                        // empties the list, and refreshBanner then hides the pager.
                        bannerAdverts.clear();
                        if (!StringUtils.isEmpty(advertList)) {
                            for (Advert advert :
                                    advertList) {
                                if (advert.getAdvertPosition() == 1) {
                                    bannerAdverts.add(advert);
                                }
                            }
                        }

                        refreshBanner();
                    }
                });
    }

    private void loadRushConfig() {
        // Hidden at the start so that a failed or unparsable response leaves the section hidden.
        activityBannerLayout.setVisibility(View.GONE);
        Map<String, String> params = new HashMap<>();
        // Several of these requests can be in flight at once, since loadData and both module
        // switches call this method. Each response clears and rebuilds rushverts using
        // isPromoterMode as it stands when that response arrives.
        params.put("key", "rush.mi.setting");
        HttpUtils.request(this, "抢米活动配置",
                "https://app.service.example/merchant/app/public/config/get",
                params,
                new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        String responseStr = response.body();
                        LogUtils.debug("抢米活动返回结果：" + responseStr);
                        ResultInfo result = HttpUtils.parseResult(HomeActivity.this, responseStr, false);
                        // The list is cleared before the result check, so a failed response
                        // empties it while the layout stays hidden from the start of the call.
                        rushverts.clear();
                        if (!result.isOK()) {
                            return;
                        }
                        rushConfig = JsonUtils.fromJson(result.getData(), GelunbuAndRushMi.class);

                        if (rushConfig != null) {
                            // The layout is shown whenever the config parses, even if no entry is
                            // open; refreshActivityBanner then hides the pager and indicator for
                            // the empty list.
                            activityBannerLayout.setVisibility(View.VISIBLE);
                            // In promoter mode, each getter's entry is added when its getIsOpen()
                            // returns 1, giving zero, one or two items in that order. Otherwise
                            // only the getRushmi() entry is considered.
                            if (isPromoterMode) {
                                if (rushConfig.getRushmi().getIsOpen() == 1) {
                                    Rushvert rushvert = new Rushvert();
                                    // Link type 0, a fixed picture and a fixed title are set here;
                                    // only the target link comes from the config.
                                    rushvert.setLinkType(0);
                                    rushvert.setUrl(rushConfig.getRushmi().getUrl());
                                    rushvert.setPicUrl("https://img.service.example/qiangmi.png");
                                    rushvert.setTitle("抢米大赛");
                                    rushverts.add(rushvert);
                                }
                                if (rushConfig.getGelunbu().getIsOpen() == 1) {
                                    Rushvert rushvert = new Rushvert();
                                    rushvert.setLinkType(0);
                                    rushvert.setUrl(rushConfig.getGelunbu().getUrl());
                                    rushvert.setPicUrl("https://img.service.example/gelunbu.png");
                                    rushvert.setTitle("哥伦布");
                                    rushverts.add(rushvert);
                                }

                            } else {
                                Rushvert rushvert = new Rushvert();
                                if (rushConfig.getRushmi().getIsOpen() == 1) {
                                    rushvert.setLinkType(0);
                                    rushvert.setUrl(rushConfig.getRushmi().getUrl());
                                    rushvert.setPicUrl("https://img.service.example/qiangmi.png");
                                    rushvert.setTitle("抢米大赛");
                                    rushverts.add(rushvert);
                                }
                            }
                            refreshActivityBanner();
                        }
                    }
                });
    }


    private void refreshActivityBanner() {
        // An empty list stops scrolling and hides both pager and indicator, leaving the
        // surrounding layout as loadRushConfig set it.
        if (StringUtils.isEmpty(rushverts)) {
            activityBannerViewPager.stopAutoScroll();
            activityBannerViewPager.setVisibility(View.GONE);
            activityBannerIndicator.setVisibility(View.GONE);
            return;
        }
        // A new adapter is built on every refresh, and the last argument turns looping on only for
        // more than one item.
        activityAdapter = new BannerPagerAdapter3(this, rushverts, rushverts.size() > 1);

        activityBannerViewPager.setVisibility(View.VISIBLE);

        activityBannerViewPager.setAdapter(activityAdapter);

        // 将广告指引显示在viewPager居中位置
        int playItem = (activityAdapter.getCount() / 2)
                - (activityAdapter.getCount() / 2 % rushverts.size());
        activityBannerViewPager.setCurrentItem(playItem);

        activityBannerViewPager.setOnSingleTouchListener(new ShufflingViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch(int position) {
                // Maps the virtual page back to a real item with a modulo, matching the start
                // position chosen above.
                final Rushvert rushvert = rushverts.get(position % rushverts.size());
                // Items with neither a picture link nor a target link ignore taps.
                if (StringUtils.isEmpty(rushvert.getPicUrl()) && StringUtils.isEmpty(rushvert.getUrl())) {
                    return;
                }
                // UserSession.checkForceOperation gates the tap under tag "lunbotu". Status 1
                // shows a non-cancelable alert with the returned message, and when nextAction is 1
                // its button closes all activities. Any other status opens the item. onStart shows
                // the progress dialog, and onResult and onStop both dismiss it.
                UserSession.checkForceOperation(HomeActivity.this, "lunbotu", new StatusListener() {
                    @Override
                    public void onStart() {
                        showProgressDialog();
                    }

                    @Override
                    public void onResult(final int status, final int nextAction, String result) {
                        dismissProgressDialog();
                        if (status == 1) {
                            new AlertDialogBuilder(HomeActivity.this)
                                    .setMessage(result, true)
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (nextAction == 1) {
                                                UserSession.finishAllActivities();
                                            }
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        } else {
                            LogUtils.debug(result);
                            UserSession.openRushvert(HomeActivity.this, rushvert, 1);
                        }
                    }

                    @Override
                    public void onStop() {
                        dismissProgressDialog();
                    }
                });
            }
        });

        // The indicator and auto-scroll are used only for more than one item; auto-scroll receives
        // the adapter's page count.
        if (rushverts.size() > 1) {
            activityBannerIndicator.setVisibility(View.VISIBLE);
            activityBannerIndicator.setPageCount(rushverts.size());
            activityBannerIndicator.setViewPager(activityBannerViewPager);
            activityBannerViewPager.startAutoScroll(activityAdapter.getCount());
        } else {
            activityBannerIndicator.setVisibility(View.GONE);
            activityBannerViewPager.stopAutoScroll();
        }
    }

    /**
     * Intro: 刷新轮播广告
     * Detail: 刷新轮播广告
     */
    private void refreshBanner() {
        // With no adverts, scrolling stops and both pager and indicator are hidden.
        if (StringUtils.isEmpty(bannerAdverts)) {
            bannerViewPager.stopAutoScroll();
            bannerViewPager.setVisibility(View.GONE);
            bannerIndicator.setVisibility(View.GONE);
            return;
        }
        // Rebuilt on every refresh, looping only for more than one advert.
        bannerAdapter = new BannerPagerAdapter2(this, bannerAdverts, bannerAdverts.size() > 1);

        bannerViewPager.setVisibility(View.VISIBLE);
        bannerViewPager.setAdapter(bannerAdapter);

        // 将广告指引显示在viewPager居中位置
        int playItem = (bannerAdapter.getCount() / 2)
                - (bannerAdapter.getCount() / 2 % bannerAdverts.size());
        bannerViewPager.setCurrentItem(playItem);

        bannerViewPager.setOnSingleTouchListener(new ShufflingViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch(int position) {
                // Banner taps check the redirect URL and link to decide whether anything opens,
                // while the activity banner checks the picture link instead.
                final Advert advert = bannerAdverts.get(position % bannerAdverts.size());
                if (StringUtils.isEmpty(advert.getRedirectUrl()) && StringUtils.isEmpty(advert.getLink())) {
                    return;
                }
                // Same force-operation gate as the activity banner; when it passes, the advert
                // opens with third argument 1.
                UserSession.checkForceOperation(HomeActivity.this, "lunbotu", new StatusListener() {
                    @Override
                    public void onStart() {
                        showProgressDialog();
                    }

                    @Override
                    public void onResult(final int status, final int nextAction, String result) {
                        dismissProgressDialog();
                        if (status == 1) {
                            new AlertDialogBuilder(HomeActivity.this)
                                    .setMessage(result, true)
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (nextAction == 1) {
                                                UserSession.finishAllActivities();
                                            }
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        } else {
                            LogUtils.debug(result);
                            UserSession.openAdvert(HomeActivity.this, advert, 1);
                        }
                    }

                    @Override
                    public void onStop() {
                        dismissProgressDialog();
                    }
                });
            }
        });

        // With one advert the indicator is hidden and the pager stays still.
        if (bannerAdverts.size() > 1) {
            bannerIndicator.setVisibility(View.VISIBLE);
            bannerIndicator.setPageCount(bannerAdverts.size());
            bannerIndicator.setViewPager(bannerViewPager);
            bannerViewPager.startAutoScroll(bannerAdapter.getCount());
        } else {
            bannerIndicator.setVisibility(View.GONE);
            bannerViewPager.stopAutoScroll();
        }
    }

    /**
     * Intro: 直接跳转
     * Detail: 直接跳转
     */
    private void jumpByTag(String tag) {
        // Every navigation from onClick passes through UserSession.checkForceOperation with its
        // tag. Status 1 shows a non-cancelable alert and, when nextAction is 1, closes all
        // activities on confirm; otherwise the tag selects the target. Tags not in the switch do
        // nothing.
        UserSession.checkForceOperation(this, tag, new StatusListener() {
            @Override
            public void onStart() {
                showProgressDialog();
            }

            @Override
            public void onResult(final int status, final int nextAction, String result) {
                dismissProgressDialog();
                if (status == 1) {
                    new AlertDialogBuilder(HomeActivity.this)
                            .setMessage(result, true)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (nextAction == 1) {
                                        UserSession.finishAllActivities();
                                    }
                                }
                            })
                            .setCancelable(false)
                            .show();
                } else {
                    LogUtils.debug(result);
                    // Four tags start an activity directly; the other two go through
                    // UserSession.checkBankCards with the progress dialog and the values 1 and 2.
                    switch (tag) {
                        case "xiaoxizhongxin":
                            // 跳转消息中心
                            startActivity(new Intent(HomeActivity.this, MessageActivity.class));
                            break;
                        case "zuixingonggao":
                            // 跳转头条列表
                            startActivity(new Intent(HomeActivity.this, HeadlineListActivity.class));
                            break;
                        case "yaoqinghaoyou":
                            // 跳转邀请好友
                            startActivity(new Intent(HomeActivity.this, InviteCodeActivity.class));
                            break;
                        case "yixianghaoyou":
                            // 跳转意向好友
                            startActivity(new Intent(HomeActivity.this, IntentionFriendListActivity.class));
                            break;
                        case "shenqingtuiguangyuan":
                            // 跳转申请推广员
                            UserSession.checkBankCards(HomeActivity.this,
                                    getProgressDialog(), 1);
                            break;
                        case "jifenshangcheng":
                            // 跳转积分商城
                            UserSession.checkBankCards(HomeActivity.this,
                                    getProgressDialog(), 2);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onStop() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Intro: 设置活动轮播循环
     * Detail: 设置活动轮播循环
     */
    private void setActivityBannerLoop(boolean isToLoop) {
        // Does nothing before the first banner load or while the list is empty, because the
        // adapter or the items are missing. Scrolling starts only when asked and when the adapter
        // reports more than one page.
        if (!StringUtils.isEmpty(rushverts) && activityAdapter != null) {
            int count = activityAdapter.getCount();
            if (isToLoop && count > 1) {
                activityBannerViewPager.startAutoScroll(count);
            } else {
                activityBannerViewPager.stopAutoScroll();
            }
        }
    }

    /**
     * Intro: 设置轮播循环
     * Detail: 设置轮播循环
     */
    private void setBannerLoop(boolean isToLoop) {
        // Same guard for the top banner; onResume passes true and onPause passes false.
        if (!StringUtils.isEmpty(bannerAdverts) && bannerAdapter != null) {
            int count = bannerAdapter.getCount();
            if (isToLoop && count > 1) {
                bannerViewPager.startAutoScroll(count);
            } else {
                bannerViewPager.stopAutoScroll();
            }
        }
    }

    /**
     * Intro: 获取用户扩展信息
     * Detail: 获取用户扩展信息
     */
    private void loadUserExt() {
        // Only the account type from the response is used; a failed or unparsable response leaves
        // the module view as it was.
        HttpUtils.request(this, "用户扩展信息",
                "https://app.service.example/merchant/app/personal/pinfo/get",
                null,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String responseStr = response.body();
                        LogUtils.debug("用户扩展信息返回结果：" + responseStr);

                        ResultInfo result = HttpUtils.parseResult(HomeActivity.this, responseStr, false);
                        if (!result.isOK()) {
                            return;
                        }
                        UserExt user = JsonUtils.fromJson(result.getData(), UserExt.class);

                        if (user == null) {
                            return;
                        }
                        handleAccountType(user.getAccountType());
                    }
                });
    }

    /**
     * Intro: 刷新用户角色显示
     * Detail: 刷新用户角色显示
     */
    private void refreshUserRole() {
        // Chooses the home layout from login state and account kind. Logged-in users who are not
        // promoter-only get their module only after loadUserExt answers.
        if (!UserSession.isLoggedIn(this)) {
            // 未登录，显示推广员申请图标
            noviceGuideLayout.setVisibility(View.VISIBLE);
            pointLayout.setVisibility(View.VISIBLE);
            applyPromoterIcon.setVisibility(View.VISIBLE);
            promoterSwitchView.setVisibility(View.GONE);
            showMerchantModule();
            return;
        }

        // Promoter-only accounts get the promoter module with the guide, points, apply icon and
        // switch all hidden.
        if (UserSession.isPromoterOnlyAccount(this)) {
            noviceGuideLayout.setVisibility(View.GONE);
            pointLayout.setVisibility(View.GONE);
            applyPromoterIcon.setVisibility(View.GONE);
            promoterSwitchView.setVisibility(View.GONE);
            showPromoterModule();
        } else {
            noviceGuideLayout.setVisibility(View.VISIBLE);
            pointLayout.setVisibility(View.VISIBLE);
            loadUserExt();
        }
    }

    /**
     * Intro: 处理账户身份
     * Detail: 处理账户身份
     */
    private void handleAccountType(int accountType) {
        // Type 1 keeps the current mode and shows the switch; any other value forces the merchant
        // module and offers the apply icon.
        if (accountType == 1) {
            LogUtils.debug("当前用户是推广员");
            applyPromoterIcon.setVisibility(View.GONE);
            promoterSwitchView.setVisibility(View.VISIBLE);
            if (isPromoterMode) {
                LogUtils.debug("当前处于推广员模块状态");
                showPromoterModule();
            } else {
                LogUtils.debug("当前处于终端模块状态");
                showMerchantModule();
            }
        } else {
            LogUtils.debug("当前用户不是推广员");
            applyPromoterIcon.setVisibility(View.VISIBLE);
            promoterSwitchView.setVisibility(View.GONE);
            showMerchantModule();
        }
    }

    /**
     * Intro: 显示终端模块页
     * Detail: 显示终端模块页
     */
    private void showMerchantModule() {
        LogUtils.debug("加载终端模块数据...");

        // The flag is set before loadRushConfig, because the response reads the flag when it
        // arrives and must build the merchant entry set.
        isPromoterMode = false;
        loadRushConfig();
        // A drawable background is set first, and the downloaded toggle image is drawn on top once
        // Glide loads it.
        promoterSwitchIcon.setBackgroundResource(R.drawable.h_cpr);
        GlideImageLoader.with(this)
                .load(merchantToggleImage)
                .into(promoterSwitchIcon);

        // 移除推广员页
        if (promoterModuleView != null) {
            LogUtils.debug("移除推广员模块页面");

            // Removing and nulling the other view keeps at most one module attached.
            moduleLayout.removeView(promoterModuleView);
            promoterModuleView = null;
        } else {
            LogUtils.debug("推广员模块页面为空，无需移除");
        }

        // 添加终端模块页
        if (merchantModuleView == null) {
            LogUtils.debug("添加终端模块页面");

            // Created lazily with the container and the shared progress dialog. It is refreshed
            // below on every call, so each resume reloads its data.
            merchantModuleView = new HomeMerchantModuleView(this, moduleLayout, getProgressDialog());
            moduleLayout.addView(merchantModuleView);
        } else {
            LogUtils.debug("当前已是终端模块页面，可直接加载数据");
        }
        merchantModuleView.refresh();
    }

    /**
     * Intro: 显示推广员模块页
     * Detail: 显示推广员模块页
     */
    private void showPromoterModule() {
        LogUtils.debug("加载推广员模块数据...");

        // Same ordering reason as the merchant case: the flag must be true before the rush config
        // request goes out.
        isPromoterMode = true;
        loadRushConfig();
        promoterSwitchIcon.setBackgroundResource(R.drawable.h_cme);
        GlideImageLoader.with(this)
                .load(promoterToggleImage)
                .into(promoterSwitchIcon);

        // 移除终端模块页
        if (merchantModuleView != null) {
            LogUtils.debug("移除终端模块页面");

            moduleLayout.removeView(merchantModuleView);
            merchantModuleView = null;
        } else {
            LogUtils.debug("终端模块页面为空，无需移除");
        }

        // 添加推广员模块页
        if (promoterModuleView == null) {
            LogUtils.debug("添加推广员模块页面");

            // A new view is refreshed with true, an existing one with false.
            promoterModuleView = new HomePromoterModuleView(this, moduleLayout, getProgressDialog());
            moduleLayout.addView(promoterModuleView);
            promoterModuleView.refresh(true);
        } else {
            LogUtils.debug("当前已是推广员模块页面，可直接加载数据");
            promoterModuleView.refresh(false);
        }
    }

    /**
     * Intro: 切换身份
     * Detail: 切换身份
     */
    private void switchIdentity() {
        // Shows the progress dialog for one second, then flips to whichever mode is not current
        // and confirms with a toast. The flag is read only when the delay ends.
        showProgressDialog();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                if (isPromoterMode) {
                    LogUtils.debug("切换为终端模块");

                    showMerchantModule();
                    ToastUtils.show(HomeActivity.this, "已切换至商户身份");
                } else {
                    LogUtils.debug("切换为推广员模块");

                    showPromoterModule();
                    ToastUtils.show(HomeActivity.this, "已切换至推广员身份");
                }
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // refreshUserRole runs first so the module views and rush entries follow the current login
        // state; then the banners resume scrolling and the counts and notice reload.
        refreshUserRole();
        setBannerLoop(true);
        setActivityBannerLoop(true);
        loadPointCount();
        loadInviteCount();
        loadUnreadCount();
        loadNotice();

        LogUtils.debug("hasCheckNovice:" + hasCheckedNovice);
        // Reruns the guide check only after the startup chain has reached its last step, so the
        // first resume does not start a second check alongside the chain.
        if (hasCheckedNovice) {
            checkNoviceGuide();
        }
    }

    /**
     * 推送的首页公告（JPushReceiver 自定义消息）
     */
    private BroadcastReceiver homeNoticeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null or empty content extra is ignored; this receiver never hides the notice.
            String content = intent.getStringExtra("content");
            if (!StringUtils.isEmpty(content)) {
                topNoticeLayout.setVisibility(View.VISIBLE);
                topNoticeText.setText(content);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in initView before the superclass teardown.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(homeNoticeReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops both auto-scrolls while the screen is not in front; onResume restarts them.
        setBannerLoop(false);
        setActivityBannerLoop(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 302 comes from checkVersion's update screen: result 103 continues the startup chain
        // at the popup advert, 102 closes all activities, and any other result ends the chain
        // there. Code 304 comes from openNoviceGuide and always shows the tip, whatever the result
        // code.
        switch (requestCode) {
            case 301:
                if (resultCode == RESULT_OK) {
                    LogUtils.debug("绑卡成功...");
                }
                break;
            case 302:
                if (resultCode == 103) {
                    checkPopupAd();
                } else if (resultCode == 102) {
                    UserSession.finishAllActivities();
                }
                break;
            case 303:
                if (resultCode == RESULT_OK) {
                    LogUtils.debug("申请推广员成功");
                    // Sets promoter mode and reloads the rush entries, but the attached module
                    // view stays as it is until the next role refresh.
                    isPromoterMode = true;

                    loadRushConfig();
                }
                break;
            case 304:
                // 关闭新手指引
                showNoviceGuideTip();
                break;
            default:
                break;
        }
    }

    /**
     * Intro: 检测版本更新
     * Detail: 检测版本更新
     */
    private void checkVersion() {
        // Every outcome other than a newer server version continues to checkPopupAd: an error
        // result, null data, an equal or older version, an exception while reading the package
        // info, or a network error.
        Map<String, String> params = new HashMap<>();
        params.put("systemType", "10201");
        HttpUtils.request(this, "软件更新",
                "https://app.service.example/merchant/app/public/version/get",
                params,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String responseStr = response.body();
                        LogUtils.debug("软件更新返回结果：" + responseStr);

                        ResultInfo result = HttpUtils.parseResult(HomeActivity.this, responseStr, false);
                        if (!result.isOK()) {
                            checkPopupAd();
                            return;
                        }

                        ApkUpdate apkUpdate = JsonUtils.fromJson(result.getData(), ApkUpdate.class);
                        if (apkUpdate == null) {
                            checkPopupAd();
                            return;
                        }
                        try {
                            PackageInfo packageInfo = HomeActivity.this
                                    .getPackageManager()
                                    .getPackageInfo(HomeActivity.this.getPackageName(), 0);
                            int versionCode = packageInfo.versionCode;
                            LogUtils.debug("当前版本号：" + versionCode);
                            LogUtils.debug("后台版本号：" + apkUpdate.getUpgradeNum());
                            // Compares integer version codes: installed 12 with server 13 opens
                            // the update screen under code 302, while server 12 or lower continues
                            // to the popup advert.
                            if (apkUpdate.getUpgradeNum() > versionCode) {
                                // 若版本号更大则进入软件更新界面
                                Intent intent = new Intent(HomeActivity.this, UpdateActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                intent.putExtra("apkUpdate", apkUpdate);
                                startActivityForResult(intent, 302);
                            } else {
                                checkPopupAd();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            checkPopupAd();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        checkPopupAd();
                    }
                });
    }

    /**
     * Intro: 检测弹窗广告
     * Detail: 检测弹窗广告
     */
    private void checkPopupAd() {
        // When the stored login-overdue flag is true, the chain stops here, so neither the guide
        // check nor the notification prompt runs.
        boolean isLoginOverdueDialogShow = (boolean)
                SpUtils.get(this, "is_show_login_overdue_dialog", false);
        LogUtils.debug("isLoginOverdueDialogShow:" + isLoginOverdueDialogShow);
        if (isLoginOverdueDialogShow) {
            return;
        }


        HttpUtils.request(this, "弹窗广告",
                "https://app.service.example/merchant/app/public/advert/list",
                null,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String responseStr = response.body();
                        LogUtils.debug("弹窗广告返回结果：" + responseStr);

                        ResultInfo result = HttpUtils.parseResult(HomeActivity.this, responseStr, false);
                        if (!result.isOK()) {
                            checkNoviceGuide();
                            return;
                        }

                        // Only the first advert at position 2 is shown; every path without one
                        // continues to checkNoviceGuide.
                        List<Advert> advertList = JsonUtils.toList(result.getData(), Advert[].class);
                        if (StringUtils.isEmpty(advertList)) {
                            checkNoviceGuide();
                            return;
                        }

                        int loc = -1;
                        // The first match wins: positions [1, 2, 2] give index 1.
                        for (int i = 0; i < advertList.size(); i++) {
                            if (advertList.get(i).getAdvertPosition() == 2) {
                                loc = i;
                                break;
                            }
                        }

                        if (loc == -1) {
                            checkNoviceGuide();
                            return;
                        }
                        showAdvertDialog(advertList.get(loc));
                    }

                    @Override
                    public void onError(Response<String> response) {
                        checkNoviceGuide();
                    }
                });
    }

    /**
     * Intro: 显示广告弹窗
     * Detail: 显示广告弹窗
     */
    private void showAdvertDialog(final Advert advert) {
        View contentView = LayoutInflater
                .from(this)
                .inflate(R.layout.view_dialog_home_advert, null);
        final ImageView outsideImg = contentView.findViewById(R.id.img_out);
        LinearLayout closeLayout = contentView.findViewById(R.id.lLayout_close);

        // 弹窗只显示屏幕宽度的80%
        DisplayMetrics display = NetworkUtils.getDisplayMetrics(this);
        // On a screen 1080 px wide, the image width becomes 864 px.
        final int dialogWidth = (int) (display.widthPixels * 0.8);
        ViewGroup.LayoutParams outsideImgLp = outsideImg.getLayoutParams();
        outsideImgLp.width = dialogWidth;
        outsideImg.setLayoutParams(outsideImgLp);

        final Dialog dialog = DialogFactory.createViewDialog(this, contentView, 0, 0);
        // Not cancelable, so only the close control or a tap on an advert that has a target
        // dismisses it.
        dialog.setCancelable(false);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing continues the chain at the guide check.
                dialog.dismiss();
                // 继续检测显示新手指引
                checkNoviceGuide();
            }
        });
        outsideImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a redirect URL or a link a tap on the image does nothing and the dialog
                // stays open. With one, the dialog closes and the advert opens without continuing
                // to the novice check.
                if (StringUtils.isEmpty(advert.getRedirectUrl()) && StringUtils.isEmpty(advert.getLink())) {
                    return;
                }

                dialog.dismiss();
                UserSession.openAdvert(HomeActivity.this, advert, 2);
            }
        });
        // The dialog is shown only after the bitmap arrives; a failed load skips the dialog and
        // continues to the guide check.
        GlideImageLoader.with(this)
                .asBitmap()
                .load(advert.getPicUrl())
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource,
                                  @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        int resourceW = resource.getWidth();
                        // 缩放图片
                        float scale = dialogWidth / (float) resourceW;
                        resource = BitmapUtils.scale(resource, scale);
                        outsideImg.setImageBitmap(resource);
                        dialog.show();
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // 继续检测显示新手指引
                        checkNoviceGuide();
                    }
                });
    }

    /**
     * Intro: 检测是否需要显示新手指引
     * Detail: 检测是否需要显示新手指引
     */
    private void checkNoviceGuide() {
        // Logged-out users and promoter-only accounts skip the server call and go straight to the
        // notification check; every failure below does the same.
        if (!UserSession.isLoggedIn(this)
                || UserSession.isPromoterOnlyAccount(this)) {
            checkNotificationPermission();
            return;
        }

        HttpUtils.request(this, "是否显示过新手引导",
                "https://app.service.example/merchant/app/personal/newflag",
                null,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String responseStr = response.body();
                        LogUtils.debug("是否显示过新手引导返回结果：" + responseStr);

                        ResultInfo result = HttpUtils.parseResult(HomeActivity.this, responseStr, false);
                        if (!result.isOK()) {
                            checkNotificationPermission();
                            return;
                        }

                        JSONObject data = JsonUtils.toJsonObject(result.getData());
                        if (data == null) {
                            checkNotificationPermission();
                            return;
                        }

                        int newFlag = data.optInt("newFlag", 0);
                        // Flag 1 opens the guide using the role stored in UserSession rather than
                        // isPromoterMode. The chain ends there, since the guide's return only
                        // shows the tip popup.
                        if (newFlag == 1) {
                            openNoviceGuide(UserSession.isPromoter(HomeActivity.this));
                        } else {
                            checkNotificationPermission();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        checkNotificationPermission();
                    }
                });
    }

    /**
     * Intro: 检测开启通知权限
     * Detail: 检测开启通知权限
     */
    private void checkNotificationPermission() {
        // Set before the permission check, so the flag is true even when notifications are already
        // on. Because onResume then reruns checkNoviceGuide, which ends here, the prompt can
        // appear again on later resumes while notifications stay off.
        hasCheckedNovice = true;

        boolean isEnabled = NotificationManagerCompat.from(this)
                .areNotificationsEnabled();
        LogUtils.debug("isNotificationEnabled:" + isEnabled);
        if (isEnabled) {
            // 已开启通知
            return;
        }

        View contentView = LayoutInflater
                .from(this)
                .inflate(R.layout.view_dialog_check_notification, null);
        TextView cancelText = contentView.findViewById(R.id.txt_no);
        TextView confirmText = contentView.findViewById(R.id.txt_yes);

        // Non-cancelable, so the user must choose: "no" only dismisses, and "yes" also opens the
        // notification settings through PhoneUtils2.
        final Dialog dialog = DialogFactory.createViewDialog(this, contentView, 0, 0);
        dialog.setCancelable(false);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 跳转开启通知权限页面
                PhoneUtils2.openNotificationSettings(HomeActivity.this);
            }
        });
        dialog.show();
    }

    /**
     * Intro: 检测隐私政策
     * Detail: 检测隐私政策
     */
    private void checkPrivacyPolicy() {
        // The stored consent flag gates the chain: once the user has agreed, later launches go
        // straight to the version check.
        boolean hasAgreePrivacyPolicy = (boolean)
                SpUtils.get(this, "has_agree_privacy_policy", false);
        LogUtils.debug("是否已同意隐私政策：" + hasAgreePrivacyPolicy);
        if (hasAgreePrivacyPolicy) {
            checkVersion();
            return;
        }

        View contentView = LayoutInflater
                .from(this)
                .inflate(R.layout.view_dialog_privacy_policy, null);
        TextView disAgreeText = contentView.findViewById(R.id.txt_not_agree);
        TextView agreeText = contentView.findViewById(R.id.txt_agree);
        TextView privacyText = contentView.findViewById(R.id.txt_privacy);
        // setFlags replaces all paint flags with underline plus anti-alias, which underlines the
        // two link texts.
        privacyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        TextView serveTermsText = contentView.findViewById(R.id.txt_serve_terms);
        serveTermsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        // 弹窗只显示屏幕宽度的75%
        DisplayMetrics display = NetworkUtils.getDisplayMetrics(this);
        // On a screen 1080 px wide, the dialog is 810 px wide.
        int dialogWidth = (int) (display.widthPixels * 0.75);

        final Dialog dialog = DialogFactory.createViewDialog(this,
                contentView, 0, dialogWidth);
        dialog.setCancelable(false);
        // Declining closes every activity. Agreeing stores the flag before continuing, so the
        // dialog is not shown again.
        disAgreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                UserSession.finishAllActivities();
            }
        });
        agreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SpUtils.put(HomeActivity.this,
                        "has_agree_privacy_policy", true);
                checkVersion();
            }
        });
        // The two link texts open the terms and privacy pages without closing the dialog.
        serveTermsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSession.openUserAgreement(HomeActivity.this, getProgressDialog());
            }
        });
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSession.openPrivacyPolicy(HomeActivity.this, getProgressDialog());
            }
        });
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling the superclass, so Activity's own key-down
        // handling is skipped here.
        return false;
    }

    public void openPayH5() {
        // Fetches the payment page address from the config endpoint; the progress dialog is shown
        // in onStart and dismissed on success or error.
        final Map<String, String> params = new HashMap<>();
        params.put("key", "merchant.pay313.h5.url");
        HttpUtils.request(this,
                "移动收款h5地址",
                "https://app.service.example/merchant/app/public/config/get",
                params,
                new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        showProgressDialog();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissProgressDialog();

                        String responseStr = response.body();
                        LogUtils.debug("移动收款h5地址返回结果：" + responseStr);

                        ResultInfo result = HttpUtils.parseResult(
                                HomeActivity.this, responseStr, false);

                        if (!result.isOK()) {
                            return;
                        }

                        // The response data is used directly as the address string; an error
                        // result or an empty address does nothing.
                        String newUrl = result.getData();
                        if (StringUtils.isEmpty(newUrl)) {
                            return;
                        }
                        // 拼接token
                        newUrl += "?token=" + SpUtils.get(HomeActivity.this, "token", "");

                        // By this point the stored token has been appended as a token query
                        // parameter; the page opens in ProfitWebActivity with the app title bar
                        // shown.
                        Intent intent = new Intent(HomeActivity.this, ProfitWebActivity.class);
                        intent.putExtra("url", newUrl);
                        intent.putExtra("isShowAppTitleBar", true);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        dismissProgressDialog();
                    }
                });
    }
    /**
     * Intro: 悬浮View拖动事件
     * Detail: 悬浮View拖动事件
     */
    private class DragTouchListener implements View.OnTouchListener {

        // 是否拖动
        private boolean hasMoved = false;
        /**
         * isDragging is set by a press inside the switch's bounds and cleared by a second pointer
         * or by release. Its value is what onTouch returns, so the root consumes the gesture only
         * while dragging. hasMoved marks that the switch was repositioned since the press.
         */
        private boolean isDragging = false;

        // 按下时，点击的位置，用于判断是拖动还是单击
        private PointF downPoint = new PointF();

        /**
         * Sizes and bounds are read on every event because the switch's position changes during a
         * drag. Coordinates are relative to promoterSwitchRoot, the view the listener is attached
         * to.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int rootW = promoterSwitchRoot.getWidth();
            int rootH = promoterSwitchRoot.getHeight();
            int w = promoterSwitchView.getWidth();
            int h = promoterSwitchView.getHeight();

            int top = promoterSwitchView.getTop();
            int bottom = promoterSwitchView.getBottom();
            int left = promoterSwitchView.getLeft();
            int right = promoterSwitchView.getRight();

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    float x = event.getX();
                    float y = event.getY();

                    downPoint.x = x;
                    downPoint.y = y;
                    // A new press resets hasMoved, so a release without movement skips the
                    // snapping step.
                    hasMoved = false;

                    // 对象是否点击在区域内
                    if (x >= left && x <= right && y >= top && y <= bottom) {
                        // Only a press inside the switch's current bounds starts a drag.
                        isDragging = true;
                    }

                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger cancels dragging, so later moves leave the switch where it
                    // is.
                    isDragging = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    x = event.getX();
                    y = event.getY();
                    if (isDragging) {
                        // Centres the switch on the finger, adding 0.5 to round, then each edge
                        // check clamps it inside the root. With rootW 1080 and w 120, x = 30 pins
                        // left to 0 and x = 1050 pins left to 960.
                        int newLeft = (int) (x - w / 2 + 0.5f),
                                newTop = (int) (y - h / 2 + 0.5f),
                                newRight = 0, newBottom = 0;
                        // 限定拖动范围
                        newRight = newLeft + w;
                        newBottom = newTop + h;
                        if (x <= w / 2) {
                            // 向左拖
                            newLeft = 0;
                            newRight = w;
                        }
                        if (x >= rootW - w / 2) {
                            // 向右拖
                            newLeft = rootW - w;
                            newRight = rootW;
                        }
                        if (y <= h / 2) {
                            // 向上拖
                            newTop = 0;
                            newBottom = h;
                        }
                        if (y >= rootH - h / 2) {
                            // 向下拖
                            newTop = rootH - h;
                            newBottom = rootH;
                        }

                        // layout() places the view directly, without requesting a new layout pass.
                        promoterSwitchView.layout(newLeft, newTop, newRight, newBottom);
                        hasMoved = true;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_UP:
                    // Cleared first so that the release returns false. After this, a release
                    // within 5 pixels of the press point, measured with PointF.length, switches
                    // identity, even when a drag moved the switch and ended near its start.
                    isDragging = false;

                    // 判断是否拖动
                    if (hasMoved) {
                        // 移动
                        x = event.getX();
                        y = event.getY();

                        // On release after a drag, the switch snaps horizontally to the nearer
                        // side by comparing x with half the root width, and is clamped vertically
                        // as during the move. At exactly the midpoint both checks match, and the
                        // right side wins because it runs second.
                        int newLeft = (int) (x - w / 2 + 0.5f),
                                newTop = (int) (y - h / 2 + 0.5f),
                                newRight = 0, newBottom = 0;
                        // 限定拖动范围
                        newRight = newLeft + w;
                        newBottom = newTop + h;

                        if (x <= rootW / 2) {
                            // 松手时靠左
                            newLeft = 0;
                            newRight = w;
                        }
                        if (x >= rootW / 2) {
                            // 松手时靠右
                            newLeft = rootW - w;
                            newRight = rootW;
                        }
                        if (y <= h / 2) {
                            // 向上
                            newTop = 0;
                            newBottom = h;
                        }
                        if (y >= rootH - h / 2) {
                            // 向下
                            newTop = rootH - h;
                            newBottom = rootH;
                        }

                        // The property animation targets the snapped position, while layout() sets
                        // the final bounds directly.
                        promoterSwitchView.animate().x(newLeft).y(newTop);
                        promoterSwitchView.clearAnimation();
                        promoterSwitchView.layout(newLeft, newTop, newRight, newBottom);
                    }

                    // 移动距离小于一定值时视为点击
                    if (PointF.length(event.getX() - downPoint.x,
                            event.getY() - downPoint.y) < 5) {
                        // 切换
                        switchIdentity();
                    }
                    break;
                default:
                    break;
            }

            // Returning true only while dragging makes the root consume the gesture; a press
            // outside the switch returns false.
            return isDragging;
        }
    }
}
