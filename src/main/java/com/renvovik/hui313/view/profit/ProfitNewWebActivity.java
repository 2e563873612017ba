/*
 * Hosts an X5 WebView page that loads the url passed in the Intent, shows load progress and a
 * title, and lets page script open native screens through a bridge object registered as
 * AndroidFunction. Web file inputs are answered through a permission check, a camera-or-album
 * dialog and onActivityResult; one of two callback fields holds the pending request until it is
 * completed or answered with null. A share flow loads a background image, places a generated QR
 * code over it, captures the composed layout to a JPEG and hands it to a share helper. The back
 * button, the hardware back key and two bridge calls all go through goBack, and onDestroy releases
 * the WebView, bitmaps and temporary files.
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
import com.renvovik.hui313.view.home.invite.InviteCodeActivity;
import com.renvovik.hui313.view.home.merchant.MerchantTerminalApplyActivity;
import com.renvovik.hui313.view.mine.vip.VipBuyActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收益webView（新标题条的）页面
 */
public class ProfitNewWebActivity extends BaseActivity implements View.OnClickListener {
    private ProgressBar progressBar;
    private LinearLayout backLayout;
    private TextView titleText;
    private WebView webView;
    private RelativeLayout topBarLayout;

    private boolean fromLauncher;//是否从启动入口进入

