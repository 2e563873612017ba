/*
 * Makes a goods image view slightly less tall than wide, at 120/167 of the offered width, and
 * passes both as exact sizes so the drawable's own size does not change them.
 */
package com.renvovik.hui313.widget.ratiolayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 积分兑换的商品图片控制
 */
public class PointExchangeGoodsImageView extends AppCompatImageView {

    public PointExchangeGoodsImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PointExchangeGoodsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PointExchangeGoodsImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultWidth = AppCompatImageView.getDefaultSize(0, widthMeasureSpec);
        int defaultHeight = AppCompatImageView.getDefaultSize(0, widthMeasureSpec);

        setMeasuredDimension(defaultWidth, defaultHeight);
        // The width read back is the one stored just above: the parent's spec size, or 0 if
        // unspecified.
        defaultWidth = getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(defaultWidth, MeasureSpec.EXACTLY);
        // Width 1080 gives 129600/167 = 776.05, truncated to 776.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(defaultWidth * 120 / 167, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
