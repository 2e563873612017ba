/*
 * Drives a relative layout's size from the height its parent offers: the height is kept and the
 * width is set to 180/1024 of it, giving a narrow, tall strip.
 */
package com.renvovik.hui313.widget.ratiolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 按照高度自定义比例大小的父View
 */
public class WelcomeImageView1AccordHeight extends RelativeLayout {

    public WelcomeImageView1AccordHeight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WelcomeImageView1AccordHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WelcomeImageView1AccordHeight(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultWidth = RelativeLayout.getDefaultSize(0, heightMeasureSpec);
        int defaultHeight = RelativeLayout.getDefaultSize(0, heightMeasureSpec);

        setMeasuredDimension(defaultWidth, defaultHeight);
        // Reads back the stored height, which is 0 when the height spec is UNSPECIFIED, making the
        // width 0 too.
        defaultHeight = getMeasuredHeight();
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(defaultHeight, MeasureSpec.EXACTLY);
        // Height 1920 gives 345600/1024 = 337.5, truncated to 337.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(180*defaultHeight/1024, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
    }
}
