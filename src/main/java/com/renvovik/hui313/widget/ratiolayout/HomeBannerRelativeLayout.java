/*
 * Forces a relative layout to a height of 150/375 of its offered width, so children are measured
 * against an exact box rather than their own content height.
 */
package com.renvovik.hui313.widget.ratiolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 首页轮播图控件宽高比
 */
public class HomeBannerRelativeLayout extends RelativeLayout {

    public HomeBannerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HomeBannerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeBannerRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For AT_MOST, as with wrap_content, the full available width is taken, not the width the
        // children need.
        int defaultWidth = RelativeLayout.getDefaultSize(0, widthMeasureSpec);
        int defaultHeight = RelativeLayout.getDefaultSize(0, widthMeasureSpec);

        setMeasuredDimension(defaultWidth, defaultHeight);
        defaultWidth = getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(defaultWidth, MeasureSpec.EXACTLY);
        // Width 1080 gives 162000/375 = 432.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(defaultWidth * 150 / 375, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
