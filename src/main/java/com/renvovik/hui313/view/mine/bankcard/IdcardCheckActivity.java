/*
 * Lets the user pick a photo for each side of an ID card, uploads it to Qiniu cloud storage, and
 * then submits both stored image URLs to the merchant service. Tapping a side records which side
 * it is in isPortraitSelected and asks for camera and storage permissions. A picker dialog then
 * opens the camera or the gallery with a crop, and the result comes back through onActivityResult
 * under request code 300. The upload runs as a chain of calls: fetch the Qiniu domain, fetch an
 * upload token, upload the file, then build the resource URL and show it through showPortrait or
 * showEmblem. submit sends the request only after both URL fields are non-empty.
 */
package com.renvovik.hui313.view.mine.bankcard;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.FileUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.utils.image.PictureHelper;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.AlertDialogBuilder;
import com.renvovik.hui313.widget.dialog.DialogFactory;
import com.renvovik.hui313.widget.dialog.LoadingDialog;
import com.renvovik.hui313.widget.dialog.PicSelectDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * 身份认证IdcardCheckActivity
 */
public class IdcardCheckActivity extends BaseActivity implements View.OnClickListener {
    private TextView commitView;
    private ImageView portraitImage, emblemImage;
    private RelativeLayout portraitLayout, emblemLayout;
    private LinearLayout deletePortraitLayout, deleteEmblemLayout;
    private LoadingDialog loadingDialog;
    /**
     * Created on the first upload and reused for later ones.
     */
    private UploadManager uploadManager;
    /**
     * Set by cancelling the loading dialog and polled by Qiniu's cancellation signal; each new
     * upload resets it to false before starting.
     */
    private boolean uploadCancelled = false;
    /**
     * Records which side the current pick is for; it is read only when the asynchronous upload
     * completes, to choose which preview to update.
     */
    private boolean isPortraitSelected = true;
    /**
     * An empty string means that side has no uploaded image; submit checks both fields for this.
     */
    private String portraitUrl = "", emblemUrl = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_idcard_check;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("身份证验证", true);
        commitView = (TextView) findViewById(R.id.txt_commit);
        portraitImage = (ImageView) findViewById(R.id.img_idcard_portrait);
        emblemImage = (ImageView) findViewById(R.id.img_idcard_emblem);
        portraitLayout = (RelativeLayout) findViewById(R.id.rLayout_select_portrait);
        emblemLayout = (RelativeLayout) findViewById(R.id.rLayout_select_emblem);
        deletePortraitLayout = (LinearLayout) findViewById(R.id.lLayout_del_portrait_pic);
        // Delete buttons start hidden and appear only once an image for that side has been shown.
        deletePortraitLayout.setVisibility(View.GONE);
        deleteEmblemLayout = (LinearLayout) findViewById(R.id.lLayout_del_emblem_pic);
        deleteEmblemLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initListeners() {
        commitView.setOnClickListener(this);
        portraitLayout.setOnClickListener(this);
        emblemLayout.setOnClickListener(this);
        deletePortraitLayout.setOnClickListener(this);
        deleteEmblemLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_commit:
                submit();
                break;
            case R.id.rLayout_select_portrait:
                // Set before the permission and picker flow starts, because the upload callback
                // reads it later to decide where the image goes.
                isPortraitSelected = true;
                requestPicSelectPermission();
                break;
            case R.id.rLayout_select_emblem:
                isPortraitSelected = false;
                requestPicSelectPermission();
                break;
            case R.id.lLayout_del_portrait_pic:
                confirmDelete(true);
                break;
            case R.id.lLayout_del_emblem_pic:
                confirmDelete(false);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 300 is the request code that openCropper passes to PictureHelper for both camera and
            // gallery picks.
            case 300:
                if (resultCode == RESULT_OK) {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // Only the first selected item is used; a cancelled or empty selection does
                    // nothing.
                    if (!StringUtils.isEmpty(selectList)) {
                        LocalMedia media = selectList.get(0);
                        LogUtils.debug("原图---->" + media.getPath());
                        LogUtils.debug("裁剪---->" + media.getCutPath());
                        LogUtils.debug("压缩---->" + media.getCompressPath());
                        LogUtils.debug("Android Q 特有Path---->" + media.getAndroidQToPath());
                        // The Android Q path is preferred when present; otherwise the cropped path
                        // is uploaded.
                        if (!StringUtils.isEmpty(media.getAndroidQToPath())) {
                            uploadImageFile(media.getAndroidQToPath());
                        } else {
                            uploadImageFile(media.getCutPath());
                        }
                    }
                }
                break;
        }
    }

    /**
     * 请求图片选择权限
     */
    private void requestPicSelectPermission() {
        // Request code 201 is checked again in both callbacks so that results from other
        // permission requests are ignored.
        AndPermission.with(this).requestCode(201).permission(Permission.CAMERA, Permission.STORAGE).callback(new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                if (requestCode == 201) {
                    // The camera permission is re-checked even on success, so the picker opens
                    // only if the camera is actually held.
                    if (AndPermission.hasPermission(IdcardCheckActivity.this, Permission.CAMERA)) {
                        new PicSelectDialog(IdcardCheckActivity.this, new PicSelectDialog.OnPicSelectListener() {
                            @Override
                            public void onCamera() {
                                openCropper(true);
                            }

                            @Override
                            public void onAlbum() {
                                openCropper(false);
                            }

                            @Override
                            public void onCancel() {

                            }
                        }).show();
                    } else {
                        DialogFactory.showPermissionRequestFailed(IdcardCheckActivity.this, "相机");
                    }
                }
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                if (requestCode == 201) {
                    // 某些权限被拒绝了
                    DialogFactory.showPermissionRequestFailed(IdcardCheckActivity.this, "相机或存储");
                }
            }
        }).start();
    }

    /**
     * 打开相机或者图库，拍照/选择图片后再根据比例裁剪
     *
     * @param isCamera 是否是相机
     */
    private void openCropper(boolean isCamera) {
        // The crop size uses the screen width and a 216:143 ratio, for example a width of 1080
        // gives a height of 1080 * 143 / 216 = 715.
        int targetWidth = NetworkUtils.getDisplayMetrics(this).widthPixels;
        int targetHeight = (int) (targetWidth * 143.0f / 216.0f);
        if (isCamera) {
            PictureHelper.openCamera2(this, true, false, targetWidth, targetHeight, 300);
        } else {
            PictureHelper.openGallery2(this, true, false, targetWidth, targetHeight, 300);
        }
    }

    /**
     * 显示加载框
     */
    private void showLoading() {
        // The dialog is built lazily once and reused, so its cancel listener is attached only a
        // single time.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, 185, 90);
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling stops any pending HTTP calls tagged with this activity (the
                    // domain and token lookups) and flags a Qiniu upload that is already running
                    // to stop.
                    HttpUtils.cancelRequests(IdcardCheckActivity.this);
                    uploadCancelled = true;
                }
            });
        }
        loadingDialog.setMessage("加载中...");
        loadingDialog.show();
    }

    // ========== 开始上传图片 START ===========
    private void uploadImageFile(final String filePath) {
        // 直接从服务器获取七牛的域名
        Map<String, String> params = new HashMap<>();
        // The domain is fetched from the config endpoint on every upload rather than cached, and
        // it is later used as the prefix of the image URL.
        params.put("key", "polystone.qiniu.host");
        HttpUtils.get(this, "七牛域名", "https://service.example/merchant/app/public/config/get", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // The loading dialog is shown here, and every failure branch further down the
                // chain dismisses it; it stays open across the token request until the Qiniu
                // upload finishes.
                showLoading();
            }

            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                LogUtils.info("七牛域名返回结果：" + body);
                ResultInfo resultInfo = HttpUtils.parseResult(IdcardCheckActivity.this, body, false);
                // Both a non-OK result and an empty domain end the chain with the same failure
                // toast, and no token is requested.
                if (!resultInfo.isOK()) {
                    // 通知dialog消失
                    loadingDialog.dismiss();
                    ToastUtils.show(IdcardCheckActivity.this, "上传失败");
                    return;
                }
                String urlPrefix = resultInfo.getData();
                if (StringUtils.isEmpty(urlPrefix)) {
                    // 通知dialog消失
                    loadingDialog.dismiss();
                    ToastUtils.show(IdcardCheckActivity.this, "上传失败");
                    return;
                }
                // 获取token
                requestToken(urlPrefix, filePath);
            }

            @Override
            public void onError(Response<String> response) {
                // 通知dialog消失
                loadingDialog.dismiss();
                ToastUtils.show(IdcardCheckActivity.this, "上传失败");
            }
        });
    }

    /**
     * 获取token
     *
     * @param urlPrefix 七牛域名
     * @param filePath  文件地址
     */
    private void requestToken(final String urlPrefix, final String filePath) {
        // This runs only after the domain lookup succeeds; it adds no onStart, so the loading
        // dialog from the first request stays visible.
        HttpUtils.get(this, "获取七牛token", "https://service.example/merchant/app/qiniu/gettoken", null, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                LogUtils.debug("获取七牛token返回结果：[hidden]");
                ResultInfo resultInfo = HttpUtils.parseResult(IdcardCheckActivity.this, body, false);
                if (!resultInfo.isOK()) {
                    // 通知dialog消失
                    loadingDialog.dismiss();
                    ToastUtils.show(IdcardCheckActivity.this, "上传失败");
                    return;
                }
                // The token is taken directly from the data field, and an empty value stops the
                // chain before anything is uploaded.
                String token = resultInfo.getData();
                if (StringUtils.isEmpty(token)) {
                    // 通知dialog消失
                    loadingDialog.dismiss();
                    ToastUtils.show(IdcardCheckActivity.this, "上传失败");
                    return;
                }
                // 开始上传七牛
                uploadToQiniu(urlPrefix, token, filePath);
            }

            @Override
            public void onError(Response<String> response) {
                // 通知dialog消失
                loadingDialog.dismiss();
                ToastUtils.show(IdcardCheckActivity.this, "上传失败");
            }
        });
    }

    /**
     * 上传到七牛
     *
     * @param urlPrefix 七牛域名
     * @param token     七牛token
     * @param filePath  待上传的文件路径
     */
    private void uploadToQiniu(final String urlPrefix, String token, String filePath) {
        if (uploadManager == null) {
            uploadManager = HttpUtils.qiniuUploadManager();
        }
        // The flag is reset here so that a cancel from an earlier attempt does not abort this one.
        uploadCancelled = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA);
        // The object key is the current time to the millisecond (17 digits) plus the source file's
        // extension, so two uploads in the same millisecond would produce the same name.
        String filename = sdf.format(new Date()) + "." + FileUtils.getFileExtension(filePath);
        uploadManager.put(filePath, filename, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    loadingDialog.dismiss();
                    // 清除图片缓存
                    PictureHelper.clearCache(IdcardCheckActivity.this);
                    JSONObject jsonObject = response;
                    String fileKey = jsonObject.optString("key");
                    // The public URL is the configured domain joined directly to the key returned
                    // by Qiniu.
                    String resourceUrl = urlPrefix + fileKey;
                    LogUtils.debug("resourceUrl:" + resourceUrl);
                    // The side is chosen from isPortraitSelected at completion time, not at the
                    // moment the upload started.
                    if (isPortraitSelected) {
                        showPortrait(resourceUrl);
                    } else {
                        showEmblem(resourceUrl);
                    }
                } else if (info.isCancelled()) {
                    LogUtils.debug("取消上传");
                } else {
                    // 通知dialog消失
                    loadingDialog.dismiss();
                    LogUtils.debug("上传失败");
                }
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                LogUtils.debug("当前进度: " + percent);
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return uploadCancelled;
            }
        }));
    }
    // ========== 开始上传图片 END ===========

    /**
     * 删除确认
     *
     * @param isPortrait true 删除人像面，false，删除国徽面
     */
    private void confirmDelete(final boolean isPortrait) {
        new AlertDialogBuilder(this).setMessage("确定删除图片", true).setPositiveButton("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPortrait) {
                    // Passing an empty URL resets that side to its unselected state and allows
                    // picking again.
                    showPortrait("");
                } else {
                    showEmblem("");
                }
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * 显示人像面
     *
     * @param url 图片地址
     */
    private void showPortrait(String url) {
        if (StringUtils.isEmpty(url)) {
            portraitUrl = "";
            portraitImage.setVisibility(View.GONE);
            deletePortraitLayout.setVisibility(View.GONE);
            // The picker area is disabled while an image is shown, so a side has to be deleted
            // before it can be replaced.
            portraitLayout.setEnabled(true);
        } else {
            portraitUrl = url;
            portraitImage.setVisibility(View.VISIBLE);
            deletePortraitLayout.setVisibility(View.VISIBLE);
            portraitLayout.setEnabled(false);
            // The preview is loaded from the remote URL returned by the upload, not from the local
            // file.
            GlideImageLoader.with(this).load(portraitUrl).into(portraitImage);
        }
    }

    /**
     * 显示国徽面
     *
     * @param url 图片地址
     */
    private void showEmblem(String url) {
        if (StringUtils.isEmpty(url)) {
            emblemUrl = "";
            emblemImage.setVisibility(View.GONE);
            deleteEmblemLayout.setVisibility(View.GONE);
            emblemLayout.setEnabled(true);
        } else {
            emblemUrl = url;
            emblemImage.setVisibility(View.VISIBLE);
            deleteEmblemLayout.setVisibility(View.VISIBLE);
            emblemLayout.setEnabled(false);
            GlideImageLoader.with(this).load(emblemUrl).into(emblemImage);
        }
    }

    /**
     * 提交
     */
    private void submit() {
        // Both sides must have an uploaded URL before anything is sent.
        if (StringUtils.isEmpty(emblemUrl) || StringUtils.isEmpty(portraitUrl)) {
            ToastUtils.show(this, "请上传身份证正反面照片");
            return;
        }
        Map<String, String> params = new HashMap<>();
        // emblemUrl is sent as idcardImgFront and portraitUrl as idcardImgBack.
        params.put("idcardImgFront", emblemUrl);
        params.put("idcardImgBack", portraitUrl);
        HttpUtils.post(this, "上传身份证照片", "https://service.example/merchant/app/personal/idcardimg/upload", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();
                String body = response.body();
                LogUtils.info("上传身份证照片返回结果：" + body);
                ResultInfo resultInfo = HttpUtils.parseResult(IdcardCheckActivity.this, body, false);
                if (resultInfo.isOK()) {
                    // The success dialog cannot be cancelled, so the activity closes only when the
                    // user confirms.
                    new AlertDialogBuilder(IdcardCheckActivity.this).setMessage("上传成功", true).setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).setCancelable(false).show();
                } else {
                    ToastUtils.show(IdcardCheckActivity.this, "上传失败");
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
                ToastUtils.show(IdcardCheckActivity.this, "上传失败");
            }
        });
    }
}
