/*
 * Centres a drawable on the vertical middle of the surrounding text, both in the metrics reported
 * for the line and in where it draws. The vertical alignment accepted by some constructors is
 * never read by getSize or draw. draw takes the drawable through a weak-reference cache, so
 * repeated draws reuse it until it is collected.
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

import java.lang.ref.WeakReference;

/**
 * 居中图片文本
 */
public class CenteredImageSpan extends ImageSpan {

    /**
     * A weak reference lets the drawable be collected; getCachedDrawable fetches it again when
     * that happens.
     */
    private WeakReference<Drawable> cachedDrawable;

    public CenteredImageSpan(@NonNull Context context, @NonNull Bitmap b) {
        super(context, b);
    }

    public CenteredImageSpan(@NonNull Context context, @NonNull Bitmap b, int verticalAlignment) {
        super(context, b, verticalAlignment);
    }

    public CenteredImageSpan(@NonNull Drawable d) {
        super(d);
    }

    public CenteredImageSpan(@NonNull Drawable d, int verticalAlignment) {
        super(d, verticalAlignment);
    }

    public CenteredImageSpan(@NonNull Context context, int resourceId) {
        super(context, resourceId);
    }

    public CenteredImageSpan(@NonNull Context context, int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        if (fm != null) {
            // Example: ascent -30 and descent 10 give fontHeight 40 and centerY -10; a 24px
            // drawable then reports ascent = top = -22 and bottom = descent = 2.
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.descent - fmPaint.ascent;
            int drHeight = rect.bottom - rect.top;
            int centerY = fmPaint.ascent + fontHeight / 2;

            fm.ascent = centerY - drHeight / 2;
            fm.top = fm.ascent;
            fm.bottom = centerY + drHeight / 2;
            fm.descent = fm.bottom;
        }
        // Width is the right edge of the bounds, so it equals the drawable width only when left is
        // 0.
        return rect.right;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable drawable = getCachedDrawable();
        canvas.save();
        Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
        int fontHeight = fmPaint.descent - fmPaint.ascent;
        int drHeight = drawable.getBounds().bottom - drawable.getBounds().top;
        // The text middle is measured from the baseline y: with y 100, descent 10 and fontHeight
        // 40, centerY is 90, and a 24px drawable gets transY 78.
        int centerY = y + fmPaint.descent - fontHeight / 2;
        int transY = centerY - drHeight / 2;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Returns the cached drawable while it is still reachable, otherwise loads it with getDrawable
     * and caches it again.
     */
    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = cachedDrawable;
        Drawable d = null;

        if (wr != null) d = wr.get();

        if (d == null) {
            d = getDrawable();
            cachedDrawable = new WeakReference<Drawable>(d);
        }
        return d;
    }
}
