/*
 * Shows a web page or rich text in a WebView, with a title bar, a progress bar, a back button and
 * an optional share button. initView finds the views and sets up the WebView clients,
 * initListeners wires the clicks, and initData reads the intent extras and loads the content;
 * initData uses views found in initView, so it must run after it. Back presses from the hardware
 * key or the title bar go through handleBack, which walks WebView history first. Sharing creates a
 * WxShareHelper on first use and sends the page with a thumbnail.
 */
package com.renvovik.hui313.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renvovik.hui313.R;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.utils.weixin.ShareBoardDialog;
import com.renvovik.hui313.utils.weixin.WxShareHelper;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.view.login.LoginActivity;

/**
 * 通用网页
 * <p>
 * 参数：title 标题（为空时用网页标题），url 地址（webForm 为 2 时是富文本内容），webForm，isFromLauncher
 * 从启动页打开（返回时进入主页面或登录页），isNeedClearCache 是否清除缓存（默认清除），
 * informationShareId/informationSharePic 商学院文章id/分享图（有id时可分享给微信）
 */
public class CommonWebActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backLayout;
    private TextView titleView;
    private TextView shareView;
    private ProgressBar progressBar;
    private WebView webView;

    /**
     * Read from the intent in initData; title stays null when the extra is absent, which lets the
     * page's own title fill the bar.
     */
    private String title;
    private String url;
    private int webForm;
    private boolean fromLauncher;
    private String informationShareId;
    private String informationSharePic;

    /**
     * Created on the first share, reused afterwards and unregistered in onDestroy.
     */
    private WxShareHelper shareHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_web;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        backLayout = findViewById(R.id.lLayout_back);
        titleView = findViewById(R.id.txt_title);
        shareView = findViewById(R.id.txt_share);
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);

        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are enabled for pages that need scripts and local storage;
        // wide viewport with overview mode fits wide pages to the screen width.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page resets the bar and shows it; onProgressChanged hides it again at
                // 100.
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.debug("shouldOverrideUrlLoading url:" + url);
                // http and https links stay in the WebView, because returning false lets it load
                // them; any other scheme, such as tel:, is handed to the system as a VIEW intent.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // At 100 the bar stays hidden until the next onPageStarted shows it.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String receivedTitle) {
                super.onReceivedTitle(view, receivedTitle);
                // The page title is used only when no title extra was given, so a caller's title
                // wins.
                if (StringUtils.isEmpty(title)) {
                    titleView.setText(receivedTitle);
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        backLayout.setOnClickListener(this);
        shareView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        webForm = getIntent().getIntExtra("webForm", 0);
        fromLauncher = getIntent().getBooleanExtra("isFromLauncher", false);
        informationShareId = getIntent().getStringExtra("informationShareId");
        informationSharePic = getIntent().getStringExtra("informationSharePic");

        titleView.setText(title);
        // 富文本内容没有可分享的链接
        shareView.setVisibility(!StringUtils.isEmpty(informationShareId) && webForm != 2 ? View.VISIBLE : View.GONE);

        // Cache clearing is on by default; callers must pass false to keep cached pages.
        if (getIntent().getBooleanExtra("isNeedClearCache", true)) {
            webView.clearCache(true);
        }
        LogUtils.debug("网页地址：" + url);
        // With no url nothing is loaded, and the page stays blank.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        // When webForm is 2, url holds rich text content, which goes to UserSession.loadRichText
        // instead of loadUrl.
        if (webForm == 2) {
            UserSession.loadRichText(webView, url);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lLayout_back:
                handleBack();
                break;
            case R.id.txt_share:
                share();
                break;
            default:
                break;
        }
    }

    /**
     * 分享文章给微信好友或朋友圈，成功后增加文章分享次数
     */
    private void share() {
        // The helper is kept across clicks, but the callback is replaced on every share, so the
        // latest share decides the messages.
        if (shareHelper == null) {
            shareHelper = new WxShareHelper(this);
        }
        shareHelper.setCallback(new WxShareHelper.ShareCallback() {
            @Override
            public void onShareSuccess(int scene) {
                ToastUtils.show(CommonWebActivity.this, "分享成功");
                // On success the share is counted for the article id taken from the intent.
                UserSession.addArticleShareCount(CommonWebActivity.this, informationShareId, 2);
            }

            @Override
            public void onShareCancel(int scene) {
                ToastUtils.show(CommonWebActivity.this, "取消分享");
            }

            @Override
            public void onShareFailed(int scene) {
                ToastUtils.show(CommonWebActivity.this, "分享失败");
            }
        });
        ShareBoardDialog.showShareBoard(this, new ShareBoardDialog.OnBoardItemSelectedListener() {
            @Override
            public void onItemSelected(final int scene) {
                // The title extra is preferred; otherwise the text now in the title bar is used,
                // which may be the page title.
                final String shareTitle = StringUtils.isEmpty(title) ? titleView.getText().toString() : title;
                // Without a share picture, the app logo is the thumbnail.
                if (StringUtils.isEmpty(informationSharePic)) {
                    shareHelper.shareWebpage(url, shareTitle, "", BitmapFactory.decodeResource(getResources(), R.drawable.logo), scene);
                    return;
                }
                // The picture loads asynchronously as a Bitmap and the share is sent when it
                // arrives; a failed load falls back to the logo, so the share still goes out.
                Glide.with(CommonWebActivity.this).asBitmap().load(informationSharePic).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        shareHelper.shareWebpage(url, shareTitle, "", resource, scene);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        shareHelper.shareWebpage(url, shareTitle, "", BitmapFactory.decodeResource(getResources(), R.drawable.logo), scene);
                    }
                });
            }
        });
    }

    private void handleBack() {
        // WebView history is walked first, so back returns to earlier pages before leaving.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        // When opened from the launch screen, leaving starts the main tabs if the user is logged
        // in, or the login screen otherwise, before this page finishes.
        if (fromLauncher) {
            if (UserSession.isLoggedIn(this)) {
                startActivity(new Intent(this, MainTabActivity.class));
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here so it takes the same path as the title bar button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed and the WebView is destroyed to free its resources; the share
        // helper's registration is released too.
        webView.removeAllViews();
        webView.destroy();
        if (shareHelper != null) {
            shareHelper.unregister();
        }
    }
}
