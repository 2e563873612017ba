/*
 * Builds an invite poster and lets the user save it, share it, or copy an invite text. initData
 * reads the category name and InviteCode from the intent and asks for storage permission, and only
 * a grant starts loadShareUrl. That method fetches the base share URL, appends the user's spreader
 * code, and loads the background image to learn its pixel size. It then waits for the poster
 * container's layout, then sizes and places the QR view and writes the QR image file. Invite texts
 * are fetched quietly in loadData and again with a dialog if the user taps copy before any exist.
 * onDestroy deletes the QR file and recycles bitmaps, and a shared poster file is deleted when the
 * share result arrives.
 */
package com.renvovik.hui313.view.home.invite;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.InviteCode;
import com.renvovik.hui313.entity.InviteCodeDoc;
import com.renvovik.hui313.entity.InviteCodeQr;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.FileUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.utils.weixin.WxShareHelper;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.BitmapUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.view.adapter.InviteCodeDocAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.DialogFactory;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.qr.zxing.QrCodeGenerator;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邀请码分享
 * 贴到对应区域
 */
public class InviteCodeShareActivity extends BaseActivity implements View.OnClickListener {

    // 邀请码
    private InviteCode inviteCode;

    // 贴图区域
    private RelativeLayout shareBgLayout;
    // 图片
    private ImageView shareBgImage;
    // 二维码
    private ImageView qrCodeImage;
    // 邀请文案数量
    private TextView shareFriendNumText;
    // 保存
    private LinearLayout saveLayout;
    // 复制邀请文案
    private LinearLayout inviteTxtLayout;
    // 底部
    private LinearLayout bottomLayout;
    // 分享
    private LinearLayout shareLayout;

    // 二维码图片文件
    private File qrFile;
    // 二维码图片
    private Bitmap qrBitmap;

