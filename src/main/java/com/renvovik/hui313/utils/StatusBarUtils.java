/*
 * Adjusts an activity window's status bar: one method makes it transparent with content drawn
 * beneath it, the other hides it.
 */
package com.renvovik.hui313.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具类
 */
public class StatusBarUtils {

    /**
     * 透明状态栏，内容延伸到状态栏下
     */
    public static void initStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // setStatusBarColor only takes effect when the translucent flag is cleared and the window
        // draws the bar backgrounds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN lays content out under the visible status bar; LAYOUT_STABLE keeps
        // insets from changing when bars show or hide.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * 全屏（隐藏状态栏）
     */
    public static void setFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
