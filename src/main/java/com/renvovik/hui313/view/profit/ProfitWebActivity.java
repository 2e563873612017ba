/*
 * Hosts a web page in a WebView and bridges it to native features: file upload through a camera or
 * album picker, opening native screens, back navigation, and sharing an image built from a
 * downloaded background with a generated QR code laid over it. initData reads the URL, title and
 * title-bar flag from the intent, and the two clients handle links, progress and titles. A file
 * input parks its callback in a field, permission request 201 shows the picker, and
 * onActivityResult for request 300 completes or cancels that callback. Page JavaScript calls the
 * AndroidFun bridge, which hops to the UI thread; appShare drives shareWithBackground,
 * layoutQrCode, saveQrCode, shareScreenshot and shareFile in that order.
 */
package com.renvovik.hui313.view.profit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renvovik.hui313.R;
import com.renvovik.hui313.utils.BitmapUtils;
import com.renvovik.hui313.utils.FileUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.PhoneUtils2;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.picker.CameraPicker;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.utils.weixin.WxShareHelper;
import com.renvovik.hui313.view.MainTabActivity;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.view.home.merchant.MerchantTerminalApplyActivity;
import com.renvovik.hui313.widget.dialog.DialogFactory;
import com.renvovik.hui313.widget.dialog.PicSelectDialog;
import com.lzy.imagepicker.bean.ImageItem;
import com.qr.zxing.QrCodeGenerator;
import com.tencent.mm.X5WebUtil;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.zf.UriUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ProfitWebActivity extends BaseActivity implements View.OnClickListener {

    // ==========Field==========
    private int shareLayoutHeight;
    private int shareLayoutWidth;
    /**
     * When true, leaving the last page also starts MainTabActivity.
     */
    private boolean fromLauncher;
    private boolean showAppTitleBar;
    /**
     * Kept after loading because handleBack restarts this screen with it.
     */
    private String url;
    /**
     * Intent title; when null the page's own title is shown instead.
     */
    private String title;

    private LinearLayout backLayout;
    private WebView webView;
    private ProgressBar progressBar;
    private RelativeLayout topBarLayout;
    private TextView titleView;

    /**
     * Pending file-input callbacks from the page: openFileChooser fills the single-Uri one and
     * onShowFileChooser the array one. Each is cleared after a value is delivered, so a chooser is
     * answered at most once.
     */
    private ValueCallback<Uri> uploadCallback;
    private ValueCallback<Uri[]> uploadCallbackLollipop;

    private ImageView qrCodeView;
    private ImageView shareBgView;
    private RelativeLayout shareBgLayout;

    /**
     * Both bitmaps are recycled in onDestroy.
     */
    private Bitmap qrBitmap;
    private Bitmap shareBitmap;
    /**
     * qrCodeFile has a fixed name and is overwritten on each share; shareImageFile is the latest
     * saved screenshot.
     */
    private File qrCodeFile;
    private File shareImageFile;
    private WxShareHelper shareHelper;

    @Override
    protected void initBeforeContent() {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_profit_web;
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        qrCodeView = (ImageView) findViewById(R.id.img_qr_code);
        // The back button is always shown, while the top bar starts hidden until initData reads
        // the intent flag.
        backLayout = (LinearLayout) findViewById(R.id.lLayout_back);
        backLayout.setVisibility(View.VISIBLE);
        topBarLayout = (RelativeLayout) findViewById(R.id.rLayout_topbar);
        topBarLayout.setVisibility(View.GONE);
        shareBgView = (ImageView) findViewById(R.id.img_share_bg);
        shareBgLayout = (RelativeLayout) findViewById(R.id.rLayout_share_bg);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        titleView = (TextView) findViewById(R.id.txt_title);
        webView = (WebView) findViewById(R.id.webView);
        initWebView();
    }

    @Override
    protected void initListeners() {
        backLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        fromLauncher = getIntent().getBooleanExtra("isFromLauncher", false);
        // The top bar is shown only when this extra is true; handleBack's restart sets it, so the
        // restarted screen always has the bar.
        showAppTitleBar = getIntent().getBooleanExtra("isShowAppTitleBar",false);

        if(showAppTitleBar){//加载首页
            topBarLayout.setVisibility(View.VISIBLE);
        }else{
            topBarLayout.setVisibility(View.GONE);
        }

        // May be null here; onReceivedTitle then fills in the page title.
        titleView.setText(title);

        LogUtils.debug("网页地址：" + url);
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lLayout_back:
                handleBack();
                break;
        }
    }

    private void initWebView() {
        // Pages reach the bridge below as the global object AndroidFun.
        X5WebUtil.setWebSettings(webView);
        // 增加JS交互接口
        webView.addJavascriptInterface(new JsInterface(), "AndroidFun");
        // 设置网页视图的客户端
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                LogUtils.debug("onPageStarted");

                // Each navigation resets the bar to 0 and shows it; onProgressChanged hides it
                // again.
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                LogUtils.debug("onPageFinished");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                LogUtils.debug("shouldOverrideUrlLoading url:" + url);
                // http and https links load in this same WebView; any other scheme goes to an app
                // through ACTION_VIEW, and a failure such as no matching activity is only logged.
                // Returning true in both cases stops the WebView from handling the link itself.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    webView.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView webview, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any certificate error ends the load instead of proceeding.
                super.onReceivedSslError(webview, sslErrorHandler, sslError);
                // 证书校验失败时不继续加载
                sslErrorHandler.cancel();
            }
        });
        // 设置网页视图的UI客户端
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                progressBar.setProgress(newProgress);
                progressBar.postInvalidate();

                // At 100 the bar is hidden 200 ms later, so the full bar is briefly visible.
                if (newProgress == 100) {
                    progressBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    }, 200);
                }
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                // The intent title wins; the page title is used only when no title extra was
                // passed.
                if (title == null) {
                    titleView.setText(s);
                } else {
                    titleView.setText(title);
                }
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String s, String s1) {
                LogUtils.debug("openFileChooser");

                // Older path: keeps the single-Uri callback, which cancelFileChooser and
                // onActivityResult use only below API 21.
                uploadCallback = valueCallback;
                requestChooseFilePermission();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback,
                                             FileChooserParams fileChooserParams) {
                LogUtils.debug("onShowFileChooser");

                uploadCallbackLollipop = valueCallback;

                // Only the first accept type is read, and only for logging: every branch requests
                // the same permissions and opens the same picker. An empty or missing list leaves
                // acceptType empty and falls to the last branch.
                String acceptType = "";
                if (fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                    acceptType = fileChooserParams.getAcceptTypes()[0];
                    LogUtils.debug("acceptType:" + acceptType);
                }
                if (acceptType.contains("video")) {
                    LogUtils.debug("上传视频");
                    requestChooseFilePermission();
                } else if (acceptType.contains("image")) {
                    LogUtils.debug("上传图片");
                    requestChooseFilePermission();
                } else {
                    LogUtils.debug("上传其它类型文件");
                    requestChooseFilePermission();
                }
                // Returning true means the callback is now owned here and must later get a value
                // or null.
                return true;
            }
        });
    }

    private void requestChooseFilePermission() {
        // Request code 201 asks for camera and storage together.
        AndPermission.with(this).requestCode(201).permission(Permission.CAMERA,Permission.STORAGE).callback(new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                if (requestCode == 201) {
                    // Camera is checked again before offering the dialog; without it the
                    // disabled-permission dialog is shown and the pending callback is cancelled.
                    if (AndPermission.hasPermission(ProfitWebActivity.this, Permission.CAMERA)) {
                        PicSelectDialog picSelectDialog = new PicSelectDialog(ProfitWebActivity.this, false, new PicSelectDialog.OnPicSelectListener() {
                            @Override
                            public void onCamera() {
                                // Request code 300 must match the check in onActivityResult, which
                                // completes the callback.
                                CameraPicker.open(ProfitWebActivity.this, true, false, true, 300);
                            }

                            @Override
                            public void onAlbum() {
                                CameraPicker.open(ProfitWebActivity.this, false, false, true, 300);
                            }

                            @Override
                            public void onCancel() {
                                cancelFileChooser();
                            }
                        });
                        // Not cancelable, so the only ways out are camera, album or the cancel
                        // button, each of which later resolves the pending callback.
                        picSelectDialog.setCancelable(false);
                        picSelectDialog.show();
                    }else{
                        DialogFactory.showPermissionDisabledDialog(ProfitWebActivity.this,"相机");
                        cancelFileChooser();
                    }
                }
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                if (requestCode == 201) {
                    DialogFactory.showPermissionRequestFailed(ProfitWebActivity.this,"相机或存储");
                    cancelFileChooser();
                }
            }
        }).start();
    }

    private void cancelFileChooser() {
        // The callback is picked by API level: 21 and above answer the array callback, older ones
        // the single-Uri one. Delivering null tells the page no file was chosen, and clearing the
        // field stops a second answer.
        if (Build.VERSION.SDK_INT >= 21) {
            if (uploadCallbackLollipop != null) {
                uploadCallbackLollipop.onReceiveValue(null);
            }
            uploadCallbackLollipop = null;
        } else {
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
            }
            uploadCallback = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 300) {
            // Only result code 1004 with data counts as a selection; every other outcome,
            // including an empty list, cancels the pending callback.
            if (resultCode == 1004 && data != null) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (!StringUtils.isEmpty(images)) {
                    // Only the first picked image is sent, converted to a Uri through UriUtils.
                    ImageItem imageItem = images.get(0);
                    Uri uri = UriUtils.fromFile(ProfitWebActivity.this, new File(imageItem.path));

                    if (Build.VERSION.SDK_INT >= 21) {
                        if (uploadCallbackLollipop != null) {
                            uploadCallbackLollipop.onReceiveValue(new Uri[]{uri});
                        }
                        uploadCallbackLollipop = null;
                    } else {
                        if (uploadCallback != null) {
                            uploadCallback.onReceiveValue(uri);
                        }
                        uploadCallback = null;
                    }
                } else {
                    cancelFileChooser();
                }
            } else {
                cancelFileChooser();
            }
        }
    }

    /**
     * 带背景图的分享，显示二维码进行保存、分享
     *
     * @param qrCodeUrl 二维码地址
     * @param shareUrl  背景图地址
     */
    private void shareWithBackground(final String qrCodeUrl, final String shareUrl) {
        // Request code 202 asks for storage only; on denial a failure dialog is shown and nothing
        // else happens.
        AndPermission.with(this).requestCode(202).permission(Permission.STORAGE).callback(new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                if (requestCode == 202) {
                    // Glide loads the background as a bitmap; the QR layout starts only once it is
                    // ready, so the QR is placed over a background that is already shown.
                    GlideImageLoader.with(ProfitWebActivity.this).asBitmap()
                            .load(shareUrl)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    shareBgView.setImageBitmap(resource);

                                    resource.getWidth();
                                    resource.getHeight();

                                    // 按750x1334的设计图尺寸计算二维码位置
                                    if(shareLayoutWidth>0&&shareLayoutHeight>0){//截图区域已获取到宽高
                                        // Coordinates are based on a 750x1334 design image, and
                                        // layoutQrCode scales them to the share area's real size.
                                        layoutQrCode(qrCodeUrl, 750, 1334, shareLayoutWidth, shareLayoutHeight);
                                    }else {//截图区域还未获取到宽高，监听布局完成后获取
                                        drawQrWhenLaidOut(qrCodeUrl, 750, 1334);
                                    }
                                }
                            });
                }
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                if (requestCode == 202) {
                    DialogFactory.showPermissionRequestFailed(ProfitWebActivity.this,"存储");
                }
            }
        }).start();
    }

    //分享区域布局完成后，获取分享区域宽高，进行二维码布局
    private void drawQrWhenLaidOut(final String qrCodeUrl, final int imgWidth, final int imgHeight) {
        shareBgLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Reads the share area's size after layout and caches it in the fields for later
                // shares.
                shareLayoutHeight = shareBgLayout.getHeight();
                shareLayoutWidth = shareBgLayout.getWidth();

                // Removing the listener first means layoutQrCode runs once for this registration,
                // not on every later layout pass.
                shareBgLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);//避免重复调用

                layoutQrCode(qrCodeUrl, imgWidth, imgHeight, shareLayoutWidth, shareLayoutHeight);//设置二维码布局
            }
        });
    }

    private void layoutQrCode(String qrCodeUrl, int imgWidth, int imgHeight, int shareLayoutWidth, int shareLayoutHeight){
        LogUtils.debug("图片宽高：" + imgWidth + "x" + imgHeight + " px");
        LogUtils.debug("背景宽高：" + shareLayoutWidth + "x" + shareLayoutHeight + " dp");

        // Fixed position of the QR square inside the 750x1334 design, in design pixels.
        double imgQrCodeWidth = 240;//图片中二维码的边长px
        double imgQrCodeLeftMargin = 255;//图片中二维码左侧距px
        double imgQrCodeTopMargin = 930;//图片中二维码顶部距px

        //计算图片中二维码实际尺寸、距顶部及左侧实际距离dp
        double qrCodeWidth = imgQrCodeWidth / imgWidth * shareLayoutWidth;
        double leftMargin = imgQrCodeLeftMargin / imgWidth * shareLayoutWidth;
        double topMargin = imgQrCodeTopMargin / imgHeight * shareLayoutHeight;
        LogUtils.debug("二维码实际边长：" + qrCodeWidth + " , 实际x：" + leftMargin + " , 实际y：" + topMargin);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) qrCodeView.getLayoutParams();
        // Width and height both use qrCodeWidth, keeping the QR square even if the area's aspect
        // ratio differs from the design.
        layoutParams.width = (int) Math.round(qrCodeWidth);
        layoutParams.height = (int) Math.round(qrCodeWidth);
        layoutParams.leftMargin = (int) Math.round(leftMargin);
        layoutParams.topMargin = (int) Math.round(topMargin);
        qrCodeView.setLayoutParams(layoutParams);

        // Sizing the view comes before generating the QR image, so the capture in shareScreenshot
        // sees the view at its final place.
        saveQrCode(qrCodeUrl);
    }

    /**
     * 保存二维码图片
     *
     * @param qrCodeUrl 二维码地址
     */
    private void saveQrCode(final String qrCodeUrl) {
        // The old file is deleted so the generator writes a fresh image under the same name.
        qrCodeFile = new File(FileUtils.getImageDir(), "hui313_qr.jpg");
        if (qrCodeFile.exists()) {
            qrCodeFile.delete();
        }

        // Asks the generator for a 200x200 image written to qrCodeFile; on failure the method ends
        // with no message.
        boolean isSuccess = QrCodeGenerator.createQrImage(qrCodeUrl, 200, 200, null, qrCodeFile.getAbsolutePath());
        if (isSuccess) {
            qrBitmap = BitmapFactory.decodeFile(qrCodeFile.getAbsolutePath());

            qrCodeView.setImageBitmap(qrBitmap);

            // Any earlier screenshot is deleted and the reference cleared, so shareScreenshot
            // captures a new image with this QR instead of reusing the old file.
            if (shareImageFile != null && shareImageFile.exists()) {
                shareImageFile.delete();
            }
            shareImageFile = null;
            shareScreenshot();
        }
    }

    private void shareScreenshot() {
        // An existing readable screenshot is reused; otherwise the share area is captured and
        // saved.
        if (shareImageFile != null && shareImageFile.exists() && shareImageFile.canRead()) {
            shareFile(shareImageFile);
        } else {
            try {
                shareBitmap = BitmapUtils.captureView(shareBgLayout);
                // A null capture ends the share with a toast asking the user to take a screenshot.
                if (shareBitmap == null) {
                    ToastUtils.show(this, "分享失败，请截屏分享");
                    return;
                }
                shareImageFile = new File(FileUtils.getImageDir(), BitmapUtils.createImageName());

                // JPEG at quality 90; the finally block closes the stream even if compress or
                // flush throws, and that exception still reaches the catch below.
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(shareImageFile));
                try {
                    shareBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                    bos.flush();
                } finally {
                    bos.close();
                }

                // The gallery is told about the new file before it is shared.
                BitmapUtils.notifyGallery(ProfitWebActivity.this, shareImageFile);
                shareFile(shareImageFile);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.show(this, "分享失败，请截屏分享");
            }
        }
    }

    private void shareFile(File shareFile) {
        // A missing or unreadable file ends the share silently.
        if (!shareFile.exists() || !shareFile.canRead()) {
            return;
        }
        // The helper is created on first use and reused; onDestroy unregisters it.
        if (shareHelper == null) {
            shareHelper = new WxShareHelper(ProfitWebActivity.this);
        }
        shareHelper.shareImage(shareFile.getAbsolutePath(), 0);
    }

    /**
     * 处理返回键
     */
    private void handleBack() {
        String currentUrl = webView.getUrl();
        LogUtils.debug("点击返回：currentUrl->" + currentUrl);
        // While the current page is on either of these payment hosts, back does not step through
        // history: storage is cleared and this screen restarts on the original url with the title
        // bar shown. The new intent carries no title or launcher flag, so the restarted screen
        // uses page titles and never opens MainTabActivity.
        if (currentUrl != null && (currentUrl.contains("https://apptrade.cloudpnr.com") || currentUrl.contains("https://apptrade.testpnr.com"))) {
            LogUtils.debug("包含第三方网站apptrade，直接加载首页");
            clearWebStorage();
            Intent intent = new Intent(ProfitWebActivity.this, ProfitWebActivity.class);
            intent.putExtra("url",url);
            intent.putExtra("isShowAppTitleBar",true);
            startActivity(intent);
            finish();
        } else {
            // Otherwise back walks the WebView history first and leaves the screen only when there
            // is none.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                // Started before finish so the user lands on the main tabs instead of leaving the
                // app.
                if (fromLauncher) {
                    startActivity(new Intent(ProfitWebActivity.this, MainTabActivity.class));
                }
                clearWebStorage();
                finish();
            }
        }
    }

    private void clearWebStorage() {
        // Clears all WebStorage data; any exception is only logged so leaving the screen still
        // goes ahead.
        try {
            WebStorage.getInstance().deleteAllData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before the WebView is destroyed.
        webView.removeAllViews();
        webView.destroy();

        // Temporary QR and screenshot files are removed even though the screenshot was announced
        // to the gallery.
        if (qrCodeFile != null && qrCodeFile.exists()) {
            qrCodeFile.delete();
        }
        if (qrBitmap != null) {
            qrBitmap.recycle();
        }
        if (shareBitmap != null) {
            shareBitmap.recycle();
        }
        if (shareImageFile != null && shareImageFile.exists()) {
            shareImageFile.delete();
        }
        if (shareHelper != null) {
            shareHelper.unregister();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here and routed through handleBack, the same path as the
        // on-screen back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    // ==========JavaScript==========
    private class JsInterface {
        @JavascriptInterface
        public void applyterminal(final String bussineId, final String bizName) {
            LogUtils.debug("点击js 去申领");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(ProfitWebActivity.this,
                            MerchantTerminalApplyActivity.class);
                    intent.putExtra("bussineId",bussineId);
                    intent.putExtra("bizName",bizName);
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void appReturn() {
            LogUtils.debug("点击js appReturn返回");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleBack();
                }
            });
        }

        @JavascriptInterface
        public void appReturnOne() {
            LogUtils.debug("点击js appReturnOne返回");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleBack();
                }
            });
        }

        @JavascriptInterface
        public void appWebview(final String url, final String title) {
            LogUtils.debug("点击js打开原生web页面");
            LogUtils.debug("网址：" + url);
            LogUtils.debug("标题：" + title);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", title);
                    bundle.putString("url", url);
                    bundle.putBoolean("isNeedClearCache", false);
                    PhoneUtils2.startWebActivity(ProfitWebActivity.this, bundle);
                }
            });
        }

        @JavascriptInterface
        public void appShare(final String qrCodeUrl, final String shareUrl) {
            LogUtils.debug("点击js卡贷分享");
            LogUtils.debug("二维码地址：" + qrCodeUrl);
            LogUtils.debug("背景图片地址：" + shareUrl);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareWithBackground(qrCodeUrl, shareUrl);
                }
            });
        }

    }

}
