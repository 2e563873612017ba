/*
 * Draws a run of text on a filled rounded rectangle, centred vertically between the line's top and
 * bottom. Both methods work on a TextPaint copied from the given paint and set to the span's own
 * size, so the caller's paint keeps its settings. getSize stores the width that draw uses as the
 * rectangle's right edge, so draw relies on an earlier getSize call.
 */
package com.renvovik.hui313.widget.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 标签文本
 */
public class TagSpan extends ReplacementSpan {

    private int backgroundColor;
    private int textColor;
    private int textWidth;
    private int cornerRadius;
    /**
     * Applied with setTextSize, so it is in pixels; the int constructors widen their textSize to
     * float.
     */
    private float textSize = (float) 14;
    private int paddingHorizontal = 0;
    private int paddingVertical = 0;

    public TagSpan(int backgroundColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    public TagSpan(int backgroundColor, int textColor, int cornerRadius) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.cornerRadius = cornerRadius;
    }

    public TagSpan(int backgroundColor, int textColor, int cornerRadius, int textSize) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.cornerRadius = cornerRadius;
        this.textSize = textSize;
    }

    public TagSpan(int backgroundColor, int textColor, int cornerRadius, int textSize, int paddingHorizontal, int paddingVertical) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.cornerRadius = cornerRadius;
        this.textSize = textSize;
        this.paddingHorizontal = paddingHorizontal;
        this.paddingVertical = paddingVertical;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        TextPaint textPaint = newTextPaint(paint);
        // Width is the measured text plus both horizontal paddings; vertical padding is not
        // counted here.
        textWidth = (int) (textPaint.measureText(text, start, end) + paddingHorizontal * 2);
        if (fm != null) {
            // With ascent and descent reported as 0, the tag does not raise the line height
            // itself; top and bottom are left as they were.
            fm.ascent = 0;
            fm.descent = 0;
        }
        return textWidth;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        TextPaint textPaint = newTextPaint(paint);
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // centreY holds twice the line middle and is halved where it is used.
        int centreY = top + bottom;
        float contentHeight = fontMetricsInt.descent - fontMetricsInt.ascent;

        textPaint.setColor(backgroundColor);
        // Example: top 0 and bottom 60 put the middle at 30; ascent -28, descent 8 and padding 4
        // make the box run from 30 - 18 - 4 = 8 to 30 + 18 + 4 = 52.
        RectF rectF = new RectF(x, centreY / 2f - contentHeight / 2f - paddingVertical, textWidth + x, centreY / 2f + contentHeight / 2f + paddingVertical);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, textPaint);

        textPaint.setColor(textColor);
        // The offset moves the text middle onto the line middle: with y 45 it is (17 + 53) / 2 -
        // 30 = 5, so the baseline is drawn at 40.
        int offset = (y + fontMetricsInt.ascent + y + fontMetricsInt.descent) / 2 - centreY / 2;
        canvas.drawText(text, start, end, x + paddingHorizontal, y - offset, textPaint);
    }

    private TextPaint newTextPaint(Paint paint) {
        TextPaint textPaint = new TextPaint(paint);
        textPaint.setTextSize(this.textSize);
        return textPaint;
    }
}
