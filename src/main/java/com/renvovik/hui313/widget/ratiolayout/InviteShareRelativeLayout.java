/*
 * Fixes a relative layout to a tall share-page shape: the parent's width is kept and the height is
 * computed from it, so the children are measured inside an exact box.
 */
package com.renvovik.hui313.widget.ratiolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 邀请码分享界面宽高比
 */
public class InviteShareRelativeLayout extends RelativeLayout {

    public InviteShareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InviteShareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InviteShareRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultWidth = getDefaultSize(0, widthMeasureSpec);
        int defaultHeight = getDefaultSize(0, widthMeasureSpec);

        // Stored only so getMeasuredWidth can return it below; the superclass call sets the final
        // size.
        setMeasuredDimension(defaultWidth, defaultHeight);
        //计算宽高比 高:宽=1334:750
        defaultWidth = getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(defaultWidth, MeasureSpec.EXACTLY);
        // Width 720 gives 960480/750 = 1280.64, so 1280; the parent's own height limit is not
        // applied to this value.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(defaultWidth * 1334 / 750, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
