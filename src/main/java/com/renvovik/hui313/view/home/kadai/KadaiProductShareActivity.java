/*
 * Builds a shareable poster from a product's background image with a QR code laid over it, then
 * saves or shares it as a picture. The flow is ordered. Storage permission is requested first,
 * then the background bitmap is loaded. Once the background layout has its size, the QR view is
 * scaled and positioned from design coordinates and the QR image is generated into a file. The
 * share button and long-press save are enabled only after the background arrives, and both capture
 * the whole layout as a JPEG. onDestroy removes the QR file, removes the captured picture unless
 * the user saved it to the album, and recycles the bitmaps.
 */
package com.renvovik.hui313.view.home.kadai;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.utils.weixin.ShareBoardDialog;
import com.renvovik.hui313.utils.weixin.WxShareHelper;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.AlertDialogBuilder;
import com.renvovik.hui313.widget.dialog.DialogFactory;
import com.qr.zxing.QrCodeGenerator;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 卡贷产品二维码分享页
 */
public class KadaiProductShareActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout shareBgLayout;
    private ImageView shareBgView;
    private ImageView qrCodeView;
    private TextView shareText;
    private LinearLayout backLayout;

    /**
     * A fixed-name QR image file, replaced on each generation and deleted in onDestroy.
     */
    private File qrFile;
    /**
     * The last captured poster; the share button reuses it while it still exists and is readable.
     */
    private File savedFile;
    private Bitmap qrBitmap;
    private Bitmap shareBitmap;

    /**
     * Set only by the long-press save; onDestroy uses it to decide whether savedFile is kept.
     */
    private boolean savedToAlbum = false;
    private WxShareHelper shareHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_kadai_product_share;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black),
                ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("分享图片", true);

        qrCodeView = findViewById(R.id.img_qr_code);
        shareBgView = findViewById(R.id.img_share_bg);

        backLayout = findViewById(R.id.lLayout_back);
        shareText = findViewById(R.id.txt_share);
        shareText.setVisibility(View.GONE);
        shareBgLayout = findViewById(R.id.rLayout_share_bg);
        // Stays disabled until the background bitmap arrives, so the long-press save is not
        // offered over an empty background; the share button is hidden for the same reason.
        shareBgLayout.setEnabled(false);
    }

    @Override
    protected void initListeners() {
        backLayout.setOnClickListener(this);
        shareText.setOnClickListener(this);

        shareBgLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                new AlertDialogBuilder(KadaiProductShareActivity.this).setMessage("是否保存图片？", true)
                        .setPositiveButton("保存", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Saves without sharing, which sets savedToAlbum so the file
                                // survives onDestroy.
                                saveShareImage(false);
                            }
                        }).setNegativeButton("取消", null).show();
                return true;
            }
        });
    }

    @Override
    protected void initData() {
        final String qrCodeUrl = getIntent().getStringExtra("qrCodeUrl");
        LogUtils.debug("二维码地址:" + qrCodeUrl);

        final String shareBgUrl = getIntent().getStringExtra("productShareBgUrl");
        LogUtils.debug("产品分享背景图片地址:" + shareBgUrl);

        // Request code 202 ties the callback to this request. The background load and the QR
        // drawing both happen only after storage is granted; a denial shows the permission dialog
        // and leaves the page without a poster.
        AndPermission.with(this).requestCode(202).permission(Permission.STORAGE)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                        if (requestCode == 202) {
                            GlideImageLoader
                                    .with(KadaiProductShareActivity.this)
                                    .asBitmap()
                                    .load(shareBgUrl)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            // Share and save become available only now that the
                                            // poster has its background.
                                            shareText.setVisibility(View.VISIBLE);
                                            shareBgLayout.setEnabled(true);
                                            shareBgView.setImageBitmap(resource);

                                            resource.getWidth();
                                            resource.getHeight();
                                            // 二维码位置按 750x1334 的背景图尺寸计算
                                            int picWidth = 750;
                                            int picHeight = 1334;
                                            LogUtils.debug("图片宽高：" + picWidth + "x" + picHeight + " px");

                                            // The layout may not be measured yet at this point, so
                                            // positioning waits for the next global layout.
                                            drawQrCodeWhenLaidOut(qrCodeUrl, picWidth, picHeight);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        if (requestCode == 202) {
                            DialogFactory.showPermissionRequestFailed(KadaiProductShareActivity.this, "存储");
                        }
                    }
                })
                .start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lLayout_back:
                finish();
                break;
            case R.id.txt_share:
                // A poster already captured is shared again as it is; otherwise it is captured,
                // written and then shared.
                if (savedFile != null && savedFile.exists() && savedFile.canRead()) {
                    shareImage(savedFile);
                } else {
                    saveShareImage(true);
                }
                break;
        }
    }

    /**
     * 在分享背景图片布局初始化完成时绘制二维码并重新布局
     */
    private void drawQrCodeWhenLaidOut(final String qrCodeUrl, final int picWidth, final int picHeight) {
        // Width and height are read in the first global layout pass after the listener is added,
        // when the layout has been measured.
        shareBgLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int bgHeight = shareBgLayout.getHeight();
                int bgWidth = shareBgLayout.getWidth();
                LogUtils.debug("背景宽高：" + bgWidth + "x" + bgHeight + " dp");
                // Removed right away because layoutQrCode calls setLayoutParams, which triggers
                // another layout; if the listener stayed, every pass would reposition the view and
                // regenerate the QR file.
                shareBgLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                layoutQrCode(qrCodeUrl, picWidth, picHeight, bgWidth, bgHeight);
            }
        });
    }

    /**
     * 根据产品分享背景图片大小，按比例绘制二维码
     */
    private void layoutQrCode(String qrCodeUrl, int picWidth, int picHeight, int bgWidth, int bgHeight) {
        // Size and x scale by the width ratio and y by the height ratio. For example, a 1080x1920
        // layout gives side 240/750*1080 = 345.6 → 346, x 255/750*1080 = 367.2 → 367, and y
        // 930/1334*1920 ≈ 1338.5 → 1339.
        double qrSideLength = (240d / picWidth) * bgWidth;
        double qrX = (255d / picWidth) * bgWidth;
        double qrY = (930d / picHeight) * bgHeight;
        LogUtils.debug("实际边长：" + qrSideLength + " , 实际x：" + qrX + " , 实际y：" + qrY);

        // The cast requires qrCodeView to sit directly in a RelativeLayout; the margins place it
        // relative to that parent's top-left corner.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)qrCodeView.getLayoutParams();
        params.width = (int) Math.round(qrSideLength);
        params.height = (int) Math.round(qrSideLength);
        params.leftMargin = (int) Math.round(qrX);
        params.topMargin = (int) Math.round(qrY);
        qrCodeView.setLayoutParams(params);

        generateQrCode(qrCodeUrl);
    }

    private void generateQrCode(String qrCodeUrl) {
        // Any leftover file with this name from an earlier run is removed before generating.
        qrFile = new File(FileUtils.getImageDir(), "hui313_qr.jpg");
        if (qrFile.exists()) {
            qrFile.delete();
        }

        // The QR code is rendered at 200x200 into the file and then decoded back into the view; if
        // generation fails the view gets no image and the poster carries no code.
        boolean generateSuccess = QrCodeGenerator.createQrImage(qrCodeUrl, 200, 200, null, qrFile.getAbsolutePath());
        if (generateSuccess) {
            qrBitmap = BitmapFactory.decodeFile(qrFile.getAbsolutePath());
            qrCodeView.setImageBitmap(qrBitmap);
        }
    }

    /**
     * 把整个背景布局截图保存到手机，并且可以决定是否要在保存后立马分享
     */
    private void saveShareImage(boolean shareAfterSave) {
        // Captures the layout as drawn, background plus QR view, so the saved picture matches the
        // screen; a null capture returns without any message.
        shareBitmap = BitmapUtils.captureView(shareBgLayout);
        if (shareBitmap == null) {
            return;
        }
        // Each save gets a new name from BitmapUtils.createImageName, so repeated saves produce
        // separate files while savedFile tracks only the latest.
        savedFile = new File(FileUtils.getImageDir(), BitmapUtils.createImageName());
        try {
            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(savedFile));
            try {
                shareBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }

            // The gallery is notified on both paths, including when the file was written only to
            // share.
            BitmapUtils.notifyGallery(this, savedFile);

            if (shareAfterSave) {
                shareImage(savedFile);
            } else {
                // Only this branch marks the file as kept; a file written just for sharing is
                // deleted in onDestroy.
                savedToAlbum = true;
                ToastUtils.show(this, "已保存到手机");
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (shareAfterSave) {
                ToastUtils.show(this, "分享失败，请截屏分享");
            } else {
                ToastUtils.show(this, "保存失败，请截屏保存");
            }
        }
    }

    /**
     * 分享图片
     * @param file  要分享的背景图片文件
     */
    private void shareImage(final File file) {
        // A missing or unreadable file makes the call do nothing.
        if (file.exists() && file.canRead()) {
            if (shareHelper == null) {
                shareHelper = new WxShareHelper(this);
            }
            // The callback is replaced on every share so that results toast on this screen; the
            // helper itself is created once and unregistered in onDestroy.
            shareHelper.setCallback(new WxShareHelper.ShareCallback() {
                @Override
                public void onShareSuccess(int target) {
                    ToastUtils.show(KadaiProductShareActivity.this, "分享成功");
                }

                @Override
                public void onShareCancel(int target) {
                    ToastUtils.show(KadaiProductShareActivity.this, "取消分享");
                }

                @Override
                public void onShareFailed(int target) {
                    ToastUtils.show(KadaiProductShareActivity.this, "分享失败");
                }
            });
            ShareBoardDialog.showShareBoard(this, new ShareBoardDialog.OnBoardItemSelectedListener() {
                @Override
                public void onItemSelected(int target) {
                    shareHelper.shareImage(file.getAbsolutePath(), target);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleanup runs after super.onDestroy; the QR file is always treated as temporary.
        if (qrFile != null && qrFile.exists()) {
            qrFile.delete();
        }
        if (qrBitmap != null) {
            qrBitmap.recycle();
        }
        if (shareBitmap != null) {
            shareBitmap.recycle();
        }
        if (!savedToAlbum) {//没有保存到手机时删除保存的图片
            if (savedFile != null && savedFile.exists()) {
                savedFile.delete();
            }
        }
        if (shareHelper != null) {
            shareHelper.unregister();
        }
    }
}
