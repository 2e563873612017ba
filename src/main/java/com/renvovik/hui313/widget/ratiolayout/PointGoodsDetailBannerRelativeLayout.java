/*
 * Keeps a relative layout at a wide banner shape by turning the parent's width into an exact
 * height and passing both to RelativeLayout, which lays the children out in that box.
 */
package com.renvovik.hui313.widget.ratiolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 积分商品详情轮播图宽高比
 */
public class PointGoodsDetailBannerRelativeLayout extends RelativeLayout {
    public PointGoodsDetailBannerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PointGoodsDetailBannerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PointGoodsDetailBannerRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultWidth = getDefaultSize(0, widthMeasureSpec);
        int defaultHeight = getDefaultSize(0, widthMeasureSpec);

        // Provisional only; its height is replaced once super.onMeasure runs.
        setMeasuredDimension(defaultWidth, defaultHeight);
        //计算宽高比 高:宽=170:375
        defaultWidth = getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(defaultWidth, MeasureSpec.EXACTLY);
        // Width 1080 gives 183600/375 = 489.6, truncated to 489; at width 375 it is exactly 170.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(defaultWidth * 170 / 375, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
