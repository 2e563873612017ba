/*
 * Sets an image view's height to 143/335 of the width it is offered, so list images keep one shape
 * at any width.
 */
package com.renvovik.hui313.widget.ratiolayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 资讯列表中的图片大小 宽高比
 */
public class InformationImageView extends AppCompatImageView {

    public InformationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InformationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InformationImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultWidth = AppCompatImageView.getDefaultSize(0, widthMeasureSpec);
        int defaultHeight = AppCompatImageView.getDefaultSize(0, widthMeasureSpec);

        setMeasuredDimension(defaultWidth, defaultHeight);
        // Reads back the width just stored; when the width spec is UNSPECIFIED this is 0 and the
        // height becomes 0 too.
        defaultWidth = getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(defaultWidth, MeasureSpec.EXACTLY);
        // Width 1080 gives 154440/335 = 461 after truncation.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(defaultWidth * 143 / 335, MeasureSpec.EXACTLY);
        // With both specs EXACTLY, ImageView takes these sizes directly rather than from its
        // drawable.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
