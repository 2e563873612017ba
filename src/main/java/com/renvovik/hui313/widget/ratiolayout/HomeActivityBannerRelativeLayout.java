/*
 * Keeps a relative layout at a banner shape by making its height a quarter of the width the parent
 * allows, 80/320 in the code, and laying the children out inside that fixed box.
 */
package com.renvovik.hui313.widget.ratiolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 首页广告横幅宽高比
 */
public class HomeActivityBannerRelativeLayout extends RelativeLayout {

    public HomeActivityBannerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HomeActivityBannerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeActivityBannerRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultWidth = RelativeLayout.getDefaultSize(0, widthMeasureSpec);
        int defaultHeight = RelativeLayout.getDefaultSize(0, widthMeasureSpec);

        // This provisional size only stores the width so getMeasuredWidth can read it back;
        // super.onMeasure overwrites it.
        setMeasuredDimension(defaultWidth, defaultHeight);
        defaultWidth = getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(defaultWidth, MeasureSpec.EXACTLY);
        // Width 1080 gives 1080*80/320 = 270.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(defaultWidth * 80 / 320, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
