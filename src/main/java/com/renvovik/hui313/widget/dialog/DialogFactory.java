/*
 * Static helpers that build dialogs and popup windows in the app's styles. Most return their
 * dialog or window without showing it, so the caller decides when to display it. The message and
 * permission helpers build an AlertDialog and show it at once. The view dialogs share one sizing
 * rule: a height or width above zero is written into the window's layout params, and zero or a
 * negative value keeps the window's own value. createBottomDialog instead falls back to the full
 * display width.
 */
package com.renvovik.hui313.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.PhoneUtils2;
import com.renvovik.hui313.widget.BasePopupWindow;

/**
 *
 * 创建各种类型弹出框的工厂类
 */

public class DialogFactory {

    /**
     * 创建单个按钮的AlertDialog
     *
     * @param context 上下文
     * @param message 弹出显示的信息
     */
    public static void showMessageDialog(Context context, String message) {
        // With a null listener the "确定" button only closes the dialog.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * 创建一个带自定义的样式的进度Dialog
     */
    public static Dialog createProgressDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_progress, null);
        Dialog progressDialog = new Dialog(context, R.style.CommonDialogStyleNoShadow);
        progressDialog.setContentView(view);
        // A tap outside does not close this dialog, but back can, because setCancelable is left at
        // its default.
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    /**
     * 创建带自定义的样式的进度Dialog，该进度Dialog中带有提示信息
     */
    public static Dialog createProgressDialogWithMessage(Context context, String message) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_progress_black, null);
        TextView messageView = (TextView) view.findViewById(R.id.txt_msg);
        messageView.setText(message);
        Dialog progressDialog = new Dialog(context, R.style.CommonDialogStyle);
        progressDialog.setContentView(view);
        // Neither back nor an outside tap closes this dialog, so the caller must dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    /**
     * 创建一个通用的View类型的Dialog
     *
     * @param context 上下文
     * @param view 要显示的View
     * @param height view高度
     * @param width view宽度
     */
    public static Dialog createViewDialog(Context context, View view, int height, int width) {
        Dialog viewDialog = new Dialog(context, R.style.CommonDialogStyle);
        viewDialog.setContentView(view);
        Window window = viewDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // For example, height 0 keeps the height from the style, while height 600 sets the window
        // to 600 px.
        if (height > 0) {
            layoutParams.height = height;
        }
        if (width > 0) {
            layoutParams.width = width;
        }
        // Changes to the params take effect only once they are written back with setAttributes.
        window.setAttributes(layoutParams);
        return viewDialog;
    }

    /**
     * 创建一个无阴影效果的视图Dialog
     *
     * @param context 上下文
     * @param view 要显示的View
     * @param height view高度
     * @param width view宽度
     */
    public static Dialog createNoShadowViewDialog(Context context, View view, int height, int width) {
        // This helper sizes the dialog the same way as createViewDialog and differs only in using
        // the no-shadow style.
        Dialog viewDialog = new Dialog(context, R.style.CommonDialogStyleNoShadow);
        viewDialog.setContentView(view);
        Window window = viewDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (height > 0) {
            layoutParams.height = height;
        }
        if (width > 0) {
            layoutParams.width = width;
        }
        window.setAttributes(layoutParams);
        return viewDialog;
    }

    /**
     * 创建底部的View类型的Dialog
     *
     * @param context 上下文
     * @param view 要显示的View
     * @param height view高度
     * @param width view宽度
     */
    public static Dialog createBottomDialog(Context context, View view, int height, int width) {
        Dialog bottomDialog = new Dialog(context, R.style.BottomDialogStyle);
        bottomDialog.setContentView(view);
        Window window = bottomDialog.getWindow();
        // The window is pinned to the bottom before it is sized.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // For example, width 0 gives the full display width; a height of 0 keeps the style's
        // height.
        layoutParams.width = width > 0 ? width : NetworkUtils.getDisplayMetrics(context).widthPixels;
        if (height > 0) {
            layoutParams.height = height;
        }
        window.setAttributes(layoutParams);
        return bottomDialog;
    }

    /**
     * 创建一个PopupWindow
     *
     * @param context 上下文
     * @param view PopupWindow展示的View
     * @param height 弹出框的高度
     * @param width 弹出框的宽度
     * @param anim 弹出框动画
     */
    public static PopupWindow createPopupWindow(Context context, View view, int height, int width, int anim) {
        PopupWindow popupWindow = new BasePopupWindow();
        // Unlike the dialog helpers, a non-positive size here becomes WRAP_CONTENT rather than
        // keeping an existing value.
        if (height > 0) {
            popupWindow.setHeight(height);
        } else {
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (width > 0) {
            popupWindow.setWidth(width);
        } else {
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        popupWindow.setContentView(view);
        // A focusable popup takes key input such as back, and outside touches reach it so they can
        // close it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        //使用透明背景让其点击外部时自动消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        // When anim is 0, the popup keeps its default animation.
        if (anim != 0) {
            popupWindow.setAnimationStyle(anim);
        }
        return popupWindow;
    }

    /**
     * 显示权限申请失败的提示框
     */
    public static void showPermissionRequestFailed(final Context context, String permissionName) {
        // The permission name is quoted inside the message, and the single button opens the system
        // permission settings through PhoneUtils2.
        new AlertDialog.Builder(context)
                .setMessage("“" + permissionName + "” 权限申请失败，当前功能需要该权限，请手动设置")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PhoneUtils2.goToPermissionSettings(context); // 前往系统权限设置页面
                    }
                })
                .show();
    }

    /**
     * 显示权限被禁止的Dialog提示框
     */
    public static void showPermissionDisabledDialog(final Context context, String permissionName) {
        // This helper has the same shape as the one above but a different message, and its button
        // calls PhoneUtils2.goToPermissionManager instead.
        new AlertDialog.Builder(context)
                .setMessage("“" + permissionName + "” 已被系统权限禁止，导致当前功能无法正常使用，" +
                        "请到系统设置的权限管理页面中手动授权")
                .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PhoneUtils2.goToPermissionManager(context);
                    }
                })
                .show();
    }
}
