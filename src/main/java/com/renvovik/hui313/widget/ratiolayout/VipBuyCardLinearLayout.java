/*
 * Gives a linear layout a height of 125/105 of the width its parent offers, so the card is a
 * little taller than wide, then measures its children in that exact box.
 */
package com.renvovik.hui313.widget.ratiolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 购买VIP卡设置宽高
 */
public class VipBuyCardLinearLayout extends LinearLayout {
    public VipBuyCardLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VipBuyCardLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VipBuyCardLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spec size for EXACTLY or AT_MOST, 0 for UNSPECIFIED.
        int defaultWidth = getDefaultSize(0, widthMeasureSpec);
        int defaultHeight = getDefaultSize(0, widthMeasureSpec);

        setMeasuredDimension(defaultWidth, defaultHeight);
        defaultWidth = getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(defaultWidth, MeasureSpec.EXACTLY);
        // Width 1080 gives 135000/105 = 1285.71, truncated to 1285.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(defaultWidth * 125 / 105, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
