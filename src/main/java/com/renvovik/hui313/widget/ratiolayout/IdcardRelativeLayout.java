/*
 * Keeps a relative layout at a card shape by deriving its exact height from the width the parent
 * allows and measuring the children inside that box.
 */
package com.renvovik.hui313.widget.ratiolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 证件相关部件宽高显示
 */
public class IdcardRelativeLayout extends RelativeLayout {

    public IdcardRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IdcardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IdcardRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultWidth = getDefaultSize(0, widthMeasureSpec);
        int defaultHeight = getDefaultSize(0, widthMeasureSpec);

        setMeasuredDimension(defaultWidth, defaultHeight);
        //计算宽高比 高:宽=54:85.6
        defaultWidth = getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(defaultWidth, MeasureSpec.EXACTLY);
        // 54 times the width is int math, then divided by the double 85.6 and cast back, which
        // truncates: width 1080 gives 58320/85.6 ≈ 681.3, so 681.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (defaultWidth * 54 / 85.6), MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
