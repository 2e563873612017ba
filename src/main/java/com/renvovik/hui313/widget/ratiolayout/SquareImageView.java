/*
 * Makes an image view square by using the width it is offered for both sides.
 */
package com.renvovik.hui313.widget.ratiolayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 正方形图片,高度等于宽度
 */
public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width spec yields 0 here, so the square collapses to 0 by 0.
        int defaultWidth = AppCompatImageView.getDefaultSize(0, widthMeasureSpec);
        int defaultHeight = AppCompatImageView.getDefaultSize(0, widthMeasureSpec);

        setMeasuredDimension(defaultWidth, defaultHeight);
        defaultWidth = getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(defaultWidth, MeasureSpec.EXACTLY);
        // Reusing the same EXACTLY spec makes the height equal the width with no rounding: 1080
        // wide gives 1080 tall.
        heightMeasureSpec = widthMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
