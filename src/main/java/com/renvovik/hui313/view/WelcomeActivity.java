/*
 * Launch screen that decides where the app goes next. A link with a matching scheme and host opens
 * the main tab screen with a notification-style payload, or the login screen when signed out, and
 * closes at once. Otherwise a one-second timer posts ticks to a WeakHandler, which counts down,
 * fetches a launch advert on the third tick and calls goNext once the count reaches zero. Any
 * failure in the advert path sets countdown to 0, so the next tick moves on.
 */
package com.renvovik.hui313.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.Advert;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.SpUtils;
import com.renvovik.hui313.utils.StatusBarUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.utils.handler.MessageCallback;
import com.renvovik.hui313.utils.handler.WeakHandler;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.view.login.LoginActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 欢迎页
 */
public class WelcomeActivity extends BaseActivity {

    /**
     * Extras of the launching intent, which goNext forwards to the main tab screen when the user
     * is logged in.
     */
    private Bundle extras;

    private ImageView adImageView;
    private TextView skipView;

    /**
     * Ticks left before goNext. Each tick lowers it by one, and the advert code forces it to 0 to
     * end the wait early.
     */
    private int countdown = 7;

    /**
     * java.util.Timer runs its tasks on its own background thread, which is why each tick only
     * sends a message to the handler.
     */
    private Timer timer = new Timer();

    @Override protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override protected void initView() {
        StatusBarUtils.initStatusBar(this);
        StatusBarUtils.setFullScreen(this);
        adImageView = findViewById(R.id.img_advertising);
        skipView = findViewById(R.id.txt_skip);
        skipView.setVisibility(View.GONE);
    }

