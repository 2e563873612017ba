/*
 * Makes a relative layout's height follow its width at 200/335, then lays children out in that
 * exact box; the parent's height request is not used.
 */
package com.renvovik.hui313.widget.ratiolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 宽高比 宽:高=335:200
 */
public class InformationRelativeLayout extends RelativeLayout {
    public InformationRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InformationRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InformationRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultWidth = RelativeLayout.getDefaultSize(0, widthMeasureSpec);
        int defaultHeight = RelativeLayout.getDefaultSize(0, widthMeasureSpec);

        // A throwaway size that records the width; super.onMeasure replaces it with the final
        // exact size.
        setMeasuredDimension(defaultWidth, defaultHeight);
        defaultWidth = getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(defaultWidth, MeasureSpec.EXACTLY);
        // Width 1080 gives 216000/335 = 644.77, truncated to 644.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(defaultWidth * 200 / 335, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
