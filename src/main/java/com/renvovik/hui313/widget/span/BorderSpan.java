/*
 * Replaces a run of text with the same text inside a rounded outline, drawn at the span's own text
 * size and colours. getSize measures the run and stores the width in textWidth, which draw then
 * uses as the outline's right edge, so draw relies on an earlier getSize call. Both methods change
 * settings on the paint that is passed in.
 */
package com.renvovik.hui313.widget.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 加边框的tab
 */
public class BorderSpan extends ReplacementSpan {
    private int borderColor;
    private int textColor;
    private int textWidth;
    private int cornerRadius;
    private int strokeWidth = 2;
    /**
     * Passed to Paint.setTextSize, so the value is in pixels.
     */
    private float textSize = (float) 14;
    private int paddingHorizontal = 0;
    private int paddingVertical = 0;

    public BorderSpan(int borderColor, int textColor, int cornerRadius) {
        this.borderColor = borderColor;
        this.textColor = textColor;
        this.cornerRadius = cornerRadius;
    }

    public BorderSpan(int borderColor, int textColor, int cornerRadius, int strokeWidth, float textSize, int paddingHorizontal, int paddingVertical) {
        this.borderColor = borderColor;
        this.textColor = textColor;
        this.cornerRadius = cornerRadius;
        this.strokeWidth = strokeWidth;
        this.textSize = textSize;
        this.paddingHorizontal = paddingHorizontal;
        this.paddingVertical = paddingVertical;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        paint.setTextSize(this.textSize);
        // Width is the measured text plus both stroke widths and both horizontal paddings: 40px of
        // text with stroke 2 and padding 6 gives 40 + 4 + 12 = 56.
        textWidth = (int) (paint.measureText(text, start, end) + strokeWidth * 2 + paddingHorizontal * 2);
        return textWidth;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(borderColor);
        paint.setTextSize(textSize);
        // The box spans from ascent to descent around baseline y, widened by the vertical padding;
        // the left edge is inset by a fixed 2.5px.
        RectF rectF = new RectF(x + 2.5f, y + paint.ascent() - paddingVertical, textWidth + x, y + paint.descent() + paddingVertical);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        // Text starts after the stroke and left padding so it sits inside the outline; the paint
        // is switched to FILL first so glyphs are filled, not outlined.
        canvas.drawText(text, start, end, x + strokeWidth + paddingHorizontal, y, paint);
    }
}
