/*
 * Builds a custom alert dialog whose title, message and two buttons all start hidden, and only the
 * parts the caller set are revealed. Each setter writes its text at once, puts in a placeholder
 * when given empty text, marks its flag and returns the builder for chaining. show first calls
 * updateButtons, which reads those flags to pick visibility, default text and button backgrounds,
 * then displays the dialog. A button click dismisses the dialog first when dismissOnButtonClick is
 * true, then calls the caller's listener.
 */
package com.renvovik.hui313.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.utils.StringUtils;

/**
 *
 * 信息提示框
 */

public class AlertDialogBuilder {
    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private ImageView dividerView;
    private Dialog dialog;

    // 标记是否设置了标题、内容、按钮
    private boolean titleSet = false, messageSet = false, positiveSet = false, negativeSet = false;
    /**
     * This flag is read when a button is clicked, not when the button is set, so it may be changed
     * after the buttons are added.
     */
    private boolean dismissOnButtonClick = true;

    public AlertDialogBuilder(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // The screen metrics read here size the dialog width and the message's maximum height
        // below.
        wm.getDefaultDisplay().getMetrics(dm);
        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_m_alert, null);
        LinearLayout dialogLayout = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        // 使用默认配置
        titleView = (TextView) view.findViewById(R.id.txt_title);
        // Every part is hidden here, so any part the caller never sets stays hidden.
        titleView.setVisibility(View.GONE);
        messageView = (TextView) view.findViewById(R.id.txt_msg);
        messageView.setVisibility(View.GONE);
        negativeButton = (Button) view.findViewById(R.id.btn_neg);
        negativeButton.setVisibility(View.GONE);
        positiveButton = (Button) view.findViewById(R.id.btn_pos);
        positiveButton.setVisibility(View.GONE);
        dividerView = (ImageView) view.findViewById(R.id.img_line);
        dividerView.setVisibility(View.GONE);
        dialog = new Dialog(context, R.style.CommonDialogStyle);
        dialog.setContentView(view);
        // By default a tap outside does not close the dialog, while back still cancels it unless
        // setCancelable(false) is called.
        dialog.setCanceledOnTouchOutside(false);
        // The dialog is 75% of the screen width; for example, 1080 px gives 810 px.
        dialogLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (dm.widthPixels * 0.75), ViewGroup.LayoutParams.WRAP_CONTENT));
        // The message is capped at 45% of the screen height (864 px on a 1920 px screen), and the
        // scrolling method lets longer text scroll inside that cap.
        messageView.setMaxHeight((int) (dm.heightPixels * 0.45));
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    public AlertDialogBuilder setTitle(String title) {
        titleSet = true;
        // Empty input still counts as a set title; only the text shown differs.
        if (StringUtils.isEmpty(title)) {
            titleView.setText("标题");
        } else {
            titleView.setText(title);
        }
        return this;
    }

    public AlertDialogBuilder setMessage(CharSequence message, boolean isGravityCenter) {
        messageSet = true;
        if (StringUtils.isEmpty(message)) {
            messageView.setText("内容");
        } else {
            messageView.setText(message);
        }
        // Center gravity centers every line, while START aligns the text to the reading-start
        // edge.
        if (isGravityCenter) {
            messageView.setGravity(Gravity.CENTER);
        } else {
            messageView.setGravity(Gravity.START);
        }
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public AlertDialogBuilder setCanceledOnTouchOutside(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public void setDismissOnButtonClick(boolean dismissOnButtonClick) {
        // Both button click handlers check this value at click time.
        this.dismissOnButtonClick = dismissOnButtonClick;
    }

    public AlertDialogBuilder setPositiveButton(String text, final View.OnClickListener listener) {
        positiveSet = true;
        if (StringUtils.isEmpty(text)) {
            positiveButton.setText("确定");
        } else {
            positiveButton.setText(text);
        }
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, and a null listener leaves a
                // button that only dismisses.
                if (dismissOnButtonClick) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    public AlertDialogBuilder setPositiveButtonWithColor(String text, int textColor, final View.OnClickListener listener) {
        // The text color is applied first, and the rest, including setting positiveSet, is left to
        // setPositiveButton.
        positiveButton.setTextColor(textColor);
        return setPositiveButton(text, listener);
    }

    public AlertDialogBuilder setNegativeButton(String text, final View.OnClickListener listener) {
        negativeSet = true;
        if (StringUtils.isEmpty(text)) {
            negativeButton.setText("取消");
        } else {
            negativeButton.setText(text);
        }
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnButtonClick) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    public AlertDialogBuilder setNegativeButtonWithColor(String text, int resId, final View.OnClickListener listener) {
        // The value is passed straight to setTextColor, and then setNegativeButton handles the
        // text and listener.
        negativeButton.setTextColor(resId);
        return setNegativeButton(text, listener);
    }

    /**
     * 设置按钮样式风格
     */
    private void updateButtons() {
        // 没有设置标题与内容时，默认为标题
        if (!titleSet && !messageSet) {
            titleView.setText("提示");
            titleView.setVisibility(View.VISIBLE);
        }
        // 更新用户设置的标题和内容
        if (titleSet) {
            titleView.setVisibility(View.VISIBLE);
        }
        if (messageSet) {
            messageView.setVisibility(View.VISIBLE);
        }
        // 按钮样式更新，如果只是设置了positive或者negative，
        // 则单一实现设置；如果都有，则使用默认样式；如果都没设置，则默认为单一样式的'确定'
        // 默认为 '提示-确定' 显示
        if (!positiveSet && !negativeSet) {
            positiveButton.setText("确定");
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.selector_drawable_m_alert_btn_single_bg);
            // This replaces any earlier listener on the positive button; the default button only
            // dismisses.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        // With both buttons set, each gets its own side background and the divider between them is
        // shown.
        if (positiveSet && negativeSet) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.selector_drawable_m_alert_btn_pos_bg);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.selector_drawable_m_alert_btn_neg_bg);
            dividerView.setVisibility(View.VISIBLE);
        }
        // A single button uses the single-button background, whichever of the two it is.
        if (positiveSet && !negativeSet) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.selector_drawable_m_alert_btn_single_bg);
        }
        if (!positiveSet && negativeSet) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.selector_drawable_m_alert_btn_single_bg);
        }
    }

    public void show() {
        // updateButtons must run before the dialog appears; calling show again runs it again with
        // the same flags.
        updateButtons();
        dialog.show();
    }
}
