/*
 * Builds a bottom-sheet dialog from one layout that offers the WeChat friend and Moments targets,
 * and reports the tapped target through OnBoardItemSelectedListener. Each show method inflates a
 * fresh view and wires click handlers that close the dialog before calling the listener, then
 * shows the dialog. The friend-only variant hides the Moments row, so only position 0 can be
 * reported from it.
 */
package com.renvovik.hui313.utils.weixin;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.renvovik.hui313.R;
import com.renvovik.hui313.widget.dialog.DialogFactory;

/**
 * 微信分享面板
 */
public class ShareBoardDialog {

  /**
   * Called after the dialog has closed. A null listener is allowed, and a tap then only closes the
   * dialog.
   */
  public interface OnBoardItemSelectedListener {
    /**
     * @param position 0：好友，1：朋友圈
     */
    void onItemSelected(int position);
  }


  /**
   * 分享面板
   *
   * @param context  上下文
   * @param listener 面板点击监听器
   */
  public static void showShareBoard(Context context, final OnBoardItemSelectedListener listener) {
    View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_weixin_share_board, null);
    LinearLayout friendLayout = (LinearLayout) view.findViewById(R.id.lLayout_friend);
    LinearLayout circleLayout = (LinearLayout) view.findViewById(R.id.lLayout_circle);

    final Dialog dialog = DialogFactory.createBottomDialog(context, view, 0, 0);

    friendLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Dismissing first means the dialog is already gone when the listener runs, even if the
        // listener opens another screen.
        dialog.dismiss();

        if (listener != null) {
          listener.onItemSelected(0);
        }
      }
    });

    circleLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();

        if (listener != null) {
          listener.onItemSelected(1);
        }
      }
    });

    dialog.show();
  }

  /**
   * 分享给朋友面板
   *
   * @param context  上下文
   * @param listener 面板点击监听器
   */
  public static void showFriendShareBoard(Context context, final OnBoardItemSelectedListener listener) {
    View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_weixin_share_board, null);
    LinearLayout friendLayout = (LinearLayout) view.findViewById(R.id.lLayout_friend);
    LinearLayout circleLayout = (LinearLayout) view.findViewById(R.id.lLayout_circle);
    // GONE makes the row take no space, and it gets no click handler, so only position 0 can reach
    // the listener.
    circleLayout.setVisibility(View.GONE);

    final Dialog dialog = DialogFactory.createBottomDialog(context, view, 0, 0);

    friendLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();

        if (listener != null) {
          listener.onItemSelected(0);
        }
      }
    });

    dialog.show();
  }
}