    @Override protected void initListeners() {
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                goNext();
            }
        });
    }

    @Override protected void initData() {
        initHuaweiPush();
        // 重置登录过期弹窗标记
        SpUtils.put(this, "is_show_login_overdue_dialog", false);
        if (getIntent() != null) {
            extras = getIntent().getExtras();
        }

        // 外部动作跳转支持
        if (getIntent() != null) {
            Uri schemeDataUri = getIntent().getData();
            if (schemeDataUri != null) {
                LogUtils.debug("接收外网链接跳转本应用，schemeDataUri:" + schemeDataUri.toString());
                String scheme = schemeDataUri.getScheme();
                String host = schemeDataUri.getHost();
                // Both the scheme and the host must match; any other link falls through to the
                // normal countdown start.
                if ("renvovik".equals(scheme) && "com.renvovik.hui313".equals(host)) {
                    if (UserSession.isLoggedIn(this)) {
                        String url = schemeDataUri.getQueryParameter("url");
                        LogUtils.debug("传递的地址参数url: " + url);
                        Intent intent = new Intent(this, MainTabActivity.class);
                        // Once the app has started before, SINGLE_TOP with CLEAR_TOP brings an
                        // existing main tab instance forward to receive this intent instead of
                        // stacking a second one.
                        if ((boolean) SpUtils.get(WelcomeActivity.this, "app_has_started", false)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        }
                        // 后台配置模拟的跳转参数
                        Map<String, Object> extras = new HashMap<>();
                        // This local map shadows the extras field. skipType "-1" carries the
                        // link's url query parameter, which is null if the link has none.
                        extras.put("skipType", "-1");
                        extras.put("skipUrl", url);
                        String string = JsonUtils.toJson(extras);
                        Bundle bundle = new Bundle();
                        bundle.putString("noticeContent", "详情");
                        bundle.putString("noticeExtra", string);
                        bundle.putInt("intentType", 1);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(this, LoginActivity.class));
                    }
                    // Finishing and returning here means the timer is never scheduled for link
                    // launches.
                    finish();
                    return;
                }
            }

        }

        LogUtils.debug("正常启动...");
        // The first tick runs immediately, then one follows every 1000 ms. With countdown 7 and no
        // advert, the ticks show 7 down to 1, and the eighth tick, about seven seconds in, calls
        // goNext.
        timer.schedule(new TimerTask() {
            @Override public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 0, 1000);
    }

    /**
     * Without the guide flag for this version, the guide screen comes first. Otherwise logged-in
     * users reach the main tabs with the original extras, and everyone else reaches the login
     * screen.
     */
    private void goNext() {
        timer.cancel();
        if (!hasShownGuide()) {
            startActivity(new Intent(this, GuideActivity.class));
        } else if (UserSession.isLoggedIn(this)) {
            Intent intent = new Intent(WelcomeActivity.this, MainTabActivity.class);
            if (extras != null) {
                intent.putExtras(extras);
            }
            startActivity(intent);
        } else {
            startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
        }
        finish();
    }

    private boolean hasShownGuide() {
        // The key includes the current version name, so a flag saved under a different version
        // name does not count.
        return (boolean) SpUtils.get(this, "has_show_guide_" + NetworkUtils.getVersionName(this), false);
    }

    private void loadAdvert() {
        // Without the guide flag, goNext opens the guide anyway, so no advert is fetched. Setting
        // countdown to 0 makes the next tick call goNext.
        if (!hasShownGuide()) {
            countdown = 0;
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            countdown = 0;
            return;
        }
        HttpUtils.request(this, "启动页广告", "https://api.merchant-app.example/merchant/app/public/advert/list", null,
            new StringCallback() {
            @Override public void onSuccess(Response<String> response) {
                String string = response.body();
                LogUtils.info("启动页广告返回结果：" + string);
                ResultInfo resultInfo = HttpUtils.parseResult(WelcomeActivity.this, string, false);
                if (!resultInfo.isOK()) {
                    countdown = 0;
                    return;
                }
                List<Advert> advertList = JsonUtils.toList(resultInfo.getData(), Advert[].class);
                if (StringUtils.isEmpty(advertList)) {
                    countdown = 0;
                    return;
                }
                // Only the first advert with position 3 is used; the rest of the list is ignored.
                int index = -1;
                for (int i = 0; i < advertList.size(); i++) {
                    if (advertList.get(i).getAdvertPosition() == 3) {
                        index = i;
                        break;
                    }
                }
                if (index == -1) {
                    if (countdown > 0) {
                        countdown = 0;
                    }
                    return;
                }
                // The skip control appears only once an advert is found. Before that, its text
                // still updates while hidden.
                skipView.setVisibility(View.VISIBLE);
                final Advert advert = advertList.get(index);
                GlideImageLoader.with(WelcomeActivity.this).load(advert.getPicUrl()).transition(DrawableTransitionOptions.withCrossFade())
                    .into(adImageView);
                adImageView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // An advert without a redirect url ignores taps, and the countdown
                        // continues.
                        if (StringUtils.isEmpty(advert.getRedirectUrl())) {
                            return;
                        }
                        // For this one title, the tap goes ahead only if requireLogin returns
                        // true.
                        if ("任务中心".equals(advert.getTitle()) && !UserSession.requireLogin(
                            WelcomeActivity.this)) {
                            return;
                        }
                        // The timer is stopped so no later tick can call goNext after the advert
                        // has opened.
                        timer.cancel();
                        UserSession.openAdvert(WelcomeActivity.this, advert, 3);
                        finish();
                    }
                });
            }

            @Override public void onError(Response<String> response) {
                countdown = 0;
            }
        });
    }

    private void initHuaweiPush() {
        // HMS connect and token requests run only on devices reporting this manufacturer, ignoring
        // case; their results are only logged.
        if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
            HMSAgent.connect(this, new ConnectHandler() {
                @Override public void onConnect(int rst) {
                    LogUtils.debug("HMS connect end:" + rst);
                }
            });
            HMSAgent.Push.getToken(new GetTokenHandler() {
                @Override public void onResult(int rst) {
                    LogUtils.debug("HMS get token end:" + rst);
                }
            });
        }
    }

    /**
     * Back is swallowed, so the screen is left only through goNext, a link redirect or an advert
     * tap.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override protected void onDestroy() {
        // Stops the ticks so the destroyed activity stops posting messages.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Each tick either ends the wait or shows the remaining count. The advert request starts when
     * countdown is 5, on the third tick, leaving the remaining ticks for the advert to load.
     */
    private WeakHandler handler = new WeakHandler(this, new MessageCallback() {
        @Override public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (countdown <= 0) {
                    goNext();
                } else {
                    LogUtils.debug("loadingTime:" + countdown);
                    skipView.setText(String.valueOf("跳过 " + countdown));
                    if (countdown == 5) {
                        loadAdvert();
                    }
                    countdown--;
                }
            }
        }
    });
}