    /**
     * 处理与js的交互
     */
    private class JsInterface {
        //去申领
        @JavascriptInterface
        public void goapplyterminal(String info) {
            // Parses the JSON string sent by the page. If it is not valid JSON or lacks
            // "bussineId", both values stay null; if only "bizName" is missing, bizName stays
            // null. Either way the exception is only printed and the apply screen still opens,
            // with null extras. Bridge calls arrive off the main thread, so the activity is
            // started through runOnUiThread.
            LogUtils.debug("点击js 去申领" + info);
            String businessId = null;
            String bizName = null;
            try {
                JSONObject jsonObject = new JSONObject(info);
                businessId = jsonObject.getString("bussineId");
                bizName = jsonObject.getString("bizName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Copies into effectively final locals so the Runnable below can capture them.
            String finalBusinessId = businessId;
            String finalBizName = bizName;
            ProfitNewWebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(ProfitNewWebActivity.this, MerchantTerminalApplyActivity.class)
                            .putExtra("bussineId", finalBusinessId)
                            .putExtra("bizName", finalBizName));
                }
            });
        }

        /**
         * Closes this screen directly, skipping the history stepping, the storage clearing and the
         * launcher handling that goBack does.
         */
        @JavascriptInterface
        public void goBusiness() {
            LogUtils.debug("点击js goBusiness");
            ProfitNewWebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProfitNewWebActivity.this.finish();
                }
            });
        }

        //成为vip
        @JavascriptInterface
        public void goVIP() {
            LogUtils.debug("点击js 成为Vip goVIP");
            ProfitNewWebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(ProfitNewWebActivity.this, VipBuyActivity.class));
                }
            });
        }

        //邀请码
        @JavascriptInterface
        public void goinvite() {
            LogUtils.debug("点击js goinvite");
            ProfitNewWebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(ProfitNewWebActivity.this, InviteCodeActivity.class));
                }
            });
        }

        /**
         * This and appReturnOne behave the same: both run goBack on the main thread, so the page's
         * own return button follows the same rules as the hardware back key.
         */
        @JavascriptInterface
        public void appReturn() {
            LogUtils.debug("点击js appReturn返回");
            ProfitNewWebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    goBack();
                }
            });
        }

        @JavascriptInterface
        public void appReturnOne() {
            LogUtils.debug("点击js appReturnOne返回");
            ProfitNewWebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    goBack();
                }
            });
        }

        // 打开原生界面
        @JavascriptInterface
        public void appWebview(String url, String title) {
            // Opens a separate web screen through PhoneUtils2 with the given url and title and
            // isNeedClearCache set to false. This screen stays underneath it.
            LogUtils.debug("点击js打开原生web页面");
            LogUtils.debug("网址：" + url);
            LogUtils.debug("标题：" + title);
            ProfitNewWebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", title);
                    bundle.putString("url", url);
                    bundle.putBoolean("isNeedClearCache", false);
                    PhoneUtils2.startWebActivity(ProfitNewWebActivity.this, bundle);
                }
            });
        }

        //分享二维码图片
        @JavascriptInterface
        public void appShare(String qrUrl, String imgUrl) {
            // Only logs and forwards to loadShareBackground on the main thread; the storage
            // permission check and the image loading happen there.
            LogUtils.debug("点击js卡贷分享");
            LogUtils.debug("二维码地址：" + qrUrl);
            LogUtils.debug("背景图片地址：" + imgUrl);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadShareBackground(qrUrl, imgUrl);
                }
            });
        }
    }

    /**
     * Drives the progress bar and title from page loading and turns web file inputs into the
     * native picker; setupWebView installs it.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView webView, int i) {
            super.onProgressChanged(webView, i);
            progressBar.setProgress(i);
            progressBar.postInvalidate();
            // At 100 the bar is hidden after 200 ms, so the full bar shows briefly. onPageStarted
            // resets it to 0 and makes it visible again for the next page.
            if (i == 100) {
                progressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                }, 200);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A title passed in the Intent takes priority over every document title; only when
            // that extra was absent does the page's own title appear.
            if (ProfitNewWebActivity.this.title == null) {
                titleText.setText(title);
            } else {
                titleText.setText(ProfitNewWebActivity.this.title);
            }
        }

        // Older single-file chooser path: stores the callback that onActivityResult or
        // resetUploadCallbacks completes later, then starts the same permission and picker flow.
        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            LogUtils.debug("openFileChooser");
            uploadCallback = valueCallback;
            openImagePicker();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            LogUtils.debug("onShowFileChooser");
            // Returning true below means this activity takes over the callback. Every branch opens
            // the same picker, so acceptType only changes the log line. A missing or empty accept
            // list leaves acceptType empty, which falls to the last branch.
            uploadCallbacks = filePathCallback;
            String acceptType = "";
            if (fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                acceptType = fileChooserParams.getAcceptTypes()[0];
                LogUtils.debug("acceptType:" + acceptType);
            }
            if (acceptType.contains("video")) {
                LogUtils.debug("上传视频");
                openImagePicker();
            } else if (acceptType.contains("image")) {
                LogUtils.debug("上传图片");
                openImagePicker();
            } else {
                LogUtils.debug("上传其它类型文件");
                openImagePicker();
            }
            return true;
        }
    };
    /**
     * Pending chooser callbacks: the single-Uri one is set by openFileChooser, the array one by
     * onShowFileChooser. Which one is later answered is chosen by SDK level 21, not by which one
     * was set.
     */
    private ValueCallback<Uri> uploadCallback;
    private ValueCallback<Uri[]> uploadCallbacks;

    @Override
    protected void initBeforeContent() {
        getWindow().setFormat(PixelFormat.TRANSLUCENT); //设置窗口半透明
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_profit_web;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black),
                ContextCompat.getColor(this, R.color.white), true);

        //初始化控件
        qrCodeImage = (ImageView) findViewById(R.id.img_qr_code);
        backLayout = (LinearLayout) findViewById(R.id.lLayout_back);
        backLayout.setVisibility(View.VISIBLE);
        // The top bar starts hidden here, and initData shows it only when isShowAppTitleBar is
        // true; the back layout is always made visible.
        topBarLayout = (RelativeLayout) findViewById(R.id.rLayout_topbar);
        topBarLayout.setVisibility(View.GONE);
        shareBgImage = (ImageView) findViewById(R.id.img_share_bg);
        shareBgLayout = (RelativeLayout) findViewById(R.id.rLayout_share_bg);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        titleText = (TextView) findViewById(R.id.txt_title);
        webView = (WebView) findViewById(R.id.webView);

        // Must run after webView is assigned above, because it registers the bridge and both
        // clients on that instance.
        setupWebView();
    }

    @Override
    protected void initListeners() {
        backLayout.setOnClickListener(this);
    }

    /**
     * Intent values read in initData. goBack reuses url when it restarts the page, and title, when
     * not null, overrides page titles in onReceivedTitle.
     */
    private String url;
    private String title;
    private boolean isShowAppTitleBar;//是否展示app的自定义titleBar

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        // isFromLauncher decides whether leaving the first page also opens MainTabActivity.
        // isShowAppTitleBar defaults to false, which keeps the top bar hidden.
        fromLauncher = getIntent().getBooleanExtra("isFromLauncher", false);
        isShowAppTitleBar = getIntent().getBooleanExtra("isShowAppTitleBar", false);
        if (isShowAppTitleBar) {
            topBarLayout.setVisibility(View.VISIBLE);
        } else {
            topBarLayout.setVisibility(View.GONE);
        }

        titleText.setText(title);
        LogUtils.debug("网页地址：" + url);
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lLayout_back) {
            goBack();
        }
    }

    /**
     * Applies the shared X5 settings, exposes JsInterface to page script as
     * window.AndroidFunction, and installs the navigation client below plus the chrome client
     * field.
     */
    private void setupWebView() {
        //设置x5WebView
        X5WebUtil.setWebSettings(this.webView);

        this.webView.addJavascriptInterface(new JsInterface(), "AndroidFunction");
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                LogUtils.debug("onPageStarted");
                // Reset and shown at each page start, paired with the delayed hide at progress
                // 100.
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
                // http and https links load in this same WebView, so they enter its history and
                // goBack can step through them. Any other scheme, such as tel:, goes to the system
                // as ACTION_VIEW; if no app handles it, the exception is only printed. Returning
                // true in both cases keeps the WebView from loading the url itself.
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
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                //证书错误时不继续加载
                sslErrorHandler.cancel();
            }
        });
        this.webView.setWebChromeClient(webChromeClient);
    }

    /**
     * 打开系统图库或者相机
     */
    private void openImagePicker() {
        // Requests camera and storage together under code 201, and both callbacks check that code.
        // Every path that ends without a picker calls resetUploadCallbacks, so the page's pending
        // file request is answered with null.
        AndPermission.with(this)
                .requestCode(201)
                .permission(Permission.CAMERA, Permission.STORAGE)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int i, @NonNull List<String> list) {
                        if (i == 201) {
                            // Success still needs the camera permission specifically. Without it,
                            // a permission-disabled dialog is shown and the upload is cancelled.
                            if (AndPermission.hasPermission(ProfitNewWebActivity.this, Permission.CAMERA)) {
                                PicSelectDialog selectDialog = new PicSelectDialog(ProfitNewWebActivity.this, false, new PicSelectDialog.OnPicSelectListener() {
                                    // Both choices open CameraPicker with request code 300, so the
                                    // result arrives in onActivityResult; only the first boolean
                                    // differs between camera and album.
                                    @Override
                                    public void onCamera() {
                                        //拍照
                                        CameraPicker.open(ProfitNewWebActivity.this, true, false, true, 300);
                                    }

                                    @Override
                                    public void onAlbum() {
                                        //图片
                                        CameraPicker.open(ProfitNewWebActivity.this, false, false, true, 300);
                                    }

                                    @Override
                                    public void onCancel() {
                                        resetUploadCallbacks();
                                    }
                                });
                                // Not cancelable, so the dialog closes only through one of the
                                // three listener methods, and each of them leads to a completed or
                                // reset callback.
                                selectDialog.setCancelable(false);
                                selectDialog.show();
                            } else {
                                DialogFactory.showPermissionDisabledDialog(ProfitNewWebActivity.this, "相机");
                                resetUploadCallbacks();
                            }
                        }
                    }

                    @Override
                    public void onFailed(int i, @NonNull List<String> list) {
                        if (i == 201) {
                            DialogFactory.showPermissionRequestFailed(ProfitNewWebActivity.this, "相机或存储");
                            resetUploadCallbacks();
                        }
                    }
                })
                .start();
    }

    /**
     * 以null回调文件选择结果并置空回调
     */
    private void resetUploadCallbacks() {
        // Picks the field by SDK level: on 21 and above, uploadCallbacks is answered and cleared;
        // below that, uploadCallback is. Passing null tells the WebView the pick was cancelled, so
        // the page can open the chooser again.
        if (Build.VERSION.SDK_INT >= 21) {
            if (uploadCallbacks != null) {
                uploadCallbacks.onReceiveValue(null);
            }
            uploadCallbacks = null;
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
        // Only request 300 from CameraPicker is handled. Result 1004 with data counts as a pick;
        // any other result, or an empty item list, cancels the upload. The first ImageItem's path
        // becomes a Uri through UriUtils and is delivered as a one-element array or a single Uri,
        // by the same SDK-21 rule as resetUploadCallbacks.
        if (requestCode == 300) {
            if (resultCode == 1004 && data != null) {
                ArrayList<ImageItem> imageItems = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (!StringUtils.isEmpty(imageItems)) {
                    ImageItem item = imageItems.get(0);
                    Uri uri = UriUtils.getFileUri(this, new File(item.path));
                    if (Build.VERSION.SDK_INT >= 21) {
                        if (uploadCallbacks != null) {
                            uploadCallbacks.onReceiveValue(new Uri[]{uri});
                        }
                        uploadCallbacks = null;
                    } else {
                        if (uploadCallback != null) {
                            uploadCallback.onReceiveValue(uri);
                        }
                        uploadCallback = null;
                    }
                } else {
                    resetUploadCallbacks();
                }
            } else {
                resetUploadCallbacks();
            }
        }
    }

    /**
     * State of the share composition. qrCodeImage is sized and placed against the measured size of
     * shareBgLayout, and qrCodeFile and qrBitmap hold the generated code. onDestroy deletes or
     * recycles these.
     */
    private ImageView qrCodeImage;
    private ImageView shareBgImage;
    private RelativeLayout shareBgLayout;
    private File qrCodeFile;
    private Bitmap qrBitmap;

    /**
     * Asks for storage under code 202, then loads imgUrl as a Bitmap into shareBgImage. Once the
     * image is shown, the QR is placed against a fixed 750 by 1334 reference size. A refused
     * permission only shows a dialog.
     */
    private void loadShareBackground(String qrCodeUrl, String imgUrl) {
        AndPermission.with(this).requestCode(202).permission(Permission.STORAGE).callback(new PermissionListener() {
            @Override
            public void onSucceed(int i, @NonNull List<String> list) {
                if (i == 202) {
                    GlideImageLoader.with(ProfitNewWebActivity.this)
                            .asBitmap()
                            .load(imgUrl)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    shareBgImage.setImageBitmap(resource);
                                    int width = resource.getWidth();
                                    int height = resource.getHeight();
                                    // bgWidth and bgHeight stay 0 until a layout pass has been
                                    // measured. After that, later shares reuse the cached size
                                    // directly; until then, drawing waits for the next layout.
                                    if (bgWidth > 0 && bgHeight > 0) {
                                        layoutQrCode(qrCodeUrl, 750, 1334, bgWidth, bgHeight);
                                    } else {
                                        waitLayoutThenDraw(qrCodeUrl, 750, 1334);
                                    }
                                }
                            });
                }
            }

            @Override
            public void onFailed(int i, @NonNull List<String> list) {
                if (i == 202) {
                    DialogFactory.showPermissionRequestFailed(ProfitNewWebActivity.this, "存储");
                }
            }
        }).start();
    }

    /**
     * Measured size of shareBgLayout, cached by waitLayoutThenDraw and reused by later shares.
     */
    private int bgWidth, bgHeight;

    private void waitLayoutThenDraw(String qrCodeUrl, int width, int height) {
        // Removing the listener inside its first callback makes it fire once, so each share adds
        // at most one measure-and-draw step. The listener keeps the url and reference size of this
        // call.
        shareBgLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bgHeight = shareBgLayout.getHeight();
                bgWidth = shareBgLayout.getWidth();
                shareBgLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutQrCode(qrCodeUrl, width, height, bgWidth, bgHeight);
            }
        });
    }

    /**
     * 重新布局二维码的位置和大小
     *
     * @param qrCodeUrl 二维码地址
     * @param width     背景图片宽度
     * @param height    背景图片高度
     * @param bgWidth   二维码背景宽度
     * @param bgHeight  二维码背景高度
     */
    private void layoutQrCode(String qrCodeUrl, int width, int height, int bgWidth, int bgHeight) {
        LogUtils.debug("图片宽高：" + width + "x" + height + " px");
        LogUtils.debug("背景宽高：" + bgWidth + "x" + bgHeight + " dp");

        // Scales reference offsets by the ratio of the measured layout to the 750 by 1334 frame.
        // For bgWidth 375 and bgHeight 667, the side is 240/750*375 = 120, the left margin is
        // 255/750*375 = 127.5, rounded to 128, and the top margin is 930/1334*667 = 465. Side and
        // x both scale with bgWidth, which keeps the QR square; y scales with bgHeight.
        double scale240Width = 240.0D / width;
        double scaleXX = 255.0D / width;
        double scaleYY = 930.0D / height;
        double qrCodeBgWidth = scale240Width * bgWidth;//二维码实际像素宽高
        double realX = scaleXX * bgWidth;//二维码距离背景图左边的实际距离
        double realY = scaleYY * bgHeight;//二维码距离背景图上边的实际距离
        LogUtils.debug("二维码实际边长：" + qrCodeBgWidth + " , 实际x：" + realX + " , 实际y：" + realY);

        // The cast requires qrCodeImage's parent to use RelativeLayout parameters; the same value
        // goes to width and height.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) qrCodeImage.getLayoutParams();
        params.width = (int) Math.round(qrCodeBgWidth);
        params.height = (int) Math.round(qrCodeBgWidth);
        params.leftMargin = (int) Math.round(realX);
        params.topMargin = (int) Math.round(realY);
        qrCodeImage.setLayoutParams(params);

        createQrCode(qrCodeUrl);
    }

    private void createQrCode(String qrCodeUrl) {
        // Always writes to the same file name and deletes an earlier copy first, so repeated
        // shares overwrite one file. The code is rendered at 200 by 200 and then scaled by the
        // ImageView to the size set in layoutQrCode. If generation fails, nothing further happens
        // and no message is shown.
        qrCodeFile = new File(FileUtils.getImageDir(), "hui313_qr.jpg");
        if (qrCodeFile.exists()) {
            qrCodeFile.delete();
        }
        boolean generate = QrCodeGenerator.createQrImage(qrCodeUrl, 200, 200, null, qrCodeFile.getAbsolutePath());
        if (generate) {
            qrBitmap = BitmapFactory.decodeFile(qrCodeFile.getAbsolutePath());
            qrCodeImage.setImageBitmap(qrBitmap);
            // Any earlier captured share image is deleted and shareFile cleared. This forces
            // captureShareImage to take a fresh capture with the new QR instead of reusing the old
            // file.
            if (shareFile != null && shareFile.exists()) {
                shareFile.delete();
            }
            shareFile = null;
            captureShareImage();
        }
    }

    private Bitmap shareBitmap;
    private File shareFile;

    private void captureShareImage() {
        // Reuses an existing readable shareFile; otherwise captures shareBgLayout as a bitmap,
        // writes it as JPEG at quality 90 under a name from BitmapUtils, tells the gallery about
        // it and shares it. A null capture or any write error shows a toast asking the user to
        // share a screenshot instead.
        if (shareFile != null && shareFile.exists() && shareFile.canRead()) {
            showShareDialog(shareFile);
        } else {
            try {
                shareBitmap = BitmapUtils.captureView(shareBgLayout);
                if (shareBitmap == null) {
                    ToastUtils.show(ProfitNewWebActivity.this, "分享失败，请截屏分享");
                    return;
                }
                shareFile = new File(FileUtils.getImageDir(), BitmapUtils.createImageName());
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(shareFile));
                shareBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                bos.flush();
                bos.close();
                BitmapUtils.notifyGallery(this, shareFile);
                showShareDialog(shareFile);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.show(ProfitNewWebActivity.this, "分享失败，请截屏分享");
            }
        }
    }

    private WxShareHelper shareHelper;

    /**
     * Returns without a message when the file is missing or unreadable. The share helper is
     * created once per activity and unregistered in onDestroy; the second argument is passed as 0.
     */
    private void showShareDialog(File imageFile) {
        if (!imageFile.exists() || !imageFile.canRead()) {
            return;
        }
        if (shareHelper == null) {
            shareHelper = new WxShareHelper(this);
        }
        shareHelper.shareImage(imageFile.getAbsolutePath(), 0);
    }

    /**
     * Three outcomes. On a page from either of the two checked hosts, web storage is cleared and
     * ProfitWebActivity replaces this screen, with the original url and the title bar shown.
     * Otherwise the WebView steps back if it has history. With no history left, storage is cleared
     * and the screen closes, opening MainTabActivity first when it was entered from the launcher.
     * A null current url skips the host check.
     */
    private void goBack() {
        LogUtils.debug("点击返回：currentUrl->" + webView.getUrl());
        if (webView.getUrl() != null && (webView.getUrl().contains("https://apptrade.cloudpnr.com")
                || webView.getUrl().contains("https://apptrade.testpnr.com"))
        ) {
            LogUtils.debug("包含第三方网站apptrade，直接加载首页");
            clearWebData();
            Intent intent = new Intent(this, ProfitWebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("isShowAppTitleBar", true);//展示titleBar
            startActivity(intent);
            finish();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                if (fromLauncher) {
                    //从启动入口进入的，返回时启动主界面
                    startActivity(new Intent(this, MainTabActivity.class));
                }
                clearWebData();
                finish();
            }
        }
    }

    /**
     * 清除本地缓存数据
     */
    private void clearWebData() {
        // Wipes all WebStorage data; any exception is printed and ignored, so navigation goes on.
        try {
            WebStorage.getInstance().deleteAllData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView's children are removed and it is destroyed after the base onDestroy. Then
        // the QR file and share file are deleted and both bitmaps recycled, so nothing may use
        // them after this point.
        super.onDestroy();
        webView.removeAllViews();
        webView.destroy();

        if (qrCodeFile != null && qrCodeFile.exists()) {
            qrCodeFile.delete();
        }

        if (qrBitmap != null) {
            qrBitmap.recycle();
        }

        if (shareBitmap != null) {
            shareBitmap.recycle();
        }

        if (shareFile != null && shareFile.exists()) {
            shareFile.delete();
        }

        if (shareHelper != null) {
            shareHelper.unregister();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here so it follows goBack instead of the default finish; other
        // keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
