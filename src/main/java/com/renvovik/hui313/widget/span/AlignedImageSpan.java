/*
 * Places a drawable inside text, with its own line metrics and vertical placement. getSize shifts
 * the reported line box upward by a quarter of the font height around the image. draw handles
 * baseline alignment, bottom alignment by default, and a centred mode chosen when the alignment
 * value equals centerAlign (2).
 */
package com.renvovik.hui313.widget.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 图片
 */
public class AlignedImageSpan extends ImageSpan {

    /**
     * 居中对齐方式
     */
    private int centerAlign = 2;
    public AlignedImageSpan(@NonNull Context context, int resourceId) {
        super(context, resourceId);
    }
    public AlignedImageSpan(@NonNull Context context, int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }
    public AlignedImageSpan(@NonNull Context context, @NonNull Bitmap b) {
        super(context, b);
    }
    public AlignedImageSpan(@NonNull Context context, @NonNull Bitmap b, int verticalAlignment) {
        super(context, b, verticalAlignment);
    }
    public AlignedImageSpan(@NonNull Drawable d) {
        super(d);
    }
    public AlignedImageSpan(@NonNull Drawable d, int verticalAlignment) {
        super(d, verticalAlignment);
    }

    /**
     * Returns rect.right as the width, which equals the drawable width when its bounds start at 0.
     */
    @Override
    public int getSize(@NonNull Paint paint, CharSequence charSequence, int start, int end, @Nullable Paint.FontMetricsInt fontMetricsInt) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        //Center align the drawable
        if (fontMetricsInt != null) {
            Paint.FontMetricsInt paintFontMetricsInt = paint.getFontMetricsInt();
            int fontHeight = (paintFontMetricsInt.bottom - paintFontMetricsInt.top);
            int drawHeight = rect.bottom - rect.top;
            // Example: font top -40 and bottom 10 give fontHeight 50 and transY 12; a 40px
            // drawable then gets top = ascent = -32 and bottom = descent = 8.
            int transY = fontHeight / 4;
            fontMetricsInt.top = fontMetricsInt.ascent = -(drawHeight / 2 + transY);
            fontMetricsInt.bottom = drawHeight / 2 - transY;
            fontMetricsInt.descent = drawHeight / 2 - transY;
        }
        return rect.right;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
        // The default lands the drawable's bottom on the line bottom; any alignment value other
        // than baseline or 2 keeps this.
        int transY = bottom - drawable.getBounds().bottom;
        if (mVerticalAlignment == ALIGN_BASELINE) {
            transY -= fmPaint.descent;
        } else if (mVerticalAlignment == centerAlign) {
            // This centres the drawable on the middle of ascent and descent: with y 100, ascent
            // -30, descent 8 and drawable bottom 40, transY = (108 + 70) / 2 - 20 = 69.
            transY = (y + fmPaint.descent + y + fmPaint.ascent) / 2 - drawable.getBounds().bottom / 2;
        }
        // Saving and restoring around the translate keeps the offset from leaking into later
        // drawing on the canvas.
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
