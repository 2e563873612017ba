/*
 * Starts other screens and system pages through Intents: the in-app web page, the dialer, the
 * package installer, a file viewer, another app's launcher, notification settings and the app
 * details page. Methods given a plain Context add FLAG_ACTIVITY_NEW_TASK when it is not an
 * Activity, since starting an activity from a non-activity context needs a new task. Several calls
 * catch ActivityNotFoundException and fall back to a toast or to the details page built by
 * appDetailsIntent.
 */
package com.renvovik.hui313.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import com.zf.UriUtils;

import java.io.File;
import java.util.Locale;

/**
 * 页面跳转、拨号、安装、系统设置等工具类
 */
public class PhoneUtils2 {

    /**
     * 打开通用网页（CommonWebActivity），bundle含title、url等
     */
    public static void startWebActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, com.renvovik.hui313.view.CommonWebActivity.class);
        // The bundle becomes the intent's extras, so it must carry the keys the web page reads,
        // such as title and url.
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 打开拨号界面
     */
    public static void call(Activity activity, String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still presses
        // call, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(activity, "无法拨打电话");
        }
    }

    /**
     * Android 8.0及以上检查"安装未知应用"权限，没有则跳转到授权页面并返回false
     */
    public static boolean checkInstallPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || activity.getPackageManager().canRequestPackageInstalls()) {
            return true;
        }
        ToastUtils.show(activity, "请允许安装未知应用");
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If no settings page handles the request, true is returned and the caller goes on to
            // install anyway.
            return true;
        }
        // False tells the caller to stop for now; the user has been sent to grant the permission
        // and can try again.
        return false;
    }

    /**
     * 安装APK
     */
    public static void installApk(Activity activity, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file is turned into a Uri by UriUtils.getFileUri; the read flag lets the installer
        // read it.
        intent.setDataAndType(UriUtils.getFileUri(activity, apkFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    /**
     * 用系统中能处理该类型的应用打开文件
     */
    public static void openFile(Activity activity, File file) {
        String extension = FileUtils.getFileExtension(file.getName()).toLowerCase(Locale.ROOT);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(UriUtils.getFileUri(activity, file), mimeType != null ? mimeType : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(activity, "没有可以打开该文件的应用");
        }
    }

    /**
     * 打开微信
     */
    public static void openWeChat(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (intent == null) {
            ToastUtils.show(activity, "请先安装微信");
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * 打开本应用的通知设置
     */
    public static void openNotificationSettings(Activity activity) {
        Intent intent;
        // From Android 8.0 the app's own notification page can be opened directly; older versions
        // go to the app details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = appDetailsIntent(activity);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If the notification page does not exist on this device, the app details page is
            // opened instead.
            activity.startActivity(appDetailsIntent(activity));
        }
    }

    /**
     * 打开本应用的系统设置页面（权限在其中设置）
     */
    public static void goToPermissionSettings(Context context) {
        Intent intent = appDetailsIntent(context);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 打开权限管理页面：小米手机为MIUI的应用权限编辑页，其他手机为应用详情页
     */
    public static void goToPermissionManager(Context context) {
        // A vendor permission editor is tried only for this manufacturer; if it is absent, the
        // catch falls through to the app details page below.
        if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.putExtra("extra_pkgname", context.getPackageName());
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
                return;
            } catch (ActivityNotFoundException ignored) {
            }
        }
        goToPermissionSettings(context);
    }

    /**
     * Shared by the settings methods; the package: Uri makes the details page show this app.
     */
    private static Intent appDetailsIntent(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
    }
}