    // 邀请文案
    private List<InviteCodeDoc> inviteDocs;
    // 分享图片
    private Bitmap shareBitmap;
    // 分享
    private WxShareHelper shareHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_code_share;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black)
                , ContextCompat.getColor(this, R.color.white), true);
        saveLayout = findViewById(R.id.lLayout_save);
        shareFriendNumText = findViewById(R.id.txt_share_friend_txt_num);
        inviteTxtLayout = findViewById(R.id.lLayout_invite_txt);
        shareLayout = findViewById(R.id.lLayout_share);
        shareBgLayout = findViewById(R.id.rLayout_share_bg);
        shareBgImage = findViewById(R.id.img_share_bg);
        qrCodeImage = findViewById(R.id.img_qr_code);
        bottomLayout = findViewById(R.id.lLayout_bottom);
        // The action bar stays hidden until the background image has loaded, so save, share and
        // copy cannot be tapped on an empty poster.
        bottomLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initListeners() {
        saveLayout.setOnClickListener(this);
        inviteTxtLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        String title = getIntent().getStringExtra("classifyName");
        // Expected to be non-null: loadShareUrl and layoutQrCode both dereference it without a
        // check.
        inviteCode = (InviteCode) getIntent().getSerializableExtra("inviteCode");
        setTitleBar(title, true);

        // 申请存储权限
        AndPermission.with(this)
                .requestCode(202)
                .permission(Permission.STORAGE).callback(new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                // 202 matches the code passed to requestCode above. The QR is only built after
                // storage is granted because it is written to a file in the image directory.
                if (requestCode == 202) {
                    // 加载二维码对应的分享地址
                    loadShareUrl();
                }
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                if (requestCode == 202) {
                    // On denial no QR is built and the action bar stays hidden.
                    DialogFactory.showPermissionRequestFailed(InviteCodeShareActivity.this, "存储");
                }
            }
        }).start();

    }

    @Override
    protected void loadData() {
        // Loads without a dialog and without opening the chooser. It only fills the count text and
        // caches inviteDocs for later taps.
        loadInviteDocs(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lLayout_save: // 保存
                // With inviteFriend false the scene value is never used.
                shareScreenshot(false, -1);
                break;
            case R.id.lLayout_invite_txt: // 邀请文案
                // Reuses the cached list when present, otherwise fetches it and opens the chooser
                // when the reply arrives.
                if (!StringUtils.isEmpty(inviteDocs)) {
                    showDocChooser(inviteDocs);
                } else {
                    loadInviteDocs(true);
                }
                break;
            case R.id.lLayout_share: // 分享
                // Scene 0 is passed unchanged to shareImage.
                shareScreenshot(true, 0);
                break;
        }
    }

    /**
     * 加载分享地址
     */
    private void loadShareUrl() {
        Map<String, String> params = new HashMap<>();
        params.put("key", "merchant.share.url");
        HttpUtils.post(this, "分享二维码地址", "https://app.service.example/merchant/app/public/config/get", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String responseStr = response.body();
                LogUtils.info("分享二维码地址返回结果：" + responseStr);
                ResultInfo result = HttpUtils.parseResult(InviteCodeShareActivity.this, responseStr, false);
                if (!result.isOK()) {
                    return;
                }
                String shareUrl = result.getData();
                if (StringUtils.isEmpty(shareUrl)) {
                    return;
                }
                // For base URL U and spreader code C the QR text becomes U?model=1&spreaderCode=C.
                String shareQrCodeUrl = shareUrl + "?model=1&spreaderCode=" + UserSession.getUser(InviteCodeShareActivity.this).getSpreaderCode();
                LogUtils.debug("shareQrCodeUrl:" + shareQrCodeUrl);
                // Without QR layout data the method stops before loading any image, so the poster
                // stays blank and the action bar hidden.
                InviteCodeQr inviteCodeQr = inviteCode.getContentDesc();
                if (inviteCodeQr == null) {
                    LogUtils.debug("后台未设置二维码背景或者坐标大小等参数");
                    return;
                }
                String imageUrl = inviteCodeQr.getBgImg();
                // Loaded once as a raw Bitmap only to read its pixel size. The visible copy is
                // loaded separately below with rounded corners.
                GlideImageLoader.with(InviteCodeShareActivity.this).asBitmap().load(imageUrl).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        LogUtils.debug("加载背景图片成功");
                        // 显示底部
                        bottomLayout.setVisibility(View.VISIBLE);
                        // 背景图片圆角
                        GlideImageLoader.with(InviteCodeShareActivity.this).load(imageUrl)
                                .transform(new RoundedCorners(NetworkUtils.dp2px(InviteCodeShareActivity.this, 5f))).into(shareBgImage);
                        // These original pixel dimensions are the reference space for the server's
                        // QR offsets and size used in layoutQrCode.
                        int width = resource.getWidth();
                        int height = resource.getHeight();
                        LogUtils.debug("图片宽高：" + width + "x" + height + " px");
                        waitLayoutAndDrawQr(shareQrCodeUrl, width, height);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // On failure nothing is laid out and the action bar stays hidden.
                        LogUtils.debug("加载背景图片失败");
                    }
                });
            }
        });
    }


    /**
     * 等待布局后绘制生成二维码
     */
    private void waitLayoutAndDrawQr(String shareQrCodeUrl, int width, int height) {
        // 让layout执行完毕，得到最终布局确定的宽高
        shareBgLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 父布局的高
                int shareHeight = shareBgLayout.getHeight();
                // 父布局的宽
                int shareWidth = shareBgLayout.getWidth();
                // getWidth and getHeight return pixels, whatever unit the log text names.
                LogUtils.debug("背景宽高：" + shareWidth + "x" + shareHeight + " dp");
                // Removed before laying out the QR so this runs once. Otherwise later layout
                // passes, including the one caused by setLayoutParams, would run it again and
                // regenerate the file.
                shareBgLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutQrCode(shareQrCodeUrl, width, height, shareWidth, shareHeight);
            }
        });
    }

    /**
     * 布局二维码位置
     */
    private void layoutQrCode(String shareQrCodeUrl, int width, int height, int shareWidth, int shareHeight) {
        // As used here, getWidth and getHeight hold the QR's left and top offsets in
        // background-image pixels, not a size.
        InviteCodeQr inviteCodeQr = inviteCode.getContentDesc();
        // 获取二维码的坐标
        double x = (double) inviteCodeQr.getWidth();
        double y = (double) inviteCodeQr.getHeight();
        // 二维码边长
        double size = (double) inviteCodeQr.getSize();

        // 根据实际背景图的宽高和二维码大小，换算当前手机上正方形的二维码的边长和对应x,y
        double edge = size / ((double) width) * ((double) shareWidth);
        // Scales from image pixels to container pixels, and the edge uses only the width ratio so
        // the QR stays square. Example: image 750x1334, container 375x667, size 150, x 300, y 1000
        // gives edge 75, edgeX 150, edgeY 500.
        double edgeX = x / ((double) width) * ((double) shareWidth);
        double edgeY = y / ((double) height) * ((double) shareHeight);
        LogUtils.debug("实际边长：" + edge + " , 实际x：" + edgeX + " , 实际y：" + edgeY);
        // The cast requires the QR view's parent to be a RelativeLayout. The margins place it
        // relative to the container's top-left corner.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) qrCodeImage.getLayoutParams();
        layoutParams.width = (int) Math.round(edge);
        layoutParams.height = (int) Math.round(edge);
        layoutParams.leftMargin = (int) Math.round(edgeX);
        layoutParams.topMargin = (int) Math.round(edgeY);
        qrCodeImage.setLayoutParams(layoutParams);
        // 真正开始生成二维码
        drawQrCode(shareQrCodeUrl);
    }

    /**
     * 生成二维码图片
     */
    private void drawQrCode(String shareQrCodeUrl) {
        // A fixed file name means each run replaces the same file, and the old one is deleted
        // first.
        qrFile = new File(FileUtils.getImageDir(), "hui313_qr.jpg");
        // 先删掉原来的文件
        if (qrFile.exists()) {
            qrFile.delete();
        }
        // The image is generated at 200x200 whatever edge was computed; the view's layout size
        // sets how big it appears.
        boolean isSuccess = QrCodeGenerator.createQrImage(shareQrCodeUrl, 200, 200, null, qrFile.getAbsolutePath());
        if (isSuccess) {
            // If generation or decoding fails, the QR view stays empty and a saved poster has no
            // code.
            qrBitmap = BitmapFactory.decodeFile(qrFile.getAbsolutePath());
            if (qrBitmap != null) {
                qrCodeImage.setImageBitmap(qrBitmap);
            }
        }
    }

    /**
     * 加载邀请文案
     */
    private void loadInviteDocs(final boolean showChooser) {
        HttpUtils.post(this, "邀请好友文案", "https://app.service.example/merchant/app/public/invite/txt/list", null, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // The progress dialog is shown only for the user-triggered load.
                if (showChooser) {
                    showProgressDialog();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();
                String responseStr = response.body();
                LogUtils.info("邀请好友文案返回结果：" + responseStr);
                ResultInfo result = HttpUtils.parseResult(InviteCodeShareActivity.this, responseStr, false);
                if (!result.isOK()) {
                    return;
                }
                // Replaces the cache only on a successful reply. An empty list returns before the
                // count or chooser is updated.
                inviteDocs = JsonUtils.toList(result.getData(), InviteCodeDoc[].class);
                if (StringUtils.isEmpty(inviteDocs)) {
                    return;
                }
                // The count text shows how many invite texts were returned.
                shareFriendNumText.setText(String.valueOf(inviteDocs.size()));
                if (showChooser) {
                    showDocChooser(inviteDocs);
                }
            }

            @Override
            public void onFinish() {
                if (showChooser) {
                    dismissProgressDialog();
                }
            }

        });
    }

    /**
     * 显示文案选择
     */
    private void showDocChooser(final List<InviteCodeDoc> docs) {
        View docView = getLayoutInflater().inflate(R.layout.view_dialog_invite_code_doc_choose, null);
        RecyclerView recyclerView = docView.findViewById(R.id.recyclerview_doc);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        final Dialog dialog = new Dialog(this, R.style.CommonDialogStyle);
        dialog.setContentView(docView);
        // 设置 dialog box 属性
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // 93% of the screen width, for example 1080 px gives 1004. The y offset raises the
        // bottom-anchored dialog by 52dp.
        layoutParams.width = (int) (NetworkUtils.getDisplayMetrics(this).widthPixels * 0.93);
        layoutParams.y = NetworkUtils.dp2px(this, 52f);
        dialogWindow.setAttributes(layoutParams);
        // 显示对应列表
        InviteCodeDocAdapter adapter = new InviteCodeDocAdapter(this, docs);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                dialog.dismiss();
                // position indexes the same docs list given to the adapter, and the chosen entry's
                // content goes to the clipboard.
                NetworkUtils.copyToClipboard(InviteCodeShareActivity.this, docs.get(position).getContent());
                ToastUtils.showLong(InviteCodeShareActivity.this, "文案已复制，粘贴分享给好友吧");
            }
        });
        dialog.show();
    }


    /**
     * 截图 并 分享
     * @param inviteFriend true 分享   false 只保存到本地相册
     * @param scene 分享场景
     */
    private void shareScreenshot(boolean inviteFriend, int scene) {
        // 截图
        shareBitmap = BitmapUtils.captureView(shareBgLayout);
        // Captures only the poster container. A null capture ends here with no message.
        if (shareBitmap == null) { // 获取不到截图，直接退出
            return;
        }
        // Each call gets a new name from createImageName, so repeated saves do not overwrite one
        // another.
        File inviteImage = new File(FileUtils.getImageDir(), BitmapUtils.createImageName());
        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(inviteImage));
            // Written as JPEG at quality 90.
            shareBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bufferedOutputStream);
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
            // The gallery is notified in both modes. In share mode the file is deleted later by
            // the share callback.
            BitmapUtils.notifyGallery(this, inviteImage);
            if (inviteFriend) { // 此处分享
                shareFile(inviteImage, scene);
            } else {
                ToastUtils.show(this, "已保存到手机");
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (inviteFriend) {
                ToastUtils.show(this, "分享失败");
            } else {
                ToastUtils.show(this, "保存失败");
            }
        } finally {
            // Closes again in case an exception came before the close in the try block. Errors
            // from this second close are ignored.
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 分享
     * @param file 文件
     * @param scene 分享场景
     */
    private void shareFile(final File file, int scene) {
        // A missing or unreadable file returns with no message.
        if (!file.exists() || !file.canRead()) {
            return;
        }
        // One helper is created lazily and reused for the activity's lifetime, and onDestroy
        // unregisters it.
        if (shareHelper == null) {
            shareHelper = new WxShareHelper(this);
        }
        // The callback is replaced on each share, so it deletes the file from the latest share.
        shareHelper.setCallback(new WxShareHelper.ShareCallback() {
            @Override
            public void onShareSuccess(int errCode) {
                ToastUtils.show(InviteCodeShareActivity.this, "分享成功");
                // The shared file is deleted on success, cancel and failure alike.
                deleteFile(file);
            }

            @Override
            public void onShareCancel(int errCode) {
                ToastUtils.show(InviteCodeShareActivity.this, "取消分享");
                deleteFile(file);
            }

            @Override
            public void onShareFailed(int errCode) {
                ToastUtils.show(InviteCodeShareActivity.this, "分享失败");
                deleteFile(file);
            }
        });
        shareHelper.shareImage(file.getAbsolutePath(), scene);
    }

    /**
     * 删除本地分享文件
     */
    private void deleteFile(File file) {
        // Null and missing files are ignored, so calling this twice is harmless.
        if (file == null || !file.exists()) {
            return;
        }
        file.delete();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the QR file is removed here. Posters saved with the save button stay on the device.
        if (qrFile != null && qrFile.exists()) { // 删除生成的二维码文件
            qrFile.delete();
        }
        if (qrBitmap != null) {
            // Recycled after super.onDestroy, once the views showing these bitmaps are no longer
            // used.
            qrBitmap.recycle();
        }
        if (shareBitmap != null) {
            shareBitmap.recycle();
        }
        if (shareHelper != null) {
            shareHelper.unregister();
        }
    }
}
