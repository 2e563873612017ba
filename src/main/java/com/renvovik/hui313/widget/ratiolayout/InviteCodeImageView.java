/*
 * Makes an image view taller than wide, with height 1334/750 of the width its parent offers, and
 * hands both to ImageView as exact sizes.
 */
package com.renvovik.hui313.widget.ratiolayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 邀请码宽高比
 */
public class InviteCodeImageView extends AppCompatImageView {

    public InviteCodeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InviteCodeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InviteCodeImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 0 comes back only for an UNSPECIFIED spec; otherwise the spec size is used, even for
        // wrap_content.
        int defaultWidth = AppCompatImageView.getDefaultSize(0, widthMeasureSpec);
        int defaultHeight = AppCompatImageView.getDefaultSize(0, widthMeasureSpec);

        setMeasuredDimension(defaultWidth, defaultHeight);
        defaultWidth = getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(defaultWidth, MeasureSpec.EXACTLY);
        // Width 1080 gives 1440720/750 = 1920.96, truncated to 1920; the product stays well inside
        // int range for realistic widths.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(defaultWidth * 1334 / 750, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
