/*
 * Keeps a relative layout at a fixed wide shape, height 425/725 of the width its parent offers,
 * and lays out the children inside that exact box.
 */
package com.renvovik.hui313.widget.ratiolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 微信授权登录提示框
 */
public class WeixinAuthDialogRelativeLayout extends RelativeLayout {
    public WeixinAuthDialogRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WeixinAuthDialogRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeixinAuthDialogRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultWidth = getDefaultSize(0, widthMeasureSpec);
        int defaultHeight = getDefaultSize(0, widthMeasureSpec);

        setMeasuredDimension(defaultWidth, defaultHeight);
        defaultWidth = getMeasuredWidth();
        // Both specs become EXACTLY so RelativeLayout takes these sizes as final instead of sizing
        // itself to its children.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(defaultWidth, MeasureSpec.EXACTLY);
        // Width 1080 gives 459000/725 = 633.1, truncated to 633.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(defaultWidth * 425 / 725, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
