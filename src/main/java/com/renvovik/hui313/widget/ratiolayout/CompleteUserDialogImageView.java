/*
 * Gives an image view a fixed shape: it takes the width its parent offers and forces the height to
 * 352/414 of it.
 */
package com.renvovik.hui313.widget.ratiolayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 完善会员信息对话框顶部的图片宽高比
 */
public class CompleteUserDialogImageView extends AppCompatImageView {

    public CompleteUserDialogImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CompleteUserDialogImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompleteUserDialogImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size for EXACTLY or AT_MOST and 0 for UNSPECIFIED, so an
        // unbounded width yields a 0 by 0 view.
        int defaultWidth = AppCompatImageView.getDefaultSize(0, widthMeasureSpec);
        int defaultHeight = AppCompatImageView.getDefaultSize(0, widthMeasureSpec);

        setMeasuredDimension(defaultWidth, defaultHeight);
        defaultWidth = getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(defaultWidth, MeasureSpec.EXACTLY);
        // Integer math truncates: width 1080 gives 1080*352/414 = 918.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(defaultWidth * 352 / 414, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
