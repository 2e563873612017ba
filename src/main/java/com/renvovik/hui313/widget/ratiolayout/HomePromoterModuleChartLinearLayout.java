/*
 * Sizes a linear layout so its height is 144/317 of the width the parent hands it; both values go
 * to LinearLayout as exact specs, so its children share that fixed box.
 */
package com.renvovik.hui313.widget.ratiolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 首页"星级推手"柱状图 宽高比
 */
public class HomePromoterModuleChartLinearLayout extends LinearLayout {
    public HomePromoterModuleChartLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HomePromoterModuleChartLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomePromoterModuleChartLinearLayout(Context context) {
        super(context);
    }

    /**
     * The height spec from the parent is replaced before the superclass sees it, so a wrap_content
     * or fixed height in XML has no effect on the result.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultWidth = LinearLayout.getDefaultSize(0, widthMeasureSpec);
        int defaultHeight = LinearLayout.getDefaultSize(0, widthMeasureSpec);

        setMeasuredDimension(defaultWidth, defaultHeight);
        defaultWidth = getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(defaultWidth, MeasureSpec.EXACTLY);
        // Width 1080 gives 155520/317, truncated to 490.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(defaultWidth * 144 / 317, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
