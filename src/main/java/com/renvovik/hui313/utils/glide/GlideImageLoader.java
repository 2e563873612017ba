package com.renvovik.hui313.utils.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * 图片加载入口（同 Glide 注解处理器生成的 GlideApp）。
 */
public final class GlideImageLoader {

    private GlideImageLoader() {
    }

    /**
     * Glide builds its request managers with GeneratedAppGlideModuleImpl's factory, so they are
     * GlideRequests.
     */
    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
