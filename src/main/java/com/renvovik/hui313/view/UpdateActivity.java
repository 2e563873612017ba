/*
 * Presents an app update described by an ApkUpdate passed in the intent extras, then downloads and
 * installs the new APK on request. initData fills in the version and release notes and fixes the
 * target file path. The update button first checks install permission, then asks for storage
 * permission, and once that is granted starts the download; progress and outcome are written to
 * progressView. Pressing the button again during the download, or tapping the cancel area, cancels
 * the requests, deletes the partial file and finishes with a result code.
 */
package com.renvovik.hui313.view;

import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ApkUpdate;
import com.renvovik.hui313.utils.FileUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.PhoneUtils2;
import com.renvovik.hui313.utils.StatusBarUtils;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.DialogFactory;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.util.List;

public class UpdateActivity extends BaseActivity implements View.OnClickListener {

    private ApkUpdate apkUpdate;

    private TextView versionNameView, progressView, updateButton;
    private LinearLayout updatingLayout, cancelLayout;
    private TextView updateMsgView;

    /**
     * Set once the download starts, so a second press of the update button stops the download
     * instead of starting another.
     */
    private boolean updating = false;

    /**
     * Uses the same directory and name that are handed to the FileCallback, so cancelDownload
     * deletes exactly the file the download writes to.
     */
    private File apkFile;

    private String apkDir;

    private String apkFileName;

    @Override protected int getLayoutId() {
        return R.layout.activity_update;
    }

    @Override protected void initView() {
        StatusBarUtils.initStatusBar(this);
        versionNameView = findViewById(R.id.txt_version_name);
        progressView = findViewById(R.id.txt_progress);
        updateButton = findViewById(R.id.txt_to_update);
        updatingLayout = findViewById(R.id.lLayout_updating);
        updatingLayout.setVisibility(View.GONE);
        cancelLayout = findViewById(R.id.lLayout_cancel);
        cancelLayout.setVisibility(View.GONE);
        updateMsgView = findViewById(R.id.txt_update_msg);
        updateMsgView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override protected void initListeners() {
        cancelLayout.setOnClickListener(this);
        updateButton.setOnClickListener(this);
    }

    @Override protected void initData() {
        // When the "apkUpdate" extra is null, the rest of setup is skipped, including the file
        // path.
        apkUpdate = (ApkUpdate) getIntent().getExtras().getSerializable("apkUpdate");
        if (apkUpdate == null) {
            return;
        }
        versionNameView.setText(String.valueOf("V" + apkUpdate.getVersionNo()));
        updateMsgView.setText(String.valueOf(apkUpdate.getRemark()));
        // Comparing against the literal keeps a null flag from throwing. Any value other than "1"
        // makes the update optional and reveals the cancel area.
        if (!"1".equals(apkUpdate.getIsForceUpdate())) {
            cancelLayout.setVisibility(View.VISIBLE);
        }
        apkDir = FileUtils.getImageDir().getAbsolutePath();
        // The millisecond timestamp gives each opening of this screen its own file name.
        apkFileName = "Hui313_" + System.currentTimeMillis() + ".apk";
        apkFile = new File(apkDir, apkFileName);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lLayout_cancel:
                cancelDownload();
                // Result 103 marks a dismissal through the cancel area. onUpdateClick uses 102
                // instead when a running download is stopped.
                finishWithResult(103);
                break;
            case R.id.txt_to_update:
                // If the install check fails, nothing else happens on this click; storage
                // permission is requested only after it passes.
                if (!PhoneUtils2.checkInstallPermission(this)) {
                    return;
                }
                // Request code 202 tags this permission request, and both callbacks act only on
                // that code.
                AndPermission.with(this).requestCode(202).permission(Permission.STORAGE).callback(new PermissionListener() {
                    @Override public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        if (requestCode == 202) {
                            onUpdateClick();
                        }
                    }

                    @Override public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        if (requestCode == 202) {
                            DialogFactory.showPermissionRequestFailed(UpdateActivity.this, "存储");
                        }
                    }
                }).start();
                break;
            default:
                break;
        }
    }

    /**
     * Back is consumed every time, so it cannot close the screen; all other keys get default
     * handling.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void downloadApk() {
        HttpUtils.download(this, apkUpdate.getApk(), new FileCallback(apkDir, apkFileName) {
            @Override
            public void downloadProgress(Progress progress) {
                // fraction runs from 0 to 1 and is scaled, then truncated; for example, 0.456
                // becomes 45.6 and is shown as 45%.
                progressView.setText("升级中..." + (int) (progress.fraction * 100) + "%");
            }

            @Override
            public void onSuccess(Response<File> file) {
                try {
                    // The file from the response goes to the installer. If that throws, the label
                    // shows failure and the screen stays open.
                    PhoneUtils2.installApk(UpdateActivity.this, file.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    progressView.setText("升级失败");
                }
            }

            @Override
            public void onError(Response<File> response) {
                progressView.setText("升级失败");
            }
        });
    }

    private void onUpdateClick() {
        // Second press during a download: cancel it, delete the partial file and close with result
        // 102.
        if (updating) {
            cancelDownload();
            finishWithResult(102);
            return;
        }
        updating = true;
        updateButton.setText("停止升级");
        updatingLayout.setVisibility(View.VISIBLE);
        downloadApk();
    }

    private void cancelDownload() {
        // The HttpUtils requests tied to this activity are cancelled first, and only then is the
        // partial file deleted.
        HttpUtils.cancelRequests(this);
        if (apkFile.exists()) {
            apkFile.delete();
        }
    }

    private void finishWithResult(int result) {
        setResult(result);
        finish();
        // Zero for both animations closes the activity without a transition.
        overridePendingTransition(0, 0);
    }

}
