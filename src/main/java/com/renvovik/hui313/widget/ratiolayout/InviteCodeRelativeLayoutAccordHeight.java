/*
 * Works the other way round from the width-driven layouts: the height the parent offers is taken
 * as given and the width is set to 750/1334 of it, keeping a tall portrait shape.
 */
package com.renvovik.hui313.widget.ratiolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 邀请码RelativeLayout宽高比 按高度控制
 */
public class InviteCodeRelativeLayoutAccordHeight extends RelativeLayout {
    public InviteCodeRelativeLayoutAccordHeight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InviteCodeRelativeLayoutAccordHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InviteCodeRelativeLayoutAccordHeight(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultWidth = RelativeLayout.getDefaultSize(0, heightMeasureSpec);
        int defaultHeight = RelativeLayout.getDefaultSize(0, heightMeasureSpec);

        setMeasuredDimension(defaultWidth, defaultHeight);
        // Reads back the stored height; an UNSPECIFIED height spec makes it 0, and the width then
        // 0 as well.
        defaultHeight = getMeasuredHeight();
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(defaultHeight, MeasureSpec.EXACTLY);
        // Height 1920 gives 1440000/1334 = 1079.46, truncated to 1079.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(750*defaultHeight/1334, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
    }
}
