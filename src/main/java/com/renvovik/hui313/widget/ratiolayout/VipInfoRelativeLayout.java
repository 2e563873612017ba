/*
 * Holds a relative layout at a wide strip, height 220/690 of the offered width whatever height the
 * parent asks for, and measures the children within those exact bounds.
 */
package com.renvovik.hui313.widget.ratiolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 用户会员信息界面轮播图部分
 */
public class VipInfoRelativeLayout extends RelativeLayout {
    public VipInfoRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VipInfoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VipInfoRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultWidth = getDefaultSize(0, widthMeasureSpec);
        int defaultHeight = getDefaultSize(0, widthMeasureSpec);

        // Stores the width provisionally so it can be read back; super.onMeasure sets the final
        // size.
        setMeasuredDimension(defaultWidth, defaultHeight);
        defaultWidth = getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(defaultWidth, MeasureSpec.EXACTLY);
        // Width 1080 gives 237600/690 = 344.35, so 344.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(defaultWidth * 220 / 690, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
