/*
 * PopupWindow subclass created with no content view; its drop-down display passes straight to
 * PopupWindow.
 */
package com.renvovik.hui313.widget;

import android.view.View;
import android.widget.PopupWindow;

/**
 *
 * PopupWindow基类
 */

public class BasePopupWindow extends PopupWindow {
    public BasePopupWindow() {
        super();
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }
}
