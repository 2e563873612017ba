/*
 * Gives a relative layout a banner shape, 160/375 of its offered width in height, and measures the
 * children against those exact bounds.
 */
package com.renvovik.hui313.widget.ratiolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 卡带详情中轮播图宽高控制
 */
public class KadaiProductDetailBannerRelativeLayout extends RelativeLayout {

    public KadaiProductDetailBannerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public KadaiProductDetailBannerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KadaiProductDetailBannerRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize gives the spec size for EXACTLY and AT_MOST, so the banner spans the full
        // width allowed, and 0 for UNSPECIFIED.
        int defaultWidth = RelativeLayout.getDefaultSize(0, widthMeasureSpec);
        int defaultHeight = RelativeLayout.getDefaultSize(0, widthMeasureSpec);

        setMeasuredDimension(defaultWidth, defaultHeight);
        defaultWidth = getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(defaultWidth, MeasureSpec.EXACTLY);
        // Width 1080 gives 172800/375 = 460.8, truncated to 460.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(defaultWidth * 160 / 375, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
