/*
 * Page transformer that shrinks pages vertically by their distance from the centre. With minScale
 * 0.8, a page at position 0 keeps scaleY 1, a page at 0.5 gets 0.9, and a page at 1 or beyond
 * stays at 0.8.
 */
package com.renvovik.hui313.widget.viewpager.transformer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * 翻页缩放效果：当前页原大小，两侧页按 minScale 缩小高度
 */
public class PageScaleTransformer implements ViewPager.PageTransformer {

    private final float minScale;

    public PageScaleTransformer(float minScale) {
        this.minScale = minScale;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        // Clamping the offset to 1 keeps pages that are farther away from shrinking below
        // minScale.
        float offset = Math.min(Math.abs(position), 1f);
        page.setScaleY(1f - (1f - minScale) * offset);
    }
}
