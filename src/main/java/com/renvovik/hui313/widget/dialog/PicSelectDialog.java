/*
 * Shows a bottom dialog offering camera, album and cancel. Each option first dismisses the dialog
 * and then calls the matching listener method if a listener is set. The album row can be hidden
 * through a constructor flag, and the window takes full screen width.
 */
package com.renvovik.hui313.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renvovik.hui313.R;
import com.renvovik.hui313.utils.NetworkUtils;

/**
 * 图片选择对话框Dialog
 */
public class PicSelectDialog extends Dialog {

    /**
     * The album option is shown by default.
     */
    public PicSelectDialog(@NonNull Context context, OnPicSelectListener listener) {
        super(context, R.style.BottomDialogStyle);
        initView(context, true, listener);
    }

    public PicSelectDialog(@NonNull Context context, boolean isShowAlbum, OnPicSelectListener listener) {
        super(context, R.style.BottomDialogStyle);
        initView(context, isShowAlbum, listener);
    }

    private void initView(@NonNull Context context, boolean isShowAlbum, OnPicSelectListener listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_dialog_pic_select, null);
        TextView cameraText = (TextView) contentView.findViewById(R.id.txt_camera);
        TextView albumText = (TextView) contentView.findViewById(R.id.txt_album);
        TextView cancelText = (TextView) contentView.findViewById(R.id.txt_cancel);
        LinearLayout albumLayout = (LinearLayout) contentView.findViewById(R.id.lLayout_album);
        // GONE rather than INVISIBLE, so a hidden album row leaves no blank space in the sheet.
        albumLayout.setVisibility(isShowAlbum ? View.VISIBLE : View.GONE);
        //拍照
        cameraText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes first, so the dialog closes even when the listener is null.
                PicSelectDialog.this.dismiss();
                if (listener != null) listener.onCamera();
            }
        });
        //图库
        albumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PicSelectDialog.this.dismiss();
                if (listener != null) listener.onAlbum();
            }
        });
        //取消
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PicSelectDialog.this.dismiss();
                if (listener != null) listener.onCancel();
            }
        });
        setContentView(contentView);
        Window dialogWindow = PicSelectDialog.this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // Only the width is forced; the height comes from the layout and the dialog style.
        lp.width = NetworkUtils.getDisplayMetrics(context).widthPixels;
        dialogWindow.setAttributes(lp);
    }

    public interface OnPicSelectListener {

        void onCamera();

        void onAlbum();

        void onCancel();
    }
}
