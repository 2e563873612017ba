/*
 * Wraps a Dialog that shows a loading layout with a message line, with chained setters that
 * forward to the dialog or the message view. The constructor builds the dialog fully, can size the
 * layout in dp, and makes it impossible to cancel by default; show and dismiss pass straight
 * through. setMessage puts in a default text when given empty input.
 */
package com.renvovik.hui313.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.StringUtils;

/**
 *
 * 加载框
 */

public class LoadingDialog {
    private Dialog dialog;
    private TextView messageView;

    public LoadingDialog(Context context) {
        // Passing 0 and 0 keeps the layout's own size.
        initDialog(context, 0, 0);
    }

    /**
     * 设置加载弹框长、宽
     *
     * @param width  单位：dp
     * @param height 单位：dp
     */
    public LoadingDialog(Context context, int width, int height) {
        initDialog(context, width, height);
    }

    private void initDialog(Context context, int width, int height) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_mprogress, null);
        messageView = (TextView) view.findViewById(R.id.txt_msg);
        LinearLayout loadingLayout = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        // If either side is positive, both are applied, so a zero side still goes through dp2px.
        // For example, (120, 0) sets a 120 dp width and passes 0 for the height.
        if (width > 0 || height > 0) {
            loadingLayout.setLayoutParams(new LinearLayout.LayoutParams(NetworkUtils.dp2px(context, width), NetworkUtils.dp2px(context, height)));
        }
        dialog = new Dialog(context, R.style.CommonDialogStyle);
        dialog.setContentView(view);
        // 不接受取消以及点外部区域取消
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public LoadingDialog setMessage(CharSequence message) {
        // Empty or null input shows "加载中..." instead.
        if (StringUtils.isEmpty(message)) {
            messageView.setText("加载中...");
        } else {
            messageView.setText(message);
        }
        return this;
    }

    public LoadingDialog setCancelable(boolean cancelable) {
        // This can override the default set in initDialog and allow back to cancel the dialog.
        dialog.setCancelable(cancelable);
        return this;
    }

    public LoadingDialog setCanceledOnTouchOutside(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }
    
    public LoadingDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }
    
    public LoadingDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
